package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import il.meltarel.volumecontrol.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;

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

    @Test
    public void startPostsTheNotificationAndStartsBothServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(VolumeService.class.getName(), started.get(0));
        assertEquals(AutoProfilesService.class.getName(), started.get(1));
        assertNotNull(Host.notification(NotificationManager.SOUND_NOTIFICATION_ID));
        // A new user gets no new-feature notice.
        assertNull(Host.notification(NotificationManager.NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID));
    }
}
