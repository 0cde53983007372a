/*
 * Configures the shared sound-control view for the system stream, supplying its analytics name,
 * icon, title and stream type as overrides.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrol.R;

public class SystemSoundControlView extends SoundControlView {

    public SystemSoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getAnalyticsName() {
        return "system_sound";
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
    protected int getTitleResourceId() {
        return R.string.system_sound_control_title;
    }

    /**
     * Returns false whenever the ring volume is 0, whatever the system stream's own volume is.
     */
    @Override
    protected boolean isAllViewsEnabled() {
        return audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0;
    }
}
