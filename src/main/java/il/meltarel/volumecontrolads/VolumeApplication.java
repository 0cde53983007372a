/*
 * Sets up app-wide state when the process starts: crash reporting, a check for users upgrading
 * from a build without auto profiles, cleanup of overdue temporary profiles, the VolumeService,
 * the status notification and the next scheduled profile. It then connects a shared BillingClient
 * and, once setup succeeds, reconciles the stored pro flag with the purchases the billing library
 * reports. The same object also receives later purchase updates, because it is the client's
 * listener. VolumePrefs is the shared store for the version code, the notification settings and
 * the pro flag.
 */
package il.meltarel.volumecontrolads;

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
import com.crashlytics.android.Crashlytics;

import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class VolumeApplication extends Application implements PurchasesUpdatedListener {

    private static final String TAG = "VolumeApplication";
    /**
     * A stored version code below this marks an upgrade from a build without auto profiles. For
     * example, a stored 11 triggers the new-feature notification, while 12 or more does not.
     */
    public static final int VERSION_FIRST_OF_AUTO_PROFILES = 12;

    /**
     * Built in onCreate, so it is null until the application has been created. queryPurchases
     * depends on it having finished setup.
     */
    public static BillingClient billingClient;
    public static final String SKU_FULL_PRO_VERSION = "full_pro_version";

    private VolumePrefs volumePrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        volumePrefs = new VolumePrefs(getApplicationContext());
        // Stays false for new users and whenever the package lookup throws, so the new-feature
        // notification only goes to existing users who upgrade.
        boolean showNewFeatureAutoProfile = false;
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.d(TAG, "Previous version: " + volumePrefs.getLastVersionCode());
            if (volumePrefs.isNewUser()) {
                Log.d(TAG, "New user");
            } else {
                Log.d(TAG, "Not new user");
                // The old version code has to be read here, before setLastVersionCode below
                // overwrites it with the installed one.
                if (volumePrefs.getLastVersionCode() < VERSION_FIRST_OF_AUTO_PROFILES) {
                    showNewFeatureAutoProfile = true;
                }
            }

            volumePrefs.setLastVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        ProfilesData.getInstance(getApplicationContext()).removeTempProfilesOverDue();

        startService(new Intent(getApplicationContext(), VolumeService.class));
        NotificationManager notificationManager = new NotificationManager(getApplicationContext());
        // The notification is only built at startup when both the on-start-up and notification-bar
        // settings are enabled.
        if (volumePrefs.isOnStartUpActive() && volumePrefs.isNotificationBarActive()) {
            notificationManager.createNotification();
        }

        AutoProfilesService.scheduleNextProfile(getApplicationContext());

        if (showNewFeatureAutoProfile) {
            Analytics.sendAnalyticsEvent(getApplicationContext(), null, "Notification", "New_Feature_AutoProfiles", "Show");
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
                // Purchases are only queried after a successful setup; a disconnect is only logged
                // and nothing reconnects here.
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

    private void queryPurchases() {
        Log.d(TAG, "queryPurchases() called");
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        boolean isProPurchased = false;
        // Any owned in-app purchase whose SKU matches the pro SKU sets the flag, and an empty list
        // leaves it false.
        for (Purchase purchase : result.getPurchasesList()) {
            if (purchase.getSku().equals(SKU_FULL_PRO_VERSION)) {
                isProPurchased = true;
            }
        }
        // Writing and reporting only on a mismatch makes the analytics event fire once per change.
        // A pro purchase that is no longer listed turns the stored flag off.
        if (isProPurchased != volumePrefs.isProPurchased()) {
            Log.d(TAG, "onPurchasesUpdated: setIsProPurchased: " + isProPurchased);
            Analytics.sendAnalyticsEvent(getApplicationContext(), null, "In_App_Billing", SKU_FULL_PRO_VERSION, "status_change_"+isProPurchased );
            volumePrefs.setIsProPurchased(isProPurchased);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() called with: responseCode = [" + responseCode + "], purchases = [" + purchases + "]");
        // Unlike queryPurchases, this path can only set the pro flag to true. A non-OK code or a
        // null list is reported as an error event carrying the response code.
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                Analytics.sendAnalyticsEvent(getApplicationContext(), null, "In_App_Billing", purchase.getSku(), "purchased");
                if (purchase.getSku().equals(SKU_FULL_PRO_VERSION)) {
                    Log.d(TAG, "onPurchasesUpdated: purchased pro");
                    volumePrefs.setIsProPurchased(true);
                }
            }
        } else {
            Analytics.sendAnalyticsEvent(getApplicationContext(), null, "In_App_Billing", SKU_FULL_PRO_VERSION, "Error_Response_"+responseCode );
            Log.w(TAG, "onPurchasesUpdated: some error");
        }
    }
}
