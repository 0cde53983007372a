/*
 * Shows the stored profiles as a row of icon tabs above a details card for the one selected, and
 * lets the user add, edit, apply, enable or disable, and delete profiles. init inflates the
 * layout, looks up the child views, wires the listeners, builds the tabs from ProfilesData and
 * fills the card. createProfilesSelectors rebuilds the tabs and calls selectProfile, which
 * restyles the tabs and passes the profile to updateViews(Profile). The edit, apply, enable and
 * delete handlers act on the shared selectedProfile field. Adding and editing use the host
 * activity, so they do nothing until setActivity has been called. The public no-argument
 * updateViews rebuilds everything after the stored profiles change.
 */
package il.meltarel.volumecontrolads.views;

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

import il.meltarel.volumecontrolads.DateUtils;
import il.meltarel.volumecontrolads.DeleteProfileConfirmationDialogFragment;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.TemporaryProfileFakeActivity;
import il.meltarel.volumecontrolads.ThemeHelper;
import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileEditActivity;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.autoprofiles.IconItem;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.util.ArrayList;
import java.util.List;

public class ProfilesView extends LinearLayout {
    private SwitchCompat switchEnabled;
    private ImageView imageViewAddProfile;
    private TextView textViewProfileName, textViewNextProfileTime, textViewEnabled, textViewProfileEdit, textViewProfileSet;
    private LinearLayout layoutProfilesSelector;
    private ImageView imageViewDeleteProfile;
    private TextView textViewProfileTimeAndDate;
    private View layoutNoProfiles;
    private TextView textViewChangeRingtone, textViewChangeMedia;
    private TextView textViewChangeRingProfile;
    private View layoutChangeMedia, layoutChangeRingtone, layoutChangeRingProfile;
    private ProfilesData profilesData;
    /**
     * Profile shown in the card, set only by selectProfile. When the list is empty it keeps
     * whatever it held before, or null if nothing was ever selected.
     */
    private Profile selectedProfile;
    /**
     * Tab icons in the same order as getListOfProfiles(). The list is cleared and refilled on
     * every rebuild so that selectProfile can restyle every tab except the clicked one.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Host used to start the editor and to show the delete dialog. It is null until setActivity is
     * called.
     */
    private AppCompatActivity activity;

    private VolumePrefs volumePrefs;
    private View horizontalScrollView;
    private View cardView;


    public ProfilesView(Context context) {
        super(context);
        init();
    }


    public ProfilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.profiles_view, this);
        // In the layout editor preview only the inflated layout is shown, and no preferences or
        // profile data are read.
        if (!isInEditMode()) {
            volumePrefs = new VolumePrefs(getContext());
            profilesData = ProfilesData.getInstance(getContext());
            initViews();
            initListeners();
            createProfilesSelectors();
            // When profiles exist, selectProfile has already filled the card, so this call with
            // null only refreshes the next-profile line and the empty-state visibility. That is
            // what an empty list needs.
            updateViews(null);
        }
    }

    /**
     * Rebuilds one tab per stored profile and keeps the previous selection by id. If that profile
     * is gone, it falls back to the first profile. With an empty list, no tab is created and
     * nothing is selected.
     */
    private void createProfilesSelectors() {
        layoutProfilesSelector.removeAllViews();
        imageViews.clear();
        ImageView selectedImageView = null;
        // If nothing was selected before, this starts as null, so the first profile in the loop
        // matches and becomes the selection.
        Profile lastSelectedProfile = selectedProfile;
        final ArrayList<Profile> listOfProfiles = profilesData.getListOfProfiles();
        if (listOfProfiles.size() > 0) {
            for (final Profile profile : listOfProfiles) {
                // The tab is inflated without a parent and then added by hand, so each profile
                // gets its own FrameLayout inside the selector row.
                FrameLayout profileLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.profiles_view_profile_selector, null);
                layoutProfilesSelector.addView(profileLayout);
                final ImageView imageView = (ImageView) profileLayout.findViewById(R.id.imageViewProfileSelector);
                imageViews.add(imageView);
                IconItem iconItem = IconItem.Factory.getIconItem(profile);
                imageView.setImageResource(iconItem.getResID());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectProfile(profile, imageView);
                    }
                });
                // For example, with the previous selection at id 7 and list ids [3, 7, 9], only 7
                // matches, and the second tab is chosen. The fresh object from the list replaces
                // the old one, so the card shows the saved data. With no previous selection, id 3
                // matches first, and later ids are then compared with 3.
                if (lastSelectedProfile == null || lastSelectedProfile.getId() == profile.getId()) {
                    lastSelectedProfile = profile;
                    selectedImageView = imageView;
                }
            }

            // The fallback runs when the previous id is no longer in the list, because no tab was
            // recorded then.
            if (lastSelectedProfile != null && selectedImageView != null) {
                selectProfile(lastSelectedProfile, selectedImageView);
            } else {
                selectProfile(listOfProfiles.get(0), imageViews.get(0));

            }
        }
    }

    /**
     * Tabs are compared by reference, so clickedImageView must be one of the views in imageViews
     * for the others to be reset correctly.
     */
    private void selectProfile(Profile profile, ImageView clickedImageView) {
        // This is assigned before updateViews calls setChecked. That way, the switch listener,
        // which fires when the checked state actually changes, saves the newly selected profile
        // with its own value rather than altering the previous profile.
        selectedProfile = profile;
        for (ImageView imageView : imageViews) {
            if (imageView != clickedImageView) {
                setTabImageViewNotSelected(imageView);
            }
        }
        setTabImageViewSelected(clickedImageView);
        updateViews(profile);
    }

    private void setTabImageViewSelected(ImageView imageView) {
        // The selected tab gets the selected background and the theme_active tint, while other
        // tabs get the theme_passive tint.
        imageView.setBackgroundResource(R.drawable.tab_background_selected);
        imageView.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
    }

    private void setTabImageViewNotSelected(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.tab_background);
        imageView.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void initListeners() {
        imageViewAddProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // This listener and the empty-state placeholder below send the same analytics
                    // event and open the editor without an extra, which creates a new profile.
                    Analytics.sendAnalyticsEvent(getContext(), "Main", "add", "pressed", "");
                    activity.startActivity(new Intent(activity, AutoProfileEditActivity.class));
                }
            }
        });

        layoutNoProfiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Analytics.sendAnalyticsEvent(getContext(), "Main", "add", "pressed", "");
                    activity.startActivity(new Intent(activity, AutoProfileEditActivity.class));
                }
            }
        });

        // This fires for user toggles and also when updateViews changes the checked state from
        // code. Both paths end in onSwitchEnableChange.
        switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onSwitchEnableChange();
            }
        });
        textViewEnabled.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label toggles the switch, which then goes through the same
                // checked-change listener.
                switchEnabled.setChecked(!switchEnabled.isChecked());
            }
        });
        textViewProfileEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfile();
            }
        });
        textViewProfileSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setProfile();
            }
        });
        imageViewDeleteProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteProfileClicked();
            }
        });
    }

    private void onDeleteProfileClicked() {
        if (selectedProfile != null) {
            // The delete confirmation is handed to the dialog fragment together with the selected
            // profile.
            DeleteProfileConfirmationDialogFragment.show(selectedProfile, activity.getSupportFragmentManager());
        }
    }

    private void setProfile() {
        if (selectedProfile != null) {
            // Applies the selected profile immediately, passing null as the third argument.
            // openIfShould then decides whether a further screen opens for this profile.
            AutoProfileHelper.activateProfile(getContext(), selectedProfile, null);
            TemporaryProfileFakeActivity.openIfShould(getContext(), selectedProfile);
        }
    }

    private void onSwitchEnableChange() {
        if (selectedProfile != null) {
            // The new state is saved first and the card is refreshed afterwards. The refresh calls
            // setChecked with the same value, so the listener does not fire again.
            selectedProfile.setEnabled(switchEnabled.isChecked());
            profilesData.saveProfile(selectedProfile);
            updateViews(selectedProfile);
        }
    }

    private void editProfile() {
        if (activity != null && selectedProfile != null) {
            // Temporary profiles cannot be edited here. The user gets a short toast instead.
            if (selectedProfile.isTemporary()) {
                Toast.makeText(activity, getContext().getString(R.string.auto_profile_edit_temp_error), Toast.LENGTH_SHORT).show();
            } else {
                Analytics.sendAnalyticsEvent(getContext(), "Main", "edit", "pressed", selectedProfile.getName());
                Intent intent = new Intent(activity, AutoProfileEditActivity.class);
                // The profile is passed under the key "EXTRA_PROFILE_TO_EDIT", which tells the
                // editor to open it rather than start a new profile.
                intent.putExtra("EXTRA_PROFILE_TO_EDIT", selectedProfile);
                activity.startActivity(intent);
            }
        }
    }

    private void initViews() {
        imageViewAddProfile = (ImageView) findViewById(R.id.imageViewAddProfile);
        layoutProfilesSelector = (LinearLayout) findViewById(R.id.layoutProfilesSelector);
        textViewProfileName = (TextView) findViewById(R.id.textViewProfileName);
        textViewNextProfileTime = (TextView) findViewById(R.id.textViewNextProfileTime);
        textViewProfileEdit = (TextView) findViewById(R.id.textViewProfileEdit);
        textViewProfileSet = (TextView) findViewById(R.id.textViewProfileSet);
        textViewProfileTimeAndDate = (TextView) findViewById(R.id.textViewProfileTimeAndDate);
        textViewEnabled = (TextView) findViewById(R.id.textViewEnabled);
        switchEnabled = (SwitchCompat) findViewById(R.id.switchEnabled);
        layoutNoProfiles = findViewById(R.id.layoutNoProfiles);
        textViewChangeRingtone = (TextView) findViewById(R.id.textViewChangeRingtone);
        textViewChangeMedia = (TextView) findViewById(R.id.textViewChangeMedia);
        textViewChangeRingProfile = (TextView) findViewById(R.id.textViewChangeRingProfile);
        layoutChangeMedia = findViewById(R.id.layoutChangeMedia);
        layoutChangeRingtone = findViewById(R.id.layoutChangeRingtone);
        layoutChangeRingProfile = findViewById(R.id.layoutChangeRingProfile);
        imageViewDeleteProfile = (ImageView) findViewById(R.id.imageViewDeleteProfile);
        cardView = findViewById(R.id.cardView);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);

    }

    /**
     * When profile is non-null, fills the card with its name, enabled state, schedule and volume
     * settings. Whatever the argument, it refreshes the next-profile line and switches between the
     * tab/card area and the empty placeholder based on the stored list size.
     */
    public void updateViews(@Nullable Profile profile) {
        if (profile != null) {
            textViewProfileName.setText(profile.getName());
            switchEnabled.setChecked(profile.isEnabled());
            // The thumb tint, label colour and label text all follow isEnabled, using theme_active
            // for enabled and theme_passive for disabled.
            switchEnabled.setThumbTintList(
                    profile.isEnabled() ?
                            ColorStateList.valueOf(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active))
                            :
                            ColorStateList.valueOf(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive))
            );

            textViewEnabled.setTextColor(profile.isEnabled() ?
                    ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active)
                    :
                    ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
            textViewEnabled.setText(profile.isEnabled() ? R.string.profiles_view_auto_enabled : R.string.profiles_view_auto_disabled);
            // The schedule text is always set, but it is coloured active only when the profile is
            // scheduled.
            textViewProfileTimeAndDate.setText(AutoProfileHelper.getScheduleString(getContext(), profile));
            textViewProfileTimeAndDate.setTextColor(profile.isScheduled() ?
                    ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active)
                    :
                    ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive)
            );


            // Each of the three rows is hidden when its stored value is -999. Otherwise the row is
            // shown with that value, as a percentage for the two volumes and as a label for the
            // ringer profile.
            if (profile.getMediaVolume() == -999) {
                layoutChangeMedia.setVisibility(GONE);
            } else {
                layoutChangeMedia.setVisibility(View.VISIBLE);
                textViewChangeMedia.setText(profile.getMediaVolumePercentage(getContext()) + "%");
            }
            if (profile.getRingerVolume() == -999) {
                layoutChangeRingtone.setVisibility(GONE);
            } else {
                layoutChangeRingtone.setVisibility(View.VISIBLE);
                textViewChangeRingtone.setText(profile.getRingerVolumePercentage(getContext()) + "%");
            }
            if (profile.getRingerProfile() == -999) {
                layoutChangeRingProfile.setVisibility(GONE);
            } else {
                layoutChangeRingProfile.setVisibility(View.VISIBLE);
                textViewChangeRingProfile.setText(AutoProfileHelper.getRingerProfileString(getContext(), profile.getRingerProfile()));
            }

        }
        updateNextProfileTime();

        if (profilesData.getListOfProfiles().size() > 0) {
            layoutNoProfiles.setVisibility(GONE);
            horizontalScrollView.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        } else {
            layoutNoProfiles.setVisibility(View.VISIBLE);
            horizontalScrollView.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the name and formatted next alert time of the next active profile, tinted active. If
     * there is none, a fixed message is shown in the passive colour.
     */
    private void updateNextProfileTime() {
        Profile nextProfile = profilesData.getNextActiveProfile();
        if (nextProfile != null) {
            textViewNextProfileTime.setText(getResources().getString(R.string.notification_auto_profile_text, nextProfile
                    .getName(), DateUtils.getFormatedTime(getContext(), true, profilesData.getProfileNextAlertTime(nextProfile)
                    .getTimeInMillis())));
            textViewNextProfileTime.setTextColor(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));

        } else {
            textViewNextProfileTime.setText(R.string.notification_auto_profile_no_profiles_text);
            textViewNextProfileTime.setTextColor(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
        }
    }

    /**
     * Rebuilds the tabs from the current stored list, keeping the selection by id, and then
     * refreshes the card. The second call also covers an empty list, where createProfilesSelectors
     * selects nothing.
     */
    public void updateViews() {
        createProfilesSelectors();
        updateViews(selectedProfile);
    }
}
