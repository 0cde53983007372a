/*
 * Holds one sound profile: a ringer mode, four stream volumes, an optional weekly Trigger, an id,
 * an icon key and flags for enabled, notification display and temporary use. Gson writes every
 * field to SharedPreferences as part of the profile list. Besides getters and setters, it reports
 * whether any trigger day is set and turns stored ringer or media volume levels into percentages
 * of the device maximum.
 */
package il.meltarel.volumecontrolads.data;

import android.content.Context;
import android.media.AudioManager;

import java.io.Serializable;

public class Profile implements Serializable {

    /**
     * Marker stored in the ringer mode or volume fields in place of a real value; the no-arg
     * constructor fills all five with it.
     */
    public static final int NO_CHANGE = -999;
    private String name;

    private int ringerProfile;
    private int mediaVolume;
    private int ringerVolume;
    private int notificationVolume;
    private int systemVolume;
    private boolean enabled;
    private Trigger triger;
    /**
     * Epoch milliseconds; a temporary profile is treated as overdue once this is at or before the
     * current time, so the default 0 is always overdue.
     */
    private long dueTime = 0;
    /**
     * Assigned from the persisted counter when the profile is added; profiles are matched and
     * looked up by this value.
     */
    private int id;
    private String iconId;
    /**
     * False by default; only profiles with this set appear in the notification profile list.
     */
    private boolean showInNotification;
    private boolean temporary;

    public Profile(String name, int ringerProfile, int mediaVolume, int ringerVolume, int notificationVolume, int systemVolume, boolean enabled) {
        this.name = name;
        this.ringerProfile = ringerProfile;
        this.mediaVolume = mediaVolume;
        this.ringerVolume = ringerVolume;
        this.notificationVolume = notificationVolume;
        this.systemVolume = systemVolume;
        this.enabled = enabled;

    }

    /**
     * Empty name, no changes and enabled; the defaults used when a profile is built without
     * arguments.
     */
    public Profile() {
        this("", NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, true);
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRingerProfile() {
        return ringerProfile;
    }

    public void setRingerProfile(int ringerProfile) {
        this.ringerProfile = ringerProfile;
    }

    public int getMediaVolume() {
        return mediaVolume;
    }

    public void setMediaVolume(int mediaVolume) {
        this.mediaVolume = mediaVolume;
    }

    public int getRingerVolume() {
        return ringerVolume;
    }

    public void setRingerVolume(int ringerVolume) {
        this.ringerVolume = ringerVolume;
    }

    public int getNotificationVolume() {
        return notificationVolume;
    }

    public void setNotificationVolume(int notificationVolume) {
        this.notificationVolume = notificationVolume;
    }

    public int getSystemVolume() {
        return systemVolume;
    }

    public void setSystemVolume(int systemVolume) {
        this.systemVolume = systemVolume;
    }

    public Trigger getTriger() {
        return triger;
    }

    public void setTriger(Trigger triger) {
        this.triger = triger;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "name='" + name + '\'' +
                ", ringerProfile=" + ringerProfile +
                ", mediaVolume=" + mediaVolume +
                ", ringerVolume=" + ringerVolume +
                ", notificationVolume=" + notificationVolume +
                ", systemVolume=" + systemVolume +
                ", enabled=" + enabled +
                ", triger=" + triger +
                ", dueTime=" + dueTime +
                ", id=" + id +
                ", iconId=" + iconId +
                ", temporary=" + temporary +
                '}';
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public long getDueTime() {
        return dueTime;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    /**
     * True only if a trigger exists and at least one of its days is set. The device ringer
     * profiles have all days false and are not scheduled.
     */
    public boolean isScheduled() {
        if(triger!=null) {
            for (boolean day : triger.getDays()) {
                if (day) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getRingerVolumePercentage(Context context) {
        return getStreamVolumePercentage(context, getRingerVolume(), AudioManager.STREAM_RING);
    }

    /**
     * Float division, then truncation toward zero: a level of 5 with a maximum of 7 gives 71.428…
     * and returns 71. NO_CHANGE gives a negative result, for example -999 over 15 returns -6660.
     */
    private int getStreamVolumePercentage(Context context, int currentValue, int streamType) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return (int)((float)currentValue/am.getStreamMaxVolume(streamType)*100);
    }

    public int getMediaVolumePercentage(Context context) {
        return getStreamVolumePercentage(context, getMediaVolume(), AudioManager.STREAM_MUSIC);
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getIconId() {
        return iconId;
    }


    public void setShowInNotification(boolean showInNotification) {
        this.showInNotification = showInNotification;
    }
    public boolean isShowInNotification() {
        return showInNotification;
    }
}
