/*
 * Serves as the base for the app's activities. It creates a VolumePrefs in onCreate and uses its
 * pro-purchase state to show and load, or hide, the banner ad in a layout's adView.
 */
package il.meltarel.volumecontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import il.meltarel.volumecontrol.data.VolumePrefs;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    protected VolumePrefs volumePrefs;

    protected abstract String getScreenName();

    /**
     * Call only after onCreate, since it reads volumePrefs; layouts without an adView are skipped.
     */
    protected void initAds() {
        AdView adView = ((AdView) findViewById(R.id.adView));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the field is already set for anything that runs during
        // the superclass's onCreate.
        volumePrefs = new VolumePrefs(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void restartActivity() {
    }
}
