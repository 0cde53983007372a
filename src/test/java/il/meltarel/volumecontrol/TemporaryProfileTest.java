/*
 * Follows a temporary profile from the main screen: selecting the fifth profile tab and pressing
 * set makes the main screen start TemporaryProfileFakeActivity, whose dialog offers a duration,
 * manual mode or cancel. The tests check the ringer mode, the temporary profile put at index 0
 * with its due time, the alarm scheduled for that time, and the setting that stops the dialog from
 * opening. Robolectric does not start a requested activity by itself, so silentFromMainScreen
 * takes the intent from the main activity's shadow and builds the activity from it. The helpers
 * read the latest dialog each time.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemporaryProfileTest {

    private AudioManager audioManager;
    private ProfilesData data;

    @Before
    public void setUp() {
        Host.runStartedServices();
        audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        data = ProfilesData.getInstance(Host.app());
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Silent set from the main screen, then the dialog it opens. */
    private TemporaryProfileFakeActivity silentFromMainScreen() {
        VolumeActivity main = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.layoutProfilesSelector);
        // Index 4 is the fifth seeded profile, Silent, which is why the tests then expect silent
        // mode.
        tabs.getChildAt(4).findViewById(R.id.imageViewProfileSelector).performClick();
        main.findViewById(R.id.textViewProfileSet).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        TemporaryProfileFakeActivity activity = Robolectric.buildActivity(TemporaryProfileFakeActivity.class, intent).setup().get();
        // Idling lets the dialog show before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a view in the current dialog by id, then idles the main looper.
     */
    private void click(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String timeText() {
        return ((TextView) dialog().findViewById(R.id.radioButtonTime)).getText().toString();
    }

    @Test
    public void thirtyMinutesCreatesATemporaryProfileWhoseAlarmRestoresNormal() {
        TemporaryProfileFakeActivity activity = silentFromMainScreen();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        // Read before the click so the due time can be bounded: due is before rounded down to the
        // minute plus 30 minutes, so 10:07:42 gives 10:37:00.
        long before = System.currentTimeMillis();
        click(R.id.buttonMoreTime);
        assertEquals("For 30 minutes", timeText());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        Profile temporary = data.getListOfProfiles().get(0);
        assertTrue(temporary.isTemporary());
        // The temporary profile is named Normal, the profile its alarm goes back to.
        assertEquals("Normal", temporary.getName());
        long due = before - before % 60000 + 30 * 60000;
        // A minute of slack allows for the minute turning over between before and the click.
        assertTrue(Math.abs(temporary.getDueTime() - due) <= 60000);
        Host.runStartedServices();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // After the services have run, the next scheduled alarm fires at exactly the profile's due
        // time.
        assertEquals(temporary.getDueTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

        assertTrue(Host.fireNextAlarm());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
    }

    @Test
    public void stepsRunFromFifteenMinutesToTwelveHoursAndStopAtTheEnds() {
        silentFromMainScreen();
        // The first step is 15 minutes, and the less-time button is disabled there.
        assertEquals("For 15 minutes", timeText());
        assertFalse(dialog().findViewById(R.id.buttonLessTime).isEnabled());
        click(R.id.buttonLessTime);
        // Clicking it anyway leaves the text as it was.
        assertEquals("For 15 minutes", timeText());
        // Fifteen more steps: quarter hours up to 60 minutes, then 90 minutes, then whole hours up
        // to 12, where the more-time button is disabled.
        String[] expected = {"For 30 minutes", "For 45 minutes", "For 60 minutes", "For 90 minutes", "For 2 hours",
                "For 3 hours", "For 4 hours", "For 5 hours", "For 6 hours", "For 7 hours", "For 8 hours",
                "For 9 hours", "For 10 hours", "For 11 hours", "For 12 hours"};
        for (String text : expected) {
            click(R.id.buttonMoreTime);
            assertEquals(text, timeText());
        }
        assertFalse(dialog().findViewById(R.id.buttonMoreTime).isEnabled());
        assertTrue(dialog().findViewById(R.id.buttonLessTime).isEnabled());
        String backIn = ((TextView) dialog().findViewById(R.id.textViewBackIn)).getText().toString();
        // The back-in text names the profile that comes back, Normal, followed by a time.
        assertTrue(backIn, backIn.startsWith("Back to Normal at "));
    }

    @Test
    public void manualWithDontShowAgainTurnsTheSettingOff() {
        TemporaryProfileFakeActivity activity = silentFromMainScreen();
        click(R.id.radioButtonManual);
        // Manual hides the negative button and makes the back-in text invisible, which keeps its
        // space in the layout.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.textViewBackIn).getVisibility());
        click(R.id.checkBoxDontShowAgain);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Don't show again turns the setting off, and the profile at index 0 is not temporary.
        assertFalse(new VolumePrefs(Host.app()).isShowTempProfile());
        assertFalse(data.getListOfProfiles().get(0).isTemporary());
        assertTrue(activity.isFinishing());

        // With the setting off no dialog opens.
        VolumeActivity main = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        main.findViewById(R.id.textViewProfileSet).performClick();
        // With the setting off, pressing set starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelFinishesWithoutAProfile() {
        TemporaryProfileFakeActivity activity = silentFromMainScreen();
        // Cancel finishes the activity, and the profile at index 0 is not temporary.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(data.getListOfProfiles().get(0).isTemporary());
    }
}
