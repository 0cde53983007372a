/*
 * Main screen showing stream volumes and profiles, kept in step with the system from several
 * sources. The profile-activation observer, the Settings.System content observer and a receiver
 * for headset and Bluetooth SCO broadcasts all call updateAllViews, while the ProfilesData
 * listener refreshes only the profiles view. The observer and content observer live from onCreate
 * to onDestroy, the receiver and data listener only from onResume to onPause. Users without the
 * pro purchase get a native ad request, whose result is placed into a view hidden until then.
 */
package il.meltarel.volumecontrolads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import il.meltarel.volumecontrolads.ads.FacebookAdsHelper;
import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;
import il.meltarel.volumecontrolads.settings.SettingsActivity;
import il.meltarel.volumecontrolads.views.ProfilesView;
import il.meltarel.volumecontrolads.views.StreamTabbedView;

import java.util.Observable;
import java.util.Observer;

public class VolumeActivity extends BaseActivity {
    public static final String SCREEN_NAME = "Main";
    private static final String TAG = "VolumeActivity";
    private StreamTabbedView streamTabbedView;
    private ProfilesView profilesView;
    private NativeAd facebookNativeAd;
    private VolumePrefs volumePrefs;
    private Observer profileActiveObservable = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            updateAllViews();
        }
    };
    /**
     * The no-argument Handler binds to the thread creating the activity, the main thread, so
     * onChange can touch views. It watches all of Settings.System and its descendants, where
     * volume levels are stored, so any change there refreshes both views.
     */
    private ContentObserver mediaVolumeContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateAllViews();
        }
    };
    private BroadcastReceiver updateViewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAllViews();
        }
    };

    /**
     * Only the profiles view depends on the profile list, so this listener leaves the stream view
     * alone.
     */
    ProfilesData.ProfilesDataListener profilesDataListener = new ProfilesData.ProfilesDataListener() {
        @Override
        public void onChange() {
            profilesView.updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_layout);

        AutoProfileHelper.addProfileActivateObservable(profileActiveObservable);

        volumePrefs = new VolumePrefs(this);
        streamTabbedView = (StreamTabbedView) findViewById(R.id.streamTabedView);
        profilesView = (ProfilesView) findViewById(R.id.profilesView);
        profilesView.setActivity(VolumeActivity.this);

        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendAnalyticsEvent(VolumeActivity.this, SCREEN_NAME, "settings", "button", "");
                openSettings();
            }
        });

        // Creates the notification on each creation of this screen while the preference is on,
        // using the application context.
        if (volumePrefs.isNotificationBarActive()) {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
        }

        View facebookNativeAdView = findViewById(R.id.facebookNativeAdView);
        // Stays hidden unless an ad loads; onAdLoaded passes this same view to
        // FacebookAdsHelper.showAd.
        facebookNativeAdView.setVisibility(View.GONE);

        loadAds(facebookNativeAdView);

        try {
            // Registered on the application context, so onDestroy unregisters it there too; a
            // failure is logged and the screen then misses live updates from settings changes.
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mediaVolumeContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        // Counted only on a fresh start, so a recreated activity does not count as another open.
        if (savedInstanceState == null) {
            showRateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoProfileHelper.removeProfileActivateObservable(profileActiveObservable);
        // Stops a load under way from showing its ad in this screen's dead views.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        try {
            getApplicationContext().getContentResolver().unregisterContentObserver(mediaVolumeContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void loadAds(final View facebookNativeAdView) {
        // Pro users make no request, so the ad view stays hidden and facebookNativeAd stays null,
        // which onDestroy checks.
        if (!volumePrefs.isProPurchased()) {
            facebookNativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookNativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "onError: loading facebook ad... try google banner?");
                    initAds();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "onAdLoaded: Facebook loaded!!!!");
                    FacebookAdsHelper.showAd(facebookNativeAdView, facebookNativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            facebookNativeAd.loadAd();
        }
    }

    private void showRateDialog() {
        // Only increments the open counter kept by RateManager.
        RateManager rateManager = new RateManager(getApplicationContext());
        rateManager.increaseOpenedTimes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume because changes made while paused reach neither the receiver
        // nor the data listener, which exist only while resumed.
        updateAllViews();

        ProfilesData.getInstance(this).addListener(profilesDataListener);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // Both actions are sticky broadcasts, so registering redelivers the latest ones at once
        // and triggers another refresh.
        registerReceiver(updateViewsReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProfilesData.getInstance(this).removeListener(profilesDataListener);
        // Mirrors onResume exactly; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(updateViewsReceiver);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Shared refresh for the activation observer, the content observer, the receiver and onResume.
     */
    private void updateAllViews() {
        streamTabbedView.updateViews();
        profilesView.updateViews();
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
}
