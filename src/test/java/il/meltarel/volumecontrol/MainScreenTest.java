/*
 * Drives the main volume screen, VolumeActivity, under Robolectric by clicking its views, then
 * checks the AudioManager, the stored VolumePrefs, the ProfilesData list, scheduled alarms,
 * started activities and the posted notification view. setUp puts the ringer back to normal and
 * builds the activity fresh for each test, and tearDown hands cleanup to Host.reset(). UI work
 * that is posted rather than run inline is flushed by idling the main looper, which the click
 * helper does after each click. Checks on alarms or the notification first call
 * Host.runStartedServices().
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrol.autoprofiles.AutoProfileEditActivity;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AudioManager audioManager;
    /**
     * Kept beside the activity so a test can pause and resume it to make the screen reload its
     * profile list.
     */
    private ActivityController<VolumeActivity> controller;
    private VolumeActivity activity;

    @Before
    public void setUp() {
        Host.runStartedServices();
        audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // A known starting mode matters: setOnNormalOpensNoDialog switches to silent first so that
        // setting Normal is an actual change.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // setup() takes the activity through create, start and resume, so its views are bound
        // before any test touches them.
        controller = Robolectric.buildActivity(VolumeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Idling after the click runs anything the click posted to the main looper, so the assertions
     * see its effects.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads Robolectric's record of alarms set on the AlarmManager, so tests can count them and
     * compare their trigger times.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private String notificationNextLine() {
        return ((TextView) Host.volumeNotificationView().findViewById(R.id.textViewNextAutoProfile)).getText().toString();
    }

    /**
     * Finds the profile's index in ProfilesData and clicks the tab child at that index. This
     * relies on the tab row being in list order. With duplicate names the first match wins. An
     * unknown name fails the test with the name in the message.
     */
    private void selectProfileTab(String name) {
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.layoutProfilesSelector);
        List<Profile> profiles = ProfilesData.getInstance(activity).getListOfProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getName().equals(name)) {
                tabs.getChildAt(i).findViewById(R.id.imageViewProfileSelector).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    @Test
    public void mediaTabPlusRaisesTheMediaVolumeAndThePercentageFollows() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        click(R.id.imageViewTabMedia);
        assertEquals("Media", text(R.id.textViewStreamVolumeTitle));
        // Plus raises the music volume one step from 3 to 4. The percentage is the integer part of
        // volume over max times 100, so a max of 15 would show "26%".
        click(R.id.imageViewStreamPlus);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((int) (4f / max * 100) + "%", text(R.id.textViewStreamVolumeValue));
        // The seek bar holds the raw volume step, not the percentage.
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        // The tab is remembered for the next start.
        assertEquals(AudioManager.STREAM_MUSIC, new VolumePrefs(activity).getLastSelectedTabbedStream());
        assertEquals("Volume Control", activity.getTitle().toString());
    }

    @Test
    public void streamButtonsStopAtTheEndsAndMuteZeroes() {
        // After the tab switch the volume is forced to max, so plus has to stay there, mute has to
        // give 0, and minus at 0 has to stay at 0.
        click(R.id.imageViewTabAlarm);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);
        click(R.id.imageViewStreamPlus);
        assertEquals(max, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        click(R.id.textViewStreamMute);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("0%", text(R.id.textViewStreamVolumeValue));
        click(R.id.imageViewStreamMinus);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void volumeChangedElsewhereRefreshesOnHeadsetBroadcast() {
        // The ring volume is changed behind the screen's back. The headset-plug broadcast plus the
        // looper idle is what makes the screen re-read it: first 0%, then max maps to exactly
        // "100%".
        click(R.id.imageViewTabRing);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0%", text(R.id.textViewStreamVolumeValue));
        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", text(R.id.textViewStreamVolumeValue));
    }

    @Test
    public void firstRunSeedsProfilesShownAsTabsAndCard() {
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.layoutProfilesSelector);
        assertEquals(5, tabs.getChildCount());
        assertEquals("Night", text(R.id.textViewProfileName));
        assertEquals("Auto disabled", text(R.id.textViewEnabled));
        assertEquals("Silent", text(R.id.textViewChangeRingProfile));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutChangeMedia).getVisibility());
        assertEquals("No auto profile scheduled", text(R.id.textViewNextProfileTime));
        selectProfileTab("Morning");
        assertEquals("Morning", text(R.id.textViewProfileName));
        // Either form of seven o'clock is accepted, since the time text may or may not pad the
        // hour.
        assertTrue(text(R.id.textViewProfileTimeAndDate).startsWith("07:00") || text(R.id.textViewProfileTimeAndDate).startsWith("7:00"));
    }

    @Test
    public void enableSwitchSavesTheProfileAndShowsTheNextAutoProfile() {
        ((SwitchCompat) activity.findViewById(R.id.switchEnabled)).setChecked(true);
        // setChecked fires the switch listener directly, so Night (id 1) is already saved as
        // enabled without idling the looper.
        assertTrue(ProfilesData.getInstance(activity).getProfile(1).isEnabled());
        assertEquals("Auto enabled", text(R.id.textViewEnabled));
        assertTrue(text(R.id.textViewNextProfileTime).startsWith("Next: Night at "));
        // Once services run, exactly one alarm must exist, and it must fire at the time
        // ProfilesData computes for Night's next alert.
        Host.runStartedServices();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        Profile night = ProfilesData.getInstance(activity).getProfile(1);
        assertEquals(ProfilesData.getInstance(activity).getProfileNextAlertTime(night).getTimeInMillis(), alarms.get(0).triggerAtTime);
        assertTrue(notificationNextLine().startsWith("Next: Night at "));

        ((SwitchCompat) activity.findViewById(R.id.switchEnabled)).setChecked(false);
        // Switching off must remove the alarm and reset the notification's next-profile line.
        Host.runStartedServices();
        assertTrue(alarms().isEmpty());
        assertEquals("No auto profile scheduled", notificationNextLine());
    }

    @Test
    public void setOnSilentAppliesItAndOpensTheTemporaryProfileDialog() {
        // The media volume is set to 5 first so the drop to 0 when Silent is applied can be seen.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        selectProfileTab("Silent");
        click(R.id.textViewProfileSet);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Applying Silent then starts TemporaryProfileFakeActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemporaryProfileFakeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setOnNormalOpensNoDialog() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        selectProfileTab("Normal");
        click(R.id.textViewProfileSet);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        // Going from silent to Normal changes the ringer but starts no activity, so the next
        // started intent is null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editAndAddOpenTheEditor() {
        // Edit passes the shown profile (Night) as a serializable extra. Add opens the same editor
        // without that extra.
        click(R.id.textViewProfileEdit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Night", ((Profile) edit.getSerializableExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT)).getName());
        click(R.id.imageViewAddProfile);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoProfileEditActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT));
    }

    @Test
    public void temporaryProfileShowsAnErrorInsteadOfTheEditor() {
        Profile temporary = new Profile();
        temporary.setName("Normal");
        temporary.setTemporary(true);
        // The due time is one hour ahead: 60 * 60 * 1000 = 3,600,000 ms.
        temporary.setDueTime(System.currentTimeMillis() + 60 * 60 * 1000);
        // Inserting at index 0 puts the temporary "Normal" ahead of the seeded one, so after pause
        // and resume rebuild the tabs, selectProfileTab picks the temporary one.
        ProfilesData.getInstance(activity).addProfile(temporary, 0);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        selectProfileTab("Normal");
        click(R.id.textViewProfileEdit);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("A temporary profile cannot be changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksAndDeletesOnlyOnConfirm() {
        // Cancel in the confirm dialog must leave Night (id 1) stored. Confirm removes it, moves
        // the card to the next profile, Morning, and drops the tabs from five to four.
        click(R.id.imageViewDeleteProfile);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ProfilesData.getInstance(activity).getProfile(1));

        click(R.id.imageViewDeleteProfile);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ProfilesData.getInstance(activity).getProfile(1));
        assertEquals("Morning", text(R.id.textViewProfileName));
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.layoutProfilesSelector)).getChildCount());

        // Silent is in the notification's profile row until it is deleted on the card.
        selectProfileTab("Silent");
        click(R.id.imageViewDeleteProfile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the deletion services run so the notification is rebuilt, and none of its first
        // three profile slots may still read Silent.
        Host.runStartedServices();
        View notification = Host.volumeNotificationView();
        for (int id : new int[]{R.id.textViewProfile1, R.id.textViewProfile2, R.id.textViewProfile3}) {
            assertFalse("Silent".equals(((TextView) notification.findViewById(id)).getText().toString()));
        }
    }

    @Test
    public void emptyListShowsTheAddPrompt() {
        ProfilesData data = ProfilesData.getInstance(activity);
        // Deletes from a copy so the list being walked never changes underneath the loop.
        for (Profile profile : new java.util.ArrayList<>(data.getListOfProfiles())) {
            data.deleteProfile(profile);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list swaps the card for the add prompt, and tapping the prompt opens the
        // editor.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoProfiles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardView).getVisibility());
        click(R.id.layoutNoProfiles);
        assertEquals(AutoProfileEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringerButtonsMuteMediaOnlyWhenTheSettingIsOn() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // With the setting off, vibrate leaves media at 5. With it on, sound still leaves media
        // alone, and only mute drops media to 0.
        click(R.id.imageButtonVibration);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        new VolumePrefs(activity).setShouldMuteMediaOnSilentVibrate(true);
        click(R.id.imageButtonSound);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.imageButtonMute);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
