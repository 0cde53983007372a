/*
 * Binds SoundControlView to the music stream, so the shared buttons and seek bar read and set
 * STREAM_MUSIC, shown with the media title, the white media icon and the key media_sound; all
 * control logic comes from the base class.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrol.R;

public class MediaSoundControlView extends SoundControlView {
    public MediaSoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.media_sound_control_title;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_media_white;
    }

    @Override
    protected String getAnalyticsName() {
        return "media_sound";
    }
}
