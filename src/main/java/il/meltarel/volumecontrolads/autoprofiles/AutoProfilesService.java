/*
 * Keeps one alarm armed for the next enabled auto profile and applies that profile when the alarm
 * fires. Callers start it through scheduleNextProfile with ACTION_SCHEDULE_PROFILE. The alarm's
 * PendingIntent restarts it with ACTION_SET_PROFILE and the profile's id. Both paths end in
 * scheduleNextAutoProfile. That method cancels the old alarm, asks ProfilesData for the next
 * profile and its time, arms an alarm for that time, and refreshes the notification if it is
 * enabled. Because applying a profile always schedules the next one, the chain keeps going from
 * one alarm to the next.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import il.meltarel.volumecontrolads.NotificationManager;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * A service that is responsible for managing auto profiles
 */
public class AutoProfilesService extends Service {

    private static final String TAG = "AutoProfilesService";

    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    private static final String EXTRA_PROFILE_ID = "EXTRA_PROFILE_ID";


    private static final String ACTION_SCHEDULE_PROFILE = "ACTION_SCHEDULE_PROFILE";
    private static final String ACTION_SET_PROFILE = "ACTION_SET_PROFILE";

    /**
     * All alarms share this request code and action. The system compares PendingIntents without
     * looking at extras, so only one auto-profile alarm can exist at a time.
     */
    private static final int ALARM_REQUEST_CODE = 100;

    private ProfilesData profilesData;
    private AlarmManager alarmManager;


    private Observer profileActiveObservable = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are set here and used by the scheduling methods, so onStartCommand can rely on
        // them.
        profilesData = ProfilesData.getInstance(getApplicationContext());
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system sends when it restarts a sticky service, is ignored.
        if (intent != null) {
            if (intent.getAction().equals(ACTION_SCHEDULE_PROFILE)) {
                //Send the intent to schedule the next auto profile
                scheduleNextAutoProfile();
            } else if (intent.getAction().equals(ACTION_SET_PROFILE)){
                //get the next auto profile and activate it
                //and send to schedule the next
                setNextAutoProfile(intent);
            }
        }
        // Service's default result here lets the system restart the service after it is killed.
        // The null check above handles that restart.
        return super.onStartCommand(intent, flags, startId);
    }

    private void setNextAutoProfile(Intent intent) {
        Log.d(TAG, "setNextAutoProfile: ");
        // A serialized profile extra wins. Alarms from this class carry only EXTRA_PROFILE_ID, so
        // for them the profile is looked up by id. An id of -1 means the extra was absent.
        Profile profile = (Profile) intent.getSerializableExtra(EXTRA_PROFILE);
        int profileId = intent.getExtras().getInt(EXTRA_PROFILE_ID,-1);
        if (profile == null && profileId > -1){
            profile = ProfilesData.getInstance(getApplicationContext()).getProfile(profileId);
        }
        if (profile != null){
            Log.d(TAG, "activate: " + profile.getName());
            AutoProfileHelper.activateProfile(getApplicationContext(), profile, profileActiveObservable);
        } else {
            Log.d(TAG, "setNextAutoProfile strange null profile error");
        }
        // Runs even when no profile was found, so one failed lookup doesn't stop later alarms.
        scheduleNextAutoProfile();
    }

    private void scheduleNextAutoProfile(){
        Log.d(TAG, "scheduleNextAutoProfile");
        // Cancels first, so that when no profile is enabled no old alarm remains to fire.
        cancelNextAutoAlarm();
        Profile nextProfile = profilesData.getNextActiveProfile();
        if (nextProfile != null){
            Calendar calendar = profilesData.getProfileNextAlertTime(nextProfile);
            Log.d(TAG, "schedule profile: "+ nextProfile.getName() + " for: " + calendar.getTime());
            Calendar currentCalendar = Calendar.getInstance();

            PendingIntent pendingIntent = getPendingIntentForNextAlarm(nextProfile);



            // From API 23, setExactAndAllowWhileIdle fires even in Doze. From API 19, set() became
            // inexact, so setExact is used. Older versions fire on time with plain set().
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            Log.d(TAG, "No profile to schedule");
        }
        // The notification is refreshed on every scheduling pass, whether or not an alarm was set.
        VolumePrefs volumePrefs = new VolumePrefs(getApplicationContext());
        if (volumePrefs.isNotificationBarActive()) {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
        }
    }

    private void cancelNextAutoAlarm(){
        // A null profile builds an intent with no id extra. It still matches the armed alarm
        // because extras are ignored when intents are compared.
        alarmManager.cancel(getPendingIntentForNextAlarm(null));
    }

    private PendingIntent getPendingIntentForNextAlarm(Profile profile){
        Intent intent = new Intent(getApplicationContext(), AutoProfilesService.class);
        intent.setAction(ACTION_SET_PROFILE);
        if (profile != null){
            Log.d(TAG, "getPendingIntentForNextAlarm: "+profile);
            intent.putExtra(EXTRA_PROFILE_ID, profile.getId());
        } else {
            Log.d(TAG, "getPendingIntentForNextAlarm: No profile...");
        }

        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent, so the new one carries
        // the current profile id.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Schedule the next profile according to what profiles are available and enabled
     * If no profile to schedule will not schedule
     *
     * @param context context used to start the service
     */
    public static void scheduleNextProfile(Context context){
        // Doesn't schedule anything itself. It starts the service with ACTION_SCHEDULE_PROFILE,
        // and the work then runs in onStartCommand.
        Intent intent = new Intent(context,  AutoProfilesService.class);
        intent.setAction(ACTION_SCHEDULE_PROFILE);
        context.startService(intent);
    }
}
