/*
 * Shows the user's auto profiles in a list and turns row actions into changes to the stored
 * profiles. Each change to a profile (enabling, deleting or undoing a delete) is saved through the
 * ProfilesData singleton and then followed by AutoProfilesService.scheduleNextProfile, so the
 * pending alarm matches the new set of profiles. The adapter reports row taps through the listener
 * field. The activity then redraws every row with notifyDataSetChanged. Adding and editing are
 * handed to AutoProfileEditActivity, and the list is redrawn in onResume when the user comes back.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import il.meltarel.volumecontrolads.BaseActivity;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;

import java.util.ArrayList;

/**
 * Main activity for Auto profiles
 */
public class AutoProfilesActivity extends BaseActivity {
    private static final String SCREEN_NAME = "Auto_Profiles";
    private ProfilesData profilesData;
    private RecyclerView recyclerViewProfiles;
    private AutoProfilesAdapter autoProfilesAdapter;
    private ArrayList<Profile> profileList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_profiles_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerViewProfiles = (RecyclerView) findViewById(R.id.recyclerViewProfiles);
        recyclerViewProfiles.setLayoutManager(new LinearLayoutManager(this));
        profilesData = ProfilesData.getInstance(getApplicationContext());
        // The adapter gets this same list object, and the delete snackbar looks up indexes in it
        // too.
        profileList = profilesData.getListOfProfiles();

        autoProfilesAdapter = new AutoProfilesAdapter(this, profileList, autoProfilesAdapterListener);
        recyclerViewProfiles.setAdapter(autoProfilesAdapter);

        findViewById(R.id.fabAddAutoProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddProfileActivity();
            }
        });
        // Runs after setContentView because the ads are set up in the layout that was just
        // inflated.
        initAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row from profileList on return, for example from the edit screen, so the
        // rows show current names, times and switch states.
        autoProfilesAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the editor with no profile extra. This is how it differs from the edit path, which
     * passes EXTRA_PROFILE_TO_EDIT.
     */
    private void openAddProfileActivity(){
        Analytics.sendAnalyticsEvent(AutoProfilesActivity.this, SCREEN_NAME,  "add", "pressed", "");
        Intent intent = new Intent(this, AutoProfileEditActivity.class);
        startActivity(intent);
    }


    /**
     * Show an "cannot edit temporary profile" error to the user
     */
    private void showTemporaryProfileSelectedError(){
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), getString(R.string.auto_profile_edit_temp_error), Snackbar.LENGTH_LONG);
        snackbar.show();
    }


    /**
     * Listener from AutoProfilesAdapter that handles enabling, editing and deleting a profile item
     */
    AutoProfilesAdapter.AutoProfilesAdapterListener autoProfilesAdapterListener = new AutoProfilesAdapter.AutoProfilesAdapterListener() {
        @Override
        public void onCheckBoxItemClicked(Profile profileItem) {
            // Temporary profiles can't be toggled. The switch has already flipped on screen, so
            // the redraw rebinds the row and sets it back to profile.isEnabled().
            if (profileItem.isTemporary()){
                showTemporaryProfileSelectedError();
                autoProfilesAdapter.notifyDataSetChanged();
            } else {
                Analytics.sendAnalyticsEvent(AutoProfilesActivity.this, SCREEN_NAME,  "enabled", "pressed", profileItem.getName());
                // Flips the stored flag rather than reading the switch's new state, then saves it.
                // The alarm is rescheduled because an enabled or disabled profile may change which
                // profile fires next.
                profileItem.setEnabled(!profileItem.isEnabled());
                profilesData.saveProfile(profileItem);
                AutoProfilesService.scheduleNextProfile(getApplicationContext());
                autoProfilesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onClickbleItemClicked(Profile profileItem) {
            if (profileItem.isTemporary()){
                showTemporaryProfileSelectedError();
            } else {
                Analytics.sendAnalyticsEvent(AutoProfilesActivity.this, SCREEN_NAME,  "edit", "pressed", profileItem.getName());
                Intent intent = new Intent(AutoProfilesActivity.this, AutoProfileEditActivity.class);
                // The Profile goes into the intent as an extra, so the editor receives its own
                // copy rather than this list's object.
                intent.putExtra("EXTRA_PROFILE_TO_EDIT", profileItem);
                startActivity(intent);
            }
        }

        @Override
        public void onDeleteItemClicked(final Profile profileItem) {
            Analytics.sendAnalyticsEvent(AutoProfilesActivity.this, SCREEN_NAME,  "delete", "pressed", profileItem.getName());
            // Must run before deleteProfile, because the snackbar records the profile's index
            // while the profile is still in the list. For the third row that is 2, and undo
            // re-inserts it at 2.
            showDeleteSnackBar(profileItem);
            profilesData.deleteProfile(profileItem);
            AutoProfilesService.scheduleNextProfile(getApplicationContext());
            autoProfilesAdapter.notifyDataSetChanged();
        }
    };


    private void showDeleteSnackBar(final Profile profileItem){
        // Computed once, when the snackbar is made. The undo action uses this saved index even if
        // the list has changed since.
        final int deletedIndex = profilesData.getProfileIndex(profileList, profileItem);
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), getString(R.string.auto_profile_delete_undo_text) + " " + profileItem.getName(), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.auto_profile_delete_undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendAnalyticsEvent(AutoProfilesActivity.this, SCREEN_NAME,  "undo", "delete", profileItem.getName());
                // Puts the deleted profile back at its old position, then reschedules and redraws,
                // just as the delete did.
                profilesData.reAddProfile(profileItem, deletedIndex);
                AutoProfilesService.scheduleNextProfile(getApplicationContext());
                autoProfilesAdapter.notifyDataSetChanged();
            }
        });
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        // Only the action bar's up arrow is handled; it acts like the back button. Any other item
        // returns false.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                returnVal = true;
        }
        return returnVal;
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
