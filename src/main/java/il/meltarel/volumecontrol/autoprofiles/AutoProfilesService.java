/*
 * Runs the automatic profile schedule as a started service driven by two intent actions. A
 * scheduling request cancels the pending alarm, asks ProfilesData for the next active profile and
 * its next alert time, and sets a wake-up alarm that restarts this service with the set action and
 * the profile id. When that alarm fires, the profile is looked up and activated and scheduling
 * runs again, so each firing arms the next one. The notification is refreshed at the end of every
 * scheduling pass.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import il.meltarel.volumecontrol.NotificationManager;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class AutoProfilesService extends Service {

    private static final String TAG = "AutoProfilesService";
    private static final String ACTION_SCHEDULE_PROFILE = "ACTION_SCHEDULE_PROFILE";
    private static final String ACTION_SET_PROFILE = "ACTION_SET_PROFILE";
    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    private static final String EXTRA_PROFILE_ID = "EXTRA_PROFILE_ID";
    private static final int ALARM_REQUEST_CODE = 100;

    private ProfilesData profilesData;
    private AlarmManager alarmManager;

    private Observer profileActiveObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        profilesData = ProfilesData.getInstance(getApplicationContext());
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return of onStartCommand lets the system restart the service with a null
        // intent, which is ignored here.
        if (intent != null) {
            if (intent.getAction().equals(ACTION_SCHEDULE_PROFILE)) {
                scheduleNextAutoProfile();
            } else if (intent.getAction().equals(ACTION_SET_PROFILE)) {
                setNextAutoProfile(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cancelNextAutoAlarm() {
        // The intent built without a profile still matches the scheduled one, since PendingIntent
        // matching uses the action, component and request code but not the extras.
        alarmManager.cancel(getPendingIntentForNextAlarm(null));
    }

    private PendingIntent getPendingIntentForNextAlarm(Profile profile) {
        Intent serviceIntent = new Intent(getApplicationContext(), AutoProfilesService.class);
        serviceIntent.setAction(ACTION_SET_PROFILE);
        if (profile != null) {
            Log.d(TAG, "getPendingIntentForNextAlarm: " + profile);
            serviceIntent.putExtra(EXTRA_PROFILE_ID, profile.getId());
        } else {
            Log.d(TAG, "getPendingIntentForNextAlarm: No profile...");
        }

        // One fixed request code means at most one pending profile alarm exists;
        // FLAG_CANCEL_CURRENT drops any earlier one so the new extras take effect.
        return PendingIntent.getService(
                getApplicationContext(),
                ALARM_REQUEST_CODE,
                serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void scheduleNextAutoProfile() {
        Log.d(TAG, "scheduleNextAutoProfile");
        cancelNextAutoAlarm();

        Profile profile = profilesData.getNextActiveProfile();
        if (profile != null) {
            Calendar nextProfileStartTime = profilesData.getProfileNextAlertTime(profile);
            Log.d(TAG, "schedule profile: " + profile.getName() + " for: " + nextProfileStartTime.getTime());

            PendingIntent pendingIntent = getPendingIntentForNextAlarm(profile);
            // Newer platforms need setExactAndAllowWhileIdle to fire on time in Doze, and KitKat
            // and later need setExact because set may be deferred there; older versions fire set
            // exactly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,  nextProfileStartTime.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextProfileStartTime.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextProfileStartTime.getTimeInMillis(), pendingIntent);
            }
        } else {
            Log.d(TAG, "No profile to schedule");
        }

        // The notification is refreshed after every scheduling pass, even when no profile was
        // found, under the same settings that let the process start post it.
        VolumePrefs volumePrefs = new VolumePrefs(getApplicationContext());
        if (volumePrefs.isOnStartUpActive() && volumePrefs.isNotificationBarActive()) {
            new NotificationManager(getApplicationContext()).createNotification();
        }
    }

    /**
     * Starts this service with the schedule action; the cancel-then-set pass it triggers rebuilds
     * the alarm from the current profile data.
     */
    public static void scheduleNextProfile(Context context) {
        Intent intent = new Intent(context, AutoProfilesService.class);
        intent.setAction(ACTION_SCHEDULE_PROFILE);
        context.startService(intent);
    }

    private void setNextAutoProfile(Intent serviceIntent) {
        Log.d(TAG, "setNextAutoProfile: ");
        // A serialized Profile extra wins when present. The alarms built in this class carry only
        // the id, so for them the profile is loaded by id, where -1 marks a missing id.
        Profile profile = (Profile) serviceIntent.getSerializableExtra(EXTRA_PROFILE);
        int profileId = serviceIntent.getExtras().getInt(EXTRA_PROFILE_ID, -1);
        if (profile == null && profileId > -1) {
            profile = ProfilesData.getInstance(getApplicationContext()).getProfile(profileId);
        }
        if (profile != null) {
            Log.d(TAG, "activate: " + profile.getName());
            AutoProfileHelper.activateProfile(getApplicationContext(), profile, profileActiveObserver);
        } else {
            Log.d(TAG, "setNextAutoProfile strange null profile error");
        }
        // Runs even when no profile was found, so a failed lookup does not stop the chain of
        // alarms.
        scheduleNextAutoProfile();
    }
}
