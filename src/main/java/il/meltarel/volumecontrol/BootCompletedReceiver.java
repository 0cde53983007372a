/*
 * Broadcast receiver whose onReceive handler performs no work for any intent it receives.
 */
package il.meltarel.volumecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
