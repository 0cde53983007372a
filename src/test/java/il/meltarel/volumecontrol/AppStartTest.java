/*
 * Tests what the application does when it starts. It starts VolumeService and then
 * AutoProfilesService, posts the sound notification and registers a boot receiver. It also shows
 * the new-feature notice once after an upgrade, honours the start-up setting, removes overdue
 * temporary profiles and clears a pro flag the store does not back. restart() simulates a new
 * process by clearing notifications and singletons, then calling onCreate again on the same
 * application. Stored preferences and profiles survive it, so each test writes state first and
 * restarts to see how start-up reacts.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import il.meltarel.volumecontrol.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    private android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the process again, as Android does after a reboot or an upgrade. */
    private void restart() {
        // Cancels first so that any notification asserted afterwards must have been posted by the
        // new onCreate.
        notifications().cancelAll();
        Host.reset();
        Host.app().onCreate();
    }

    @Test
    public void startPostsTheNotificationAndStartsBothServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains the queue of started-service intents in order, without running them, to check
        // which services launch and in what order.
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        // Index 0 and 1 pin the order: the volume service is started before the auto-profiles
        // service.
        assertEquals(VolumeService.class.getName(), started.get(0));
        assertEquals(AutoProfilesService.class.getName(), started.get(1));
        assertNotNull(Host.notification(NotificationManager.SOUND_NOTIFICATION_ID));
        // A new user gets no new-feature notice.
        assertNull(Host.notification(NotificationManager.NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID));
        // Queries the manifest for boot receivers in this package only, so a receiver from another
        // app cannot match.
        List<ResolveInfo> boot = Host.app().getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName()), 0);
        assertEquals(BootCompletedReceiver.class.getName(), boot.get(0).activityInfo.name);
    }

    @Test
    public void upgradeFromBelowTwelveShowsTheNewFeatureNoticeOnce() {
        // 11 is below 12, so the next start counts as an upgrade from before the auto-profile
        // feature.
        new VolumePrefs(Host.app()).setLastVersionCode(11);
        restart();
        Notification notice = Host.notification(NotificationManager.NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID);
        assertEquals(AutoProfilesActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // After the notice the stored version code is raised to the current one, which is why the
        // second restart below shows nothing.
        assertEquals(BuildConfig.VERSION_CODE, new VolumePrefs(Host.app()).getLastVersionCode());
        restart();
        assertNull(Host.notification(NotificationManager.NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID));
    }

    @Test
    public void loadOnStartOffPostsNothing() {
        // With start-up off, even running the started services posts no sound notification.
        new VolumePrefs(Host.app()).setOnStartUpActive(false);
        restart();
        Host.runStartedServices();
        assertNull(Host.notification(NotificationManager.SOUND_NOTIFICATION_ID));
    }

    @Test
    public void startRemovesOverdueTemporaryProfiles() {
        ProfilesData data = ProfilesData.getInstance(Host.app());
        Profile overdue = new Profile();
        overdue.setTemporary(true);
        // Due one minute in the past, so it is already overdue at the next start.
        overdue.setDueTime(System.currentTimeMillis() - 60000);
        data.addProfile(overdue, 0);
        restart();
        assertNull(ProfilesData.getInstance(Host.app()).getProfile(overdue.getId()));
    }

    @Test
    public void startReadsThePurchasesAndDropsAProStateTheStoreDoesNotHold() {
        // The default billing client in tests reports no purchases, so the stored true must be
        // reset by start-up.
        new VolumePrefs(Host.app()).setIsProPurchased(true);
        restart();
        assertFalse(new VolumePrefs(Host.app()).isProPurchased());
    }
}
