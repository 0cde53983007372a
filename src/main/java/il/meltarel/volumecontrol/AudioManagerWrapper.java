/*
 * Sets a stream's volume through AudioManager, adding an audible-feedback flag when VolumePrefs
 * asks for it. It then reads the volume back and, if the read value differs, repeats the call with
 * the system volume UI flag.
 */
package il.meltarel.volumecontrol;

import android.media.AudioManager;

import il.meltarel.volumecontrol.data.VolumePrefs;

public class AudioManagerWrapper {

    private final AudioManager audioManager;
    private final VolumePrefs volumePref;

    public AudioManagerWrapper(AudioManager audioManager, VolumePrefs volumePref) {
        this.audioManager = audioManager;
        this.volumePref = volumePref;
    }

    public void setStreamVolume(int stream, int value) {
        int flags = 0;
        // A null VolumePrefs is allowed and simply means no sound flag.
        if (volumePref != null) {
            if (volumePref.isPlaySoundOnUpdate()) {
                flags = AudioManager.FLAG_PLAY_SOUND;
            }
        }

        audioManager.setStreamVolume(stream, value, flags);

        // Retry with the system volume UI if the value was not applied
        if (audioManager.getStreamVolume(stream) != value) {
            audioManager.setStreamVolume(stream, value, AudioManager.FLAG_SHOW_UI);
        }
    }
}
