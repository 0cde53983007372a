/*
 * Lets the user choose the volume an auto profile should apply to one audio stream. newInstance
 * stores the stream and the starting volume in the arguments, and onCreateDialog copies them into
 * fields. onStart finds the views inside the shown dialog, sets the seek bar maximum to the
 * stream's maximum, and wires the buttons and seek bar. Buttons, checkbox and dragging all rewrite
 * selectedVolume and then call updateViews. updateViews repaints the seek bar and the percentage
 * text from that field, and reads the live volume when the value is NO_CHANGE.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.data.Profile;

/**
 * Dialog for choosing a stream volume for an auto profile, or NO_CHANGE for "no change". The
 * result reaches the host activity through VolumeChangeDialogListener on the positive button.
 */
public class AutoProfileChangeVolumeDialogFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Either a volume between 0 and the seek bar maximum, or NO_CHANGE. It is passed to the
     * listener on the positive button.
     */
    private int selectedVolume;
    /**
     * An AudioManager stream constant from the arguments. It picks the title and is used for every
     * maximum and live-volume read.
     */
    private int stream;

    private static final String EXTRA_VOLUME ="EXTRA_VOLUME";
    private static final String EXTRA_STREAM ="EXTRA_STREAM";

    private ImageButton buttonSoundMute;
    private ImageButton buttonSoundDecrease;
    private ImageButton buttonSoundIncrease;
    private SeekBar seekBarSound;
    private TextView textViewValue;
    private TextView textViewTitle;
    private TextView textViewDialogTitle;
    private AppCompatCheckBox checkBoxNoChange;

    static AutoProfileChangeVolumeDialogFragment newInstance(int stream, int volume) {
        AutoProfileChangeVolumeDialogFragment fragment = new AutoProfileChangeVolumeDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_VOLUME, volume);
        arguments.putInt(EXTRA_STREAM, stream);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Increment and decrement step from the volume the seek bar shows, which for "no change" is
        // the live volume, and may step outside the range. The clamp below brings the value back.
        if (v== buttonSoundIncrease)
            selectedVolume = seekBarSound.getProgress() + 1;
        else if (v== buttonSoundDecrease)
            selectedVolume = seekBarSound.getProgress() - 1;
        else if (v== buttonSoundMute)
        {
            // Sets only the chosen volume to 0. The ringer mode is not touched.
            selectedVolume=0;
        }
        else if (v==checkBoxNoChange)
        {
            // The checkbox has already toggled by the time its click listener runs, so isChecked
            // gives the new state.
            if (checkBoxNoChange.isChecked())
            {
                selectedVolume=Profile.NO_CHANGE;
            }
            else
            {
                // Unticking "no change" adopts the stream's current live volume as the starting
                // value.
                AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
                selectedVolume = audioManager.getStreamVolume(stream);
            }
        }

        // The marker is excluded so that NO_CHANGE survives. Every other value is kept within
        // 0..seek bar max, which onStart sets to the stream maximum.
        if (selectedVolume!=Profile.NO_CHANGE)
        {
            if (selectedVolume<0)
                selectedVolume=0;
            else if (selectedVolume>seekBarSound.getMax())
                selectedVolume=seekBarSound.getMax();
        }

        updateViews();
    }

    /**
     * Maps the stream to a title string. Voice call, DTMF, music and any unknown stream all share
     * the media title.
     */
    private int getTitle(){
        int resID;
        switch(stream)
        {
            case AudioManager.STREAM_SYSTEM:
                resID=R.string.setting_text_show_system_volume;
                break;
            case AudioManager.STREAM_RING:
                resID=R.string.setting_text_show_ringer_volume;
                break;
            case AudioManager.STREAM_VOICE_CALL:
            case AudioManager.STREAM_DTMF:
            case AudioManager.STREAM_MUSIC:
                resID=R.string.setting_text_show_media_volume;
                break;
            case AudioManager.STREAM_NOTIFICATION:
                resID=R.string.setting_text_show_notification_volume;
                break;
            default:
                resID=R.string.setting_text_show_media_volume;
                break;
        }
        return resID;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reloads both fields from the arguments every time the dialog is built, so a recreated
        // dialog starts again from the original value.
        initialize();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(R.layout.auto_profile_edit_volume_dialog_layout)
                .setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.auto_profiles_edit_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If the activity does not implement the listener, the result is dropped without
                // an error.
                if (getActivity() instanceof VolumeChangeDialogListener)
                    ((VolumeChangeDialogListener) getActivity()).onVolumeChanged(stream, selectedVolume);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ThemeHelper.setAlertDialogBackground((AlertDialog)dialog, getContext());
            }
        });
        // Tapping outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    private void initialize()
    {
        // Bundle.getInt returns 0 for a missing key.
        selectedVolume =getArguments().getInt(EXTRA_VOLUME);
        stream =getArguments().getInt(EXTRA_STREAM);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updateViews calls setProgress, which fires this callback with fromUser false. Without
        // this guard, showing the live volume for "no change" would overwrite the NO_CHANGE
        // marker.
        if (fromUser) {
            selectedVolume = progress;
            updateViews();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            }

    @Override
    public void onStart() {
        // super.onStart shows the dialog and installs its content, so the findViewById calls below
        // must come after it.
        super.onStart();

        AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

        textViewTitle = (TextView) getDialog().findViewById(R.id.textViewTitle);
        // The inner title is cleared, and the stream name goes in the dialog title instead.
        textViewTitle.setText("");
        textViewDialogTitle = (TextView) getDialog().findViewById(R.id.textViewDialogTitle);
        textViewDialogTitle.setText(getTitle());
        textViewValue = (TextView) getDialog().findViewById(R.id.textViewValue);
        seekBarSound = (SeekBar) getDialog().findViewById(R.id.seekBarSound);
        checkBoxNoChange = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxNoChange);
        buttonSoundMute = (ImageButton) getDialog().findViewById(R.id.buttonSoundMute);
        buttonSoundDecrease = (ImageButton) getDialog().findViewById(R.id.buttonSoundDecrease);
        buttonSoundIncrease= (ImageButton) getDialog().findViewById(R.id.buttonSoundIncrease);

        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxNoChange, getContext());

        checkBoxNoChange.setOnClickListener(this);
        buttonSoundMute.setOnClickListener(this);
        buttonSoundDecrease.setOnClickListener(this);
        buttonSoundIncrease.setOnClickListener(this);

        // Must come before updateViews, because setProgress clamps to the maximum. With the
        // default maximum of 100 a stream of 15 steps would scale wrongly, and the clamp in
        // onClick also reads this value.
        seekBarSound.setMax(audioManager.getStreamMaxVolume(stream));
        seekBarSound.setOnSeekBarChangeListener(this);

        updateViews();
    }

    public void updateViews()
    {
        AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

        int currentVolume;

        // Cleared first, so the checkbox always follows selectedVolume rather than its own toggle.
        checkBoxNoChange.setChecked(false);

        // For "no change" the seek bar shows the live stream volume, while selectedVolume keeps
        // the marker.
        if (selectedVolume == Profile.NO_CHANGE)
            currentVolume = audioManager.getStreamVolume(stream);
        else
            currentVolume = selectedVolume;


        if (selectedVolume == Profile.NO_CHANGE)
        {
            checkBoxNoChange.setChecked(true);
            textViewValue.setText(R.string.auto_profiles_edit_no_change);
        }
        else
        {
            // Computed in float and truncated. For example, 7 of 15 gives 46.67, which is shown as
            // 46%.
            int volumePercent = (int) (((float) currentVolume / (float) audioManager.getStreamMaxVolume(stream)) * 100);
            textViewValue.setText(volumePercent + "%");
        }

        seekBarSound.setProgress(currentVolume);
    }

    /**
     * Implemented by the host activity to receive the stream and the chosen volume, or NO_CHANGE.
     */
    interface VolumeChangeDialogListener
    {
        public void onVolumeChanged(int stream, int volume);

    }
}
