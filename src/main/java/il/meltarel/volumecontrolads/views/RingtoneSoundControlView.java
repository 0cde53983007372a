/*
 * Ties the shared volume control to the ring stream (AudioManager.STREAM_RING) and supplies its
 * title, icon and analytics name. With only the (Context, AttributeSet) constructor, it is meant
 * to be created from a layout.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrolads.R;

public class RingtoneSoundControlView extends SoundControlView {
    public RingtoneSoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getAnalyticsName() {
        return "ringtone_sound";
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
    protected int getStreamType() {
        return AudioManager.STREAM_RING;
    }
}
