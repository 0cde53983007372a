/*
 * Clicks rows of the settings list by their visible text and checks the stored VolumePrefs, the
 * posted notification, the flags sent with volume changes and the activities started. prefs is a
 * separate VolumePrefs over the same application, so a test reads what the screen stored. checked
 * reads a row's checkbox to show that the screen agrees with the stored value. One test puts a
 * recording AudioManager subclass into AudioManagerWrapper to see which flags a change carries.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import il.meltarel.volumecontrol.data.VolumePrefs;
import il.meltarel.volumecontrol.settings.SettingsActivity;
import il.meltarel.volumecontrol.settings.SettingsNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest {

    private SettingsActivity activity;
    private RecyclerView rows;
    private VolumePrefs prefs;

    @Before
    public void setUp() {
        Host.runStartedServices();
        prefs = new VolumePrefs(Host.app());
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        rows = (RecyclerView) activity.findViewById(R.id.recyclerViewSettings);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private boolean checked(String text) {
        // If no row shows that text, row returns null and this throws a NullPointerException,
        // which fails the test.
        return ((CheckBox) Screens.row(rows, text).findViewById(R.id.checkBoxSetting)).isChecked();
    }

    @Test
    public void showNotificationOffRemovesItAndOnPostsIt() {
        // Show notification starts on, so the sound notification is already posted.
        assertNotNull(Host.notification(NotificationManager.SOUND_NOTIFICATION_ID));
        Screens.clickRow(rows, "Show notification");
        assertFalse(prefs.isNotificationBarActive());
        assertFalse(checked("Show notification"));
        assertNull(Host.notification(NotificationManager.SOUND_NOTIFICATION_ID));
        Screens.clickRow(rows, "Show notification");
        assertTrue(checked("Show notification"));
        assertNotNull(Host.notification(NotificationManager.SOUND_NOTIFICATION_ID));
    }

    @Test
    public void behaviourRowsToggleTheirSettings() {
        // Load on start and Offer a temporary profile start on and Mute media starts off, and one
        // click flips each of them.
        Screens.clickRow(rows, "Load on start");
        assertFalse(prefs.isOnStartUpActive());
        Screens.clickRow(rows, "Offer a temporary profile");
        assertFalse(prefs.isShowTempProfile());
        Screens.clickRow(rows, "Mute media on silent or vibrate");
        assertTrue(prefs.isShouldMuteMediaOnSilentVibrate());
    }

    /** Records the flags of the last volume change. */
    static class FlagRecordingAudioManager extends AudioManager {
        int volume;
        int flags;

        FlagRecordingAudioManager(Context context) {
            super(context);
        }

        @Override
        public void setStreamVolume(int stream, int volume, int flags) {
            this.volume = volume;
            this.flags = flags;
        }

        @Override
        public int getStreamVolume(int stream) {
            return volume;
        }
    }

    @Test
    public void playSoundRowSetsTheSoundFlagOfVolumeChanges() {
        FlagRecordingAudioManager audioManager = new FlagRecordingAudioManager(Host.app());
        // With Play sound on change off, the wrapper passes 0 as flags.
        new AudioManagerWrapper(audioManager, prefs).setStreamVolume(AudioManager.STREAM_MUSIC, 4);
        assertEquals(0, audioManager.flags);
        Screens.clickRow(rows, "Play sound on change");
        new AudioManagerWrapper(audioManager, prefs).setStreamVolume(AudioManager.STREAM_MUSIC, 5);
        // After the row is turned on, a wrapper built afterwards passes FLAG_PLAY_SOUND.
        assertEquals(AudioManager.FLAG_PLAY_SOUND, audioManager.flags);
    }

    @Test
    public void infoShowsTheVersionAndMoreAppsOpensTheBrowser() {
        // The row text carries the same version that the message shows, so both strings must
        // change together.
        Screens.clickRow(rows, "Info 3.1.3.27");
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("3.1.3.27"));
        // The negative button closes the dialog before the next row is clicked.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Screens.clickRow(rows, "More apps");
        // getNextStartedActivity returns the intent given to startActivity, and only its action
        // and https scheme are checked.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void notificationViewOpensItsSettings() {
        Screens.clickRow(rows, "Notification view");
        assertEquals(SettingsNotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
