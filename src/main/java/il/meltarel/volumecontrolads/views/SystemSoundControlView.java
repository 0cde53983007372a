/*
 * A sound control for the system stream that supplies its title, icon, analytics name and stream
 * type to SoundControlView. It reports all views as enabled only while the ring volume is above
 * zero.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrolads.R;

public class SystemSoundControlView extends SoundControlView {

    public SystemSoundControlView(Context context,  AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected String getAnalyticsName() {
        return "system_sound";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.system_sound_control_title;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_system_white;
    }

    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_SYSTEM;
    }

    @Override
    protected boolean isAllViewsEnabled() {
        // Tied to the ring stream, not the system stream itself: a ring volume of 0 gives false.
        return audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0;
    }
}
