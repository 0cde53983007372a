/*
 * Confirmation dialog for deleting a profile. show packs the Profile into the fragment arguments
 * as a Serializable, and onCreateDialog reads it back to name it in the message. Confirming
 * deletes it through the ProfilesData singleton, while the negative button calls RateManager.later
 * and leaves the profile alone.
 */
package il.meltarel.volumecontrolads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;

public class DeleteProfileConfirmationDialogFragment extends DialogFragment {
    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the Profile stored by show; fragment arguments survive recreation, so this also
        // works after rotation.
        final Profile profile = (Profile) getArguments().getSerializable(EXTRA_PROFILE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setTitle(R.string.profiles_delete_confirmation_title)
                .setMessage(getResources().getString(R.string.profiles_delete_confirmation_message, profile.getName()))
                .setNegativeButton(R.string.profiles_delete_confirmation_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dontDelete();
                    }
                });
        // Together with the outside-touch setting below, neither back nor a tap outside closes the
        // dialog, so a button has to be chosen.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.profiles_delete_confirmation_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteProfile(profile);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dontDelete();
            }
        });
        return alertDialog;
    }

    private void deleteProfile(Profile profile) {
        // Deletion runs through the ProfilesData instance for the fragment's context.
        ProfilesData.getInstance(getContext()).deleteProfile(profile);

    }

    private void dontDelete() {
        // Creates a RateManager for the host activity and calls later; the profile is not touched.
        RateManager rateManager=new RateManager(getActivity());
        rateManager.later();
    }


    public static void show(Profile profile, FragmentManager fragmentManager) {
        DeleteProfileConfirmationDialogFragment deleteDialogFragment = new DeleteProfileConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PROFILE, profile);
        deleteDialogFragment.setArguments(bundle);
        // The dialog_delete tag lets the fragment manager find the shown dialog again.
        deleteDialogFragment.show(fragmentManager, "dialog_delete");
    }
}
