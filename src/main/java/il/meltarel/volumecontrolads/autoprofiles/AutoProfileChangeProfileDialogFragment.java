/*
 * Dialog for picking a profile: the sound, mute or vibration button, or a no-change checkbox.
 * newInstance stores the starting choice in the arguments, and onCreateDialog reads it and builds
 * the dialog with Cancel and Set buttons. onStart runs after the dialog is shown; it looks up the
 * buttons and checkbox and wires them to onClick. Each click rewrites selectedProfile, and
 * updateViews repaints from it. Set sends the choice to the host activity if it implements
 * ProfileChangeDialogListener, while Cancel only sends an analytics event.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.ThemeHelper;
import il.meltarel.volumecontrolads.analytics.Analytics;

public class AutoProfileChangeProfileDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private static final String EXTRA_PROFILE = "EXTRA_PROFILE";

	private AppCompatCheckBox checkBoxNoChange;
	private ImageButton imageButtonVibration, imageButtonMute, imageButtonSound;

	/**
	 * 2, 0 and 1 belong to the sound, mute and vibration buttons; any other value, which onClick
	 * sets only as -999, shows as no change.
	 */
	private int selectedProfile;

	/**
	 * The value goes in the arguments rather than a field, so it survives the fragment being
	 * recreated by the system.
	 */
	static AutoProfileChangeProfileDialogFragment newInstance(int selectedProfile)
	{
		AutoProfileChangeProfileDialogFragment profileChangeProfileDialogFragment = new AutoProfileChangeProfileDialogFragment();

		Bundle args = new Bundle();
		args.putInt(EXTRA_PROFILE, selectedProfile);

		profileChangeProfileDialogFragment.setArguments(args);

		return profileChangeProfileDialogFragment;
	}

	/**
	 * Implemented by the host activity to receive the chosen profile when Set is pressed.
	 */
	interface ProfileChangeDialogListener
	{
		void onProfileChanged(int profile);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Read again on each creation, so a recreated dialog starts from the initial value, not
		// from the last click.
		selectedProfile = getArguments().getInt(EXTRA_PROFILE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(R.layout.auto_profile_edit_proflie_dialog_layout)
				.setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Analytics.sendAnalyticsEvent(getActivity(), null, "change_profile_dialog", "cancel", "");
					}
				});

		// Together with setCanceledOnTouchOutside(false), this leaves the two buttons as the way to
		// close, so each close sends one analytics event. The fragment's own flag is set too: it
		// overrides the builder's when the dialog is shown.
		builder.setCancelable(false);
		setCancelable(false);

		builder.setPositiveButton(R.string.auto_profiles_edit_set, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The label is the profile as text, for example "-999" for no change.
				Analytics.sendAnalyticsEvent(getActivity(), null, "change_profile_dialog", "set", "" + selectedProfile);

				// If the host does not implement the listener, nothing is delivered, though the
				// event above is still sent.
				if(getActivity() instanceof ProfileChangeDialogListener)
				{
					((ProfileChangeDialogListener) getActivity()).onProfileChanged(selectedProfile);
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				ThemeHelper.setAlertDialogBackground((AlertDialog) dialog, getContext());
			}
		});

		return alertDialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The dialog's views exist only after super.onStart has shown it, which is why lookups
		// happen here and not in onCreateDialog.
		checkBoxNoChange = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxNoChange);
		ThemeHelper.setAppCompatCompoundButtonColors(checkBoxNoChange, getContext());
		
		imageButtonVibration = (ImageButton) getDialog().findViewById(R.id.imageButtonVibration);
		imageButtonMute = (ImageButton) getDialog().findViewById(R.id.imageButtonMute);
		imageButtonSound = (ImageButton) getDialog().findViewById(R.id.imageButtonSound);

		// A click listener is used rather than onCheckedChanged, so setChecked calls in
		// updateViews do not feed back into onClick.
		checkBoxNoChange.setOnClickListener(this);

		imageButtonVibration.setOnClickListener(this);
		imageButtonMute.setOnClickListener(this);
		imageButtonSound.setOnClickListener(this);

		updateViews();
	}

	/**
	 * Resets every button to the passive colour and the checkbox to unchecked, then marks the one
	 * match. For example, 0 tints mute, and -999 falls through to the else branch and checks the
	 * box.
	 */
	public void updateViews()
	{
		int activeColor = ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active);
		int passiveColor = ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive);

		checkBoxNoChange.setChecked(false);

		imageButtonSound.setColorFilter(passiveColor);
		imageButtonMute.setColorFilter(passiveColor);
		imageButtonVibration.setColorFilter(passiveColor);

		if(selectedProfile == 2)
		{
			imageButtonSound.setColorFilter(activeColor);
		}
		else if(selectedProfile == 0)
		{
			imageButtonMute.setColorFilter(activeColor);
		}
		else if(selectedProfile == 1)
		{
			imageButtonVibration.setColorFilter(activeColor);
		}
		else
		{
			checkBoxNoChange.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{

	}

	@Override
	public void onClick(View view)
	{
		if(view == imageButtonSound)
		{
			selectedProfile = 2;
		}
		else if(view == imageButtonMute)
		{
			selectedProfile = 0;
		}
		else if(view == imageButtonVibration)
		{
			selectedProfile = 1;
		}
		else if(view == checkBoxNoChange)
		{
			// The checkbox has already toggled when onClick runs, so isChecked gives its new
			// state.
			if(checkBoxNoChange.isChecked())
			{
				// -999 marks "no change"
				selectedProfile = -999;
			}
			else
			{
				// Unchecking no change falls back to the sound choice, 2.
				selectedProfile = 2;
			}
		}

		updateViews();
	}
}
