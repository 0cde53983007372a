package il.meltarel.volumecontrol;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.List;

public class VolumeApplication extends Application {

    public static final String SKU_FULL_PRO_VERSION = "full_pro_version";
    public static final int VERSION_FIRST_OF_AUTO_PROFILES = 12;
    private static final String TAG = "VolumeApplication";

    private VolumePrefs volumePrefs;

    /**
     * Runs on every process start, including starts caused by services or receivers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        volumePrefs = new VolumePrefs(getApplicationContext());

        boolean showNewFeatures = false;
        try {
            PackageInfo manager = getApplicationContext().getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            Log.d(TAG, "Previous version: " + volumePrefs.getLastVersionCode());
            // The new-feature notice goes only to existing users upgrading from below 12. For
            // example, last version 11 shows it once, after which the current version is saved.
            if (!volumePrefs.isNewUser()) {
                Log.d(TAG, "Not new user");
                if (volumePrefs.getLastVersionCode() < VERSION_FIRST_OF_AUTO_PROFILES) {
                    showNewFeatures = true;
                }
            } else {
                Log.d(TAG, "New user");
            }
            // If the package lookup fails, the stored version is left unchanged.
            volumePrefs.setLastVersionCode(manager.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Overdue temporary profiles are removed before scheduling so they cannot be picked as the
        // next profile.
        ProfilesData.getInstance(getApplicationContext()).removeTempProfilesOverDue();
        startService(new Intent(getApplicationContext(), VolumeService.class));
        NotificationManager notificationManager = new NotificationManager(getApplicationContext());
        if (volumePrefs.isOnStartUpActive() && volumePrefs.isNotificationBarActive()) {
            notificationManager.createNotification();
        }
        AutoProfilesService.scheduleNextProfile(getApplicationContext());
        if (showNewFeatures) {
            notificationManager.showAutoProfileNewFeatureNotification();
        }
    }

    private void queryPurchases() {
    }

    public void onPurchasesUpdated(int responseCode, List purchases) {

    }
}
