/*
 * Runs once per process start to prepare app-wide state. It records the installed version code and
 * flags upgrading users who came from a version before auto profiles. It removes overdue temporary
 * profiles, starts VolumeService, optionally posts the notification and schedules the next
 * profile. It then connects to the billing service: on a good connection queryPurchases syncs the
 * pro flag from owned purchases, and onPurchasesUpdated marks pro when a new purchase arrives.
 */
package il.meltarel.volumecontrol;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.List;

public class VolumeApplication extends Application implements PurchasesUpdatedListener {

    public static final String SKU_FULL_PRO_VERSION = "full_pro_version";
    /**
     * An existing user whose last recorded version code is below 12, for example 11, gets the
     * new-feature notification once; new users never do.
     */
    public static final int VERSION_FIRST_OF_AUTO_PROFILES = 12;
    private static final String TAG = "VolumeApplication";

    /**
     * Static so other classes can reach the client; it is assigned in onCreate.
     */
    public static BillingClient billingClient;

    private VolumePrefs volumePrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        volumePrefs = new VolumePrefs(getApplicationContext());

        boolean showNewFeatures = false;
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            Log.d(TAG, "Previous version: " + volumePrefs.getLastVersionCode());
            if (!volumePrefs.isNewUser()) {
                Log.d(TAG, "Not new user");
                if (volumePrefs.getLastVersionCode() < VERSION_FIRST_OF_AUTO_PROFILES) {
                    showNewFeatures = true;
                }
            } else {
                Log.d(TAG, "New user");
            }
            // The version is saved after the comparison, so the notice appears once per upgrade.
            // If the package lookup fails, nothing is saved and no notice is shown.
            volumePrefs.setLastVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Runs before scheduleNextProfile, so the scheduler never sees profiles whose due time has
        // passed.
        ProfilesData.getInstance(getApplicationContext()).removeTempProfilesOverDue();
        startService(new Intent(getApplicationContext(), VolumeService.class));
        NotificationManager notificationManager = new NotificationManager(getApplicationContext());
        // The notification is posted at startup only when both the start-up preference and the
        // notification preference are on.
        if (volumePrefs.isOnStartUpActive() && volumePrefs.isNotificationBarActive()) {
            notificationManager.createNotification();
        }
        AutoProfilesService.scheduleNextProfile(getApplicationContext());
        if (showNewFeatures) {
            notificationManager.showAutoProfileNewFeatureNotification();
        }

        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();

        // start getting purchase data bg
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "onBillingSetupFinished() called with: billingResponseCode = [" + billingResponseCode + "]");
                // Purchases are queried only on a successful setup. A disconnect is just logged
                // and no reconnect is tried.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected() called");
            }
        });
    }

    /**
     * Syncs in both directions: if the pro item is no longer among the owned purchases, the flag
     * is set back to false. The preference is written only when the value actually changes.
     */
    private void queryPurchases() {
        Log.d(TAG, "queryPurchases() called");
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        boolean isProPurchased = false;
        for (Purchase purchase : result.getPurchasesList()) {
            if (purchase.getSku().equals(SKU_FULL_PRO_VERSION)) {
                isProPurchased = true;
            }
        }
        if (isProPurchased != volumePrefs.isProPurchased()) {
            Log.d(TAG, "onPurchasesUpdated: setIsProPurchased: " + isProPurchased);
            volumePrefs.setIsProPurchased(isProPurchased);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() called with: responseCode = [" + responseCode + "], purchases = [" + purchases + "]");
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(SKU_FULL_PRO_VERSION)) {
                    Log.d(TAG, "onPurchasesUpdated: purchased pro");
                    volumePrefs.setIsProPurchased(true);
                }
            }
        } else {
            Log.w(TAG, "onPurchasesUpdated: some error");
        }
    }
}
