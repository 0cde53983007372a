/*
 * A volume panel with five tabs, one for each audio stream: ring, media, alarm, system and
 * notification. The selected stream is loaded from VolumePrefs when the view is built and saved
 * again on every tab click. The mute, minus and plus buttons and the SeekBar all go through
 * changeSound, which writes the new volume via AudioManagerWrapper. updateViews then reads the
 * volume back from AudioManager and redraws the bar, the percentage, the title and the tab
 * highlight. In the layout editor preview only the inflation runs.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrolads.AudioManagerWrapper;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.ThemeHelper;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public class StreamTabbedView extends LinearLayout {

    /**
     * Ring is only the starting value; init replaces it with the saved stream before anything
     * reads it.
     */
    private int stream = AudioManager.STREAM_RING;
    private SeekBar seekBar;
    private TextView textViewStreamVolumeValue;
    private TextView textViewStreamVolumeTitle;
    private ImageView imageViewTabRing;
    private ImageView imageViewTabMedia;
    private ImageView imageViewTabAlarm;
    private ImageView imageViewTabSettings;
    private ImageView imageViewTabAlert;
    private TextView textViewStreamMute;
    private ImageView imageViewStreamMinus;
    private ImageView imageViewStreamPlus;
    protected AudioManager audioManager;
    private VolumePrefs volumePrefs;
    private AudioManagerWrapper audioManagerWrapper;

    public StreamTabbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StreamTabbedView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stream_tabed_view, this);
        // In edit mode no system services or listeners are set up, and the child view fields stay
        // null.
        if (!isInEditMode()) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            volumePrefs = new VolumePrefs(getContext());
            audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePrefs);

            // Must be read before updateViews, which picks the title, the bar range and the
            // highlighted tab from it.
            stream = volumePrefs.getLastSelectedTabbedStream();

            // initViews must run first because updateViews and initListeners both use the fields
            // it fills.
            initViews();
            updateViews();
            initListeners();
        }
    }

    private void initListeners() {
        textViewStreamMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero always passes changeSound's range check, so this mutes the current stream.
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
                // updateViews calls setProgress, which also fires this callback with fromUser
                // false. The check keeps that redraw from writing the volume again.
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

    /**
     * Works from the live AudioManager value, not the bar. With a max of 7, pressing plus at 7
     * asks for 8, which changeSound rejects, so nothing changes. Pressing minus at 0 asks for -1
     * and is rejected the same way.
     */
    private void changeSoundByStep(int step) {
        changeSound(audioManager.getStreamVolume(getStreamType()) + step);
    }

    /**
     * Saving the choice here is what lets a newly built view reopen on the same tab.
     */
    private void updateStream(int stream) {
        this.stream = stream;
        volumePrefs.setLastSelectedTabbedStream(stream);
        updateViews();
    }

    /**
     * Values outside 0 to the stream maximum are dropped silently, with no write and no redraw.
     */
    private void changeSound(final int value) {
        if (value >= 0 && value <= getSoundMaxValue()) {
            setSoundValue(value);
            updateViews();
        }
    }

    private void initViews() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        textViewStreamVolumeValue = (TextView) findViewById(R.id.textViewStreamVolumeValue);
        textViewStreamVolumeTitle = (TextView) findViewById(R.id.textViewStreamVolumeTitle);

        imageViewTabRing = (ImageView) findViewById(R.id.imageViewTabRing);
        imageViewTabMedia = (ImageView) findViewById(R.id.imageViewTabMedia);
        imageViewTabAlarm = (ImageView) findViewById(R.id.imageViewTabAlarm);
        imageViewTabSettings = (ImageView) findViewById(R.id.imageViewTabSettings);
        imageViewTabAlert = (ImageView) findViewById(R.id.imageViewTabAlerts);

        textViewStreamMute = (TextView) findViewById(R.id.textViewStreamMute);
        imageViewStreamMinus = (ImageView) findViewById(R.id.imageViewStreamMinus);
        imageViewStreamPlus = (ImageView) findViewById(R.id.imageViewStreamPlus);

    }

    /**
     * The max is set before the progress so that the new value is not clamped to the previous
     * stream's range. The percentage truncates: 3 of 7 gives 42.857, shown as 42%. A max of 0
     * makes 0f/0 NaN, and the int cast turns that into 0%.
     */
    public void updateViews() {
        seekBar.setMax(getSoundMaxValue());
        seekBar.setProgress(getSoundCurrentValue());
        int percentage = (int) (((float) getSoundCurrentValue() / getSoundMaxValue()) * 100);
        textViewStreamVolumeValue.setText(percentage + "%");
        textViewStreamVolumeTitle.setText(getTitleResourceId());

        // Every tab is reset first, so exactly one tab stays highlighted after the switch.
        setTabImageViewNotSelected(imageViewTabAlarm);
        setTabImageViewNotSelected(imageViewTabMedia);
        setTabImageViewNotSelected(imageViewTabRing);
        setTabImageViewNotSelected(imageViewTabSettings);
        setTabImageViewNotSelected(imageViewTabAlert);

        switch (stream) {
            case AudioManager.STREAM_SYSTEM:
                setTabImageViewSelected(imageViewTabSettings);
                break;
            case AudioManager.STREAM_MUSIC:
                setTabImageViewSelected(imageViewTabMedia);
                break;
            case AudioManager.STREAM_ALARM:
                setTabImageViewSelected(imageViewTabAlarm);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                setTabImageViewSelected(imageViewTabAlert);
                break;
            // Ring and any other stream value fall back to the ring tab, matching the default
            // title in getTitleResourceId.
            default:
                setTabImageViewSelected(imageViewTabRing);
                break;
        }

    }

    /**
     * The tint comes from the current theme's theme_active attribute, so the highlight follows the
     * app theme.
     */
    private void setTabImageViewSelected(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.tab_background_selected);
        imageView.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
    }

    private void setTabImageViewNotSelected(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.tab_background);
        imageView.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
    }

    /**
     * Writes go through the wrapper, which also holds volumePrefs, while the reads below query
     * AudioManager directly.
     */
    protected void setSoundValue(int value) {
        audioManagerWrapper.setStreamVolume(getStreamType(), value);
    }

    protected int getSoundMaxValue() {
        return audioManager.getStreamMaxVolume(getStreamType());
    }

    protected int getSoundCurrentValue() {
        return audioManager.getStreamVolume(getStreamType());
    }

    /**
     * Same stream-to-tab mapping as updateViews, and ring is again the fallback.
     */
    protected int getTitleResourceId() {
        int titleResourceId;
        switch (stream) {
            case AudioManager.STREAM_SYSTEM:
                titleResourceId = R.string.system_sound_control_title;
                break;
            case AudioManager.STREAM_MUSIC:
                titleResourceId = R.string.media_sound_control_title;
                break;
            case AudioManager.STREAM_ALARM:
                titleResourceId = R.string.alarm_sound_control_title;
                break;
            case AudioManager.STREAM_NOTIFICATION:
                titleResourceId = R.string.notification_sound_control_title;
                break;
            default:
                titleResourceId = R.string.ringtone_sound_control_title;
                break;
        }
        return titleResourceId;
    }

    protected int getStreamType() {
        return stream;
    }
}
