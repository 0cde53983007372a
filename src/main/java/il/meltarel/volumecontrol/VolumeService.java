/*
 * Turns action intents into changes to the phone's audio, and keeps a volume notification current.
 * onStartCommand reads the action and then does one of four things: it steps or sets the volume of
 * the stream chosen in VolumePrefs, it changes the ringer mode, it switches the chosen stream, or
 * it activates a stored profile. After that it may open a temporary-profile screen and rebuild the
 * notification. onCreate creates volumePref, seeds the lastVolume and lastRingerMode snapshots,
 * and registers a profile observer, a settings content observer and a headset/SCO receiver;
 * onDestroy removes all three. The content observer compares live values against the snapshots so
 * that it rebuilds the notification only when something actually differs.
 */
package il.meltarel.volumecontrol;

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

import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.Observable;
import java.util.Observer;

public class VolumeService extends Service {

    /**
     * Each action string's value is the same as its name, and onStartCommand matches actions with
     * equals, so senders must use these exact constants.
     */
    public static final String ACTION_MEDIA_SOUND_ENHANCE="ACTION_MEDIA_SOUND_ENHANCE";
    public static final String ACTION_MEDIA_SOUND_DECREASE="ACTION_MEDIA_SOUND_DECREASE";
    public static final String ACTION_MEDIA_SOUND_MUTE="ACTION_MEDIA_SOUND_MUTE";
    public static final String ACTION_MEDIA_PROFILE_VIBRATE="ACTION_MEDIA_PROFILE_VIBRATE";
    public static final String ACTION_MEDIA_PROFILE_SOUND="ACTION_MEDIA_PROFILE_SOUND";
    public static final String ACTION_MEDIA_PROFILE_MUTE="ACTION_MEDIA_PROFILE_MUTE";
    public static final String ACTION_MEDIA_SOUND_VOLUME="ACTION_MEDIA_SOUND_VOLUME";
    public static final String ACTION_SWAP_STREAM="ACTION_SWAP_STREAM";
    public static final String ACTION_PROFILE_CHANGE="ACTION_PROFILE_CHANGE";
    /**
     * Read only for ACTION_MEDIA_SOUND_VOLUME: the requested level is a bar index out of this many
     * visible bars, and each extra defaults to 0 when absent.
     */
    public static final String EXTRA_STREAM_VOLUME="EXTRA_STREAM_VOLUME";
    public static final String EXTRA_VISIBLE_BARS="EXTRA_VISIBLE_BARS";
    /**
     * Read only for ACTION_PROFILE_CHANGE, and it defaults to 0 when the extra is missing.
     */
    public static final String EXTRA_PROFILE_CHANGE_ID="EXTRA_PROFILE_CHANGE_ID";

    private static final String TAG = "VolumeService";

    /**
     * The ringer mode last seen by the content observer, seeded in onCreate, so that a settings
     * change causes a refresh only when the mode really differs.
     */
    private int lastRingerMode;
    /**
     * Assigned in onCreate and then read by onStartCommand and the content observer to find the
     * stream that every volume action targets.
     */
    private VolumePrefs volumePref;

    /**
     * Looks the id up in ProfilesData and activates the match through AutoProfileHelper. An
     * unknown id is only logged and leaves the audio untouched.
     */
    private void changeProfile(int profileId) {
        Profile profile = ProfilesData.getInstance(getApplicationContext()).getProfile(profileId);
        if (profile != null)
            AutoProfileHelper.activateProfile(getApplicationContext(), profile, profileActiveObserver);
        else
            Log.w(TAG, "changeProfile: no profile found " + profileId);
    }

    private void sendMediaAnalytics(final String paramString) {
    }

    private void sendProfileAnalytics(final String paramString) {
    }

    /**
     * Advances the chosen stream: notification goes to system, system to music, music to ring and
     * ring to music. Any other stream value is written back unchanged.
     */
    private void swapNotificationStream() {
        int newStream=volumePref.getNotificationStream();
        switch (newStream) {
            case AudioManager.STREAM_SYSTEM:
                newStream = AudioManager.STREAM_MUSIC;
                break;
            case AudioManager.STREAM_RING:
                newStream = AudioManager.STREAM_MUSIC;
                break;
            case AudioManager.STREAM_NOTIFICATION:
                newStream = AudioManager.STREAM_SYSTEM;
                break;
            case AudioManager.STREAM_MUSIC:
                newStream = AudioManager.STREAM_RING;
                break;
            default:break;
        }


        volumePref.setNotificationStream(newStream);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the removal in onDestroy, so the helper does not keep calling into a
        // destroyed service.
        AutoProfileHelper.addProfileActivateObserver(profileActiveObserver);

        try {
            // With notifyForDescendants set to true, a change to any system setting fires
            // onChange, and the observer filters by comparing values itself. A failure here is
            // logged rather than thrown, so the rest of onCreate still runs.
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mediaVolumeContentObserver);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "", ex);
        }

        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        volumePref = new VolumePrefs(getApplicationContext());

        // Seeds the snapshots so that the first onChange compares against the values at startup.
        lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
        lastRingerMode = audioManager.getRingerMode();

        // A headset being plugged in, or a change in SCO audio state, makes updateViewsReceiver
        // rebuild the notification.
        IntentFilter broadcastIntent = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        broadcastIntent.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(updateViewsReceiver, broadcastIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AutoProfileHelper.removeProfileActivateObserver(profileActiveObserver);
        unregisterReceiver(updateViewsReceiver);

        try
        {
            getApplicationContext().getContentResolver().unregisterContentObserver(mediaVolumeContentObserver);
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // After a START_STICKY restart the service can receive a null intent. That case, like a
        // missing action, does nothing and falls through to the return.
        if (intent != null && intent.getAction() != null)
        {
            boolean needUpdateNotificationWidget = false;
            boolean needTemporaryProfile = false;


            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            // Every volume write below goes through this wrapper, built with the current prefs,
            // rather than straight to AudioManager.
            AudioManagerWrapper audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePref);

            // Captured before any branch changes the ringer mode, so that the temporary profile
            // built below holds the mode from before this action.
            int startRingerMode = audioManager.getRingerMode();


            if (intent.getAction().equals(ACTION_MEDIA_SOUND_ENHANCE)) {
                sendMediaAnalytics("inc");
                // Steps by one from the live volume. For example, volume 5 is sent on as 6, and no
                // bounds check is made here.
                int currentVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), currentVolume + 1);
            }
            else if (intent.getAction().equals(ACTION_MEDIA_SOUND_DECREASE)) {
                sendMediaAnalytics("dec");
                int currentVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), currentVolume - 1);
            }
            else if (intent.getAction().equals(ACTION_MEDIA_SOUND_MUTE)) {
                sendMediaAnalytics("mute");
                // Mute only sets the chosen stream's volume to 0 and leaves the ringer mode as it
                // is.
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), 0);
            }
            else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_VIBRATE)) {
                sendProfileAnalytics("vibrate");
                // The ringer-mode actions call AudioManager directly, bypassing the wrapper, and
                // are among the actions that trigger a temporary profile.
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                needUpdateNotificationWidget=true;
                needTemporaryProfile=true;
            }
            else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_SOUND)) {
                sendProfileAnalytics("ringer");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                needUpdateNotificationWidget=true;
                needTemporaryProfile=true;
            }
            else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_MUTE)) {
                sendProfileAnalytics("mute");
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                needUpdateNotificationWidget=true;
                needTemporaryProfile=true;
            }
            else if (intent.getAction().equals(ACTION_MEDIA_SOUND_VOLUME)) {
                int newVolume = intent.getIntExtra(EXTRA_STREAM_VOLUME, 0);
                int bars = intent.getIntExtra(EXTRA_VISIBLE_BARS, 0);

                sendProfileAnalytics("change_volume_"+newVolume);

                int maxVolume = audioManager.getStreamMaxVolume(volumePref.getNotificationStream());
                int newSoundLevel;
                // Scales the bar index to the stream range and truncates. With max 15, bar 3 of 5
                // gives 15 × 0.6 = 9. With max 7, bar 2 of 3 gives 4.67, which becomes 4.
                newSoundLevel = (int)(maxVolume*((double)newVolume/bars));
                audioManagerWrapper.setStreamVolume(volumePref.getNotificationStream(), newSoundLevel);
                needUpdateNotificationWidget=true;
            }
            else if (intent.getAction().equals(ACTION_SWAP_STREAM)) {
                // Swapping changes no volume. It only changes which stream later actions and the
                // notification refer to.
                swapNotificationStream();
                needUpdateNotificationWidget=true;
            }
            else if (intent.getAction().equals(ACTION_PROFILE_CHANGE)) {
                int profileId = intent.getIntExtra(EXTRA_PROFILE_CHANGE_ID, 0);
                changeProfile(profileId);
                needUpdateNotificationWidget=true;
                needTemporaryProfile=true;
            }

            // Only the ringer-mode actions and a profile change reach this point. The profile
            // carries only the ringer mode from before the action.
            if (needTemporaryProfile)
            {
                Profile profile = new Profile();
                profile.setRingerProfile(startRingerMode);

                TemporaryProfileFakeActivity.openIfShould(getApplicationContext(), profile);
            }

            // The increment, decrement and mute actions do not rebuild the notification here; any
            // refresh for them comes from the observers.
            if (needUpdateNotificationWidget)
            {
                new NotificationManager(getApplicationContext()).createNotification();
            }

        }


        // Asks the system to recreate the service if it is killed, which is why a null intent is
        // handled above.
        return START_STICKY;
    }

    /**
     * Rebuilds the notification whenever AutoProfileHelper reports a profile activation, and
     * ignores the arguments.
     */
    private Observer profileActiveObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            new NotificationManager(getApplicationContext()).createNotification();
        }
    };



    private BroadcastReceiver updateViewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the context passed to the receiver rather than the service's application
            // context.
            new NotificationManager(context).createNotification();
        }
    };

    /**
     * Overwritten in onCreate before the observer is registered. The 0 only stands until then.
     */
    private int lastVolume = 0;

    ContentObserver mediaVolumeContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            boolean updateNotification=false;

            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Compares with the currently chosen stream. Swapping streams does not reset
            // lastVolume, so the first change after a swap compares the new stream against the old
            // stream's last value.
            if (lastVolume != audioManager.getStreamVolume(volumePref.getNotificationStream())) {
                lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                updateNotification = true;
                Log.d(TAG, "Media volume changed: "+lastVolume);
            }

            // Checked independently of the volume, so either difference alone is enough to request
            // a refresh.
            if (lastRingerMode != audioManager.getRingerMode()) {
                lastRingerMode = audioManager.getRingerMode();
                updateNotification = true;
                Log.d(TAG, "Ringer mode changed: "+audioManager.getRingerMode());
            }
            else
            {
                Log.d(TAG, "Media volume didnt changed");
            }

            // Reads a fresh VolumePrefs on each change. This path rebuilds the notification only
            // while the notification bar setting is active.
            if (updateNotification && new VolumePrefs(getApplicationContext()).isNotificationBarActive())
            {
                new NotificationManager(getApplicationContext()).createNotification();
            }
        }
    };}
