/*
 * Static helpers apply a Profile to the device audio, describe it as text and test whether the
 * device already matches it. activateProfile sets each stream volume and the ringer mode that is
 * not NO_CHANGE. It then drops overdue temporary profiles and notifies every registered Observer
 * except the caller. The observer list is one static list shared by every caller, and it grows and
 * shrinks only through the add and remove methods. The text builders turn raw stream levels into
 * whole percentages of each stream's maximum.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.content.Context;
import android.media.AudioManager;
import android.text.format.DateUtils;

import il.meltarel.volumecontrol.AudioManagerWrapper;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class AutoProfileHelper {
    // Marks a profile setting that is left unchanged
    private static final int NO_CHANGE = -999;

    /**
     * Shared by the whole process; an observer stays registered, and keeps receiving updates,
     * until it is removed.
     */
    public static List<Observer> observerList = new ArrayList<>();

    public static void activateProfile(Context context, Profile profile, Observer callerObserver) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioManagerWrapper audioManagerWrapper = new AudioManagerWrapper(mAudioManager, null);
        // Each field left at NO_CHANGE leaves its stream untouched; the four volumes are set
        // first, then the ringer mode.
        if (profile.getRingerVolume() != NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_RING, profile.getRingerVolume());
        }

        if (profile.getMediaVolume() != NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_MUSIC, profile.getMediaVolume());
        }

        if (profile.getNotificationVolume() != NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume());
        }

        if (profile.getSystemVolume() != NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_SYSTEM, profile.getSystemVolume());
        }

        if (profile.getRingerProfile() != NO_CHANGE) {
            mAudioManager.setRingerMode(profile.getRingerProfile());
        }


        ProfilesData profilesData = ProfilesData.getInstance(context);
        // Runs only after the new values have been applied to the device.
        profilesData.removeTempProfilesOverDue();

        for (Observer observer : observerList) {
            // The observer that started the activation is skipped. The others get update(null,
            // null) with no details, so they have to read the new state for themselves.
            if (observer != callerObserver) {
                observer.update(null, null);
            }
        }

    }

    public static void addProfileActivateObserver(Observer observer) {
        observerList.add(observer);
    }

    public static void removeProfileActivateObserver(Observer observer) {
        observerList.remove(observer);
    }

    /**
     * Starts from the prefix text and appends one part per set field, putting a comma before every
     * part after the first. The string is compared with the prefix to tell whether anything has
     * been added yet. With the ringer set to silent and media at 10 of 15, the result is the
     * prefix, then the silent and ringer profile texts, then ", 66%" and the media volume text.
     */
    public static String getChangesString(Context context, Profile profile) {
        final String prefix = context.getString(R.string.auto_profile_change_prefix);
        String changes = context.getString(R.string.auto_profile_change_prefix);
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (profile.getRingerProfile() != NO_CHANGE) {
            changes += " " + getRingerProfileString(context, profile.getRingerProfile()) + " " + context.getString(R.string.ringer_profile);
        }

        if (profile.getRingerVolume() != NO_CHANGE) {
            changes += (changes.equals(prefix) ? "" : ",") + " " + getPercentageForVolume(mAudioManager, profile.getRingerVolume(), AudioManager.STREAM_RING) + "% " + context.getString(R.string.auto_profile_riger_volume_change);
        }

        if (profile.getMediaVolume() != NO_CHANGE) {
            changes += (changes.equals(prefix) ? "" : ",") + " " + getPercentageForVolume(mAudioManager, profile.getMediaVolume(), AudioManager.STREAM_MUSIC) + "% " + context.getString(R.string.auto_profile_media_volume_change);
        }

        if (profile.getNotificationVolume() != NO_CHANGE) {
            changes += (changes.equals(prefix) ? "" : ",") + " " + getPercentageForVolume(mAudioManager, profile.getNotificationVolume(), AudioManager.STREAM_NOTIFICATION) + "% " + context.getString(R.string.auto_profile_notifications_volume_change);
        }

        if (profile.getSystemVolume() != NO_CHANGE) {
            changes += (changes.equals(prefix) ? "" : ",") + " " + getPercentageForVolume(mAudioManager, profile.getSystemVolume(), AudioManager.STREAM_SYSTEM) + "% " + context.getString(R.string.auto_profile_system_volume_change);
        }

        return changes;
    }

    private static int getPercentageForVolume(AudioManager audioManager, int volume, int streamType) {
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        float percentage = volume / (float) maxVolume;
        // The fraction is cut down, not rounded: 10 of 15 gives 0.666, which becomes 66.
        return (int) (percentage * 100);

    }

    /**
     * Returns an empty string for anything other than the three ringer modes, NO_CHANGE included.
     */
    public static String getRingerProfileString(Context context, int ringerProfile) {
        String ringerString = "";
        switch (ringerProfile) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerString = context.getString(R.string.ringer_profile_normal);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ringerString = context.getString(R.string.ringer_profile_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerString = context.getString(R.string.ringer_profile_vibrate);
                break;

        }
        return ringerString;
    }

    /**
     * Returns the no-schedule text when the profile has no trigger or no day is set. Otherwise it
     * joins the set days with ", " in index order, labelling index 0 as Sunday through the
     * Calendar day numbers, and passes the formatted time and the day list to the scheduled text.
     */
    public static String getScheduleString(Context context, Profile profile) {
        String scheduled = context.getString(R.string.profiles_view_scheduled_no_auto);
        Trigger triger = profile.getTriger();
        if (triger != null) {
            String days = "";
            boolean[] daysArray = triger.getDays();
            for (int i = 0; i < daysArray.length; i++) {
                if (daysArray[i]) {
                    if (!days.equals("")) days += ", ";
                    days += DateUtils.getDayOfWeekString((i + 1), android.text.format.DateUtils.LENGTH_MEDIUM);
                }
            }
            if (!days.equals(""))
                scheduled = context.getString(R.string.profiles_view_scheduled, il.meltarel.volumecontrol.DateUtils.getFormatedTime(context, triger.getHour(), triger.getMinutes(), false), days);
        }

        return scheduled;
    }

    /**
     * True when every set field equals the device's current raw level or ringer mode; fields left
     * at NO_CHANGE match anything, so a profile with nothing set always counts as active.
     */
    public static boolean isActiveProfile(Context context, Profile profileItem) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return (profileItem.getRingerVolume() == NO_CHANGE || profileItem.getRingerVolume() == mAudioManager.getStreamVolume(AudioManager.STREAM_RING))
                && (profileItem.getMediaVolume() == NO_CHANGE || profileItem.getMediaVolume() == mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                && (profileItem.getNotificationVolume() == NO_CHANGE || profileItem.getNotificationVolume() == mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
                && (profileItem.getSystemVolume() == NO_CHANGE || profileItem.getSystemVolume() == mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM))
                && (profileItem.getRingerProfile() == NO_CHANGE || profileItem.getRingerProfile() == mAudioManager.getRingerMode());
    }
}
