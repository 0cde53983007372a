/*
 * Builds the settings screen as a list of headers, checkbox rows and clickable rows, shows it
 * through SettingsAdapter, and handles taps through one listener. A checkbox tap flips the item's
 * state, writes it to volumePrefs, redraws the list, and for notification-related options rebuilds
 * or removes the status notification. The listener tells rows apart by object identity against the
 * fields that createSettingsItems assigns, so those fields must be set before the adapter is
 * created. Picking a theme saves its name, refreshes the notification and restarts the activity.
 * Clickable rows open the billing flow, an info dialog, the notification customisation screen or
 * an external page.
 */
package il.meltarel.volumecontrol.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import il.meltarel.volumecontrol.BaseActivity;
import il.meltarel.volumecontrol.InfoDialogFragment;
import il.meltarel.volumecontrol.NotificationManager;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.VolumeApplication;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    private static final String SCREEN_NAME = "Settings";

    private RecyclerView recyclerViewSettings;

    private SettingsListClickbleItem removeAdsClickbleItem;

    private SettingsListCheckBoxItem showNotificationCheckBoxItem;
    private SettingsListCheckBoxItem onStartCheckBoxItem;
    private SettingsListCheckBoxItem playSoundCheckBoxItem;
    private SettingsListCheckBoxItem showProfilesInNotificationCheckBoxItem;
    private SettingsListCheckBoxItem showAutoProfilesInNotificationCheckBoxItem;

    private SettingsAdapter settingsAdapter;
    private SettingsListClickbleItem infoClickbleItem;
    private SettingsListClickbleItem moreYappsClickbleItem;
    private SettingsListClickbleItem notificationViewClickableItem;
    private SettingsListClickbleItem rateClickbleItem;
    private SettingsListCheckBoxItem showTempProfileCheckBoxItem;
    private SettingsListCheckBoxItem shouldMuteMediaOnSilentVibrateProfileCheckBoxItem;


    /**
     * Every branch compares with ==, so a row matches only the exact instance stored in a field. A
     * field that was never assigned stays null and can never equal a tapped row.
     */
    private SettingsAdapter.SettingsAdapterListener settingsAdapterListener = new SettingsAdapter.SettingsAdapterListener() {
        @Override
        public void onClickbleItemClicked(SettingsListItemBase settingsListItem) {
            // This field is set only when the pro version is not purchased.
            if (settingsListItem == removeAdsClickbleItem) {
                goPro();
            } else if (settingsListItem == infoClickbleItem) {
                showInfo();
            } else if (settingsListItem == notificationViewClickableItem) {
                showNotificationViewCustomize();
            } else if (settingsListItem == moreYappsClickbleItem){
                showMoreFromYapps();
            } else if (settingsListItem == rateClickbleItem) {
            }
        }


        @Override
        public void onCheckBoxItemClicked(SettingsListItemBase settingsListItem) {
            // The cast holds because the adapter calls this method only from rows bound to a
            // SettingsListCheckBoxItem.
            SettingsListCheckBoxItem settingsListCheckBoxItem = (SettingsListCheckBoxItem) settingsListItem;
            // The model is flipped first, so each preference below is written with the new state
            // rather than the old one.
            settingsListCheckBoxItem.setIsChecked(!settingsListCheckBoxItem.isChecked());

            boolean shouldUpdateNotification = false;

            if (settingsListItem == showNotificationCheckBoxItem) {
                volumePrefs.setNotificationBarActive(settingsListCheckBoxItem.isChecked());
                shouldUpdateNotification = true;
            } else if (settingsListItem == onStartCheckBoxItem) {
                volumePrefs.setOnStartUpActive(settingsListCheckBoxItem.isChecked());
            } else if (settingsListItem == playSoundCheckBoxItem) {
                volumePrefs.setPlaySoundOnUpdate(settingsListCheckBoxItem.isChecked());
            } else if (settingsListItem == showProfilesInNotificationCheckBoxItem) {
                volumePrefs.setNotificationProfileViewVisible(settingsListCheckBoxItem.isChecked());
                shouldUpdateNotification = true;
            } else if (settingsListItem == showAutoProfilesInNotificationCheckBoxItem) {
                volumePrefs.setNotificationAutoProfileViewVisible(settingsListCheckBoxItem.isChecked());
                shouldUpdateNotification = true;
            } else if (settingsListItem == showTempProfileCheckBoxItem) {
                volumePrefs.setShowTempProfile(settingsListCheckBoxItem.isChecked());
            } else if (settingsListItem == shouldMuteMediaOnSilentVibrateProfileCheckBoxItem){
                volumePrefs.setShouldMuteMediaOnSilentVibrate(settingsListCheckBoxItem.isChecked());
            }

            // Rebinds every row, so each checkbox shows its item's flipped state.
            settingsAdapter.notifyDataSetChanged();

            // Only the three notification-related options set the flag, so the other options don't
            // touch the notification.
            if (shouldUpdateNotification) {
                updateNotification();
            }
        }

        @Override
        public void onThemeSelected(ThemeHelper.AppTheme appTheme) {
            // The theme name is saved before the notification refresh and the restart, so both run
            // after the new value is stored.
            volumePrefs.setAppTheme(appTheme.getThemeName());
            updateNotification();
            restartActivity();
        }
    };

    /**
     * Starts the purchase of the pro version; VolumeApplication.onPurchasesUpdated gets the answer.
     */
    public void goPro() {
        // Requests the one-time (INAPP) pro product through the application's shared static
        // billing client and launches the purchase UI on top of this activity.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(VolumeApplication.SKU_FULL_PRO_VERSION)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        VolumeApplication.billingClient.launchBillingFlow(this, flowParams);
    }


    private void showNotificationViewCustomize() {
        startActivity(new Intent(this, SettingsNotificationActivity.class));
    }

    /**
     * The list order is the display order. Each call also reassigns the row fields that the
     * listener compares against, and reads the current preferences for each checkbox's initial
     * state.
     */
    private List<SettingsListItemBase> createSettingsItems() {
        List<SettingsListItemBase> settingsItems = new ArrayList<>();

        settingsItems.add(new SettingsListHeader(getString(R.string.settings_title_notification)));
        notificationViewClickableItem = new SettingsListClickbleItem("notification_view", getString(R.string.setting_text_notification_view));
        settingsItems.add(notificationViewClickableItem);

        showNotificationCheckBoxItem = new SettingsListCheckBoxItem(
                "show_notification",
                getString(R.string.setting_text_show_notification),
                volumePrefs.isNotificationBarActive()
        );
        settingsItems.add(showNotificationCheckBoxItem);

        settingsItems.add(new SettingsListHeader(getString(R.string.settings_title_behaviour)));

        // Once pro is purchased, no remove-ads row is built and the field is not reassigned.
        if (!volumePrefs.isProPurchased()) {
            removeAdsClickbleItem = new SettingsListClickbleItem("remove_ads", getString(R.string.setting_text_remove_ads));
            settingsItems.add(removeAdsClickbleItem);
        }

        onStartCheckBoxItem = new SettingsListCheckBoxItem(
                "load_on_start",
                getString(R.string.setting_text_load_on_start),
                volumePrefs.isOnStartUpActive()
        );

        settingsItems.add(onStartCheckBoxItem);

        playSoundCheckBoxItem = new SettingsListCheckBoxItem(
                "play_sound",
                getString(R.string.setting_text_play_sound),
                volumePrefs.isPlaySoundOnUpdate()
        );

        settingsItems.add(playSoundCheckBoxItem);


        showTempProfileCheckBoxItem = new SettingsListCheckBoxItem(
                "show_temp_profile",
                getString(R.string.setting_text_show_temp_profile),
                volumePrefs.isShowTempProfile()
        );
        settingsItems.add(showTempProfileCheckBoxItem);

        shouldMuteMediaOnSilentVibrateProfileCheckBoxItem = new SettingsListCheckBoxItem(
                "show_mute_media_on_silent_vibrate",
                getString(R.string.setting_text_show_mute_media_on_silent_vibrate),
                volumePrefs.isShouldMuteMediaOnSilentVibrate()
        );
        settingsItems.add(shouldMuteMediaOnSilentVibrateProfileCheckBoxItem);

        settingsItems.add(new SettingsListHeader(getString(R.string.settings_title_info)));
        String versionName = "";
        // Looks up this app's own package to append its version name to the info row's label. If
        // NameNotFoundException is thrown, versionName keeps its initial value and the label is
        // still built.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(),0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {

        }
        infoClickbleItem = new SettingsListClickbleItem("info", getString(R.string.setting_text_info) + " " + versionName);
        settingsItems.add(infoClickbleItem);

        moreYappsClickbleItem = new SettingsListClickbleItem("more_apps", getString(R.string.setting_text_more_yapps));
        settingsItems.add(moreYappsClickbleItem);

        return settingsItems;
    }

    private void showMoreFromYapps() {
        // ACTION_VIEW hands the page to whatever app handles the link. If none is installed,
        // startActivity throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/"));
        startActivity(browserIntent);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    private void showInfo() {
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        infoDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before findViewById can find the RecyclerView.
        setContentView(R.layout.settings_layout);

        recyclerViewSettings = (RecyclerView) findViewById(R.id.recyclerViewSettings);
        recyclerViewSettings.setLayoutManager(new LinearLayoutManager(this));

        // The items are created before the adapter, so the listener's identity checks have their
        // targets set before any row can be tapped.
        List<SettingsListItemBase> settingsItems = createSettingsItems();
        settingsAdapter = new SettingsAdapter(settingsItems, settingsAdapterListener);
        recyclerViewSettings.setAdapter(settingsAdapter);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled, and it acts like the back key. Any other item
        // returns false.
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        }
        return ret;
    }

    /**
     * This NotificationManager is the app's own class, not Android's. A new instance is built on
     * the application context on each call, and it creates or removes the notification to match
     * the stored show-notification preference.
     */
    private void updateNotification() {
        NotificationManager notificationManager = new NotificationManager(getApplicationContext());
        if (volumePrefs.isNotificationBarActive()) {
            notificationManager.createNotification();
        } else {
            notificationManager.removeNotification();
        }
    }
}
