/*
 * The main screen shows stream volume tabs and the profiles list and refreshes them from several
 * sources. Four sources, profile activation, any Settings.System change, headset plug and SCO
 * state broadcasts, redraw both views, while profile data changes redraw only the profiles view.
 * The observers are registered in onCreate and removed in onDestroy; the data listener and the
 * receiver are paired across onResume and onPause. It also loads a native ad for users without the
 * pro purchase, optionally posts the notification, and counts app openings.
 */
package il.meltarel.volumecontrol;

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

import il.meltarel.volumecontrol.ads.FacebookAdsHelper;
import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;
import il.meltarel.volumecontrol.settings.SettingsActivity;
import il.meltarel.volumecontrol.views.ProfilesView;
import il.meltarel.volumecontrol.views.StreamTabbedView;

import java.util.Observable;
import java.util.Observer;

public class VolumeActivity extends BaseActivity {

    public static final String SCREEN_NAME = "Main";
    private static final String TAG = "VolumeActivity";

    private StreamTabbedView streamTabbedView;
    private ProfilesView profilesView;
    private NativeAd facebookNativeAd;
    private VolumePrefs volumePrefs;

    private Observer profileActiveObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            updateAllViews();
        }
    };

    /**
     * The Handler is created when the field is initialized on the main thread, so onChange runs
     * there and may touch views.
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
     * Only the profiles list depends on profile data, so the stream tabs are left alone.
     */
    ProfilesData.ProfilesDataListener profilesDataListener = new ProfilesData.ProfilesDataListener() {
        @Override
        public void onChange() {
            profilesView.updateViews();
        }
    };


    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Skipped for pro users. The ad view stays hidden until a load succeeds; on failure the work
     * passes to initAds().
     */
    private void loadAds(final View facebookNativeAdView) {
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

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void setTitle() {
        if (volumePrefs.isProPurchased()) {
            setTitle(R.string.app_name_pro);
        } else {
            setTitle(R.string.app_name);
        }
    }

    /**
     * Counts this opening through RateManager. It is called from onCreate only on a fresh start,
     * so recreating the screen on rotation does not count twice.
     */
    private void showRateDialog() {
        RateManager rateManager = new RateManager(getApplicationContext());
        rateManager.increaseOpenedTimes();
    }


    private void updateAllViews() {
        streamTabbedView.updateViews();
        profilesView.updateViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_layout);
        AutoProfileHelper.addProfileActivateObserver(profileActiveObserver);
        this.volumePrefs = new VolumePrefs(this);
        streamTabbedView = (StreamTabbedView) findViewById(R.id.streamTabedView);
        profilesView = (ProfilesView) findViewById(R.id.profilesView);
        profilesView.setActivity(this);
        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });

        if (volumePrefs.isNotificationBarActive()) {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
        }

        View facebookAdView = findViewById(R.id.facebookNativeAdView);
        facebookAdView.setVisibility(View.GONE);
        loadAds(facebookAdView);

        // If registration fails, the error is logged and the screen still works, just without
        // refreshes driven by settings changes.
        try {
            getApplicationContext().getContentResolver().
                    registerContentObserver(
                            Settings.System.CONTENT_URI, true,
                            mediaVolumeContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // savedInstanceState is null only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            showRateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoProfileHelper.removeProfileActivateObserver(profileActiveObserver);
        // Stops a load under way from showing its ad in this screen's dead views.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        getApplicationContext().getContentResolver().unregisterContentObserver(mediaVolumeContentObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProfilesData.getInstance(this).removeListener(profilesDataListener);
        unregisterReceiver(updateViewsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so a pro purchase made elsewhere shows up when the user returns.
        setTitle();
        // Refreshes first, to catch changes missed while paused, then re-registers the listeners
        // that onPause removed.
        updateAllViews();
        ProfilesData.getInstance(this).addListener(profilesDataListener);
        IntentFilter updateIntentFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        updateIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(updateViewsReceiver, updateIntentFilter);

    }
}
