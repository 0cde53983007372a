/*
 * Configures the shared SoundControlView for the notification stream with its own title, icon and
 * analytics name, and ties whether its views are enabled to the ring stream.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrolads.R;

public class NotificationSoundControlView extends SoundControlView {

	public NotificationSoundControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected String getAnalyticsName() {
        return "notification_sound";
    }

    @Override
	protected int getTitleResourceId() {
		return R.string.notification_sound_control_title;
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_notification_white;
	}

	@Override
	protected int getStreamType() {
		return AudioManager.STREAM_NOTIFICATION;
	}

	/**
	 * Reports enabled only while the ring stream volume is above zero; the notification stream's
	 * own volume is not checked, and audioManager is inherited from the base class.
	 */
	@Override
	protected boolean isAllViewsEnabled() {
		return audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0;
	}
}
