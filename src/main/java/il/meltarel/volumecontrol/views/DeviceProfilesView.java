/*
 * Shows three buttons for the sound, vibrate and silent ringer modes, tints the one that matches
 * the AudioManager's current mode, and switches modes on tap. Each tap goes through
 * changeRingerMode, which sets the mode, may zero the music volume according to VolumePrefs,
 * redraws the tints and tells an optional ProfilesViewListener which mode was in force before. In
 * the layout editor only the layout is inflated, so audioManager, volumePrefs and the buttons stay
 * null and updateViews must not run there.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.data.VolumePrefs;

public class DeviceProfilesView extends LinearLayout {
    /**
     * System audio service, null in edit mode; every read of the ringer mode asks it live rather
     * than using a cached value.
     */
    private AudioManager audioManager;
    private ImageButton imageButtonMute;

    private ImageButton imageButtonSound;
    private ImageButton imageButtonVibrate;

    /**
     * Optional and may stay null, which changeRingerMode checks before calling it.
     */
    private ProfilesViewListener profilesViewListener;
    private VolumePrefs volumePrefs;

    public DeviceProfilesView(Context context) {
        super(context);
        init();
    }

    public DeviceProfilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void changeRingerMode(int ringerMode) {
        // Read before the change so that the listener and the mute check both see the previous
        // mode; tapping the button that is already active passes equal values, so nothing is
        // muted.
        int oldRingerMode = this.audioManager.getRingerMode();
        this.audioManager.setRingerMode(ringerMode);
        // Media is muted only when three things hold: the mode actually changed, the new mode is
        // silent or vibrate rather than normal, and the preference asks for it.
        if (!(ringerMode == oldRingerMode || ringerMode == AudioManager.RINGER_MODE_NORMAL || !this.volumePrefs.isShouldMuteMediaOnSilentVibrate())) {
            // Flags 0 means no volume UI is shown.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        // Redraws from the mode the system reports after setRingerMode, not from the requested
        // value.
        updateViews();
        if (this.profilesViewListener != null) {
            this.profilesViewListener.onProfileChanged(oldRingerMode);
        }
    }

    private void init() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_profiles_view, this);
        if (!isInEditMode()) {
            this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            this.volumePrefs = new VolumePrefs(getContext());
            // initViews must come first, since updateViews and initListeners both use the button
            // fields.
            initViews();
            updateViews();
            initListeners();
        }
    }

    private void initListeners() {
        this.imageButtonVibrate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DeviceProfilesView.this.changeRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        });
        this.imageButtonSound.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DeviceProfilesView.this.changeRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        });
        this.imageButtonMute.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DeviceProfilesView.this.changeRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        });
    }

    private void initViews() {
        this.imageButtonVibrate = (ImageButton) findViewById(R.id.imageButtonVibration);
        this.imageButtonSound = (ImageButton) findViewById(R.id.imageButtonSound);
        this.imageButtonMute = (ImageButton) findViewById(R.id.imageButtonMute);
    }

    public void setProfilesViewListener(ProfilesViewListener profilesViewListener) {
        this.profilesViewListener = profilesViewListener;
    }

    /**
     * Public so a host can refresh the tints after the ringer mode changes outside this view.
     */
    public void updateViews() {
        // Every button is reset before the active one is tinted, so a mode other than the three
        // leaves all three white.
        this.imageButtonSound.setColorFilter(Color.WHITE);
        this.imageButtonMute.setColorFilter(Color.WHITE);
        this.imageButtonVibrate.setColorFilter(Color.WHITE);
        if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            this.imageButtonSound.setColorFilter(getResources().getColor(R.color.active));
        } else if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            this.imageButtonMute.setColorFilter(getResources().getColor(R.color.active));
        } else if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            this.imageButtonVibrate.setColorFilter(getResources().getColor(R.color.active));
        }
    }

    public interface ProfilesViewListener {
        /**
         * Receives the ringer mode that was active before the tap, as an AudioManager RINGER_MODE
         * constant; the new mode can be read from AudioManager.
         */
        void onProfileChanged(int oldRingerMode);
    }
}
