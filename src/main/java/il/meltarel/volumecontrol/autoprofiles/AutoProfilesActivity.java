/*
 * Lists the stored profiles and handles the actions of each row: turning a profile on or off,
 * opening it in the editor, and deleting it with an undo. The adapter gets the list from
 * ProfilesData. Each change is made through ProfilesData and followed by notifyDataSetChanged, and
 * every change that affects the schedule also calls AutoProfilesService.scheduleNextProfile.
 * Temporary profiles can't be switched or edited from here; the user gets an error message
 * instead.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import il.meltarel.volumecontrol.BaseActivity;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;

import java.util.ArrayList;

public class AutoProfilesActivity extends BaseActivity {

    private static final String SCREEN_NAME = "Auto_Profiles";
    private RecyclerView recyclerViewProfiles;
    private ProfilesData profilesData;
    private ArrayList<Profile> profileList;
    private AutoProfilesAdapter autoProfilesAdapter;

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_profiles_layout);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerViewProfiles = (RecyclerView) findViewById(R.id.recyclerViewProfiles);
        recyclerViewProfiles.setLayoutManager(new LinearLayoutManager(this));
        profilesData = ProfilesData.getInstance(getApplicationContext());
        // The adapter shows this list object, and showDeleteSnackBar looks up positions in it.
        profileList = profilesData.getListOfProfiles();
        autoProfilesAdapter = new AutoProfilesAdapter(this, profileList, autoProfilesAdapterListener);
        recyclerViewProfiles.setAdapter(autoProfilesAdapter);

        findViewById(R.id.fabAddAutoProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddProfileActivity();
            }
        });

        initAds();
    }

    AutoProfilesAdapter.AutoProfilesAdapterListener autoProfilesAdapterListener = new AutoProfilesAdapter.AutoProfilesAdapterListener() {
        @Override
        public void onCheckBoxItemClicked(Profile profileItem) {
            // A temporary profile is refused. The list is still redrawn so that the row shows the
            // stored state again and not the click.
            if (profileItem.isTemporary()) {
                showTemporaryProfileSelectedError();
                autoProfilesAdapter.notifyDataSetChanged();
                return;
            }


            // The flipped state is saved before rescheduling, so the scheduler sees it.
            profileItem.setEnabled(!profileItem.isEnabled());
            profilesData.saveProfile(profileItem);
            AutoProfilesService.scheduleNextProfile(getApplicationContext());
            autoProfilesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClickbleItemClicked(Profile profileItem) {
            if (profileItem.isTemporary()) {
                showTemporaryProfileSelectedError();
                return;
            }

            Intent intent = new Intent(AutoProfilesActivity.this, AutoProfileEditActivity.class);
            intent.putExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT, profileItem);
            startActivity(intent);
        }

        @Override
        public void onDeleteItemClicked(final Profile profileItem) {
            // The snackbar is set up before the delete, so the profile's index is read while it is
            // still in the list.
            showDeleteSnackBar(profileItem);
            profilesData.deleteProfile(profileItem);
            AutoProfilesService.scheduleNextProfile(getApplicationContext());
            autoProfilesAdapter.notifyDataSetChanged();
        }

    };

    private void openAddProfileActivity() {
        startActivity(new Intent(AutoProfilesActivity.this, AutoProfileEditActivity.class));
    }


    private void showDeleteSnackBar(final Profile profileItem) {
        // Kept in the undo action, so undo puts the profile back at its old position.
        final int index = profilesData.getProfileIndex(profileList, profileItem);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.main_content), getString(R.string.auto_profile_delete_undo_text) + " " + profileItem.getName(), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.auto_profile_delete_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Putting the profile back can change the schedule too, so the next profile is
                // scheduled again.
                profilesData.reAddProfile(profileItem, index);
                AutoProfilesService.scheduleNextProfile(getApplicationContext());
                autoProfilesAdapter.notifyDataSetChanged();
            }
        });

        snackbar.show();
    }

    private void showTemporaryProfileSelectedError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.main_content), getString(R.string.auto_profile_edit_temp_error), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor saves in its own activity, so the list is redrawn each time this screen comes
        // back into view.
        autoProfilesAdapter.notifyDataSetChanged();
    }
}
