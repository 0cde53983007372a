/*
 * Checks the notification settings screen: its theme swatches, its two visibility checkboxes and
 * its per-profile rows. Each change is verified in three places: the stored VolumePrefs or profile
 * data, the in-screen preview (the first child of layoutFrameNotification), and the posted
 * notification view that Host.volumeNotificationView() returns. Host.runStartedServices() runs
 * before the activity is built, and Host.reset() runs after each test.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;
import il.meltarel.volumecontrol.settings.SettingsNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private SettingsNotificationActivity activity;
    /**
     * Built on the application context, so it reads the same stored settings the activity writes.
     */
    private VolumePrefs prefs;

    @Before
    public void setUp() {
        Host.runStartedServices();
        prefs = new VolumePrefs(Host.app());
        activity = Robolectric.buildActivity(SettingsNotificationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private View preview() {
        // The preview is taken as child 0 of the frame, so it fails if the frame is empty.
        return ((ViewGroup) activity.findViewById(R.id.layoutFrameNotification)).getChildAt(0);
    }

    private int background(View notification) {
        // Works only while the notification background is a ColorDrawable. Any other drawable
        // fails the cast.
        return ((ColorDrawable) notification.findViewById(R.id.layoutNotification).getBackground()).getColor();
    }

    @Test
    public void secondThemeChangesTheSwatchPreviewAndPostedNotification() {
        // Four swatches, with the first selected at start. Clicking the second stores
        // "AppTheme_White_Red", moves the selection, and gives both the preview and the posted
        // notification the theme2 big background colour.
        ViewGroup swatches = (ViewGroup) activity.findViewById(R.id.layoutThemes);
        assertEquals(4, swatches.getChildCount());
        assertTrue(swatches.getChildAt(0).isSelected());
        swatches.getChildAt(1).performClick();
        assertEquals("AppTheme_White_Red", prefs.getAppTheme());
        assertFalse(swatches.getChildAt(0).isSelected());
        assertTrue(swatches.getChildAt(1).isSelected());
        int red = ContextCompat.getColor(activity, R.color.theme2_background_notification_big);
        assertEquals(red, background(preview()));
        assertEquals(red, background(Host.volumeNotificationView()));
    }

    @Test
    public void checkboxesHideProfilesAndNextAutoProfile() {
        CheckBox profiles = (CheckBox) activity.findViewById(R.id.checkboxNotificationSettingsShowProfile);
        CheckBox next = (CheckBox) activity.findViewById(R.id.checkboxNotificationSettingsShowNextAutoProfile);
        // The profile checkbox starts checked. Each click unchecks one part, clears its pref, and
        // hides that part in both the preview and the posted notification.
        assertTrue(profiles.isChecked());
        assertEquals(View.VISIBLE, preview().findViewById(R.id.layoutProfile1).getVisibility());
        profiles.performClick();
        assertFalse(prefs.isNotificationProfileViewVisible());
        assertEquals(View.GONE, preview().findViewById(R.id.layoutProfile1).getVisibility());
        assertEquals(View.GONE, Host.volumeNotificationView().findViewById(R.id.layoutProfile1).getVisibility());
        next.performClick();
        assertFalse(prefs.isNotificationAutoProfileViewVisible());
        assertEquals(View.GONE, preview().findViewById(R.id.layoutNextAutoProfile).getVisibility());
        assertEquals(View.GONE, Host.volumeNotificationView().findViewById(R.id.layoutNextAutoProfile).getVisibility());
    }

    @Test
    public void profileRowsToggleShowInNotification() {
        // One row per seeded profile, in list order, so row 0 is Night (id 1). It starts in the
        // passive colour. One click marks it for the notification, switches it to the active
        // colour, and puts Night in the first profile slot of the preview and of the posted
        // notification.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layoutProfiles);
        assertEquals(5, rows.getChildCount());
        View night = rows.getChildAt(0);
        assertEquals("Night", ((TextView) night.findViewById(R.id.textViewProfile)).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.theme1_passive), ((TextView) night.findViewById(R.id.textViewProfile)).getCurrentTextColor());
        night.performClick();
        assertTrue(ProfilesData.getInstance(activity).getProfile(1).isShowInNotification());
        assertEquals(ContextCompat.getColor(activity, R.color.theme1_active), ((TextView) night.findViewById(R.id.textViewProfile)).getCurrentTextColor());
        assertEquals("Night", ((TextView) preview().findViewById(R.id.textViewProfile1)).getText().toString());
        assertEquals("Night", ((TextView) Host.volumeNotificationView().findViewById(R.id.textViewProfile1)).getText().toString());
    }
}
