/*
 * Declares a BroadcastReceiver whose onReceive returns without acting on the intent.
 */
package il.meltarel.volumecontrolads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
 @Override
 public void onReceive(Context context, Intent intent) {
    }
}
