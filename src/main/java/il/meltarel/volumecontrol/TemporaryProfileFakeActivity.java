/*
 * Asks whether to bring a silenced or vibrating ringer back to normal mode later, and if so when,
 * by hosting a single dialog in an activity that closes as soon as the dialog is dismissed or
 * cancelled. openIfShould launches the activity only when the preference allows it and the ringer
 * is not in normal mode. onCreate shows TemporaryProfileDialogFragment, whose onStart binds the
 * layout views and keeps the two radio buttons, the duration index and the labels in step. On OK
 * the fragment either stores a temporary profile that restores normal ringing at now plus the
 * chosen duration, or turns the prompt off for good.
 */
package il.meltarel.volumecontrol;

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

import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.Trigger;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.Calendar;

public class TemporaryProfileFakeActivity extends BaseActivity implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

	private static final String TAG = "TemporaryProfileFA";
	private static final String EXTRA_PROFILE = "EXTRA_PROFILE";
	private static final String SCREEN_NAME = "Temporary_Profile_Fake";

	/**
	 * Whenever the preference is on, other temporary profiles are removed, even when the ringer is
	 * already normal and no UI is shown. The profile travels as a Serializable extra that
	 * createAutoProfile reads back. Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity
	 * context, such as a service or receiver, starts an activity.
	 */
	public static void openIfShould(Context context, Profile profile) {
		VolumePrefs volumePrefs = new VolumePrefs(context);
		if(volumePrefs.isShowTempProfile()) {
			ProfilesData.getInstance(context).removeOtherTempProfiles(null);
			AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			if(audioManager.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL) {
				Intent intent = new Intent(context, TemporaryProfileFakeActivity.class);
				if(!(context instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(EXTRA_PROFILE, profile);
				context.startActivity(intent);

			} else {
				Log.d(TAG, "Do not show ui, just move to normal");
			}

		}
	}

	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Lets the dialog's window appear on top of the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		// A recreated activity gets its dialog back from the fragment manager.
		if (savedInstanceState == null) {
			new TemporaryProfileDialogFragment().show(getSupportFragmentManager(), "dialog");
		}
		// Called by hand so the close-system-dialogs broadcast also goes out on first launch, not
		// only when a later intent is delivered to a running instance.
		onNewIntent(getIntent());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Collapses system UI such as the notification shade, which would otherwise cover the
		// dialog.
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public static class TemporaryProfileDialogFragment extends DialogFragment {
		/**
		 * Durations offered, from 15 minutes up to 12 hours; indexMinute selects one and starts at
		 * 0, which is 15 minutes.
		 */
		private int[] minutesArray = new int[]{15, 30, 45, 60, 90, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720};
		private Button buttonLessTime;
		private Button buttonMoreTime;
		private AppCompatRadioButton radioButtonManual;
		private AppCompatRadioButton radioButtonTime;
		private TextView textViewBackIn;
		private AppCompatCheckBox checkBoxDontShowAgain;
		int indexMinute = 0;


		/**
		 * Pressing either arrow also switches the dialog to timed mode. The index is clamped to
		 * the array: at index 15, +1 gives 16, which is pulled back to 15.
		 */
		private void changeTime(int way) {
			radioButtonTime.setChecked(true);
			indexMinute += way;
			if(indexMinute<0) {
				indexMinute = 0;
			} else if(indexMinute>= minutesArray.length) {
				indexMinute = minutesArray.length - 1;
			}
			updateViews();

		}

		/**
		 * Any exception while reading the extra, such as the intent having no extras, falls back
		 * to a fresh Profile. The profile is reshaped into an enabled temporary one that sets
		 * normal ringing at the alarm time.
		 */
		private void createAutoProfile() {
			Profile profile;
			try {
				profile = (Profile) getActivity().getIntent().getExtras().getSerializable(EXTRA_PROFILE);
			} catch (Exception e) {
				profile = new Profile();
			}
			profile.setRingerProfile(AudioManager.RINGER_MODE_NORMAL);
			profile.setName(AutoProfileHelper.getRingerProfileString(getActivity(), profile.getRingerProfile()));
			profile.setTemporary(true);
			profile.setEnabled(true);
			profile.setIconId("alarm");
			Calendar calendar = getCalendarForAlarm();
			// Only the due day is marked. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
			// Saturday 23:00 plus 90 minutes becomes Sunday 00:30 and sets days[0].
			boolean[] days = new boolean[]{false, false, false, false, false, false, false};
			days[calendar.get(Calendar.DAY_OF_WEEK) - 1] = true;
			profile.setTriger(new Trigger(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), days));
			// The trigger already holds hour and minute, so the due time is cut to the whole
			// minute as well: 14:07:42 becomes 14:07:00.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			profile.setDueTime(calendar.getTimeInMillis());
			ProfilesData.getInstance(getActivity()).addProfile(profile, 0);
			// Must run after addProfile so the scheduler takes the new profile into account.
			AutoProfilesService.scheduleNextProfile(getActivity());
		}

		/**
		 * Based on the current time at each call, so the label and the saved due time both count
		 * from the moment they are computed, not from when the dialog opened.
		 */
		private Calendar getCalendarForAlarm() {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, minutesArray[indexMinute]);
			return calendar;
		}

		/**
		 * In manual mode without the checkbox ticked, OK does nothing beyond closing. The checkbox
		 * cannot be ticked in timed mode, because updateViews clears it there.
		 */
		private void onOkClicked() {
			if(radioButtonTime.isChecked()) {
				createAutoProfile();
			} else if(checkBoxDontShowAgain.isChecked()) {
				VolumePrefs volumePrefs = new VolumePrefs(getActivity());
				volumePrefs.setShowTempProfile(false);
			}
		}

		private void updateBackInTexts() {
			Calendar calendar = getCalendarForAlarm();
			textViewBackIn.setText(getString(R.string.temporary_profile_back_in,
			                                 AutoProfileHelper.getRingerProfileString(getActivity(), AudioManager.RINGER_MODE_NORMAL),
			                                 DateUtils.getFormatedTime(getActivity(), true, calendar.getTimeInMillis())));
			String toSetText = getString(R.string.temporary_profile_for_minutes, minutesArray[indexMinute]);
			// From 120 minutes up the label is shown in hours using integer division. Every such
			// entry is a multiple of 60, so 180 shows as 3 hours and nothing is lost; 90 still
			// shows as 90 minutes.
			if(minutesArray[indexMinute] >= 120) {
				toSetText = getString(R.string.temporary_profile_for_hours, (minutesArray[indexMinute] / 60));
			}
			radioButtonTime.setText(toSetText);
		}

		/**
		 * Manual mode hides the "back in" text with INVISIBLE, which keeps its space so the layout
		 * does not jump, and removes the negative button. At index 0 the "less" arrow is disabled,
		 * and at the last index the "more" arrow is disabled.
		 */
		private void updateViews() {
			if(radioButtonManual.isChecked()) {
				textViewBackIn.setVisibility(View.INVISIBLE);
				checkBoxDontShowAgain.setVisibility(View.VISIBLE);
				((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

			} else {
				textViewBackIn.setVisibility(View.VISIBLE);
				checkBoxDontShowAgain.setVisibility(View.INVISIBLE);
				checkBoxDontShowAgain.setChecked(false);
				updateBackInTexts();
				((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
			}
			buttonLessTime.setEnabled(true);
			buttonMoreTime.setEnabled(true);
			if(indexMinute == 0) {
				buttonLessTime.setEnabled(false);
			} else if(indexMinute >= minutesArray.length - 1) {
				buttonMoreTime.setEnabled(false);
			}
		}

		/**
		 * The OK listener decides what happens; the negative button just closes the dialog. Views
		 * are not looked up here because the layout is not inflated until the dialog is shown.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setView(R.layout.temporary_profile_dialog_layout)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onOkClicked();
						}
					})
					.setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					ThemeHelper.setAlertDialogBackground((AlertDialog) dialogInterface, getContext());
				}
			});
			return alertDialog;
		}

		@Override
		public void onStart() {
			// DialogFragment.onStart shows the dialog, so the layout views can be found only after
			// this call.
			super.onStart();
			// Dismiss and cancel are forwarded to the host activity, which finishes. The null
			// check covers a fragment that is already detached.
			getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if(getActivity() != null) {
						((TemporaryProfileFakeActivity) getActivity()).onDismiss(dialogInterface);
					}
				}
			});
			getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if(getActivity() != null) {
						((TemporaryProfileFakeActivity) getActivity()).onCancel(dialogInterface);
					}
				}
			});

			radioButtonManual = (AppCompatRadioButton) getDialog().findViewById(R.id.radioButtonManual);
			// Each radio button unchecks the other when it becomes checked. Only the newly checked
			// side calls updateViews, so each switch refreshes the views once.
			radioButtonManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					if(isChecked) {
						radioButtonTime.setChecked(false);
						updateViews();
					}
				}
			});
			ThemeHelper.setAppCompatCompoundButtonColors(radioButtonManual, getContext());
			radioButtonTime = (AppCompatRadioButton) getDialog().findViewById(R.id.radioButtonTime);
			radioButtonTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					if(isChecked) {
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
				public void onClick(View view) {
					changeTime(-1);
				}
			});
			buttonMoreTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeTime(1);
				}
			});
			// updateBackInTexts runs even in manual mode so the timed radio button's label shows
			// the current duration.
			updateViews();
			updateBackInTexts();
		}
	}

}
