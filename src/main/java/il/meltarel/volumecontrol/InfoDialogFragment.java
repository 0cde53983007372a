/*
 * Shows an info dialog with an HTML message whose links respond to taps. Its OK button only closes
 * it, and when pro is not purchased it also has a button that starts the pro purchase.
 */
package il.meltarel.volumecontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import il.meltarel.volumecontrol.data.VolumePrefs;
import il.meltarel.volumecontrol.settings.SettingsActivity;

public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.ic_notification_icon)
                .setTitle(R.string.app_name)
                .setMessage(Html.fromHtml(getString(R.string.info_dialog_message)))
                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        if (!new VolumePrefs(getContext()).isProPurchased()) {
            // The click handler casts the host activity to SettingsActivity, so when this button
            // is present the dialog must be shown from that activity, or the cast throws
            // ClassCastException.
            builder.setPositiveButton(R.string.info_dialog_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SettingsActivity)getActivity()).goPro();
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        // DialogFragment shows the dialog in super.onStart, so the message TextView exists after
        // this call; giving it LinkMovementMethod makes links in the HTML respond to taps.
        super.onStart();
        ((TextView) getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }


}
