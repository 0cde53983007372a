/*
 * Pairs a profile icon id with a normal and an active drawable resource. Factory builds one static
 * list of these pairs on first use and resolves a Profile's icon id against it, falling back to
 * the first entry so a profile always gets an icon.
 */
package il.meltarel.volumecontrol.autoprofiles;

import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.data.Profile;

import java.util.ArrayList;
import java.util.List;

public class IconItem {

    private int resID;
    private String id;
    private int activeResID;

    public IconItem(int resID, int activeResID, String id) {
        this.resID = resID;
        this.id = id;
        this.activeResID = activeResID;
    }

    public int getActiveResID() {
        return activeResID;
    }

    public String getId() {
        return id;
    }

    public int getResID() {
        return resID;
    }

    public void setActiveResID(int activeResID) {
        this.activeResID = activeResID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }


    public static class Factory {

        public static final String ITEM_ID_VIBRATE = "vibrate";
        public static final String ITEM_ID_NORMAL = "normal";
        public static final String ITEM_ID_ALARM = "alarm";
        public static final String ITEM_ID_SILENT = "silent";
        public static final String ITEM_ID_MORNING = "day";
        public static final String ITEM_ID_NIGHT = "night";

        /**
         * Built lazily and shared by every caller; the list and its items are mutable, so setters
         * or list edits change what all later lookups return.
         */
        private static ArrayList<IconItem> iconItems;

        public static IconItem getIconItem(Profile profile) {
            IconItem iconItem = null;
            for (IconItem item : getIconList()) {
                // Compared from the item's side, so a null icon id on the profile matches nothing
                // and takes the fallback.
                if (item.getId().equals(profile.getIconId())) {
                    iconItem = item;
                    break;
                }
            }

            // An unknown or missing id falls back to index 0, the heart icon in the list below.
            if (iconItem == null) {
                iconItem = getIconList().get(0);
            }
            return iconItem;
        }

        public static List<IconItem> getIconList() {
            if (iconItems == null) {
                iconItems = new ArrayList<>();

                // Order matters because the first entry is the fallback. These strings are the ids
                // stored in profiles; "day" and "night" equal ITEM_ID_MORNING and ITEM_ID_NIGHT.
                iconItems.add(new IconItem(R.drawable.icv_profile_heart, R.drawable.icv_profile_heart_active, "heart"));
                iconItems.add(new IconItem(R.drawable.icv_profile_work, R.drawable.icv_profile_work_active, "work"));
                iconItems.add(new IconItem(R.drawable.icv_profile_home, R.drawable.icv_profile_home_active, "home"));
                iconItems.add(new IconItem(R.drawable.icv_profile_night, R.drawable.icv_profile_night_active, "night"));
                iconItems.add(new IconItem(R.drawable.icv_day_24dp, R.drawable.icv_day_24dp_active, "day"));
                iconItems.add(new IconItem(R.drawable.icv_profile_media, R.drawable.icv_profile_media_active, "media"));
                iconItems.add(new IconItem(R.drawable.icv_profile_alarm, R.drawable.icv_profile_alarm_active, ITEM_ID_ALARM));
                iconItems.add(new IconItem(R.drawable.icv_profile_normal, R.drawable.icv_profile_normal_active, ITEM_ID_NORMAL));
                iconItems.add(new IconItem(R.drawable.icv_vibration_stock, R.drawable.icv_vibration_stock_active, ITEM_ID_VIBRATE));
                iconItems.add(new IconItem(R.drawable.icv_profile_silent, R.drawable.icv_profile_silent_active, ITEM_ID_SILENT));
            }
            return iconItems;
        }
    }
}
