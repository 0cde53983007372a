/*
 * Shows an info dialog whose HTML message can hold tappable links, with an OK button that only
 * closes it. When no pro purchase is recorded, a second button logs an analytics event and calls
 * goPro on the host. That host must then be a SettingsActivity, or the cast fails.
 */
package il.meltarel.volumecontrolads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.data.VolumePrefs;
import il.meltarel.volumecontrolads.settings.SettingsActivity;

public class InfoDialogFragment extends DialogFragment {

    /**
     * Empty public constructor lets the framework recreate the fragment.
     */
    public InfoDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification_icon)
                .setTitle(R.string.app_name)
                .setMessage(Html.fromHtml(getString(R.string.info_dialog_message)))

                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        // Purchase state is read once at creation, so buying while the dialog is open does not
        // remove the button.
        VolumePrefs volumePrefs = new VolumePrefs(getContext());
        if (!volumePrefs.isProPurchased()) {
            builder.setPositiveButton(R.string.info_dialog_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Analytics.sendAnalyticsEvent(getActivity(), null, "info_dialog", "go_pro", "");
                    ((SettingsActivity)getActivity()).goPro();
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * supports html links
     */
    @Override
    public void onStart() {
        // onStart runs once the dialog is shown and its message view exists; LinkMovementMethod
        // makes the links from Html.fromHtml react to taps.
        super.onStart();
        // Make the textview clickable. Must be called after show()
        ((TextView)getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
