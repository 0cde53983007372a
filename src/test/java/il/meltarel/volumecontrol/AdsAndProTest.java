/*
 * Robolectric tests for ads and the pro purchase. Non-pro screens show the placeholder native ad
 * and banners. An unpaid purchase attempt changes nothing. A paid one sets the pro flag, after
 * which newly built screens drop their ads and the remove-ads row. Most tests run the app's
 * started services first and clear its singletons afterwards. The paid case swaps in a billing
 * client that grants any purchase at once, and a separate test checks that the open counter rises
 * only on a fresh start.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import il.meltarel.volumecontrol.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrol.data.VolumePrefs;
import il.meltarel.volumecontrol.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The 1000dp height gives RecyclerView room to lay out the rows the tests look up, since it
 * creates views only for rows that fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AdsAndProTest {

    /** A paid billing client, for tests only: it sells whatever is asked for. */
    static class PaidBillingClient extends BillingClient {
        /**
         * Receives every purchase result; the paid test passes the application itself.
         */
        private final PurchasesUpdatedListener listener;

        PaidBillingClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Reports setup as finished and OK synchronously, so the client counts as connected at
            // once.
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // An empty result stands for a store that holds no earlier purchase.
            return new Purchase.PurchasesResult(new ArrayList<Purchase>());
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Answers synchronously with a purchase of the requested SKU, so the listener has
            // already run when the click that launched the flow returns, and the test can check
            // the pro flag on the next line.
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(params.getSku())));
            return BillingResponse.OK;
        }
    }

    private VolumePrefs prefs;

    @Before
    public void setUp() {
        // Runs the services the application started at launch, so the screens below find them
        // running.
        Host.runStartedServices();
        prefs = new VolumePrefs(Host.app());
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private SettingsActivity settings() {
        // setup() drives the activity through create, start and resume, so its views are laid out.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private RecyclerView rows(SettingsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerViewSettings);
    }

    @Test
    public void nonProUserSeesTheNativeAdAndTheBanners() {
        VolumeActivity main = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        // Idles the main looper so the posted ad-load work finishes before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.facebookNativeAdView).getVisibility());
        assertEquals("Placeholder ad", ((TextView) main.findViewById(R.id.native_ad_title)).getText().toString());

        Activity autoProfiles = Robolectric.buildActivity(AutoProfilesActivity.class).setup().get();
        assertEquals(View.VISIBLE, autoProfiles.findViewById(R.id.adView).getVisibility());
        assertTrue(Screens.hasText(autoProfiles.findViewById(R.id.adView), "Placeholder banner ad"));
        assertEquals(View.VISIBLE, settings().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aScreenClosedBeforeItsAdLoadsShowsNoAd() {
        // Only created, never resumed, and destroyed before the looper idles, so the ad load
        // completes after the screen is gone and must leave the view GONE.
        ActivityController<VolumeActivity> controller = Robolectric.buildActivity(VolumeActivity.class).create();
        View adView = controller.get().findViewById(R.id.facebookNativeAdView);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void removeAdsAndUpgradeAnswerUnpaid() {
        SettingsActivity activity = settings();
        Screens.clickRow(rows(activity), "Remove ads");
        assertFalse(prefs.isProPurchased());

        // The info dialog's positive button is a second purchase path; with the default billing
        // client it also leaves pro off.
        Screens.clickRow(rows(activity), "Info 3.1.3.27");
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(prefs.isProPurchased());
        // The remove-ads row still being present shows that the list was not rebuilt for a pro
        // user.
        assertTrue(Screens.row(rows(activity), "Remove ads") != null);
    }

    @Test
    public void paidPurchaseMakesProAndRemovesTheAds() {
        // A static field, so the paid client applies to every purchase made after this point.
        VolumeApplication.billingClient = new PaidBillingClient((VolumeApplication) Host.app());
        Screens.clickRow(rows(settings()), "Remove ads");
        assertTrue(prefs.isProPurchased());

        // Screens built after the purchase read the pro flag: a changed title, no native ad, no
        // banner and no remove-ads row.
        VolumeActivity main = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Volume Control Pro", main.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.facebookNativeAdView).getVisibility());
        SettingsActivity activity = settings();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(Screens.row(rows(activity), "Remove ads"));
    }

    @Test
    public void openCountRisesOnAFreshStartOnly() {
        // Counts are read through a separate instance, which takes the count stored by the app.
        RateManager rateManager = new RateManager(Host.app());
        int before = rateManager.getOpenedTimes();
        ActivityController<VolumeActivity> controller = Robolectric.buildActivity(VolumeActivity.class).setup();
        assertEquals(before + 1, rateManager.getOpenedTimes());
        Bundle state = new Bundle();
        // The state is saved before pause, stop and destroy, in the order Android uses when it
        // recreates an activity.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Passing the saved bundle makes this a recreation, which must not count as another open.
        Robolectric.buildActivity(VolumeActivity.class).setup(state);
        assertEquals(before + 1, rateManager.getOpenedTimes());
    }
}
