/*
 * Configures the shared SoundControlView for the music stream by overriding its title, icon,
 * analytics name and stream type hooks, and adds no behaviour of its own.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrolads.R;

public class MediaSoundControlView extends SoundControlView {

	public MediaSoundControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected String getAnalyticsName() {
        return "media_sound";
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
	protected int getStreamType() {
		return AudioManager.STREAM_MUSIC;
	}
}
