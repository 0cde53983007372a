/*
 * Base for the app's activities. It creates the preferences before the superclass onCreate, and
 * reports a notification-launch event once per fresh start. It reports the screen on each resume,
 * and lets subclasses show or hide the banner ad by purchase state. Subclasses supply the screen
 * name used in both reports, and call initAds once their layout holding R.id.adView is set.
 */
package il.meltarel.volumecontrolads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    protected VolumePrefs volumePrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, before super.onCreate, so initAds and subclass code can rely on it.
        volumePrefs = new VolumePrefs(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {//fresh start, not restored from a saved state
            Intent intent = getIntent();
            // Only the key's presence counts; its value is ignored.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_FROM_NOTIFICATION)) {
                Analytics.sendAnalyticsEvent(this, getScreenName(), getScreenName(), "from_notification", "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendAnalyticsScreen(getApplicationContext(), getScreenName());
    }

    protected abstract String getScreenName();

    protected void initAds() {
        AdView adView = ((AdView) findViewById(R.id.adView));
        // With no adView in the layout nothing happens; otherwise the purchase state picks between
        // loading an ad and hiding the view.
        if (adView != null) {
            if (!volumePrefs.isProPurchased()) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    public void restartActivity() {
    }
}
