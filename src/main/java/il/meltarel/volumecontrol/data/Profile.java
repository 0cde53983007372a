/*
 * Holds one volume profile: a name, a ringer mode value, four stream volumes, flags for enabled,
 * temporary and shown-in-notification, an id, an icon id, a due time and an optional trigger.
 * Stream volumes are stored as raw levels. The percentage getters turn a level into a share of the
 * device's maximum for that stream through AudioManager, so they need a Context. isScheduled reads
 * only the trigger's day flags.
 */
package il.meltarel.volumecontrol.data;

import android.content.Context;
import android.media.AudioManager;

import java.io.Serializable;

public class Profile implements Serializable {

    /**
     * Used for the ringer mode and all four volumes by the no-argument constructor.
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
     * Starts at 0 for every instance; no constructor sets it.
     */
    private long dueTime = 0;
    private int id;
    private String iconId;
    private boolean temporary;
    private boolean showInNotification;

    /**
     * Gives an empty name, NO_CHANGE for the ringer mode and each volume, and enabled true. The
     * trigger stays null, so isScheduled returns false until setTriger is called.
     */
    public Profile() {
        this("", NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, true);
    }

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
     * Scales a raw level to a whole percent of the stream's maximum, truncating toward zero.
     * Example: level 7 on a stream with maximum 15 gives 7 / 15 = 0.4667, times 100 = 46.67,
     * returned as 46. A NO_CHANGE level is not filtered, so it yields a negative number: -999 / 15
     * * 100 = -6660.
     */
    private int getStreamVolumePercentage(Context context, int streamVolume, int stream){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        // The float casts avoid integer division, which would give 0 for any level below the
        // maximum.
        return (int)(((float)streamVolume / (float)maxVolume) * 100);
    }

    public long getDueTime() {
        return dueTime;
    }

    public String getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public int getMediaVolume() {
        return mediaVolume;
    }

    /**
     * Measured against STREAM_MUSIC's maximum on the current device, so the same stored level can
     * map to different percentages on different devices.
     */
    public int getMediaVolumePercentage(Context context){
        return getStreamVolumePercentage(context, getMediaVolume(), AudioManager.STREAM_MUSIC);
    }

    public String getName() {
        return name;
    }

    public int getNotificationVolume() {
        return notificationVolume;
    }

    public int getRingerProfile() {
        return ringerProfile;
    }

    public int getRingerVolume() {
        return ringerVolume;
    }

    /**
     * Same conversion as the media getter, against STREAM_RING's maximum.
     */
    public int getRingerVolumePercentage(Context context){
        return getStreamVolumePercentage(context, getRingerVolume(), AudioManager.STREAM_RING);
    }

    public int getSystemVolume() {
        return systemVolume;
    }

    public Trigger getTriger() {
        return triger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true only when a trigger is set and at least one of its day flags is true. A null
     * trigger, or one with every day off, counts as not scheduled.
     */
    public boolean isScheduled() {
        boolean isScheduled = false;

        if (triger != null) {
            for (boolean day : triger.getDays()) {
                if (day) {
                    isScheduled = true;
                    // The first true day settles the answer, so the loop stops there.
                    break;
                }
            }
        }
        return isScheduled;
    }


    public boolean isShowInNotification() {
        return showInNotification;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setMediaVolume(int mediaVolume) {
        this.mediaVolume = mediaVolume;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationVolume(int notificationVolume) {
        this.notificationVolume = notificationVolume;
    }

    public void setRingerProfile(int ringerProfile) {
        this.ringerProfile = ringerProfile;
    }

    public void setRingerVolume(int ringerVolume) {
        this.ringerVolume = ringerVolume;
    }

    public void setShowInNotification(boolean showInNotification) {
        this.showInNotification = showInNotification;
    }

    public void setSystemVolume(int systemVolume) {
        this.systemVolume = systemVolume;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setTriger(Trigger triger) {
        this.triger = triger;
    }


    /**
     * Lists the fields for logging; the trigger is printed through its own toString.
     */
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
}
