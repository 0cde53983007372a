/*
 * Drives the profile edit screen the way a user would: it types a name, opens the ringer, volume
 * and time dialogs, presses their buttons, then saves, cancels or goes up, and checks what
 * ProfilesData holds afterwards. Each test gets its own AutoProfileEditActivity, built in setUp
 * after the ringer is put in normal mode, and tearDown calls Host.reset() so the next test starts
 * over. The click, openDialog and set helpers all idle the main looper after a click, so work the
 * listener posted is done before an assertion reads the views. One test goes on to fire the alarm
 * of the saved profile, and one checks that saving a disabled profile starts no service.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrol.autoprofiles.AutoProfileEditActivity;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ProfileEditorTest {

    private ProfilesData data;
    private AudioManager audioManager;
    private AutoProfileEditActivity activity;

    @Before
    public void setUp() {
        // Runs before the profile list and the audio state are read, as in the other tests, so
        // whatever the application started has already run.
        Host.runStartedServices();
        data = ProfilesData.getInstance(Host.app());
        audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is the known start, so a later vibrate reading can only come from the
        // profile.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // setup() takes the activity through create, start and resume, so its views exist when a
        // test calls findViewById.
        activity = Robolectric.buildActivity(AutoProfileEditActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * performClick only runs the listener, and idling the main looper then runs anything that
     * listener posted before the caller checks state.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each setting row holds a textViewSubTitle showing its current choice, so this reads what the
     * screen shows, not the stored profile.
     */
    private String subTitle(int item) {
        return ((TextView) activity.findViewById(item).findViewById(R.id.textViewSubTitle)).getText().toString();
    }

    /**
     * getLatestDialog returns the most recently shown dialog, so the click must open exactly one
     * new dialog.
     */
    private AlertDialog openDialog(int item) {
        click(activity.findViewById(item));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The positive button applies the dialog's choice to its row on the screen.
     */
    private void set(AlertDialog dialog) {
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void newProfileIsSavedFirstAndItsAlarmAppliesIt() {
        // A new profile starts with all seven days ticked, so it is due every day.
        for (int id : new int[]{R.id.checkBoxDay1, R.id.checkBoxDay2, R.id.checkBoxDay3, R.id.checkBoxDay4, R.id.checkBoxDay5, R.id.checkBoxDay6, R.id.checkBoxDay7}) {
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
        }
        ((EditText) activity.findViewById(R.id.editTextName)).setText("Meeting");
        // Picking vibration and pressing the positive button sets the row's subtitle to Vibrate.
        AlertDialog ringer = openDialog(R.id.autoProfileChangeItemProfile);
        click(ringer.findViewById(R.id.imageButtonVibration));
        set(ringer);
        assertEquals("Vibrate", subTitle(R.id.autoProfileChangeItemProfile));
        // The icon row: the third icon is "home".
        click(((ViewGroup) activity.findViewById(R.id.layoutIcons)).getChildAt(2));
        // The box starts unticked, so this click turns it on, as isShowInNotification later
        // expects.
        click(activity.findViewById(R.id.checkBoxShowInNotification));
        click(activity.findViewById(R.id.textViewSave));

        // Saving finishes the screen and puts the new profile at index 0 of the list.
        assertTrue(activity.isFinishing());
        Profile saved = data.getListOfProfiles().get(0);
        assertEquals("Meeting", saved.getName());
        assertEquals("home", saved.getIconId());
        assertTrue(saved.isShowInNotification());
        // Runs again after the save, so whatever the save started has run before the next alarm is
        // fired.
        Host.runStartedServices();
        // Due now: the alarm of the new profile is the next one.
        assertTrue(Host.fireNextAlarm());
        // Firing the alarm applies the profile, moving the live ringer from normal to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
    }

    @Test
    public void blankNameBecomesNoName() {
        ((EditText) activity.findViewById(R.id.editTextName)).setText("   ");
        // A name of only spaces counts as blank and is stored as No Name.
        click(activity.findViewById(R.id.textViewSave));
        assertEquals("No Name", data.getListOfProfiles().get(0).getName());
    }

    @Test
    public void timePickerAndDaysAreSaved() {
        click(activity.findViewById(R.id.textViewTime));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker to 06:45, and the positive button passes that time back to
        // the screen.
        picker.updateTime(6, 45);
        click(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
        String time = ((TextView) activity.findViewById(R.id.textViewTime)).getText().toString();
        // The text depends on whether the clock is 24-hour, so both forms are accepted.
        assertTrue(time, time.equals("06:45") || time.equals("06:45 AM"));
        // Day 1 starts ticked, so this click clears it: days[0] becomes false while days[1] stays
        // true.
        click(activity.findViewById(R.id.checkBoxDay1));
        click(activity.findViewById(R.id.textViewSave));
        Profile saved = data.getListOfProfiles().get(0);
        assertEquals(6, saved.getTriger().getHour());
        assertEquals(45, saved.getTriger().getMinutes());
        assertFalse(saved.getTriger().getDays()[0]);
        assertTrue(saved.getTriger().getDays()[1]);
    }

    @Test
    public void volumeDialogClampsAndKeepsTheNoChangeMarker() {
        // The seek bar counts the same steps as the music stream, so a stream volume of max - 1
        // shows as progress max - 1.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AlertDialog dialog = openDialog(R.id.autoProfileChangeItemMediaVolume);
        CheckBox noChange = (CheckBox) dialog.findViewById(R.id.checkBoxNoChange);
        // A new profile's media volume starts as no change, shown by the ticked box.
        assertTrue(noChange.isChecked());
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        // Unticking no change loads the live stream volume, here max - 1, into the seek bar.
        click(noChange);
        assertEquals(max - 1, ((SeekBar) dialog.findViewById(R.id.seekBarSound)).getProgress());
        click(dialog.findViewById(R.id.buttonSoundIncrease));
        click(dialog.findViewById(R.id.buttonSoundIncrease));
        // Two increases from max - 1 would give max + 1, but the value stops at max and reads
        // 100%.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.textViewValue)).getText().toString());
        set(dialog);
        assertEquals("100%", subTitle(R.id.autoProfileChangeItemMediaVolume));

        dialog = openDialog(R.id.autoProfileChangeItemMediaVolume);
        click(dialog.findViewById(R.id.buttonSoundMute));
        click(dialog.findViewById(R.id.buttonSoundDecrease));
        // Mute sets 0, and a decrease at 0 stays at 0, shown as 0%.
        assertEquals("0%", ((TextView) dialog.findViewById(R.id.textViewValue)).getText().toString());
        set(dialog);
        assertEquals("0%", subTitle(R.id.autoProfileChangeItemMediaVolume));

        dialog = openDialog(R.id.autoProfileChangeItemMediaVolume);
        // Ticking the box again restores the no-change marker, shown as No change.
        click(dialog.findViewById(R.id.checkBoxNoChange));
        assertEquals("No change", ((TextView) dialog.findViewById(R.id.textViewValue)).getText().toString());
        set(dialog);
        assertEquals("No change", subTitle(R.id.autoProfileChangeItemMediaVolume));
        // From "no change", minus steps down from the live volume.
        dialog = openDialog(R.id.autoProfileChangeItemMediaVolume);
        click(dialog.findViewById(R.id.buttonSoundDecrease));
        // The live stream is still at max - 1, so one decrease gives max - 2 and clears the box.
        assertEquals(max - 2, ((SeekBar) dialog.findViewById(R.id.seekBarSound)).getProgress());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxNoChange)).isChecked());
        // The negative button drops this edit, so the saved profile still holds Profile.NO_CHANGE.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        click(activity.findViewById(R.id.textViewSave));
        assertEquals(Profile.NO_CHANGE, data.getListOfProfiles().get(0).getMediaVolume());
    }

    @Test
    public void editsSurviveARecreatedScreen() {
        // The controller is kept, unlike in setUp, because recreate() needs it to destroy and
        // rebuild the activity.
        ActivityController<AutoProfileEditActivity> controller = Robolectric.buildActivity(AutoProfileEditActivity.class).setup();
        activity = controller.get();
        AlertDialog ringer = openDialog(R.id.autoProfileChangeItemProfile);
        click(ringer.findViewById(R.id.imageButtonVibration));
        set(ringer);
        // recreate() saves instance state, destroys the activity and builds a new one, and the
        // Vibrate choice has to come through that.
        activity = controller.recreate().get();
        assertEquals("Vibrate", subTitle(R.id.autoProfileChangeItemProfile));
        click(activity.findViewById(R.id.textViewSave));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, data.getListOfProfiles().get(0).getRingerProfile());
    }

    @Test
    public void ringerDialogNoChangeAndCancelKeepTheProfile() {
        AlertDialog ringer = openDialog(R.id.autoProfileChangeItemProfile);
        click(ringer.findViewById(R.id.imageButtonMute));
        // Mute was picked, but the negative button discards it, so the row still says No change.
        click(ringer.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("No change", subTitle(R.id.autoProfileChangeItemProfile));
        ringer = openDialog(R.id.autoProfileChangeItemProfile);
        // Unticking no change and setting gives Normal, the mode setUp put the live ringer in.
        click(ringer.findViewById(R.id.checkBoxNoChange));
        set(ringer);
        assertEquals("Normal", subTitle(R.id.autoProfileChangeItemProfile));
    }

    @Test
    public void editSavesInPlaceAndCancelOrUpDiscards() {
        // Id 1 is the seeded Night profile, and passing it as EXTRA_PROFILE_TO_EDIT opens the
        // screen on it rather than on a new profile.
        Profile night = data.getProfile(1);
        Intent intent = new Intent(Host.app(), AutoProfileEditActivity.class).putExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT, night);
        AutoProfileEditActivity edit = Robolectric.buildActivity(AutoProfileEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Late night");
        // Cancel finishes without saving, so the stored name stays Night.
        edit.findViewById(R.id.textViewCancel).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Night", data.getProfile(1).getName());

        edit = Robolectric.buildActivity(AutoProfileEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Late night");
        // Up, the home menu item, is handled and also leaves the stored profile as it was.
        assertTrue(edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals("Night", data.getProfile(1).getName());

        edit = Robolectric.buildActivity(AutoProfileEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Late night");
        edit.findViewById(R.id.textViewSave).performClick();
        assertEquals("Late night", data.getListOfProfiles().get(0).getName());
        // The edit replaces the profile in place: the list keeps its five seeded entries, with the
        // edited one at index 0 where Night was.
        assertEquals(5, data.getListOfProfiles().size());
        // Disabled: nothing is scheduled.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }
}
