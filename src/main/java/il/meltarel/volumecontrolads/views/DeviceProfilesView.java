/*
 * Three buttons switch the device ringer between normal, vibrate and silent through AudioManager
 * and highlight the current mode. Each tap goes through changeRingerMode, which sets the mode, may
 * zero the media volume, refreshes the highlight and then passes the mode that was in effect
 * before to an optional listener. updateViews reads the live ringer mode, so callers can run it
 * again to resync after the mode changes elsewhere. The audio and preference objects are created
 * only outside edit mode, and updateViews needs both.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public class DeviceProfilesView extends LinearLayout {
	private ImageButton imageButtonVibrate;
	private ImageButton imageButtonSound;
	private ImageButton imageButtonMute;
	private AudioManager audioManager;
	private VolumePrefs volumePrefs;
	private ProfilesViewListener profilesViewListener;

	public DeviceProfilesView(Context context) {
		super(context);
		init();
	}

	public DeviceProfilesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.device_profiles_view, this);
		if (!isInEditMode()) {
			audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
			volumePrefs = new VolumePrefs(getContext());

			initViews();
			// The highlight is set before the click handlers exist, so the first draw matches the
			// current mode.
			updateViews();
			initListeners();
		}
	}

	private void initListeners() {
		imageButtonVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}
		});

		imageButtonSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
		});

		imageButtonMute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
		});
	}

	private void changeRingerMode(int ringerMode) {
		int previousRingMode = audioManager.getRingerMode();
		audioManager.setRingerMode(ringerMode);
		// Media volume is zeroed only when the mode actually changes into vibrate or silent and
		// the preference asks for it. For example, going from normal to silent with the preference
		// on sets STREAM_MUSIC to 0 with no flags, so no system volume panel appears, while
		// tapping silent when already silent leaves the volume alone.
		if (ringerMode != previousRingMode && ringerMode != AudioManager.RINGER_MODE_NORMAL && volumePrefs.isShouldMuteMediaOnSilentVibrate()) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		boolean notifyListeners = true;
		// The redraw reads the mode back from AudioManager instead of using the requested value.
		updateViews();
		if (profilesViewListener != null && notifyListeners) {
			// The listener receives the previous mode, not the new one, and is called even when
			// the mode did not change.
			profilesViewListener.onProfileChanged(previousRingMode);
		}
	}

	public void updateViews() {
		// All three buttons are reset to white, and then only the current mode is tinted; any
		// other mode value leaves all three white.
		imageButtonSound.setColorFilter(0xFFFFFFFF);
		imageButtonMute.setColorFilter(0xFFFFFFFF);
        imageButtonVibrate.setColorFilter(0xFFFFFFFF);
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			imageButtonSound.setColorFilter(getResources().getColor(R.color.active));
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			imageButtonMute.setColorFilter(getResources().getColor(R.color.active));
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			imageButtonVibrate.setColorFilter(getResources().getColor(R.color.active));
		}
	}

	private void initViews() {
		imageButtonVibrate = findViewById(R.id.imageButtonVibration);
		imageButtonSound = findViewById(R.id.imageButtonSound);
		imageButtonMute = findViewById(R.id.imageButtonMute);
	}

	/**
	 * Optional; while it is null, mode changes notify no one.
	 */
	public void setProfilesViewListener(ProfilesViewListener profilesViewListener) {
		this.profilesViewListener = profilesViewListener;
	}

	public interface ProfilesViewListener {
		void onProfileChanged(int previousRingerMode);
	}

}
