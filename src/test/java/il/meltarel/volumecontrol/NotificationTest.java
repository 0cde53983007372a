/*
 * Builds the volume notification through the app's NotificationManager and inspects the view that
 * Host.volumeNotificationView() returns. It checks the label, the percentage, the volume bars, the
 * profile slots, the theme colours and the content intent. Button taps on that view take effect
 * only after Host.runStartedServices(), and then the test re-reads both the AudioManager and the
 * refreshed view. Native graphics mode gives the bar drawables real bitmaps, so litBars can sample
 * pixel colours against the theme1 colours cached in setUp.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;

/** The volume notification and the actions it sends to VolumeService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    /**
     * Fifteen bar ids in display order, so bar n is BARS[n - 1]. The cases expect as many of them
     * to be visible as the stream maximum.
     */
    private static final int[] BARS = {R.id.imageViewVolume1, R.id.imageViewVolume2, R.id.imageViewVolume3,
            R.id.imageViewVolume4, R.id.imageViewVolume5, R.id.imageViewVolume6, R.id.imageViewVolume7,
            R.id.imageViewVolume8, R.id.imageViewVolume9, R.id.imageViewVolume10, R.id.imageViewVolume11,
            R.id.imageViewVolume12, R.id.imageViewVolume13, R.id.imageViewVolume14, R.id.imageViewVolume15};

    private AudioManager audioManager;
    private ShadowAudioManager shadowAudio;
    /**
     * Theme1 colours for a lit bar and an unlit one. litBars compares sampled pixels against these
     * two values.
     */
    private int active;
    private int lighter;

    @Before
    public void setUp() {
        Host.runStartedServices();
        audioManager = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        shadowAudio = shadowOf(audioManager);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        active = ContextCompat.getColor(Host.app(), R.color.theme1_active);
        lighter = ContextCompat.getColor(Host.app(), R.color.theme1_active_lighter);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private View post() {
        // Builds and posts a new notification on every call, so call it after changing volume or
        // prefs for the view to reflect them.
        new NotificationManager(Host.app()).createNotification();
        return Host.volumeNotificationView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int visibleBars(View view) {
        int count = 0;
        for (int id : BARS) {
            count += view.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    /**
     * Samples each bar's centre pixel. A visible bar in the active colour counts as lit. Any other
     * visible bar must be exactly the lighter colour or the assertion fails. Hidden bars are
     * skipped whatever their colour.
     */
    private int litBars(View view) {
        int count = 0;
        for (int id : BARS) {
            ImageView bar = (ImageView) view.findViewById(id);
            Bitmap bitmap = ((BitmapDrawable) bar.getDrawable()).getBitmap();
            int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            if (bar.getVisibility() == View.VISIBLE && color == active) {
                count++;
            } else {
                assertTrue(bar.getVisibility() != View.VISIBLE || color == lighter);
            }
        }
        return count;
    }

    private void setMusic(int max, int volume) {
        // Changes the shadow's maximum volume, then sets the music volume with flags 0.
        shadowAudio.setStreamMaxVolume(max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Test
    public void notificationShowsStreamPercentBarsAndOpensTheMainScreen() {
        // At volume 5 of max 7, 5 / 7 * 100 = 71.4, which gives "71%", seven visible bars and five
        // lit.
        setMusic(7, 5);
        View view = post();
        assertEquals("Media", text(view, R.id.textViewNotificationVolumeLabel));
        assertEquals("71%", text(view, R.id.textViewNotificationVolumeValue));
        assertEquals(7, visibleBars(view));
        assertEquals(5, litBars(view));
        assertEquals("No auto profile scheduled", text(view, R.id.textViewNextAutoProfile));

        Notification notification = Host.notification(NotificationManager.SOUND_NOTIFICATION_ID);
        // The notification must be ongoing, and its content intent must open VolumeActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VolumeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void barsFollowTheStreamMaximumAndVolume() {
        // Each case is {max, volume, expected visible bars, expected lit bars}. The percentage
        // truncates: for example 7 of 15 gives 46.67, shown as "46%", and 9 of 10 gives "90%".
        int[][] cases = {{15, 0, 15, 0}, {15, 15, 15, 15}, {15, 7, 15, 7}, {2, 1, 2, 1}, {2, 2, 2, 2}, {10, 9, 10, 9}};
        for (int[] c : cases) {
            setMusic(c[0], c[1]);
            View view = post();
            assertEquals("visible at max " + c[0], c[2], visibleBars(view));
            assertEquals("lit at " + c[1] + "/" + c[0], c[3], litBars(view));
            assertEquals((int) ((double) c[1] / c[0] * 100) + "%", text(view, R.id.textViewNotificationVolumeValue));
        }
    }

    @Test
    public void upToFiveProfilesWithTheActiveOneBoldInTheActiveColour() {
        // Three more profiles marked for the notification bring the total past five. All five
        // slots show, and the fifth holds Two.
        ProfilesData data = ProfilesData.getInstance(Host.app());
        for (String name : new String[]{"One", "Two", "Three"}) {
            Profile profile = new Profile(name, AudioManager.RINGER_MODE_VIBRATE, 3, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, false);
            profile.setShowInNotification(true);
            data.addProfile(profile);
        }
        View view = post();
        int[] layouts = {R.id.layoutProfile1, R.id.layoutProfile2, R.id.layoutProfile3, R.id.layoutProfile4, R.id.layoutProfile5};
        for (int id : layouts) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
        assertEquals("Normal", text(view, R.id.textViewProfile1));
        assertEquals("Two", text(view, R.id.textViewProfile5));
        TextView normal = (TextView) view.findViewById(R.id.textViewProfile1);
        // The ringer is normal from setUp, so Normal in slot 1 is the active profile. It gets the
        // active colour and a bold StyleSpan, while slot 2 stays passive.
        assertEquals(active, normal.getCurrentTextColor());
        StyleSpan[] bold = ((Spanned) normal.getText()).getSpans(0, normal.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(ContextCompat.getColor(Host.app(), R.color.theme1_passive), ((TextView) view.findViewById(R.id.textViewProfile2)).getCurrentTextColor());
    }

    @Test
    public void themeColoursAndHiddenParts() {
        VolumePrefs prefs = new VolumePrefs(Host.app());
        // Theme2 colours the background and the percentage. With both parts switched off, the
        // profiles title, the first profile row and the next-profile line are all GONE.
        prefs.setAppTheme("AppTheme_White_Red");
        prefs.setNotificationProfileViewVisible(false);
        prefs.setNotificationAutoProfileViewVisible(false);
        View view = post();
        assertEquals(ContextCompat.getColor(Host.app(), R.color.theme2_background_notification_big),
                ((ColorDrawable) view.findViewById(R.id.layoutNotification).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(Host.app(), R.color.theme2_active),
                ((TextView) view.findViewById(R.id.textViewNotificationVolumeValue)).getCurrentTextColor());
        assertEquals(View.GONE, view.findViewById(R.id.textViewNotificationsTitle).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layoutProfile1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layoutNextAutoProfile).getVisibility());
    }

    @Test
    public void minusPlusAndMuteChangeTheNotificationStream() {
        // From 8 of 15, minus gives 7, and 7 / 15 * 100 = 46.67 shows as "46%". Plus returns to 8
        // and mute gives 0. Each tap needs runStartedServices before its check.
        setMusic(15, 8);
        post().findViewById(R.id.buttonMinus).performClick();
        Host.runStartedServices();
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("46%", text(Host.volumeNotificationView(), R.id.textViewNotificationVolumeValue));

        Host.volumeNotificationView().findViewById(R.id.buttonPlus).performClick();
        Host.runStartedServices();
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        Host.volumeNotificationView().findViewById(R.id.buttonMute).performClick();
        Host.runStartedServices();
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0%", text(Host.volumeNotificationView(), R.id.textViewNotificationVolumeValue));
    }

    @Test
    public void swapCyclesTheStreams() {
        VolumePrefs prefs = new VolumePrefs(Host.app());
        post();
        // Starting from the music stream, swap cycles to ring and then back to music, and the
        // label follows.
        int[] expected = {AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC};
        String[] labels = {"Ringtone", "Media"};
        for (int i = 0; i < expected.length; i++) {
            Host.volumeNotificationView().findViewById(R.id.buttonSwapStream).performClick();
            Host.runStartedServices();
            assertEquals(expected[i], prefs.getNotificationStream());
            assertEquals(labels[i], text(Host.volumeNotificationView(), R.id.textViewNotificationVolumeLabel));
        }
        // Starting from the notification stream, swap goes to system and then to music.
        prefs.setNotificationStream(AudioManager.STREAM_NOTIFICATION);
        post().findViewById(R.id.buttonSwapStream).performClick();
        Host.runStartedServices();
        assertEquals(AudioManager.STREAM_SYSTEM, prefs.getNotificationStream());
        Host.volumeNotificationView().findViewById(R.id.buttonSwapStream).performClick();
        Host.runStartedServices();
        assertEquals(AudioManager.STREAM_MUSIC, prefs.getNotificationStream());
    }

    @Test
    public void barTapScalesToTheStreamRange() {
        setMusic(7, 0);
        // Bar 3 of 7 visible bars: 7 * 3 / 7 = 3.
        post().findViewById(R.id.imageViewVolume3).performClick();
        Host.runStartedServices();
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With max 15, bar 6 scales to 15 * 6 / 15 = 6.
        setMusic(15, 0);
        post().findViewById(R.id.imageViewVolume6).performClick();
        Host.runStartedServices();
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void profileTapAppliesItAndOffersTheTemporaryProfile() {
        View view = post();
        // Slot 3 is Silent.
        view.findViewById(R.id.layoutProfile3).performClick();
        Host.runStartedServices();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        Intent dialog = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(TemporaryProfileFakeActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog is started from the application context, outside any activity, so it carries
        // FLAG_ACTIVITY_NEW_TASK. Slot 3 then shows Silent in the active colour.
        assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TextView silent = (TextView) Host.volumeNotificationView().findViewById(R.id.textViewProfile3);
        assertEquals(active, silent.getCurrentTextColor());
    }

    @Test
    public void serviceRefreshesTheNotificationWhenVolumeOrRingerChange() {
        setMusic(15, 3);
        post();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // The volume is raised behind the notification's back, and Host.systemSettingsWritten() is
        // what makes the view show "100%". A vibrate ringer then moves the active colour to slot
        // 2.
        Host.systemSettingsWritten();
        assertEquals("100%", text(Host.volumeNotificationView(), R.id.textViewNotificationVolumeValue));

        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Host.systemSettingsWritten();
        TextView vibrate = (TextView) Host.volumeNotificationView().findViewById(R.id.textViewProfile2);
        assertEquals(active, vibrate.getCurrentTextColor());

        // A stopped service leaves no receiver behind.
        Intent headset = new Intent(AudioManager.ACTION_HEADSET_PLUG);
        // The headset receiver count is taken before creating and destroying one more
        // VolumeService, so an equal count after means destroy undoes what create registered.
        int receivers = shadowOf(Host.app()).getReceiversForIntent(headset).size();
        Robolectric.buildService(VolumeService.class).create().destroy();
        assertEquals(receivers, shadowOf(Host.app()).getReceiversForIntent(headset).size());
    }
}
