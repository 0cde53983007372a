/*
 * Tests the auto-profiles screen against the ProfilesData singleton. The seeded list shows five
 * profiles, with Night at id 1 and Morning at id 2. Toggling a profile saves it, and after the
 * started services run, one alarm stands at the earliest next alert time. Temporary profiles
 * refuse toggling and editing. Deleting a profile offers an undo that restores its position.
 * Firing an alarm applies the profile, tells observers, removes overdue temporaries, schedules the
 * next alarm and updates the notification text. Host runs the services and alarms that Robolectric
 * only records.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import il.meltarel.volumecontrol.autoprofiles.AutoProfileEditActivity;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.Trigger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** The auto-profile list and the scheduling behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AutoProfilesTest {

    /**
     * The singleton is shared with the activity and services, so changes made here show up in the
     * list and schedule.
     */
    private ProfilesData data;
    private AutoProfilesActivity activity;
    private RecyclerView list;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        Host.runStartedServices();
        data = ProfilesData.getInstance(Host.app());
        audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Starts at normal ringer mode, so firing Night's silent profile causes a visible change.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        activity = Robolectric.buildActivity(AutoProfilesActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerViewProfiles);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    private View row(String name) {
        View row = Screens.row(list, name);
        assertNotNull("row " + name, row);
        return row;
    }

    private String snackbarText() {
        // Idles first so a snackbar posted by the click is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void rowsShowNameTimeDaysChangesAndSwitch() {
        // All five seeded profiles fit on the 1000dp-high screen, so each one gets a row.
        assertEquals(5, list.getChildCount());
        View night = row("Night");
        String time = ((TextView) night.findViewById(R.id.textViewTime)).getText().toString();
        // Either form is accepted because the row follows the device's 24-hour or 12-hour clock
        // setting.
        assertTrue(time, time.equals("22:00") || time.equals("10:00 PM"));
        assertEquals("Days: Sun, Mon, Tue, Wed, Thu, Fri, Sat", ((TextView) night.findViewById(R.id.textViewDays)).getText().toString());
        assertEquals("Changes: Silent ringer mode", ((TextView) night.findViewById(R.id.textViewChanges)).getText().toString());
        assertFalse(((SwitchCompat) night.findViewById(R.id.switchEnabled)).isChecked());
        assertEquals("Changes: Silent ringer mode, 0% media volume", ((TextView) row("Silent").findViewById(R.id.textViewChanges)).getText().toString());
    }

    @Test
    public void toggleSavesAndSchedulesOneAlarmForTheEarliestProfile() {
        // Both clicks turn profiles on, since Night and Morning start disabled.
        row("Night").findViewById(R.id.switchEnabled).performClick();
        row("Morning").findViewById(R.id.switchEnabled).performClick();
        assertTrue(data.getProfile(1).isEnabled());
        // The toggle only requests scheduling; running the started services sets the alarm.
        Host.runStartedServices();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Two profiles are enabled, but only one alarm is kept, for whichever is due first.
        assertEquals(1, scheduled.size());
        Profile night = data.getProfile(1);
        Profile morning = data.getProfile(2);
        long nightAt = data.getProfileNextAlertTime(night).getTimeInMillis();
        long morningAt = data.getProfileNextAlertTime(morning).getTimeInMillis();
        assertEquals(Math.min(nightAt, morningAt), scheduled.get(0).triggerAtTime);
    }

    @Test
    public void temporaryProfileCannotBeToggled() {
        Profile temporary = new Profile();
        temporary.setName("Back");
        temporary.setTemporary(true);
        // A Sunday 01:02 trigger, due an hour from now, so start-up removal leaves it alone.
        temporary.setTriger(new Trigger(1, 2, new boolean[]{true, false, false, false, false, false, false}));
        temporary.setDueTime(System.currentTimeMillis() + 3600000);
        data.addProfile(temporary, 0);
        // The activity is rebuilt so its list includes the profile added after setUp.
        activity = Robolectric.buildActivity(AutoProfilesActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerViewProfiles);
        row("Back").findViewById(R.id.switchEnabled).performClick();
        assertEquals("A temporary profile cannot be changed", snackbarText());
        // The refused toggle must leave both the stored profile and the shown switch enabled.
        assertTrue(data.getProfile(temporary.getId()).isEnabled());
        assertTrue(((SwitchCompat) row("Back").findViewById(R.id.switchEnabled)).isChecked());
        row("Back").findViewById(R.id.linearLayoutItem).performClick();
        // Clicking the row of a temporary profile opens no editor.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteOffersUndoThatPutsTheProfileBack() {
        row("Morning").findViewById(R.id.imageButtonDelete).performClick();
        // Morning is id 2, so it is gone from the data as soon as delete is clicked, before any
        // undo.
        assertNull(data.getProfile(2));
        assertEquals("Deleted Morning", snackbarText());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Undo puts Morning back at index 1, where it was before.
        assertEquals("Morning", data.getListOfProfiles().get(1).getName());
        shadowOf(Looper.getMainLooper()).idle();
        // Idles so the list rebinds and the restored row is laid out again.
        assertNotNull(Screens.row(list, "Morning"));
    }

    @Test
    public void rowAndAddButtonOpenTheEditor() {
        row("Night").findViewById(R.id.linearLayoutItem).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the whole Profile as a Serializable extra; id 1 is Night.
        assertEquals(1, ((Profile) edit.getSerializableExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT)).getId());
        activity.findViewById(R.id.fabAddAutoProfile).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The add button sends no profile extra, which tells the editor to create a new one.
        assertFalse(add.hasExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT));
    }

    @Test
    public void firedAlarmAppliesTellsObserversRemovesOverdueAndSchedulesTheNext() {
        // A one-element array lets the anonymous observer change the count.
        final int[] told = {0};
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                told[0]++;
            }
        };
        // Observers are kept in a static list, which Host.reset clears after each test.
        il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper.addProfileActivateObserver(observer);
        Profile overdue = new Profile();
        overdue.setTemporary(true);
        // Overdue by one second, so handling the fired alarm must remove it.
        overdue.setDueTime(System.currentTimeMillis() - 1000);
        data.addProfile(overdue, 0);
        Profile night = data.getProfile(1);
        // Night is enabled and saved before scheduling, so it is the only candidate for the alarm.
        night.setEnabled(true);
        data.saveProfile(night);
        AutoProfilesService.scheduleNextProfile(Host.app());
        Host.runStartedServices();

        // Sends the alarm's PendingIntent and runs the services it started, as AlarmManager and
        // Android would.
        assertTrue(Host.fireNextAlarm());
        // Night's profile sets the ringer to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals(1, told[0]);
        assertNull(data.getProfile(overdue.getId()));
        // After firing, the next occurrence is scheduled again, still as one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        String next = ((TextView) Host.volumeNotificationView().findViewById(R.id.textViewNextAutoProfile)).getText().toString();
        // The notification's next-profile line names Night followed by its time.
        assertTrue(next, next.startsWith("Next: Night at "));
    }

    @Test
    public void noEnabledProfileMeansNoAlarm() {
        // With the seeded profiles as they start, scheduling sets no alarm and the notification
        // says so.
        AutoProfilesService.scheduleNextProfile(Host.app());
        Host.runStartedServices();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("No auto profile scheduled",
                ((TextView) Host.volumeNotificationView().findViewById(R.id.textViewNextAutoProfile)).getText().toString());
    }
}
