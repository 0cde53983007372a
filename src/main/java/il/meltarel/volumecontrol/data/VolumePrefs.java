/*
 * Wraps one private SharedPreferences file with a typed getter and setter for each setting, each
 * tied to one key constant. Getters return a fixed default while a key has never been written.
 * Setters commit with apply(), which updates the in-memory copy at once and writes to disk later,
 * so a read right after a write in the same process already sees the new value. Several instances
 * can be made freely because they all open the same named file.
 */
package il.meltarel.volumecontrol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * The app's settings, kept in the "volume_prefs" SharedPreferences.
 */
public class VolumePrefs {

    /**
     * The file name is shared by every instance; renaming it would start all users over as new
     * users with default settings.
     */
    private static final String PREFS_NAME = "volume_prefs";
    private static final String PREF_APP_THEME = "PREF_APP_THEME";
    private static final String PREF_LAST_SELECTED_TABBED_STREAM = "PREF_LAST_SELECTED_TABBED_STREAM";
    private static final String PREF_LAST_VERSION_CODE = "PREF_LAST_VERSION_CODE";
    private static final String PREF_NOTIFICATION_AUTO_PROFILE_VIEW_VISIBLE = "PREF_NOTIFICATION_AUTO_PROFILE_VIEW_VISIBLE";
    private static final String PREF_NOTIFICATION_BAR_ACTIVE = "PREF_NOTIFICATION_BAR_ACTIVE";
    private static final String PREF_NOTIFICATION_PROFILE_VIEW_VISIBLE = "PREF_NOTIFICATION_PROFILE_VIEW_VISIBLE";
    private static final String PREF_NOTIFICATION_STREAM = "PREF_NOTIFICATION_STREAM";
    private static final String PREF_ON_START_UP_ACTIVE = "PREF_ON_START_UP_ACTIVE";
    private static final String PREF_PLAY_SOUND_ON_UPDATE = "PREF_PLAY_SOUND_ON_UPDATE";
    private static final String PREF_PRO_PURCHASED = "PREF_PRO_PURCHASED";
    private static final String PREF_SHOULD_MUTE_MEDIA_ON_SILENT_VIBRATE = "PREF_SHOULD_MUTE_MEDIA_ON_SILENT_VIBRATE";
    private static final String PREF_SHOW_TEMP_PROFILE = "PREF_SHOW_TEMP_PROFILE";

    /**
     * Opened once per instance; every getter and setter goes through it.
     */
    private final SharedPreferences prefs;

    public VolumePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A user is new while nothing has been saved yet, not even the last version code.
     */
    public boolean isNewUser() {
        // True only while the file holds no key at all. Any setter call, even one that writes a
        // default value such as setLastVersionCode(0), makes this false from then on.
        return prefs.getAll().isEmpty();
    }

    public int getLastVersionCode() {
        // 0 means no version has been recorded yet, which is lower than any real version code.
        return prefs.getInt(PREF_LAST_VERSION_CODE, 0);
    }

    public void setLastVersionCode(int versionCode) {
        prefs.edit().putInt(PREF_LAST_VERSION_CODE, versionCode).apply();
    }

    public String getAppTheme() {
        // Returned as a plain theme name until setAppTheme stores another.
        return prefs.getString(PREF_APP_THEME, "AppTheme_Default");
    }

    public void setAppTheme(String appTheme) {
        prefs.edit().putString(PREF_APP_THEME, appTheme).apply();
    }

    public int getLastSelectedTabbedStream() {
        // Falls back to the ring stream until a stream has been saved.
        return prefs.getInt(PREF_LAST_SELECTED_TABBED_STREAM, AudioManager.STREAM_RING);
    }

    public void setLastSelectedTabbedStream(int stream) {
        prefs.edit().putInt(PREF_LAST_SELECTED_TABBED_STREAM, stream).apply();
    }

    public int getNotificationStream() {
        // Falls back to the music stream until a stream has been saved.
        return prefs.getInt(PREF_NOTIFICATION_STREAM, AudioManager.STREAM_MUSIC);
    }

    public void setNotificationStream(int stream) {
        prefs.edit().putInt(PREF_NOTIFICATION_STREAM, stream).apply();
    }

    public boolean isNotificationBarActive() {
        // Defaults to true, as do the profile view, auto-profile view, start-up and
        // temporary-profile flags. Sound on update, pro and media muting default to false.
        return prefs.getBoolean(PREF_NOTIFICATION_BAR_ACTIVE, true);
    }

    public void setNotificationBarActive(boolean active) {
        prefs.edit().putBoolean(PREF_NOTIFICATION_BAR_ACTIVE, active).apply();
    }

    public boolean isNotificationProfileViewVisible() {
        return prefs.getBoolean(PREF_NOTIFICATION_PROFILE_VIEW_VISIBLE, true);
    }

    public void setNotificationProfileViewVisible(boolean visible) {
        prefs.edit().putBoolean(PREF_NOTIFICATION_PROFILE_VIEW_VISIBLE, visible).apply();
    }

    public boolean isNotificationAutoProfileViewVisible() {
        return prefs.getBoolean(PREF_NOTIFICATION_AUTO_PROFILE_VIEW_VISIBLE, true);
    }

    public void setNotificationAutoProfileViewVisible(boolean visible) {
        prefs.edit().putBoolean(PREF_NOTIFICATION_AUTO_PROFILE_VIEW_VISIBLE, visible).apply();
    }

    public boolean isOnStartUpActive() {
        return prefs.getBoolean(PREF_ON_START_UP_ACTIVE, true);
    }

    public void setOnStartUpActive(boolean active) {
        prefs.edit().putBoolean(PREF_ON_START_UP_ACTIVE, active).apply();
    }

    public boolean isPlaySoundOnUpdate() {
        return prefs.getBoolean(PREF_PLAY_SOUND_ON_UPDATE, false);
    }

    public void setPlaySoundOnUpdate(boolean playSound) {
        prefs.edit().putBoolean(PREF_PLAY_SOUND_ON_UPDATE, playSound).apply();
    }

    public boolean isProPurchased() {
        // Reads false until setIsProPurchased(true) has been called; it holds only the stored
        // flag.
        return prefs.getBoolean(PREF_PRO_PURCHASED, false);
    }

    public void setIsProPurchased(boolean proPurchased) {
        // The setter's name differs from its getter (setIsProPurchased against isProPurchased);
        // callers must use this exact name.
        prefs.edit().putBoolean(PREF_PRO_PURCHASED, proPurchased).apply();
    }

    public boolean isShouldMuteMediaOnSilentVibrate() {
        return prefs.getBoolean(PREF_SHOULD_MUTE_MEDIA_ON_SILENT_VIBRATE, false);
    }

    public void setShouldMuteMediaOnSilentVibrate(boolean mute) {
        prefs.edit().putBoolean(PREF_SHOULD_MUTE_MEDIA_ON_SILENT_VIBRATE, mute).apply();
    }

    public boolean isShowTempProfile() {
        return prefs.getBoolean(PREF_SHOW_TEMP_PROFILE, true);
    }

    public void setShowTempProfile(boolean show) {
        prefs.edit().putBoolean(PREF_SHOW_TEMP_PROFILE, show).apply();
    }
}
