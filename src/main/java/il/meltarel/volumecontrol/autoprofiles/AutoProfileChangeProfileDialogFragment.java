/*
 * Lets the user choose which ringer mode an auto profile should apply. newInstance stores the
 * starting value in the fragment arguments, and onCreateDialog copies it into selectedProfile.
 * onStart then finds the views inside the shown dialog and wires the clicks. Each click rewrites
 * selectedProfile and calls updateViews, which repaints from that field alone. The positive button
 * hands selectedProfile to the host activity.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.data.Profile;

/**
 * Dialog for choosing an auto-profile ringer mode, or NO_CHANGE for "no change". The choice
 * reaches the host activity only through ProfileChangeDialogListener when the positive button is
 * pressed.
 */
public class AutoProfileChangeProfileDialogFragment extends  DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The only selection state. It holds a ringer mode or NO_CHANGE, and it is read when the
     * positive button is pressed.
     */
    private int selectedProfile;

    private static final String EXTRA_PROFILE="EXTRA_PROFILE";

    private AppCompatCheckBox checkBoxNoChange;
    private ImageButton imageButtonVibration;
    private ImageButton imageButtonMute;
    private ImageButton imageButtonSound;

    /**
     * ringerProfile is expected to be a RINGER_MODE_* value or NO_CHANGE. Any other value is shown
     * as "no change".
     */
    static AutoProfileChangeProfileDialogFragment newInstance(int ringerProfile) {
        // Putting the value in arguments means it survives the framework recreating the fragment.
        AutoProfileChangeProfileDialogFragment fragment = new AutoProfileChangeProfileDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_PROFILE, ringerProfile);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        // Matched by identity against the views found in onStart, so a click can reach here only
        // after onStart has wired the listeners.
        if (v==imageButtonSound)
            selectedProfile=AudioManager.RINGER_MODE_NORMAL;
        else if (v==imageButtonMute)
            selectedProfile=AudioManager.RINGER_MODE_SILENT;
        else if (v==imageButtonVibration)
            selectedProfile=AudioManager.RINGER_MODE_VIBRATE;
        else if (v==checkBoxNoChange)
            if (checkBoxNoChange.isChecked())
                selectedProfile=Profile.NO_CHANGE;
            else
                selectedProfile=AudioManager.RINGER_MODE_NORMAL;

        // Repaints from selectedProfile, which also corrects the checkbox if the new value is a
        // ringer mode.
        updateViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reloads selectedProfile from the arguments each time the dialog is built, so a recreated
        // dialog starts again from the original value.
        initialize();

        // The layout is given by resource id and inflated by the dialog itself, which is why the
        // views are looked up in onStart rather than here.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(R.layout.auto_profile_edit_proflie_dialog_layout)
                .setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.auto_profiles_edit_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If the activity does not implement the listener, the choice is dropped without
                // an error.
                if (getActivity() instanceof ProfileChangeDialogListener)
                    ((ProfileChangeDialogListener) getActivity()).onProfileChanged(selectedProfile);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        // Tapping outside the dialog does not dismiss it, so only the two buttons close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Applied once the dialog is shown, when its window and views exist.
                ThemeHelper.setAlertDialogBackground((AlertDialog)dialog, getContext());
            }
        });


        return alertDialog;
    }

    private void initialize()
    {
        // Bundle.getInt returns 0 if the key is absent.
        selectedProfile =getArguments().getInt(EXTRA_PROFILE);
    }



    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog and installs its content, so these lookups must come
        // after that call or they would return null.
        checkBoxNoChange = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxNoChange);
        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxNoChange, getContext());

        imageButtonVibration = (ImageButton) getDialog().findViewById(R.id.imageButtonVibration);
        imageButtonMute = (ImageButton) getDialog().findViewById(R.id.imageButtonMute);
        imageButtonSound = (ImageButton) getDialog().findViewById(R.id.imageButtonSound);


        checkBoxNoChange.setOnClickListener(this);
        imageButtonVibration.setOnClickListener(this);
        imageButtonMute.setOnClickListener(this);
        imageButtonSound.setOnClickListener(this);

        updateViews();
    }

    public void updateViews()
    {
        int themeActiveColor=ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active);
        int themePassiveColor=ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive);

        // Cleared on every repaint, so the checkbox always reflects selectedProfile rather than
        // the user's last toggle.
        checkBoxNoChange.setChecked(false);

        // Resets all three buttons to the passive color, then highlights at most one of them.
        imageButtonSound.setColorFilter(themePassiveColor);
        imageButtonMute.setColorFilter(themePassiveColor);
        imageButtonVibration.setColorFilter(themePassiveColor);

        if (selectedProfile ==AudioManager.RINGER_MODE_NORMAL)
            imageButtonSound.setColorFilter(themeActiveColor);
        else if (selectedProfile ==AudioManager.RINGER_MODE_SILENT)
            imageButtonMute.setColorFilter(themeActiveColor);
        else if (selectedProfile ==AudioManager.RINGER_MODE_VIBRATE)
            imageButtonVibration.setColorFilter(themeActiveColor);
        else
            checkBoxNoChange.setChecked(true);


    }

    /**
     * Implemented by the host activity to receive the chosen ringer mode when the positive button
     * is pressed.
     */
    interface ProfileChangeDialogListener
    {
        public void onProfileChanged(int ringerProfile);

    }

}
