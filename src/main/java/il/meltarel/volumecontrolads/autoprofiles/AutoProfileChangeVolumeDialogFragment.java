/*
 * Dialog for choosing one audio stream's volume, or -999 for no change. newInstance stores the
 * stream and starting volume as arguments, and onCreateDialog reads them and builds Cancel and Set
 * buttons. onStart runs after the dialog is shown; it looks up the views, sets the slider's
 * maximum to the stream's maximum from AudioManager and wires the listeners. Slider drags and
 * button clicks change selectedVolume, and updateViews redraws the slider, checkbox and percentage
 * from it. Set passes the stream and volume to the host activity if it implements
 * VolumeChangeDialogListener.
 */
package il.meltarel.volumecontrolads.autoprofiles;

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

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.ThemeHelper;
import il.meltarel.volumecontrolads.analytics.Analytics;

public class AutoProfileChangeVolumeDialogFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private static final String EXTRA_VOLUME = "EXTRA_VOLUME";
	private static final String EXTRA_STREAM = "EXTRA_STREAM";

	private SeekBar seekBarSound;
	private ImageButton buttonSoundIncrease, buttonSoundDecrease, buttonSoundMute;
	private AppCompatCheckBox checkBoxNoChange;
	private TextView textViewValue, textViewTitle, textViewDialogTitle;

	/**
	 * selectedVolume is a step count in 0..stream maximum, or -999; stream is an AudioManager
	 * stream constant used for every volume query.
	 */
	private int selectedVolume, stream;

	static AutoProfileChangeVolumeDialogFragment newInstance(int stream, int selectedVolume)
	{
		AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = new AutoProfileChangeVolumeDialogFragment();

		Bundle args = new Bundle();
		args.putInt(EXTRA_VOLUME, selectedVolume);
		args.putInt(EXTRA_STREAM, stream);

		autoProfileChangeVolumeDialogFragment.setArguments(args);

		return autoProfileChangeVolumeDialogFragment;
	}

	interface VolumeChangeDialogListener
	{
		void onVolumeChanged(int stream, int volume);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Skips changes made by setProgress in updateViews. Otherwise a no-change value of -999
		// would be overwritten by the live volume it displays.
		if(fromUser)
		{
			selectedVolume = progress;
			updateViews();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		selectedVolume = getArguments().getInt(EXTRA_VOLUME);
		stream = getArguments().getInt(EXTRA_STREAM);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(R.layout.auto_profile_edit_volume_dialog_layout)
				.setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The category carries the stream number, so each stream's events are
						// counted apart.
						Analytics.sendAnalyticsEvent(getActivity(), null, "change_volume_dialog_" + stream, "cancel", "");
					}
				});

		// The fragment's flag overrides the builder's when the dialog is shown, so both are set.
		builder.setCancelable(false);
		setCancelable(false);

		builder.setPositiveButton(R.string.auto_profiles_edit_set, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Analytics.sendAnalyticsEvent(getActivity(), null, "change_volume_dialog_" + stream, "set", "" + selectedVolume);

				// If the host does not implement the listener, nothing is delivered, though the
				// event is still sent.
				if(getActivity() instanceof VolumeChangeDialogListener)
				{
					((VolumeChangeDialogListener) getActivity()).onVolumeChanged(stream, selectedVolume);
				}
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				ThemeHelper.setAlertDialogBackground((AlertDialog) dialog, getContext());
			}
		});

		alertDialog.setCanceledOnTouchOutside(false);

		return alertDialog;
	}

	/**
	 * Chooses the dialog title from the stream; the music stream and any stream other than system,
	 * notification or ring get the media title.
	 */
	private int getTitle()
	{
		final int res;
		switch(stream)
		{
			case AudioManager.STREAM_SYSTEM:
				res = R.string.setting_text_show_system_volume;
				break;

			case AudioManager.STREAM_NOTIFICATION:
				res = R.string.setting_text_show_notification_volume;
				break;

			case AudioManager.STREAM_RING:
				res = R.string.setting_text_show_ringer_volume;
				break;

			case AudioManager.STREAM_MUSIC:
			default:
				res = R.string.setting_text_show_media_volume;
				break;
		}

		return res;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

		textViewTitle = (TextView) getDialog().findViewById(R.id.textViewTitle);
		// The inner title is left blank; the stream's name goes in textViewDialogTitle.
		textViewTitle.setText("");

		textViewDialogTitle = (TextView) getDialog().findViewById(R.id.textViewDialogTitle);
		textViewDialogTitle.setText(getTitle());

		textViewValue = (TextView) getDialog().findViewById(R.id.textViewValue);

		seekBarSound = (SeekBar) getDialog().findViewById(R.id.seekBarSound);

		checkBoxNoChange = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxNoChange);
		buttonSoundMute = (ImageButton) getDialog().findViewById(R.id.buttonSoundMute);
		buttonSoundDecrease = (ImageButton) getDialog().findViewById(R.id.buttonSoundDecrease);
		buttonSoundIncrease = (ImageButton) getDialog().findViewById(R.id.buttonSoundIncrease);
		
		ThemeHelper.setAppCompatCompoundButtonColors(checkBoxNoChange, getContext());

		checkBoxNoChange.setOnClickListener(this);
		buttonSoundMute.setOnClickListener(this);
		buttonSoundDecrease.setOnClickListener(this);
		buttonSoundIncrease.setOnClickListener(this);

		// The slider's range becomes the stream's own steps, and onClick clamps against this
		// maximum.
		seekBarSound.setMax(audioManager.getStreamMaxVolume(stream));
		seekBarSound.setOnSeekBarChangeListener(this);

		updateViews();
	}

	public void updateViews()
	{
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		checkBoxNoChange.setChecked(false);

		int progress = selectedVolume;

		// -999 marks "no change": show the current stream volume instead
		if(selectedVolume == -999)
		{
			progress = audioManager.getStreamVolume(stream);
		}

		if(selectedVolume == -999)
		{
			checkBoxNoChange.setChecked(true);
			textViewValue.setText(R.string.auto_profiles_edit_no_change);
		}
		else
		{
			// For example, progress 7 with a maximum of 15 gives 7 / 15 * 100 = 46.67, cast down
			// to 46%.
			int percentage = (int) ((float) progress / (float) audioManager.getStreamMaxVolume(stream) * 100f);
			textViewValue.setText(percentage + "%");
		}

		// Runs in both branches, so no change still moves the slider to the live volume.
		seekBarSound.setProgress(progress);
	}

	@Override
	public void onClick(View view)
	{
		if(view == buttonSoundIncrease)
		{
			// Increase and decrease step from the volume the slider shows, the live one for
			// no-change, and can step outside 0..max. The clamp below pulls the value back.
			selectedVolume = seekBarSound.getProgress() + 1;
		}
		else if(view == buttonSoundDecrease)
		{
			selectedVolume = seekBarSound.getProgress() - 1;
		}
		else if(view == buttonSoundMute)
		{
			// Mute sets 0 whatever the slider shows.
			selectedVolume = 0;
		}
		else if(view == checkBoxNoChange)
		{
			if(checkBoxNoChange.isChecked())
			{
				selectedVolume = -999;
			}
			else
			{
				// Unchecking no change starts from the stream's current volume.
				AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				selectedVolume = audioManager.getStreamVolume(stream);
			}
		}

		// -999 skips clamping, since it is below 0 and would otherwise become 0. For example,
		// decrease at 0 gives -1, which becomes 0, and increase at 15 of 15 gives 16, which
		// becomes 15.
		if(selectedVolume != -999)
		{
			if(selectedVolume < 0)
			{
				selectedVolume = 0;
			}
			else if(selectedVolume > seekBarSound.getMax())
			{
				selectedVolume = seekBarSound.getMax();
			}
		}

		updateViews();
	}
}
