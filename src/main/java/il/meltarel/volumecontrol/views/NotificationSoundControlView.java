/*
 * Binds SoundControlView to the notification stream, with its own title, icon and the key
 * notification_sound, and greys out all of its controls while the ring stream volume is zero.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import il.meltarel.volumecontrol.R;

public class NotificationSoundControlView extends SoundControlView {
    public NotificationSoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_NOTIFICATION;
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
    protected String getAnalyticsName() {
        return "notification_sound";
    }

    @Override
    protected boolean isAllViewsEnabled() {
        return audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0;
    }
}
