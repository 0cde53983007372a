/*
 * Keeps the app's list of sound profiles in memory and persists it as Gson JSON in
 * SharedPreferences, through one shared instance from getInstance. Every read and write goes
 * through getListOfProfiles, which loads the list lazily; on first use it seeds two timed profiles
 * and then, once, three ringer-mode profiles. Mutating methods change the in-memory list, rewrite
 * the whole JSON with saveProfilesToPrefs and then call each registered listener's onChange. The
 * same list also answers scheduling questions: which enabled profile fires next, and which
 * temporary profiles are overdue or must give way to a newer one.
 */
package il.meltarel.volumecontrol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.meltarel.volumecontrol.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static il.meltarel.volumecontrol.data.Profile.NO_CHANGE;

public class ProfilesData {

    /**
     * PREF_DATA holds the profile JSON, the id counter and the device-profile flag; profilesPrefs
     * is opened in the constructor but never read or written in this class.
     */
    private static final String PREF_DATA = "data";
    private static final String PREF_PROFILES = "profiles";
    private static final String PREF_NAME_PROFILES = "PREF_NAME_PROFILES";
    /**
     * Holds the next id to hand out, and its presence is also the sign that profiles were stored
     * before.
     */
    private static final String PREF_NAME_ID = "PREF_NAME_ID";
    private static final String PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES = "PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES";
    private static final String TAG = "ProfilesData";
    private final SharedPreferences dataPrefs;
    private final SharedPreferences profilesPrefs;
    private final Context context;
    private static ProfilesData profilesData;
    /**
     * Stays null until the first getListOfProfiles call, so other code should reach it through
     * that getter.
     */
    ArrayList<Profile> profileList;
    /**
     * The TypeToken keeps the generic element type that Gson needs, which a plain ArrayList.class
     * would lose to erasure.
     */
    Type listOfProfilesType = new TypeToken<ArrayList<Profile>>() {
    }.getType();
    ArrayList<ProfilesDataListener> profilesDataListeners = new ArrayList<>();

    private ProfilesData(Context context) {
        // The application context is kept because this instance outlives any Activity that passes
        // its own context in.
        this.context = context.getApplicationContext();
        dataPrefs = context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
        profilesPrefs = context.getSharedPreferences(PREF_PROFILES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, and later arguments are ignored once the instance
     * exists.
     */
    public static ProfilesData getInstance(Context context) {
        if (profilesData == null) {
            profilesData = new ProfilesData(context);
        }
        return profilesData;
    }

    public ArrayList<Profile> getListOfProfiles() {

        if (profileList == null) {
            if (dataPrefs.contains(PREF_NAME_ID)) {
                loadProfilesFromPrefs();
            } else {
                // Fresh storage: the night and morning profiles get fixed ids 1 and 2, so the
                // counter is then set to 3.
                profileList = new ArrayList<>();
                Profile profilNight = new Profile(context.getString(R.string.auto_profile_name_night), AudioManager.RINGER_MODE_SILENT, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, true);
                Trigger trigerNight = new Trigger(22, 0, new boolean[]{true, true, true, true, true, true, true});
                profilNight.setTriger(trigerNight);
                profilNight.setID(1);
                profilNight.setEnabled(false);
                profilNight.setIconId("night");
                profileList.add(profilNight);

                Profile profilMorning = new Profile(context.getString(R.string.auto_profile_name_morning), AudioManager.RINGER_MODE_NORMAL, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, true);
                Trigger trigerMorning = new Trigger(7, 0, new boolean[]{true, true, true, true, true, true, true});
                profilMorning.setTriger(trigerMorning);
                profilMorning.setID(2);
                profilMorning.setEnabled(false);
                profilMorning.setIconId("day");
                profileList.add(profilMorning);

                // The two seeded profiles are written before the counter, and both writes use
                // commit, so they finish before the method goes on.
                saveProfilesToPrefs();
                dataPrefs.edit().putInt(PREF_NAME_ID, 3).commit();
            }
            // This must run after profileList is assigned, because addProfile calls
            // getListOfProfiles again and would otherwise re-enter this branch.
            addDeviceProfiles();

        }
        return profileList;
    }

    public List<Profile> getListOfProfilesForNotification() {
        List<Profile> profiles = new ArrayList<>();
        for(Profile profile:getListOfProfiles()) {
            if(profile.isShowInNotification()) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    private void addDeviceProfiles() {
        // The flag defaults to true, so this also runs when stored profiles exist but the flag was
        // never written.
        if (dataPrefs.getBoolean(PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES, true)) {
            Profile profileNormal = new Profile(context.getString(R.string.ringer_profile_normal), AudioManager.RINGER_MODE_NORMAL, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, false);
            // With all seven days false, isScheduled is false and getProfileNextAlertTime returns
            // null for this profile.
            Trigger trigerNormal = new Trigger(0, 0, new boolean[]{false, false, false, false, false, false, false});
            profileNormal.setTriger(trigerNormal);
            profileNormal.setIconId("normal");
            profileNormal.setShowInNotification(true);
            addProfile(profileNormal);

            Profile profileVibrate = new Profile(context.getString(R.string.ringer_profile_vibrate), AudioManager.RINGER_MODE_VIBRATE, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, false);
            Trigger trigerVibrate = new Trigger(0, 0, new boolean[]{false, false, false, false, false, false, false});
            profileVibrate.setTriger(trigerVibrate);
            profileVibrate.setIconId("vibrate");
            profileVibrate.setShowInNotification(true);
            addProfile(profileVibrate);

            // Unlike the other two, this profile also sets media volume to 0 instead of NO_CHANGE.
            Profile profileSilent = new Profile(context.getString(R.string.ringer_profile_silent), AudioManager.RINGER_MODE_SILENT, 0, NO_CHANGE, NO_CHANGE, NO_CHANGE, false);
            Trigger trigerSilent = new Trigger(0, 0, new boolean[]{false, false, false, false, false, false, false});
            profileSilent.setTriger(trigerSilent);
            profileSilent.setIconId("silent");
            profileSilent.setShowInNotification(true);
            addProfile(profileSilent);

            // Cleared only after all three adds, each of which has already saved the list and
            // advanced the id counter.
            dataPrefs.edit().putBoolean(PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES,false).apply();
        }
    }

    private void loadProfilesFromPrefs() {

        Gson gson = new Gson();
        try {
            profileList = gson.fromJson(dataPrefs.getString(PREF_NAME_PROFILES, ""), listOfProfilesType);

        } catch (Exception e) {
            profileList = new ArrayList<>();
            Log.e(TAG, "Error loading profile list", e);
            saveProfilesToPrefs();
        }
    }

    /**
     * Puts back a profile with the id it already has and does not touch the counter; deletedIndex
     * must lie between 0 and the list size, or ArrayList throws.
     */
    public void reAddProfile(Profile profileItem, int deletedIndex) {
        getListOfProfiles().add(deletedIndex, profileItem);
        saveProfilesToPrefs();
        notifyChanged();
    }

    public void addProfile(Profile profile) {
        addProfile(profile, -1);
    }

    /**
     * An index of -1 appends. Any other index inserts there and shifts later profiles right.
     */
    public void addProfile(Profile profile, int index) {
        if (index == -1) {
            getListOfProfiles().add(profile);
        } else {
            getListOfProfiles().add(index, profile);
        }
        // The id is set before saving so the JSON holds it; for example, a counter of 7 gives this
        // profile id 7 and stores 8.
        int id = dataPrefs.getInt(PREF_NAME_ID, 3);
        profile.setID(id);
        saveProfilesToPrefs();
        dataPrefs.edit().putInt(PREF_NAME_ID, id + 1).commit();
        // Adding a temporary profile deletes every other temporary one, so one temporary profile
        // at most is left afterwards.
        if (profile.isTemporary()) {
            removeOtherTempProfiles(profile);
        }
        notifyChanged();
    }

    public void deleteProfile(Profile profileRemove) {
        ArrayList<Profile> profilesList = getListOfProfiles();
        int profileIndex = getProfileIndex(profilesList, profileRemove);

        if (profileIndex >= 0) {
            profilesList.remove(profileIndex);
            saveProfilesToPrefs();
        } else {
            Log.e(TAG, "Unable to find profile to delete");
        }
        // Listeners are notified even when no profile with that id was found.
        notifyChanged();


    }

    private void notifyChanged() {
        for (ProfilesDataListener profilesDataListener : profilesDataListeners) {
            profilesDataListener.onChange();
        }
    }

    /**
     * Matches by id, not by object identity, returning the first match or -1; an edited copy
     * therefore finds the stored original.
     */
    public int getProfileIndex(ArrayList<Profile> profilesList, Profile profileEdit) {
        int profileIndex = -1;
        //same id
        for (int i = 0; i < profilesList.size(); i++) {
            if (profilesList.get(i).getId() == profileEdit.getId()) {
                profileIndex = i;
                break;
            }
        }
        return profileIndex;
    }

    public void saveProfile(Profile profileEdit) {
        ArrayList<Profile> profilesList = getListOfProfiles();
        int profileIndex = getProfileIndex(profilesList, profileEdit);

        if (profileIndex >= 0) {
            // The edited object takes the old one's place at the same position, keeping list
            // order.
            profilesList.remove(profileIndex);
            profilesList.add(profileIndex, profileEdit);
            saveProfilesToPrefs();
        } else {
            Log.e(TAG, "Unable to find profile to save");
        }
        notifyChanged();
    }

    private void saveProfilesToPrefs() {
        Gson gson = new Gson();
        // Goes through the getter, so profileList must already be assigned when this runs during
        // loading or seeding.
        String profileList = gson.toJson(getListOfProfiles(), listOfProfilesType);
        dataPrefs.edit().putString(PREF_NAME_PROFILES, profileList).commit();
    }

    /**
     * Disabled profiles are skipped. Of the rest, the one with the earliest next time wins, and
     * null is returned if none has one.
     */
    public Profile getNextActiveProfile() {
        Profile nextAlert = null;
        long nextAlertMillis = Long.MAX_VALUE;
        for (Profile profile : getListOfProfiles()) {
            if (!profile.isEnabled()) {
                continue;
            }
            Calendar profileNextAlert = getProfileNextAlertTime(profile);
            // Strict less-than keeps the profile earlier in the list when two fire at the same
            // moment.
            if (profileNextAlert != null && profileNextAlert.getTimeInMillis() < nextAlertMillis) {
                nextAlertMillis = profileNextAlert.getTimeInMillis();
                nextAlert = profile;
            }
        }
        return nextAlert;
    }

    /**
     * Returns the nearest future firing time over all checked days, or null when there is no
     * trigger or no day is set.
     */
    public Calendar getProfileNextAlertTime(Profile profile) {
        boolean days[];
        int hour, minutes;
        Calendar profileAlarm;
        Calendar nextProfileAlarm = null;

        if (profile.getTriger() == null) {
            return null;
        }
        days = profile.getTriger().getDays();
        hour = profile.getTriger().getHour();
        minutes = profile.getTriger().getMinutes();
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                profileAlarm = Calendar.getInstance();
                // Index 0 maps to Calendar.SUNDAY (1) through index 6 to SATURDAY (7), within the
                // current week.
                profileAlarm.set(Calendar.DAY_OF_WEEK, i + 1);
                profileAlarm.set(Calendar.HOUR_OF_DAY, hour);
                profileAlarm.set(Calendar.MINUTE, minutes);
                profileAlarm.set(Calendar.SECOND, 0);
                profileAlarm.set(Calendar.MILLISECOND, 0);
                // A time already past moves one week on; for example, Monday 22:00 seen at Monday
                // 23:00 becomes next Monday. A time equal to now is kept.
                if (profileAlarm.before(now)) {
                    profileAlarm.add(Calendar.DAY_OF_YEAR, 7);
                }
                nextProfileAlarm = nextProfileAlarm == null || profileAlarm.before(nextProfileAlarm) ? profileAlarm : nextProfileAlarm;
                Log.d(TAG, profile.getName() + " " + profileAlarm.getTime());
            }
        }
        return nextProfileAlarm;
    }

    public void removeTempProfilesOverDue() {
        ArrayList<Profile> profilesToDelete = new ArrayList<>();
        for (Profile profile : getListOfProfiles()) {
            if (profile.isTemporary()) {
                Log.d(TAG, "removeTempProfilesOverDue profile: " + new Date(profile.getDueTime()) + " now: " + new Date(Calendar.getInstance().getTimeInMillis()));
                // A temporary profile whose dueTime was never set keeps 0 and is removed on the
                // first check.
                if (profile.getDueTime() <= Calendar.getInstance().getTimeInMillis()) {
                    profilesToDelete.add(profile);
                }
            }
        }
        // Deletion happens in a second loop because deleteProfile removes from the same list being
        // walked, which would make the first loop throw ConcurrentModificationException.
        for (Profile profile : profilesToDelete) {
            deleteProfile(profile);

        }
    }

    /**
     * A null currentProfile removes all temporary profiles. Each deletion saves and notifies on
     * its own.
     */
    public void removeOtherTempProfiles(Profile currentProfile) {
        ArrayList<Profile> profilesToDelete = new ArrayList<>();
        for (Profile profile : getListOfProfiles()) {
            if (profile.isTemporary() && (currentProfile == null || profile.getId() != currentProfile.getId())) {
                profilesToDelete.add(profile);
            }
        }
        for (Profile profile : profilesToDelete) {
            deleteProfile(profile);
        }
    }

    public Profile getProfile(int id) {
        for (Profile profile : getListOfProfiles()) {
            if (profile.getId() == id) {
                return profile;
            }
        }
        return null;
    }

    /**
     * The same listener can be added twice and is then called twice. Adding or removing listeners
     * from inside onChange would change the list while notifyChanged is iterating it.
     */
    public void addListener(ProfilesDataListener profilesDataListener) {
        profilesDataListeners.add(profilesDataListener);
    }

    public void removeListener(ProfilesDataListener profilesDataListener) {
        profilesDataListeners.remove(profilesDataListener);

    }

    public interface ProfilesDataListener {
        void onChange();
    }
}
