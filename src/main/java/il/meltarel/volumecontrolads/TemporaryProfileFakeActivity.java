/*
 * Offers, over a blank activity that can show on the lock screen, to put the ringer back to normal
 * after a chosen delay when a profile leaves it in a non-normal mode. openIfShould is the entry
 * point: it checks the preference and the ringer mode, asks ProfilesData to drop other temporary
 * profiles and starts the activity with the profile as an extra. The activity shows
 * TemporaryProfileDialogFragment once and finishes when that dialog is dismissed or cancelled. The
 * fragment keeps an index into a fixed table of delays, and on OK with the timed option it builds
 * a temporary profile due at now plus that delay, stores it and asks AutoProfilesService to
 * schedule it.
 */
package il.meltarel.volumecontrolads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.Trigger;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.util.Calendar;

/**
 * Sets no content view, so the dialog fragment is its only visible UI; it is also the target the
 * dialog's dismiss and cancel are forwarded to.
 */
public class TemporaryProfileFakeActivity extends BaseActivity implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private static final String SCREEN_NAME = "Temporary_Profile_Fake";
    private static final String TAG = "TemporaryProfileFA";
    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            TemporaryProfileDialogFragment temporaryProfileDialogFragment = new TemporaryProfileDialogFragment();
            temporaryProfileDialogFragment.show(getSupportFragmentManager(), "dialog");
        }
        // Also run on first creation, so the notification shade is closed when the activity is
        // started fresh as well as when it gets a new intent.
        onNewIntent(getIntent());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the window, and so the dialog, appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Collapses the notification shade and other system dialogs so the dialog is not left
        // behind them.
        Intent closeNotificationBar = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeNotificationBar);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishing here ends the otherwise empty activity whenever the dialog goes away.
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Returns at once when the user turned the prompt off. Otherwise the call to remove other
     * temporary profiles runs whether or not a dialog is then shown, and the dialog activity
     * starts only when the ringer mode is not normal.
     */
    public static void openIfShould(Context context, Profile profile){
        VolumePrefs volumePrefs = new VolumePrefs(context);
        if(volumePrefs.isShowTempProfile()) {
            ProfilesData.getInstance(context).removeOtherTempProfiles(null);

            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                Intent tempProfileIntent = new Intent(context, TemporaryProfileFakeActivity.class);
                // Fix in case not from activity
                if (!(context instanceof Activity)) {
                    tempProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Passed as a Serializable extra; createAutoProfile reads it back as the base of
                // the temporary profile.
                tempProfileIntent.putExtra(EXTRA_PROFILE, profile);
                context.startActivity(tempProfileIntent);
            } else {
                // switching to normal no need to do nothing
                Log.d(TAG, "Do not show ui, just move to normal");
            }
        }
    }

    /**
     * Tracks the chosen delay as indexMinute into minutesArray and toggles between a manual option
     * and a timed option. Views are looked up in onStart after super.onStart, because that call
     * shows the dialog and only then does the AlertDialog hold the inflated layout.
     */
    public static class TemporaryProfileDialogFragment extends DialogFragment {
        private Button buttonLessTime;
        private Button buttonMoreTime;
        private AppCompatCheckBox checkBoxDontShowAgain;
        private TextView textViewBackIn;
        private AppCompatRadioButton radioButtonManual;
        private AppCompatRadioButton radioButtonTime;
        /**
         * Allowed delays in minutes, ascending. Values of 120 and up are labelled in whole hours,
         * so each must be a multiple of 60 for the label to be exact; all listed ones are.
         */
        private int[] minutesArray = new int[]{15, 30, 45, 60, 90, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720};
        /**
         * Kept within 0..length-1 by changeTime and starts at 0, which is 15 minutes. As an
         * instance field it starts at 0 again in a recreated fragment.
         */
        int indexMinute = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setView(R.layout.temporary_profile_dialog_layout)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only acts on the chosen option; closing the activity afterwards
                            // comes from the dismiss listener set in onStart.
                            onOkClicked();
                        }
                    })
                    .setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel records the event only; no profile is created or scheduled.
                            Analytics.sendAnalyticsEvent(getActivity(), SCREEN_NAME, "Temp_Profile", "Cancel", null);
                        }
                    });

            // Create the AlertDialog object and return it
            AlertDialog alertDialog = builder.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ThemeHelper.setAlertDialogBackground((AlertDialog) dialog, getContext());
                }
            });

            return alertDialog;
        }

        private void onOkClicked() {
            // The timed option schedules a temporary profile. The manual option only records
            // analytics and, if the checkbox is ticked, turns the prompt off so later openIfShould
            // calls show nothing.
            if (radioButtonTime.isChecked()) {
                createAutoProfile();
            } else {
                if (checkBoxDontShowAgain.isChecked()) {
                    Analytics.sendAnalyticsEvent(getActivity(), SCREEN_NAME, "Temp_Profile", "Dont_Show_Again", null);
                    new VolumePrefs(getActivity()).setShowTempProfile(false);
                } else {
                    Analytics.sendAnalyticsEvent(getActivity(), SCREEN_NAME, "Temp_Profile", "Manual_OK", null);
                }
            }
        }

        private void createAutoProfile() {
            Profile tempProfile;
            try {
                // A null extras bundle or a value of the wrong type throws here and falls back to
                // a new Profile.
                tempProfile = (Profile) getActivity().getIntent().getExtras().getSerializable(EXTRA_PROFILE);
            } catch (Exception e) {
                tempProfile = new Profile();
            }

            // The base profile becomes a return-to-normal profile: ringer normal, a name taken
            // from that ringer mode, the temporary flag and an alarm icon.
            tempProfile.setRingerProfile(AudioManager.RINGER_MODE_NORMAL);
            tempProfile.setName(AutoProfileHelper.getRingerProfileString(getActivity(), tempProfile.getRingerProfile()));
            tempProfile.setTemporary(true);
            tempProfile.setIconId("alarm");

            Calendar c = getCalendarForAlarm();
            // Index 0 is Sunday: DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1
            // maps it into the array. Only the day the due time falls on is set; 30 minutes from
            // 23:50 on a Tuesday gives 00:20 with only the Wednesday entry true.
            boolean[] days = new boolean[]{false, false, false, false, false, false, false};
            days[c.get(Calendar.DAY_OF_WEEK) - 1] = true;
            Trigger trigger = new Trigger(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), days);
            tempProfile.setTriger(trigger);

            // Seconds and milliseconds are cleared after the trigger is built so the due time
            // lands on the whole minute the trigger names; now 10:07:42 plus 15 minutes gives a
            // due time of 10:22:00.
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            tempProfile.setDueTime(c.getTimeInMillis());
            // so the timer will be set
            ProfilesData.getInstance(getActivity()).addProfile(tempProfile, 0);
            // Runs after the add so the schedule takes the new profile into account.
            AutoProfilesService.scheduleNextProfile(getActivity());

            // The chosen minute count is sent as the event label.
            Analytics.sendAnalyticsEvent(getActivity(), SCREEN_NAME, "Temp_Profile", "Create_Temp_Profile", minutesArray[indexMinute] + "");
        }

        @Override
        public void onStart() {
            super.onStart();
            // Forward dismiss and cancel to the host activity so closing the dialog finishes it;
            // getActivity() is null once the fragment is detached, hence the checks.
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getActivity() != null) {
                        ((TemporaryProfileFakeActivity) getActivity()).onDismiss(dialog);
                    }
                }
            });
            getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null) {
                        ((TemporaryProfileFakeActivity) getActivity()).onCancel(dialog);
                    }
                }
            });

            // The two radio listeners keep the options exclusive in code: checking one unchecks
            // the other and refreshes the views, while an uncheck does nothing, so the pair never
            // loops.
            radioButtonManual = (AppCompatRadioButton) getDialog().findViewById(R.id.radioButtonManual);
            radioButtonManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButtonTime.setChecked(false);
                        updateViews();
                    }
                }
            });
            ThemeHelper.setAppCompatCompoundButtonColors(radioButtonManual, getContext());

            radioButtonTime = (AppCompatRadioButton) getDialog().findViewById(R.id.radioButtonTime);
            radioButtonTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButtonManual.setChecked(false);
                        updateViews();
                    }
                }
            });
            ThemeHelper.setAppCompatCompoundButtonColors(radioButtonTime, getContext());

            textViewBackIn = (TextView) getDialog().findViewById(R.id.textViewBackIn);
            checkBoxDontShowAgain = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxDontShowAgain);
            ThemeHelper.setAppCompatCompoundButtonColors(checkBoxDontShowAgain, getContext());
            buttonLessTime = (Button) getDialog().findViewById(R.id.buttonLessTime);
            buttonMoreTime = (Button) getDialog().findViewById(R.id.buttonMoreTime);

            buttonLessTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTime(-1);
                }
            });
            buttonMoreTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTime(1);
                }
            });

            // updateViews only refreshes the labels in timed mode; this call sets the timed
            // option's label and the back-in text even when the manual option starts checked.
            updateViews();
            updateBackInTexts();
        }

        /**
         * Moves the index by i steps, clamps it to the table and selects the timed option, which
         * by itself refreshes the views if it was not already checked. At index 15 (720 minutes),
         * +1 gives 16, clamped back to 15.
         */
        private void changeTime(int i) {
            radioButtonTime.setChecked(true);
            indexMinute += i;
            if (indexMinute < 0) {
                indexMinute = 0;
            } else if (indexMinute >= minutesArray.length) {
                indexMinute = minutesArray.length - 1;
            }
            updateViews();
        }

        /**
         * Manual mode hides the back-in text, shows the don't-show-again checkbox and hides
         * Cancel; timed mode does the reverse and unticks the checkbox, so switching back to
         * manual starts unticked. getButton needs the shown dialog, so this must run only from
         * onStart onward.
         */
        private void updateViews() {
            if (radioButtonManual.isChecked()) {
                textViewBackIn.setVisibility(View.INVISIBLE);
                checkBoxDontShowAgain.setVisibility(View.VISIBLE);
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            } else {
                textViewBackIn.setVisibility(View.VISIBLE);
                checkBoxDontShowAgain.setVisibility(View.INVISIBLE);
                checkBoxDontShowAgain.setChecked(false);
                updateBackInTexts();
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            }

            // At most one step button ends up disabled: minus at the first entry, plus at the
            // last.
            buttonLessTime.setEnabled(true);
            buttonMoreTime.setEnabled(true);

            if (indexMinute == 0) {
                buttonLessTime.setEnabled(false);
            } else if (indexMinute >= minutesArray.length - 1) {
                buttonMoreTime.setEnabled(false);
            }
        }

        /**
         * The back-in text names the normal ringer mode and the clock time of now plus the delay.
         * The timed radio reads in minutes below 120 and in hours from 120 up, so 90 gives a
         * minutes label with 90 and 180 gives an hours label with 3.
         */
        private void updateBackInTexts() {
            Calendar c = getCalendarForAlarm();
            textViewBackIn.setText(getString(R.string.temporary_profile_back_in, AutoProfileHelper.getRingerProfileString(getActivity(), AudioManager.RINGER_MODE_NORMAL), DateUtils.getFormatedTime(getActivity(), true, c.getTimeInMillis())));

            String inTimeString = getString(R.string.temporary_profile_for_minutes, minutesArray[indexMinute]);
            if (minutesArray[indexMinute] >= 120) {
                inTimeString = getString(R.string.temporary_profile_for_hours, (minutesArray[indexMinute] / 60));
            }
            radioButtonTime.setText(inTimeString);
        }

        /**
         * Computed fresh on each call, so the preview and the profile created on OK differ by how
         * long the dialog stayed open; Calendar rolls the date over past midnight.
         */
        private Calendar getCalendarForAlarm() {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, 0);
            c.add(Calendar.MINUTE, minutesArray[indexMinute]);
            return c;
        }
    }
}
