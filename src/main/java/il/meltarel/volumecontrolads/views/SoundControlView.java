/*
 * Volume control for one audio stream, made of mute, decrease, increase and maximum buttons plus a
 * seek bar. Subclasses choose the stream, title, icon and analytics name. Volume is read directly
 * from AudioManager but written through AudioManagerWrapper with the saved VolumePrefs. Every
 * button and user drag goes through changeSound, which range-checks the value, writes it,
 * refreshes the views and notifies the optional listener. Subclasses can override
 * isAllViewsEnabled to disable every control.
 */
package il.meltarel.volumecontrolads.views;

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

import il.meltarel.volumecontrolads.AudioManagerWrapper;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public abstract class SoundControlView extends LinearLayout {
    /**
     * Protected so subclasses can query the same system audio service.
     */
    protected AudioManager audioManager;
    private AudioManagerWrapper audioManagerWrapper;
    private ImageView imageViewIcon;
    private TextView textViewTitle, textViewValue;
    private ImageButton buttonSoundMute, buttonSoundDecrease, buttonSoundIncrease, buttonSoundHighest;
    private SeekBar seekBarSound;
    private VolumePrefs volumePrefs;

    private SoundControlViewListener soundControlViewListener;

    public SoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoundControlView(Context context) {
        super(context);
        init();
    }

    /**
     * Views must be looked up before updateViews uses them. Data access is skipped in the layout
     * editor preview.
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.sound_control_view, this);
        if (!isInEditMode()) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            volumePrefs = new VolumePrefs(getContext());
            audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePrefs);
            initViews();
            updateViews();
            initListeners();
        }
    }

    private void initListeners() {
        buttonSoundMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSound(0);
            }
        });
        buttonSoundHighest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSound(getSoundMaxValue());
            }
        });
        buttonSoundIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase and decrease pass one step past the current value, and changeSound
                // drops values outside the range. For example, at 7 with a maximum of 7, the 8 is
                // ignored.
                changeSound(getSoundCurrentValue() + 1);
            }
        });
        buttonSoundDecrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSound(getSoundCurrentValue() - 1);
            }
        });
        seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateViews calls setProgress, which also triggers this callback. Acting only on
                // user drags avoids writing back the value that was just read.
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
    }


    /**
     * Accepts values from 0 to the stream maximum, inclusive. The listener is notified even when
     * the value is out of range and nothing was written.
     */
    private void changeSound(int i) {
        if (i >= 0 && i <= getSoundMaxValue()) {
            setSoundValue(i);
            updateViews();
        }
        if (soundControlViewListener != null) {
            soundControlViewListener.onSoundChanged();
        }
    }

    private void initViews() {
        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewValue = (TextView) findViewById(R.id.textViewValue);
        buttonSoundMute = (ImageButton) findViewById(R.id.buttonSoundMute);
        buttonSoundDecrease = (ImageButton) findViewById(R.id.buttonSoundDecrease);
        buttonSoundIncrease = (ImageButton) findViewById(R.id.buttonSoundIncrease);
        buttonSoundHighest = (ImageButton) findViewById(R.id.buttonSoundHighest);
        seekBarSound = (SeekBar) findViewById(R.id.seekBarSound);

        imageViewIcon.setImageResource(getIconResourceId());
        textViewTitle.setText(getTitleResourceId());
        // The seek bar maximum is the stream's maximum, so one progress unit equals one volume
        // step.
        seekBarSound.setMax(getSoundMaxValue());

    }

    protected abstract int getTitleResourceId();

    protected abstract int getIconResourceId();

    public void updateViews() {
        seekBarSound.setProgress(getSoundCurrentValue());
        // The value is truncated to a whole percent. For example, 5 of 7 gives 71.4, shown as
        // "(71%)".
        int soundPercentValue = (int) (((float) getSoundCurrentValue() / (float) getSoundMaxValue()) * 100f);
        textViewValue.setText("(" + soundPercentValue + "%)");

        // Every control follows the isAllViewsEnabled hook, which is re-evaluated on each refresh.
        buttonSoundMute.setEnabled(isAllViewsEnabled());
        buttonSoundDecrease.setEnabled(isAllViewsEnabled());
        buttonSoundIncrease.setEnabled(isAllViewsEnabled());
        buttonSoundHighest.setEnabled(isAllViewsEnabled());
        seekBarSound.setEnabled(isAllViewsEnabled());
    }

    /**
     * Base controls are always enabled, and subclasses override this to lock them.
     */
    protected boolean isAllViewsEnabled() {
        return true;
    }


    /**
     * Writes through the wrapper rather than the AudioManager directly. Subclasses may override
     * this to change how a value is applied.
     */
    protected void setSoundValue(int i) {
        audioManagerWrapper.setStreamVolume(getStreamType(), i);
    }

    protected abstract int getStreamType();

    protected abstract String getAnalyticsName();

    public void setSoundControlViewListener(SoundControlViewListener soundControlViewListener) {
        this.soundControlViewListener = soundControlViewListener;
    }

    /**
     * Both values are read from AudioManager on each call, so updateViews picks up volume changes
     * made outside this view.
     */
    protected int getSoundMaxValue() {
        return audioManager.getStreamMaxVolume(getStreamType());
    }

    protected int getSoundCurrentValue() {
        return audioManager.getStreamVolume(getStreamType());
    }


    /**
     * Called after every changeSound, whether or not the volume was actually changed.
     */
    public interface SoundControlViewListener {
        void onSoundChanged();
    }
}
