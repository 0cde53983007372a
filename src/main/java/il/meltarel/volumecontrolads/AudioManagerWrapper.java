/*
 * Sets a stream's volume through AudioManager, adding the play-sound flag when the stored
 * preference asks for it. It then reads the level back and, if it differs from the request, sets
 * it again with the show-UI flag.
 */
package il.meltarel.volumecontrolads;

import android.media.AudioManager;

import il.meltarel.volumecontrolads.data.VolumePrefs;

public class AudioManagerWrapper {

    private final AudioManager audioManager;
    private final VolumePrefs volumePref;

    public AudioManagerWrapper(AudioManager audioManager, VolumePrefs volumePref) {
        this.audioManager=audioManager;
        this.volumePref=volumePref;
    }

    public void setStreamVolume(int streamType, int level) {
        // Flag stays 0 when no preferences object was given, so the update makes no sound.
        int flag = 0;
        if (volumePref != null) {
            if(volumePref.isPlaySoundOnUpdate()){
                flag = AudioManager.FLAG_PLAY_SOUND;
            }
        }

        audioManager.setStreamVolume(streamType, level, flag);

        if(audioManager.getStreamVolume(streamType)!=level){//the exact volume was not set, try again with the show ui flag
            audioManager.setStreamVolume(streamType, level, AudioManager.FLAG_SHOW_UI);
        }
    }
}
