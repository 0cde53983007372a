/*
 * Shows a confirmation dialog for deleting a profile. show() stores the profile as a serializable
 * argument, and onCreateDialog reads it back and names it in the message. Confirming deletes it
 * from ProfilesData and then reschedules the next automatic profile, while declining or dismissing
 * calls RateManager.later().
 */
package il.meltarel.volumecontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;

public class DeleteProfileConfirmationDialogFragment extends DialogFragment {
    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";

    private void deleteProfile(Profile profile) {
        ProfilesData.getInstance(getContext()).deleteProfile(profile);
        // Called only after deleteProfile returns, so scheduling happens against the updated data.
        AutoProfilesService.scheduleNextProfile(getContext());
    }

    private void dontDelete() {
        RateManager rateManager = new RateManager(getActivity());
        rateManager.later();
    }

    /**
     * Create the dialog through this method: onCreateDialog reads EXTRA_PROFILE from the arguments
     * set here, which the fragment keeps when it is recreated.
     */
    public static void show(Profile profile, FragmentManager fragmentManager) {
        DeleteProfileConfirmationDialogFragment dialog = new DeleteProfileConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PROFILE, profile);
        dialog.setArguments(args);

        dialog.show(fragmentManager, "dialog_delete");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the button listeners below can capture it.
        final Profile profile = (Profile) getArguments().getSerializable(EXTRA_PROFILE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.ic_delete_white_24dp)
                .setTitle(R.string.profiles_delete_confirmation_title)
                .setMessage(getResources().getString(R.string.profiles_delete_confirmation_message, profile.getName()))
                .setNegativeButton(R.string.profiles_delete_confirmation_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontDelete();
                    }
                });

        // Together with setCanceledOnTouchOutside(false) below, this turns off closing the built
        // dialog by back press or outside touch, so the buttons are the intended way out.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.profiles_delete_confirmation_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteProfile(profile);
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        // Any dismissal, not only the negative button, leads to RateManager.later().
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dontDelete();
            }
        });

        return alertDialog;
    }
}
