/*
 * Static helpers for auto profiles: describing a profile's changes and schedule as text, applying
 * its settings to the device's audio, and checking whether the device already matches it. Every
 * setting holding the -999 sentinel is skipped when describing or applying, and counts as matching
 * when checking. A static observer list lets screens hear when a profile has been applied by
 * someone else. Callers register with addProfileActivateObservable and must remove themselves,
 * because the list is static.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.content.Context;
import android.media.AudioManager;
import android.text.format.DateUtils;

import il.meltarel.volumecontrolads.AudioManagerWrapper;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class AutoProfileHelper {

    /**
     * Shared for the whole process. Entries stay until removed, and duplicates are allowed.
     */
    public static List<Observer> observerList = new ArrayList<>();

    // -999 marks a setting the profile leaves unchanged
    public static String getChangesString(Context context, Profile profile) {
        // Both strings start as the same prefix, so comparing against initial shows whether
        // anything has been appended yet. A comma is added only before the second and later items.
        // For example, ringer volume 5 of max 7 and media volume 10 of max 15 give "prefix 71%
        // <ringer text>, 66% <media text>". The ringer mode part, when present, is always first
        // and needs no comma.
        String initial = context.getString(R.string.auto_profile_change_prefix);
        String changes = context.getString(R.string.auto_profile_change_prefix);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (profile.getRingerProfile() != -999) {
            changes = changes + " " + getRingerProfileString(context, profile.getRingerProfile()) + " " + context.getString(R.string.ringer_profile);
        }
        if (profile.getRingerVolume() != -999) {
            changes =  changes + ( changes.equals(initial) ? "" : ",");
          changes = changes + " " +   getPercentageForVolume(audioManager, profile.getRingerVolume(), AudioManager.STREAM_RING) + "% "  + context.getString(R.string.auto_profile_riger_volume_change);
        }
        if (profile.getMediaVolume() != -999) {
            changes =  changes + ( changes.equals(initial) ? "" : ",");
            changes = changes  + " " + getPercentageForVolume(audioManager, profile.getMediaVolume(), AudioManager.STREAM_MUSIC) + "% "  + context.getString(R.string.auto_profile_media_volume_change);
        }
        if (profile.getNotificationVolume() != -999) {
            changes =  changes + ( changes.equals(initial) ? "" : ",");
            changes = changes + " " + getPercentageForVolume(audioManager, profile.getNotificationVolume(), AudioManager.STREAM_NOTIFICATION) + "% "  + context.getString(R.string.auto_profile_notifications_volume_change);
        }
        if (profile.getSystemVolume() != -999) {
            changes =  changes + ( changes.equals(initial) ? "" : ",");
            changes = changes + " " + getPercentageForVolume(audioManager, profile.getSystemVolume(), AudioManager.STREAM_SYSTEM) + "% "  + context.getString(R.string.auto_profile_system_volume_change);
        }

        return changes;
    }

    private static int getPercentageForVolume(AudioManager audioManager, int ringerVolume, int stream) {
        int percentage;
        // Truncates toward zero. Despite the parameter name, it is used for every stream, for
        // example 10 / 15 × 100 ≈ 66.7, which becomes 66.
        percentage = (int) (((float)ringerVolume / audioManager.getStreamMaxVolume(stream)) * 100);
        return percentage;
    }

    public static String getRingerProfileString(Context context, int ringerProfile) {
        // Any value other than the three standard ringer modes yields an empty string.
        String ringerProfileString = "";
        switch (ringerProfile) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerProfileString = context.getString(R.string.ringer_profile_normal);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ringerProfileString = context.getString(R.string.ringer_profile_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerProfileString = context.getString(R.string.ringer_profile_vibrate);
                break;

        }
        return ringerProfileString;
    }

    public static void addProfileActivateObservable(Observer observable) {
        observerList.add(observable);
    }

    public static void removeProfileActivateObservable(Observer observable) {
        // ArrayList.remove drops only the first equal entry, so an observer added twice must be
        // removed twice.
        observerList.remove(observable);
    }

    /**
     * Applies every non-sentinel volume through the wrapper, then sets the ringer mode last. It
     * then clears overdue temporary profiles and notifies the observers. The observer passed as
     * updateScreen is skipped, so the caller that started the activation is not told about its own
     * change.
     */
    public static void activateProfile(Context context, Profile currentActiveProfile, Observer updateScreen) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioManagerWrapper audioManagerWrapper = new il.meltarel.volumecontrolads.AudioManagerWrapper(audioManager, null);
        if (currentActiveProfile.getRingerVolume() != -999) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_RING, currentActiveProfile.getRingerVolume());
        }
        if (currentActiveProfile.getMediaVolume() != -999) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_MUSIC, currentActiveProfile.getMediaVolume());
        }
        if (currentActiveProfile.getNotificationVolume() != -999) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentActiveProfile.getNotificationVolume());
        }
        if (currentActiveProfile.getSystemVolume() != -999) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_SYSTEM, currentActiveProfile.getSystemVolume());
        }
        if (currentActiveProfile.getRingerProfile() != -999) {
            audioManager.setRingerMode(currentActiveProfile.getRingerProfile());
        }
        ProfilesData.getInstance(context).removeTempProfilesOverDue();
        for (Observer observable: observerList) {
            if (observable != updateScreen) {
                // Both arguments are null, so observers can use this only as a signal and must
                // read any state themselves.
                observable.update(null, null);
            }
        }
    }

    public static String getScheduleString(Context context, Profile profile) {
        // Returns the "no auto schedule" text when the profile has no trigger or no day is set.
        // Otherwise it fills the scheduled template with the formatted time and the enabled day
        // names in array order, Sunday first. For example, days[1] and days[3] give the medium
        // names of Monday and Wednesday, separated by ", ".
        String scheduledString = context.getString(R.string.profiles_view_scheduled_no_auto);
        Trigger trigger = profile.getTriger();
        if (trigger != null) {
            String scheduledStringTemp = "";
            boolean[] days = trigger.getDays();
            for (int i = 0; i < days.length; i++) {
                if (days[i]) {
                    if (!scheduledStringTemp.equals("")) {
                        scheduledStringTemp = scheduledStringTemp + ", ";
                    }
                    scheduledStringTemp = scheduledStringTemp + DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_MEDIUM);
                }
            }

            if (!scheduledStringTemp.equals("")) {
                scheduledString = context.getString(R.string.profiles_view_scheduled, il.meltarel.volumecontrolads.DateUtils.getFormatedTime(context, trigger.getHour(), trigger.getMinutes(), false), scheduledStringTemp);
            }
        }
        return scheduledString;
    }


    /**
     * True when every non-sentinel setting equals the device's current raw value, not its
     * percentage. A profile with all five settings at -999 always counts as active.
     */
    public static boolean isActiveProfile(Context context, Profile profile) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return (profile.getRingerVolume() == -999 ||  (profile.getRingerVolume() == audioManager.getStreamVolume(AudioManager.STREAM_RING)))
                && (profile.getMediaVolume() == -999 ||  (profile.getMediaVolume() == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)))
                && (profile.getNotificationVolume() == -999 ||  (profile.getNotificationVolume() == audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)))
                && (profile.getSystemVolume() == -999 ||  (profile.getSystemVolume() == audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)))
                && (profile.getRingerProfile() == -999 ||  (profile.getRingerProfile() == audioManager.getRingerMode()));
    }
}
