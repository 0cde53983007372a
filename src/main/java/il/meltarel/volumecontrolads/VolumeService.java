/*
 * Runs as a started, unbound service that carries out action intents: it steps or sets the volume
 * of the stream chosen in preferences, switches the ringer mode, swaps that stream, or activates a
 * stored profile, and then rebuilds the notification. It also rebuilds the notification when
 * system settings change the cached volume or ringer mode, when headset or SCO broadcasts arrive,
 * and when AutoProfileHelper reports a profile activation. onCreate registers these listeners and
 * records the baseline volume and ringer mode. onDestroy removes the listeners. volumePref and the
 * cached lastVolume/lastRingerMode are shared across all these callbacks.
 */
package il.meltarel.volumecontrolads;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.util.Observable;
import java.util.Observer;

public class VolumeService extends Service {

    private static final String TAG = "VolumeService";

    public static final String ACTION_MEDIA_SOUND_ENHANCE = "ACTION_MEDIA_SOUND_ENHANCE";
    public static final String ACTION_MEDIA_SOUND_DECREASE = "ACTION_MEDIA_SOUND_DECREASE";
    public static final String ACTION_MEDIA_SOUND_MUTE = "ACTION_MEDIA_SOUND_MUTE";
    public static final String ACTION_MEDIA_PROFILE_VIBRATE = "ACTION_MEDIA_PROFILE_VIBRATE";
    public static final String ACTION_MEDIA_PROFILE_SOUND = "ACTION_MEDIA_PROFILE_SOUND";
    public static final String ACTION_MEDIA_PROFILE_MUTE = "ACTION_MEDIA_PROFILE_MUTE";
    public static final String ACTION_MEDIA_SOUND_VOLUME = "ACTION_MEDIA_SOUND_VOLUME";
    public static final String EXTRA_STREAM_VOLUME = "EXTRA_STREAM_VOLUME";
    public static final String ACTION_SWAP_STREAM = "ACTION_SWAP_STREAM";

    public static final String ACTION_PROFILE_CHANGE = "ACTION_PROFILE_CHANGE";

    public static final String EXTRA_PROFILE_CHANGE_ID = "EXTRA_PROFILE_CHANGE_ID";
    public static final String EXTRA_VISIBLE_BARS = "EXTRA_VISIBLE_BARS";

    /**
     * Holds the chosen notification stream. It is assigned in onCreate and used by the command
     * handler, the settings observer and swapNotificationStream.
     */
    private VolumePrefs volumePref;

    /**
     * Handed to AutoProfileHelper in onCreate and on each profile change. When notified, it
     * rebuilds the notification without checking the notification-bar setting.
     */
    private Observer profileActiveObservable = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
        }
    };

    /**
     * Registered in onCreate for headset plug and SCO audio state broadcasts, so the notification
     * is rebuilt when audio routing changes.
     */
    private BroadcastReceiver updateViewsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager notificationManager = new NotificationManager(context);
            notificationManager.createNotification();
        }
    };

    /**
     * Observes all of Settings.System including descendants, so it also fires for unrelated
     * settings. Comparing against the cached volume and ringer mode filters those out.
     */
    ContentObserver mediaVolumeContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            boolean showNotification = false;
            // Example: the cached volume is 5 and the stream is now at 6, so lastVolume becomes 6
            // and the notification is rebuilt. A repeat callback at 6 changes nothing.
            if (lastVolume != audioManager.getStreamVolume(volumePref.getNotificationStream())) {
                lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                Log.d(TAG, "Media volume changed: " + lastVolume);
                showNotification = true;
            }
            if (lastRingerMode != audioManager.getRingerMode()) {
                lastRingerMode = audioManager.getRingerMode();
                Log.d(TAG, "Ringer mode changed: " + audioManager.getRingerMode());
                showNotification = true;
            } else {
                Log.d(TAG, "Media volume didnt changed");
            }
            // A detected change only reaches the notification when the notification-bar setting is
            // on.
            if (showNotification) {
                VolumePrefs prefs = new VolumePrefs(getApplicationContext());
                if (prefs.isNotificationBarActive()) {
                    NotificationManager notificationManager = new NotificationManager(getApplicationContext());
                    notificationManager.createNotification();
                }
            }
        }
    };

    /**
     * Baselines for the settings observer, refreshed in onCreate from the current stream volume
     * and ringer mode.
     */
    private int lastVolume = 0;
    private int lastRingerMode;

    public VolumeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AutoProfileHelper.addProfileActivateObservable(profileActiveObservable);
        try {
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mediaVolumeContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        volumePref = new VolumePrefs(getApplicationContext());
        // Taking the baseline here means the first observer callback only rebuilds the
        // notification if something changed since the service started.
        lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
        lastRingerMode = audioManager.getRingerMode();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        registerReceiver(updateViewsReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and an intent without an action carries no
        // command, so both are ignored.
        if (intent != null && intent.getAction() != null) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            AudioManagerWrapper audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePref);
            boolean updateNotification = false;
            boolean changeProfile = false;
            // Read before any action runs, so the temporary-profile check below receives the
            // ringer mode that was active before the change.
            int previousRingMode = audioManager.getRingerMode();
            if (intent.getAction().equals(ACTION_MEDIA_SOUND_ENHANCE)){
                sendMediaAnalytics("inc");
                int lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                // Volume steps are relative to the stream's current level. The wrapper applies the
                // new value to the stream chosen in preferences.
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), lastVolume + 1);
            } else if (intent.getAction().equals(ACTION_MEDIA_SOUND_DECREASE)){
                sendMediaAnalytics("dec");
                int lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), lastVolume - 1);
            } else if (intent.getAction().equals(ACTION_MEDIA_SOUND_MUTE)){
                sendMediaAnalytics("mute");
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), 0);
            } else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_VIBRATE)){
                sendProfileAnalytics("vibrate");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                updateNotification = true;
                changeProfile = true;
            } else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_SOUND)){
                sendProfileAnalytics("ringer");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                updateNotification = true;
                changeProfile = true;
            } else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_MUTE)){
                sendProfileAnalytics("mute");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                updateNotification = true;
                changeProfile = true;
            } else if (intent.getAction().equals(ACTION_MEDIA_SOUND_VOLUME)) {
                int volumeRate = intent.getIntExtra(VolumeService.EXTRA_STREAM_VOLUME, 0);
                final int bars = intent.getIntExtra(VolumeService.EXTRA_VISIBLE_BARS, 0);
                sendProfileAnalytics("change_volume_" + volumeRate);
                int maxVolume = audioManager.getStreamMaxVolume(volumePref.getNotificationStream());
                // Maps the tapped bar onto the stream's range by truncation. With max 15 and 5
                // bars, bar 3 gives 15 * 0.6 = 9; with 4 bars, bar 1 gives 3.75, which is set as
                // 3.
                volumeRate = (int) (maxVolume * ((double) volumeRate / bars));
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), volumeRate);
                updateNotification = true;
            } else if (intent.getAction().equals(ACTION_SWAP_STREAM)) {
                swapNotificationStream();
                Analytics.sendAnalyticsEvent(getApplicationContext(), null, "notification", "swap_stream", "stream_" + volumePref.getNotificationStream());
                updateNotification = true;
            } else if (intent.getAction().equals(ACTION_PROFILE_CHANGE)) {
                // A missing extra gives id 0, which changeProfile looks up like any other id.
                int profileId = intent.getIntExtra(VolumeService.EXTRA_PROFILE_CHANGE_ID, 0);
                changeProfile(profileId);
                changeProfile = true;
                updateNotification = true;
            }

            // Only a profile holding the previous ringer mode is passed on;
            // TemporaryProfileFakeActivity decides whether to open.
            if (changeProfile) {
                Profile profile = new Profile();
                profile.setRingerProfile(previousRingMode);
                TemporaryProfileFakeActivity.openIfShould(getApplicationContext(), profile);
            }

            if (updateNotification) {
                NotificationManager notificationManager = new NotificationManager(getApplicationContext());
                notificationManager.createNotification();
            }
        }
        // Asks the system to recreate the service after it is killed; onCreate then registers the
        // observers and receiver again.
        return START_STICKY;
    }

    private void changeProfile(int profileId) {
        // An unknown id returns null here and is only logged, so the profile is not activated.
        Profile profile = ProfilesData.getInstance(getApplicationContext()).getProfile(profileId);

        if (profile != null) {
            Analytics.sendAnalyticsEvent(getApplicationContext(), null, "notification", "change_profile", profile.getName());
            AutoProfileHelper.activateProfile(getApplicationContext(), profile, profileActiveObservable);
        } else {
            Log.w(TAG, "changeProfile: no profile found " + profileId);
        }
    }

    /**
     * Toggles between the ring-like and music streams: MUSIC goes to RING, RING and SYSTEM go to
     * MUSIC, NOTIFICATION goes to SYSTEM, and any other stream is stored unchanged.
     */
    private void swapNotificationStream() {
        int stream = volumePref.getNotificationStream();
        switch (stream) {
            case AudioManager.STREAM_SYSTEM:
                stream = AudioManager.STREAM_MUSIC;
                break;
            case AudioManager.STREAM_RING:
                stream = AudioManager.STREAM_MUSIC;
                break;
            case AudioManager.STREAM_MUSIC:
                stream = AudioManager.STREAM_RING;
                break;
            case AudioManager.STREAM_NOTIFICATION:
                stream = AudioManager.STREAM_SYSTEM;
                break;
        }
        volumePref.setNotificationStream(stream);
    }

    private void sendProfileAnalytics(String value) {
    }

    private void sendMediaAnalytics(String value) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate so no callback reaches a destroyed service.
        AutoProfileHelper.removeProfileActivateObservable(profileActiveObservable);
        try {
            getApplicationContext().getContentResolver().unregisterContentObserver(mediaVolumeContentObserver);
            unregisterReceiver(updateViewsReceiver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
