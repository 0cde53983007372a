/*
 * Binds SoundControlView to STREAM_RING, so its buttons and seek bar read and set the ringer
 * volume, shown with the ringtone title, the white icon and the key ringtone_sound; it keeps the
 * base default of all controls enabled.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrol.R;

public class RingtoneSoundControlView extends SoundControlView {
    public RingtoneSoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_RING;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.ringtone_sound_control_title;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_ringtone_white;
    }

    @Override
    protected String getAnalyticsName() {
        return "ringtone_sound";
    }
}
