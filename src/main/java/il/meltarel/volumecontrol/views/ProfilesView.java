/*
 * Shows the saved auto profiles from ProfilesData as a row of icon tabs, with a card that
 * describes the selected one, and lets the user add, edit, delete, enable and apply profiles.
 * createProfilesSelectors rebuilds the tabs and picks one, selectProfile marks it and stores it in
 * selectedProfile, and updateViews(Profile) fills the card, the next-profile line and the empty
 * state. selectedProfile is the state that every button handler acts on. Adding, editing and
 * deleting need a host activity from setActivity, and until it is set those taps do nothing.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import il.meltarel.volumecontrol.DateUtils;
import il.meltarel.volumecontrol.DeleteProfileConfirmationDialogFragment;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.TemporaryProfileFakeActivity;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.autoprofiles.AutoProfileEditActivity;
import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesService;
import il.meltarel.volumecontrol.autoprofiles.IconItem;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.ArrayList;
import java.util.List;

public class ProfilesView extends LinearLayout {
    /**
     * Host used to start the editor and show the delete dialog; null until setActivity is called,
     * and each use checks for that.
     */
    private AppCompatActivity activity;
    private View cardView;
    private View horizontalScrollView;
    private ImageView imageViewAddProfile;
    private ImageView imageViewDeleteProfile;
    private View layoutChangeMedia;
    private View layoutChangeRingProfile;
    private View layoutChangeRingtone;
    private View layoutNoProfiles;
    private LinearLayout layoutProfilesSelector;
    /**
     * Obtained through ProfilesData.getInstance; its list is read again on every rebuild and on
     * every updateViews call.
     */
    private ProfilesData profilesData;
    /**
     * The profile that the card and the edit, set, delete and enable actions refer to; null until
     * the first selection, and kept across rebuilds by matching its id.
     */
    private Profile selectedProfile;
    private SwitchCompat switchEnabled;
    private TextView textViewChangeMedia;
    private TextView textViewChangeRingProfile;
    private TextView textViewChangeRingtone;
    private TextView textViewEnabled;
    private TextView textViewNextProfileTime;
    private TextView textViewProfileEdit;
    private TextView textViewProfileName;
    private TextView textViewProfileSet;
    private TextView textViewProfileTimeAndDate;
    private VolumePrefs volumePrefs;

    public ProfilesView(Context context) {
        super(context);
        init();
    }

    public ProfilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void createProfilesSelectors() {
        // The tabs and the imageViews list are cleared together, so index i in both still refers
        // to the i-th profile.
        this.layoutProfilesSelector.removeAllViews();
        this.imageViews.clear();
        ImageView imageViewToChoose = null;
        // The old selection is used only for its id; the matching object from the fresh list
        // replaces it.
        Profile profileToSelect = this.selectedProfile;
        ArrayList<Profile> listOfProfiles = this.profilesData.getListOfProfiles();
        // With no profiles nothing is selected and selectedProfile keeps its previous value;
        // updateViews handles the empty layout.
        if (listOfProfiles.size() > 0) {
            for (final Profile p : listOfProfiles) {
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.profiles_view_profile_selector, null);
                this.layoutProfilesSelector.addView(frameLayout);
                final ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageViewProfileSelector);
                this.imageViews.add(imageView);
                imageView.setImageResource(IconItem.Factory.getIconItem(p).getResID());

                imageView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ProfilesView.this.selectProfile(p, imageView);
                    }
                });

                // With no previous selection, the first profile matches and then becomes the id
                // that later profiles are compared against, so the first tab wins; otherwise the
                // tab whose id equals the old selection is chosen. Example: with ids 3, 5 and 7
                // and 5 selected, the second tab is picked.
                if (profileToSelect == null || profileToSelect.getId() == p.getId()) {
                    imageViewToChoose = imageView;
                    profileToSelect = p;
                }
            }

            // Reached when the old selection is no longer in the list, for instance id 9 after it
            // was deleted, so the first tab is selected instead.
            if (profileToSelect == null || imageViewToChoose == null) {
                selectProfile(listOfProfiles.get(0), this.imageViews.get(0));
            } else {
                selectProfile(profileToSelect, imageViewToChoose);
            }
        }
    }

    private void editProfile() {
        if (this.activity != null && this.selectedProfile != null) {
            // Temporary profiles cannot be edited; a short toast is shown instead.
            if (this.selectedProfile.isTemporary()) {
                Toast.makeText(this.activity, getContext().getString(R.string.auto_profile_edit_temp_error), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this.activity, AutoProfileEditActivity.class);
            // The editor receives the profile under this key; adding a profile starts the same
            // activity without it.
            intent.putExtra("EXTRA_PROFILE_TO_EDIT", this.selectedProfile);
            this.activity.startActivity(intent);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.profiles_view, this);
        if (!isInEditMode()) {
            this.volumePrefs = new VolumePrefs(getContext());
            this.profilesData = ProfilesData.getInstance(getContext());
            // initListeners runs before the first selection, so the switch listener is already
            // attached when updateViews first sets the checked state.
            initViews();
            initListeners();
            createProfilesSelectors();
            // Null skips the card fields, which the selection has already filled, but still
            // updates the next-profile line and the empty state.
            updateViews(null);
        }
    }

    private void initListeners() {
        this.imageViewAddProfile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ProfilesView.this.activity != null) {
                    ProfilesView.this.activity.startActivity(new Intent(ProfilesView.this.activity, AutoProfileEditActivity.class));
                }
            }
        });
        // The empty-state layout also works as an add button.
        this.layoutNoProfiles.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ProfilesView.this.activity != null) {
                    ProfilesView.this.activity.startActivity(new Intent(ProfilesView.this.activity, AutoProfileEditActivity.class));
                }
            }
        });
        this.switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ProfilesView.this.onSwitchEnableChange();
            }
        });
        this.textViewEnabled.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Toggling through the label goes through the switch, so the same checked-change
                // listener saves the change.
                ProfilesView.this.switchEnabled.setChecked(!ProfilesView.this.switchEnabled.isChecked());
            }
        });
        this.textViewProfileEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ProfilesView.this.editProfile();
            }
        });
        this.textViewProfileSet.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ProfilesView.this.setProfile();
            }
        });
        this.imageViewDeleteProfile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ProfilesView.this.onDeleteProfileClicked();
            }
        });
    }

    private void initViews() {
        this.imageViewAddProfile = (ImageView) findViewById(R.id.imageViewAddProfile);
        this.layoutProfilesSelector = (LinearLayout) findViewById(R.id.layoutProfilesSelector);
        this.textViewProfileName = (TextView) findViewById(R.id.textViewProfileName);
        this.textViewNextProfileTime = (TextView) findViewById(R.id.textViewNextProfileTime);
        this.textViewProfileEdit = (TextView) findViewById(R.id.textViewProfileEdit);
        this.textViewProfileSet = (TextView) findViewById(R.id.textViewProfileSet);
        this.textViewProfileTimeAndDate = (TextView) findViewById(R.id.textViewProfileTimeAndDate);
        this.textViewEnabled = (TextView) findViewById(R.id.textViewEnabled);
        this.switchEnabled = (SwitchCompat) findViewById(R.id.switchEnabled);
        this.layoutNoProfiles = findViewById(R.id.layoutNoProfiles);
        this.textViewChangeRingtone = (TextView) findViewById(R.id.textViewChangeRingtone);
        this.textViewChangeMedia = (TextView) findViewById(R.id.textViewChangeMedia);
        this.textViewChangeRingProfile = (TextView) findViewById(R.id.textViewChangeRingProfile);
        this.layoutChangeMedia = findViewById(R.id.layoutChangeMedia);
        this.layoutChangeRingtone = findViewById(R.id.layoutChangeRingtone);
        this.layoutChangeRingProfile = findViewById(R.id.layoutChangeRingProfile);
        this.imageViewDeleteProfile = (ImageView) findViewById(R.id.imageViewDeleteProfile);
        this.cardView = findViewById(R.id.cardView);
        this.horizontalScrollView = findViewById(R.id.horizontalScrollView);
    }

    private void onDeleteProfileClicked() {
        if (this.selectedProfile != null && this.activity != null) {
            // This view only opens the confirmation dialog with the selected profile; it does not
            // remove the profile or rebuild its tabs itself.
            DeleteProfileConfirmationDialogFragment.show(this.selectedProfile, this.activity.getSupportFragmentManager());
        }
    }

    /**
     * Persists the new enabled flag at once and reschedules, then redraws so the thumb tint and
     * label follow.
     */
    private void onSwitchEnableChange() {
        // Does nothing while no profile is selected, for example when the list is empty.
        if (this.selectedProfile != null) {
            this.selectedProfile.setEnabled(this.switchEnabled.isChecked());
            this.profilesData.saveProfile(this.selectedProfile);
            AutoProfilesService.scheduleNextProfile(getContext());
            updateViews(this.selectedProfile);
        }
    }

    private void selectProfile(Profile profile, ImageView imageView) {
        // Set before updateViews so that a setChecked call that flips the switch fires
        // onSwitchEnableChange for this profile, which then saves the profile's own enabled value
        // again and reschedules.
        this.selectedProfile = profile;
        // Every other tab is reset, so only the given tab keeps the selected background.
        for (ImageView tab : this.imageViews) {
            if (tab != imageView) {
                setTabImageViewNotSelected(tab);
            }
        }
        setTabImageViewSelected(imageView);
        updateViews(profile);
    }

    private void setProfile() {
        if (this.selectedProfile != null) {
            // Applies the selected profile immediately, then lets TemporaryProfileFakeActivity
            // decide whether to open for it.
            AutoProfileHelper.activateProfile(getContext(), this.selectedProfile, null);
            TemporaryProfileFakeActivity.openIfShould(getContext(), this.selectedProfile);
        }
    }

    private void setTabImageViewNotSelected(ImageView iv) {
        iv.setBackgroundResource(R.drawable.tab_background);
        // Tab colours come from theme attributes rather than fixed colours, so they follow the
        // current theme.
        iv.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
    }

    private void setTabImageViewSelected(ImageView iv) {
        iv.setBackgroundResource(R.drawable.tab_background_selected);
        iv.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
    }

    private void updateNextProfileTime() {
        // Formats the upcoming profile's name with its next alert time in the active colour; when
        // there is none, a fixed message is shown in the passive colour.
        Profile nextProfile = this.profilesData.getNextActiveProfile();
        if (nextProfile != null) {
            this.textViewNextProfileTime.setText(getResources().getString(R.string.notification_auto_profile_text, nextProfile.getName(), DateUtils.getFormatedTime(getContext(), true, this.profilesData.getProfileNextAlertTime(nextProfile).getTimeInMillis())));
            this.textViewNextProfileTime.setTextColor(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
            return;
        }
        this.textViewNextProfileTime.setText(R.string.notification_auto_profile_no_profiles_text);
        this.textViewNextProfileTime.setTextColor(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Full refresh: rebuilding the tabs reselects by id and redraws the card, and the second call
     * then applies the empty-state switch, which also matters when there are no profiles and
     * nothing was selected.
     */
    public void updateViews() {
        createProfilesSelectors();
        updateViews(this.selectedProfile);
    }

    public void updateViews(@Nullable Profile profile) {
        if (profile != null) {
            this.textViewProfileName.setText(profile.getName());
            // The switch and its label mirror the stored enabled flag, and the thumb and label use
            // the active colour when it is enabled and the passive colour otherwise.
            this.switchEnabled.setChecked(profile.isEnabled());
            this.switchEnabled.setThumbTintList(profile.isEnabled() ? ColorStateList.valueOf(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active)) : ColorStateList.valueOf(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive)));
            this.textViewEnabled.setTextColor(profile.isEnabled() ? ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active) : ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
            this.textViewEnabled.setText(profile.isEnabled() ? R.string.profiles_view_auto_enabled : R.string.profiles_view_auto_disabled);
            this.textViewProfileTimeAndDate.setText(AutoProfileHelper.getScheduleString(getContext(), profile));
            // The schedule line uses the active colour only for scheduled profiles.
            this.textViewProfileTimeAndDate.setTextColor(profile.isScheduled() ? ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active) : ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
            // Each of the three rows is hidden on its own when its value is NO_CHANGE, so a
            // profile may show any subset of them.
            if (profile.getMediaVolume() == Profile.NO_CHANGE) {
                this.layoutChangeMedia.setVisibility(View.GONE);
            } else {
                this.layoutChangeMedia.setVisibility(View.VISIBLE);
                // Profile converts the stored volume to a percentage using the context, and the
                // text then gets a percent sign.
                this.textViewChangeMedia.setText(profile.getMediaVolumePercentage(getContext()) + "%");
            }
            if (profile.getRingerVolume() == Profile.NO_CHANGE) {
                this.layoutChangeRingtone.setVisibility(View.GONE);
            } else {
                this.layoutChangeRingtone.setVisibility(View.VISIBLE);
                this.textViewChangeRingtone.setText(profile.getRingerVolumePercentage(getContext()) + "%");
            }
            if (profile.getRingerProfile() == Profile.NO_CHANGE) {
                this.layoutChangeRingProfile.setVisibility(View.GONE);
            } else {
                this.layoutChangeRingProfile.setVisibility(View.VISIBLE);
                // AutoProfileHelper turns the stored ringer mode into readable text.
                this.textViewChangeRingProfile.setText(AutoProfileHelper.getRingerProfileString(getContext(), profile.getRingerProfile()));
            }
        }
        updateNextProfileTime();
        // With at least one profile the tabs and card are shown and the empty layout is hidden;
        // with none it is the reverse, whatever the profile argument.
        if (this.profilesData.getListOfProfiles().size() > 0) {
            this.layoutNoProfiles.setVisibility(View.GONE);
            this.horizontalScrollView.setVisibility(View.VISIBLE);
            this.cardView.setVisibility(View.VISIBLE);
            return;
        }
        this.layoutNoProfiles.setVisibility(View.VISIBLE);
        this.horizontalScrollView.setVisibility(View.GONE);
        this.cardView.setVisibility(View.GONE);
    }

    /**
     * Tab image views in the same order as the profiles; declared last, but field initialisers run
     * before any constructor body, so init can already use it.
     */
    private List<ImageView> imageViews = new ArrayList<>();
}
