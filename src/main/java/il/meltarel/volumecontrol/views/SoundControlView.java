/*
 * Provides a volume panel for one audio stream chosen by a subclass: a seek bar, mute, decrease,
 * increase and maximum buttons, and a percentage label. Every control goes through changeSound,
 * which checks the range of the target, writes it through AudioManagerWrapper, redraws from the
 * values AudioManager reports, and notifies an optional SoundControlViewListener. Subclasses
 * supply the stream, title, icon and a key string, and may override isAllViewsEnabled to grey out
 * the controls. In the layout editor nothing but the layout is set up.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrol.AudioManagerWrapper;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.data.VolumePrefs;

public abstract class SoundControlView extends LinearLayout {
    /**
     * Protected so subclasses can query other streams, as the notification panel does with the
     * ring stream; null in edit mode.
     */
    protected AudioManager audioManager;
    /**
     * Volume writes go through this wrapper, built from the same AudioManager and prefs, while
     * reads go to audioManager directly.
     */
    private AudioManagerWrapper audioManagerWrapper;
    private ImageButton buttonSoundDecrease;
    private ImageButton buttonSoundHighest;
    private ImageButton buttonSoundIncrease;
    private ImageButton buttonSoundMute;
    private ImageView imageViewIcon;
    private SeekBar seekBarSound;
    private SoundControlViewListener soundControlViewListener;
    private TextView textViewTitle;
    private TextView textViewValue;
    private VolumePrefs volumePrefs;

    public SoundControlView(Context context) {
        super(context);
        init();
    }

    public SoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void changeSound(int value) {
        // Targets out of range are dropped without touching the volume: at a max of 15, increase
        // asks for 16 and is ignored, and at 0, decrease asks for -1. The listener is still
        // notified in those cases.
        if (value >= 0 && value <= getSoundMaxValue()) {
            setSoundValue(value);
            updateViews();
        }
        if (this.soundControlViewListener != null) {
            this.soundControlViewListener.onSoundChanged();
        }
    }

    private void init() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sound_control_view, this);
        if (!isInEditMode()) {
            this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            this.volumePrefs = new VolumePrefs(getContext());
            this.audioManagerWrapper = new AudioManagerWrapper(this.audioManager, this.volumePrefs);
            // initViews must run before updateViews and initListeners, which both use the view
            // fields.
            initViews();
            updateViews();
            initListeners();
        }
    }

    private void initListeners() {
        this.buttonSoundMute.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SoundControlView.this.changeSound(0);
            }
        });
        this.buttonSoundHighest.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SoundControlView.this.changeSound(SoundControlView.this.getSoundMaxValue());
            }
        });
        this.buttonSoundIncrease.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Steps one volume index from the live value, so repeated taps follow changes made
                // elsewhere.
                SoundControlView.this.changeSound(SoundControlView.this.getSoundCurrentValue() + 1);
            }
        });
        this.buttonSoundDecrease.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SoundControlView.this.changeSound(SoundControlView.this.getSoundCurrentValue() - 1);
            }
        });
        this.seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied; updateViews calls setProgress, and without this
                // check that call would loop back into changeSound.
                if (fromUser) {
                    SoundControlView.this.changeSound(progress);
                }
            }
        });
    }

    private void initViews() {
        this.imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        this.textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        this.textViewValue = (TextView) findViewById(R.id.textViewValue);
        this.buttonSoundMute = (ImageButton) findViewById(R.id.buttonSoundMute);
        this.buttonSoundDecrease = (ImageButton) findViewById(R.id.buttonSoundDecrease);
        this.buttonSoundIncrease = (ImageButton) findViewById(R.id.buttonSoundIncrease);
        this.buttonSoundHighest = (ImageButton) findViewById(R.id.buttonSoundHighest);
        this.seekBarSound = (SeekBar) findViewById(R.id.seekBarSound);
        this.imageViewIcon.setImageResource(getIconResourceId());
        this.textViewTitle.setText(getTitleResourceId());
        // The seek bar's range equals the stream's index range, so progress and volume index are
        // the same number.
        this.seekBarSound.setMax(getSoundMaxValue());
    }

    protected abstract String getAnalyticsName();

    protected abstract int getIconResourceId();

    /**
     * Live volume index of the subclass's stream, used by both the display and the step buttons.
     */
    protected int getSoundCurrentValue() {
        return this.audioManager.getStreamVolume(getStreamType());
    }

    protected int getSoundMaxValue() {
        return this.audioManager.getStreamMaxVolume(getStreamType());
    }

    protected abstract int getStreamType();

    protected abstract int getTitleResourceId();

    /**
     * The default keeps every control usable; it is consulted only inside updateViews.
     */
    protected boolean isAllViewsEnabled() {
        return true;
    }

    public void setSoundControlViewListener(SoundControlViewListener soundControlViewListener) {
        this.soundControlViewListener = soundControlViewListener;
    }

    protected void setSoundValue(int value) {
        this.audioManagerWrapper.setStreamVolume(getStreamType(), value);
    }

    public void updateViews() {
        this.seekBarSound.setProgress(getSoundCurrentValue());
        // Truncates toward zero: 7 of 15 gives 46.67, which shows as (46%).
        int percentage = (int) ((((float) getSoundCurrentValue()) / ((float) getSoundMaxValue())) * 100.0f);
        this.textViewValue.setText("(" + percentage + "%)");
        // The enabled state is recomputed on every refresh, so a disabled panel comes back once
        // the condition clears and updateViews runs again.
        this.buttonSoundMute.setEnabled(isAllViewsEnabled());
        this.buttonSoundDecrease.setEnabled(isAllViewsEnabled());
        this.buttonSoundIncrease.setEnabled(isAllViewsEnabled());
        this.buttonSoundHighest.setEnabled(isAllViewsEnabled());
        this.seekBarSound.setEnabled(isAllViewsEnabled());
    }

    public interface SoundControlViewListener {
        void onSoundChanged();
    }
}
