/*
 * Builds the per-stream sound control views directly on a themed context and drives their buttons
 * against the AudioManager of the application. The media row is followed step by step, through its
 * title, increase, highest, mute and decrease, with a listener counting each change. With the ring
 * volume at 0, new notification and system rows start disabled, and a notification row built after
 * the ring row raises the ring volume is enabled.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import il.meltarel.volumecontrol.views.MediaSoundControlView;
import il.meltarel.volumecontrol.views.NotificationSoundControlView;
import il.meltarel.volumecontrol.views.RingtoneSoundControlView;
import il.meltarel.volumecontrol.views.SoundControlView;
import il.meltarel.volumecontrol.views.SystemSoundControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The per-stream rows, which no screen places, as controls. */
@RunWith(RobolectricTestRunner.class)
public class SoundControlViewTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void rowsDriveTheirStreamAndFollowTheRingVolume() {
        Context context = new ContextThemeWrapper(Host.app(), R.style.AppTheme_Theme1);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music starts at 2, so one increase gives 3.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        MediaSoundControlView media = new MediaSoundControlView(context, null);
        final int[] changes = {0};
        media.setSoundControlViewListener(new SoundControlView.SoundControlViewListener() {
            @Override
            public void onSoundChanged() {
                changes[0]++;
            }
        });
        assertEquals("Media", ((TextView) media.findViewById(R.id.textViewTitle)).getText().toString());
        media.findViewById(R.id.buttonSoundIncrease).performClick();
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        media.findViewById(R.id.buttonSoundHighest).performClick();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At the maximum step the value reads (100%).
        assertEquals("(100%)", ((TextView) media.findViewById(R.id.textViewValue)).getText().toString());
        media.findViewById(R.id.buttonSoundMute).performClick();
        media.findViewById(R.id.buttonSoundDecrease).performClick();
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Mute sets 0, and the decrease at 0 leaves 0. The four clicks (increase, highest, mute,
        // decrease) give four onSoundChanged calls, so the decrease at 0 still notifies.
        assertEquals(4, changes[0]);

        // With the ring stream at 0, a new notification row and a new system row start disabled.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        assertFalse(new NotificationSoundControlView(context, null).findViewById(R.id.buttonSoundIncrease).isEnabled());
        assertFalse(new SystemSoundControlView(context, null).findViewById(R.id.seekBarSound).isEnabled());
        RingtoneSoundControlView ring = new RingtoneSoundControlView(context, null);
        ring.findViewById(R.id.buttonSoundIncrease).performClick();
        // Increase on the ring row takes the ring volume from 0 to 1.
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(new NotificationSoundControlView(context, null).findViewById(R.id.buttonSoundIncrease).isEnabled());
    }
}
