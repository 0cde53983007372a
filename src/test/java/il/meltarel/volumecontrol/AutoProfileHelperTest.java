/*
 * Tests the static helpers in AutoProfileHelper. They apply a profile to the audio manager,
 * describe a profile's changes and schedule as text, and tell whether a profile matches the
 * current audio state. The Profile constructor takes a name, a ringer mode, then media, ring,
 * notification and system volume levels, and an enabled flag. NO_CHANGE leaves a field out of
 * every helper. setUp sets each stream's maximum to 10, so a level turns into a percentage by
 * multiplying by 10.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;

import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.Trigger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoProfileHelperTest {

    /** Records the order of the changes made to it. */
    static class RecordingAudioManager extends AudioManager {
        /**
         * Only setter calls are recorded, in call order, so the test can check both which changes
         * were made and that the ringer change came last.
         */
        final List<String> calls = new ArrayList<>();

        RecordingAudioManager(Context context) {
            super(context);
        }

        @Override
        public void setStreamVolume(int stream, int volume, int flags) {
            calls.add("volume " + stream + "=" + volume);
        }

        @Override
        public int getStreamVolume(int stream) {
            // -1 matches no real level, so any check against the current volume finds a difference
            // and cannot hide a set.
            return -1;
        }

        @Override
        public void setRingerMode(int ringerMode) {
            calls.add("ringer " + ringerMode);
        }
    }

    private AudioManager audioManager;

    @Before
    public void setUp() {
        audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 10 makes the percentages exact: level 7 gives 70%, level 5 gives 50% and
        // level 1 gives 10%.
        shadowOf(audioManager).setStreamMaxVolume(10);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void applyingSkipsNoChangeAndSetsTheRingerModeLast() {
        final RecordingAudioManager recording = new RecordingAudioManager(Host.app());
        // Hands out the recording manager for AUDIO_SERVICE only; every other service comes from
        // the real application.
        Context context = new ContextWrapper(Host.app()) {
            @Override
            public Object getSystemService(String name) {
                return Context.AUDIO_SERVICE.equals(name) ? recording : super.getSystemService(name);
            }
        };
        // Media is 4, ring is 0, and notification and system are NO_CHANGE, so those last two
        // streams must never be set.
        Profile profile = new Profile("p", AudioManager.RINGER_MODE_NORMAL, 4, 0, Profile.NO_CHANGE, Profile.NO_CHANGE, true);
        AutoProfileHelper.activateProfile(context, profile, null);
        // The ring volume is set first and the retry with the volume UI follows each set.
        assertEquals("ringer " + AudioManager.RINGER_MODE_NORMAL, recording.calls.get(recording.calls.size() - 1));
        assertTrue(recording.calls.contains("volume " + AudioManager.STREAM_RING + "=0"));
        assertTrue(recording.calls.contains("volume " + AudioManager.STREAM_MUSIC + "=4"));
        // No call may touch a stream whose field is NO_CHANGE.
        for (String call : recording.calls) {
            assertFalse(call, call.startsWith("volume " + AudioManager.STREAM_NOTIFICATION) || call.startsWith("volume " + AudioManager.STREAM_SYSTEM));
        }
    }

    @Test
    public void changesStringListsOnlyWhatChanges() {
        // Ring 7 is listed first at 70%, then media 5 at 50% and system 1 at 10%. The list order
        // is fixed by the helper, not by the argument order.
        Profile volumes = new Profile("v", Profile.NO_CHANGE, 5, 7, Profile.NO_CHANGE, 1, true);
        assertEquals("Changes: 70% ringer volume, 50% media volume, 10% system volume", AutoProfileHelper.getChangesString(Host.app(), volumes));
        Profile ringer = new Profile("r", AudioManager.RINGER_MODE_VIBRATE, Profile.NO_CHANGE, Profile.NO_CHANGE, 3, Profile.NO_CHANGE, true);
        assertEquals("Changes: Vibrate ringer mode, 30% notifications volume", AutoProfileHelper.getChangesString(Host.app(), ringer));
        // With every field NO_CHANGE, only the bare prefix remains.
        assertEquals("Changes:", AutoProfileHelper.getChangesString(Host.app(), new Profile()));
    }

    @Test
    public void scheduleStringNamesTheDaysOrSaysNotScheduled() {
        Profile profile = new Profile();
        assertEquals("Not scheduled", AutoProfileHelper.getScheduleString(Host.app(), profile));
        // A trigger with a time but no day set still counts as not scheduled.
        profile.setTriger(new Trigger(7, 5, new boolean[7]));
        assertEquals("Not scheduled", AutoProfileHelper.getScheduleString(Host.app(), profile));
        profile.setTriger(new Trigger(7, 5, new boolean[]{false, true, false, true, false, false, false}));
        String schedule = AutoProfileHelper.getScheduleString(Host.app(), profile);
        // Hour 7 and minute 5 are zero-padded to 07:05, and indexes 1 and 3 (Sunday is 0) name Mon
        // and Wed. Only the start and end are checked, so the text between them may vary.
        assertTrue(schedule, schedule.startsWith("07:05") && schedule.endsWith(" on Mon, Wed"));
    }

    @Test
    public void activeProfileMatchesEverySetFieldAndIgnoresNoChange() {
        // Sets the shadow audio manager's real state: vibrate ringer and media at 6.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // An empty profile sets no field, so it matches any state.
        assertTrue(AutoProfileHelper.isActiveProfile(Host.app(), new Profile()));
        assertTrue(AutoProfileHelper.isActiveProfile(Host.app(),
                new Profile("a", AudioManager.RINGER_MODE_VIBRATE, 6, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, true)));
        // Media 5 against an actual 6 fails the match, even though the ringer mode agrees.
        assertFalse(AutoProfileHelper.isActiveProfile(Host.app(),
                new Profile("b", AudioManager.RINGER_MODE_VIBRATE, 5, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, true)));
        // A ringer mode that differs fails the match on its own.
        assertFalse(AutoProfileHelper.isActiveProfile(Host.app(),
                new Profile("c", AudioManager.RINGER_MODE_SILENT, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, true)));
    }
}
