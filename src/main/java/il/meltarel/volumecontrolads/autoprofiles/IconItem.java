/*
 * Links a profile's string icon id to two drawable resources, one for the normal state and one for
 * the active state. The nested Factory builds the full set of icons once, lazily, and keeps it in
 * a static list. It looks up a profile's icon by matching ids and falls back to the first icon
 * when none match.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * A icon item for profile icons, a wrapper for profile icons
 * provides a factory class for easy retrieving
 */
public class IconItem {
    private int resID;
    private int activeResID;
    private String id;

    public IconItem(int resID, int activeResID,  String id){
        this.resID = resID;
        this.id = id;
        this.activeResID = activeResID;
    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActiveResID() {
        return activeResID;
    }

    public void setActiveResID(int activeResID) {
        this.activeResID = activeResID;
    }

    public static class Factory{
        /**
         * "day" is the id string stored for this icon. It is compared against Profile.getIconId.
         */
        public static final String ITEM_ID_MORNING = "day";
        public static final String ITEM_ID_ALARM = "alarm";
        public static final String ITEM_ID_NIGHT = "night";
        public static final String ITEM_ID_NORMAL = "normal";
        public static final String ITEM_ID_SILENT = "silent";
        public static final String ITEM_ID_VIBRATE = "vibrate";
        /**
         * Null until the first getIconList call, then reused. Callers get this list itself, so
         * changes to it or to its items affect every later caller.
         */
        private static ArrayList<IconItem> iconItems;



        public static List<IconItem> getIconList(){
            // Built only on the first call. The order set here is the list order, and its first
            // entry is the fallback icon.
            if (iconItems == null){
                iconItems = new ArrayList<>();
                iconItems.add(new IconItem(R.drawable.icv_profile_heart,R.drawable.icv_profile_heart_active,"heart"));
                iconItems.add(new IconItem(R.drawable.icv_profile_work,R.drawable.icv_profile_work_active,"work"));
                iconItems.add(new IconItem(R.drawable.icv_profile_home,R.drawable.icv_profile_home_active,"home"));
                iconItems.add(new IconItem(R.drawable.icv_profile_night,R.drawable.icv_profile_night_active, ITEM_ID_NIGHT));
                iconItems.add(new IconItem(R.drawable.icv_day_24dp, R.drawable.icv_day_24dp_active, ITEM_ID_MORNING));
                iconItems.add(new IconItem(R.drawable.icv_profile_media,R.drawable.icv_profile_media_active,"media"));
                iconItems.add(new IconItem(R.drawable.icv_profile_alarm,R.drawable.icv_profile_alarm_active,ITEM_ID_ALARM));
                iconItems.add(new IconItem(R.drawable.icv_profile_normal,R.drawable.icv_profile_normal_active, ITEM_ID_NORMAL));
                iconItems.add(new IconItem(R.drawable.icv_vibration_stock,R.drawable.icv_vibration_stock_active, ITEM_ID_VIBRATE));
                iconItems.add(new IconItem(R.drawable.icv_profile_silent,R.drawable.icv_profile_silent_active, ITEM_ID_SILENT));
            }
            return iconItems;
        }

        public static IconItem getIconItem(Profile profile){
            IconItem iconItem = null;
            for (IconItem item: getIconList()){
                // Compares with item.getId().equals(...), so a profile whose icon id is null just
                // fails to match every entry.
                if (item.getId().equals(profile.getIconId())){
                    iconItem = item;
                    break;
                }
            }
            if (iconItem == null){
                // An unknown or missing icon id falls back to the first icon, "heart". With this
                // fallback the method never returns null.
                iconItem = getIconList().get(0);
            }
            return iconItem;
        }
    }
}
