/*
 * Shows one volume control that switches between five audio streams through tab icons, with mute,
 * minus and plus buttons and a seek bar that set the chosen stream's volume. The selected stream
 * lives in the stream field; it is restored from VolumePrefs at construction and saved on each tab
 * click. Every change ends in updateViews, which rereads the volume from AudioManager and redraws
 * the bar, percentage, title and tab highlight. Volume writes go through AudioManagerWrapper
 * rather than AudioManager.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrol.AudioManagerWrapper;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.data.VolumePrefs;

public class StreamTabbedView extends LinearLayout {
    protected AudioManager audioManager;
    /**
     * Defaults to ring; outside edit mode, init replaces it with the last tab saved in
     * VolumePrefs.
     */
    private int stream = AudioManager.STREAM_RING;
    private AudioManagerWrapper audioManagerWrapper;
    private ImageView imageViewStreamMinus;
    private ImageView imageViewStreamPlus;
    private ImageView imageViewTabAlarm;
    private ImageView imageViewTabAlert;
    private ImageView imageViewTabMedia;
    private ImageView imageViewTabRing;
    private ImageView imageViewTabSettings;
    private SeekBar seekBar;
    private TextView textViewStreamMute;
    private TextView textViewStreamVolumeTitle;
    private TextView textViewStreamVolumeValue;
    private VolumePrefs volumePrefs;

    public StreamTabbedView(Context context) {
        super(context);
        init();
    }

    public StreamTabbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Values outside 0..max are dropped without touching volume or views, so minus at 0 (giving
     * -1) or plus at the maximum does nothing.
     */
    private void changeSound(int value) {
        if (value >= 0 && value <= getSoundMaxValue()) {
            setSoundValue(value);
            updateViews();
        }
    }

    /**
     * Steps from the volume AudioManager reports now, not from the seek bar, so an outside change
     * since the last redraw becomes the base.
     */
    private void changeSoundByStep(int step) {
        changeSound(audioManager.getStreamVolume(getStreamType()) + step);
    }

    /**
     * Inflation comes first so initViews can find the children. In the layout editor the rest is
     * skipped, so no system services are touched. The saved stream is read before updateViews so
     * the right tab is highlighted at first draw.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stream_tabed_view, this);
        if (!isInEditMode()) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            volumePrefs = new VolumePrefs(getContext());
            audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePrefs);
            stream = volumePrefs.getLastSelectedTabbedStream();
            initViews();
            updateViews();
            initListeners();
        }
    }

    private void initListeners() {
        textViewStreamMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSound(0);
            }
        });
        imageViewStreamMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSoundByStep(-1);
            }
        });
        imageViewStreamPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSoundByStep(1);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in updateViews also fires this callback with fromUser false;
                // skipping those keeps a redraw from writing the volume again and re-entering
                // updateViews.
                if (fromUser) {
                    changeSound(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The alerts tab selects the notification stream and the settings tab selects the system
        // stream.
        imageViewTabRing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStream(AudioManager.STREAM_RING);
            }
        });
        imageViewTabMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStream(AudioManager.STREAM_MUSIC);
            }
        });
        imageViewTabAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStream(AudioManager.STREAM_ALARM);
            }
        });
        imageViewTabSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStream(AudioManager.STREAM_SYSTEM);
            }
        });
        imageViewTabAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStream(AudioManager.STREAM_NOTIFICATION);
            }
        });
    }

    private void initViews() {
        seekBar = findViewById(R.id.seekBar);
        textViewStreamVolumeValue = findViewById(R.id.textViewStreamVolumeValue);
        textViewStreamVolumeTitle = findViewById(R.id.textViewStreamVolumeTitle);
        imageViewTabRing = findViewById(R.id.imageViewTabRing);
        imageViewTabMedia = findViewById(R.id.imageViewTabMedia);
        imageViewTabAlarm = findViewById(R.id.imageViewTabAlarm);
        imageViewTabSettings = findViewById(R.id.imageViewTabSettings);
        imageViewTabAlert = findViewById(R.id.imageViewTabAlerts);
        textViewStreamMute = findViewById(R.id.textViewStreamMute);
        imageViewStreamMinus = findViewById(R.id.imageViewStreamMinus);
        imageViewStreamPlus = findViewById(R.id.imageViewStreamPlus);
    }

    /**
     * Selected and unselected tabs differ in background drawable and in tint, taken from the
     * theme's active or passive color attribute.
     */
    private void setTabImageViewNotSelected(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.tab_background);
        imageView.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
    }

    private void setTabImageViewSelected(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.tab_background_selected);
        imageView.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
    }

    /**
     * Saved so the next construction of this view reopens on the same tab.
     */
    private void updateStream(int stream) {
        this.stream = stream;
        volumePrefs.setLastSelectedTabbedStream(stream);
        updateViews();
    }

    protected int getSoundCurrentValue() {
        return audioManager.getStreamVolume(getStreamType());
    }

    protected int getSoundMaxValue() {
        return audioManager.getStreamMaxVolume(getStreamType());
    }

    protected int getStreamType() {
        return stream;
    }

    /**
     * Switches on the stored field rather than getStreamType; any other value falls back to the
     * ringtone title, matching the ring-tab fallback in updateViews.
     */
    protected int getTitleResourceId() {
        switch (stream) {
            case AudioManager.STREAM_ALARM:
                return R.string.alarm_sound_control_title;
            case AudioManager.STREAM_SYSTEM:
                return R.string.system_sound_control_title;
            case AudioManager.STREAM_MUSIC:
                return R.string.media_sound_control_title;
            case AudioManager.STREAM_NOTIFICATION:
                return R.string.notification_sound_control_title;
            case AudioManager.STREAM_RING:
            default:
                return R.string.ringtone_sound_control_title;
        }
    }

    protected void setSoundValue(int value) {
        audioManagerWrapper.setStreamVolume(getStreamType(), value);
    }

    public void updateViews() {
        // Max is set before progress because SeekBar clamps progress to the current max; moving
        // from a stream with max 7 to one with max 15 at volume 12 would otherwise show 7.
        seekBar.setMax(getSoundMaxValue());
        seekBar.setProgress(getSoundCurrentValue());
        // Float division then truncation: volume 5 of max 7 gives 0.714 * 100 = 71.4, shown as
        // 71%.
        int percent = (int) (((float) getSoundCurrentValue() / (float) getSoundMaxValue()) * 100f);
        textViewStreamVolumeValue.setText(percent + "%");
        textViewStreamVolumeTitle.setText(getTitleResourceId());
        // All five tabs are reset first, so exactly one tab looks selected whatever the previous
        // stream was.
        setTabImageViewNotSelected(imageViewTabAlarm);
        setTabImageViewNotSelected(imageViewTabMedia);
        setTabImageViewNotSelected(imageViewTabRing);
        setTabImageViewNotSelected(imageViewTabSettings);
        setTabImageViewNotSelected(imageViewTabAlert);
        switch (stream) {
            case AudioManager.STREAM_ALARM:
                setTabImageViewSelected(imageViewTabAlarm);
                break;
            case AudioManager.STREAM_SYSTEM:
                setTabImageViewSelected(imageViewTabSettings);
                break;
            case AudioManager.STREAM_MUSIC:
                setTabImageViewSelected(imageViewTabMedia);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                setTabImageViewSelected(imageViewTabAlert);
                break;
            case AudioManager.STREAM_RING:
            default:
                setTabImageViewSelected(imageViewTabRing);
                break;
        }
    }
}
