/*
 * An activity that edits one auto profile: its name, trigger time and days, icon, whether it shows
 * in the notification, and an optional ringer mode and four stream volumes. It starts from a
 * profile passed in the intent (edit mode) or from a new one set to the current time on all seven
 * days, and a saved instance state replaces either. The time picker, icon taps and the dialog
 * fragment callbacks write straight into the profile field and then refresh the views. Day
 * checkboxes are read back only at save time. Saving stores the profile through ProfilesData, then
 * either schedules the next profile or rebuilds the notification.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.app.TimePickerDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import il.meltarel.volumecontrolads.BaseActivity;
import il.meltarel.volumecontrolads.NotificationManager;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.ThemeHelper;
import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.Trigger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoProfileEditActivity extends BaseActivity implements View.OnClickListener, AutoProfileChangeProfileDialogFragment.ProfileChangeDialogListener, AutoProfileChangeVolumeDialogFragment.VolumeChangeDialogListener {
    public static final String EXTRA_PROFILE_TO_EDIT = "EXTRA_PROFILE_TO_EDIT";
    private static final String SCREEN_NAME = "Auto_Profile_Edit";
    /**
     * Captured when the activity is constructed and used only for the default trigger hour and
     * minute of a new profile.
     */
    private Date date = new Date();
    private EditText editTextName;
    private TextView textViewTime;
    private AppCompatCheckBox checkBoxShowInNotification;
    private String TAG = "AutoProfileEditActivity";
    private Profile profile;
    /**
     * True only when the profile came from the intent extra. It chooses between saveProfile and
     * addProfile when saving.
     */
    private boolean editMode = false;
    /**
     * Parallel arrays indexed by day: index i pairs with days[i] of the trigger and with DateUtils
     * day-of-week i + 1. That numbering follows Calendar, so index 0 is Sunday.
     */
    int[] checkBoxDaysIds = new int[]{R.id.checkBoxDay1, R.id.checkBoxDay2, R.id.checkBoxDay3, R.id.checkBoxDay4, R.id.checkBoxDay5, R.id.checkBoxDay6, R.id.checkBoxDay7};
    int[] textViewDaysIds = new int[]{R.id.textViewDay1, R.id.textViewDay2, R.id.textViewDay3, R.id.textViewDay4, R.id.textViewDay5, R.id.textViewDay6, R.id.textViewDay7};
    private ViewGroup layoutIcons;
    /**
     * Holds one view per icon, in factory order, so that clearAllIcons can reset every tint before
     * one is highlighted.
     */
    List<ImageView> imageViews = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_profile_edit_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent() != null && getIntent().hasExtra(EXTRA_PROFILE_TO_EDIT)) {
            // The extra's presence alone sets edit mode, and the profile is edited in memory until
            // Save is pressed.
            profile = (Profile) getIntent().getSerializableExtra(EXTRA_PROFILE_TO_EDIT);
            editMode = true;
        } else {
            profile = new Profile();
            // New profile default: the hour and minute of the activity's creation time, with all
            // seven days switched on.
            profile.setTriger(new Trigger(date.getHours(), date.getMinutes(), new boolean[]{true, true, true, true, true, true, true}));
        }
        // A recreated screen, after a rotation for example, goes on with the unsaved edits.
        if (savedInstanceState != null) {
            // editMode still comes from the intent, so a restored edit session still saves over
            // the existing profile rather than adding a new one.
            profile = (Profile) savedInstanceState.getSerializable(EXTRA_PROFILE_TO_EDIT);
        }

        editTextName = (EditText) findViewById(R.id.editTextName);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "time", "pressed", "");
                openSelectTimeDialog();
            }
        });
        editTextName.setText(profile.getName());
        updateTimeView();
        updateChangeItems();
        updateDaysView();


        findViewById(R.id.textViewSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "save", "pressed", "");
                // Saving runs before finish so that the name field and day checkboxes are read
                // while the views still exist.
                saveProfile();
                finish();
            }
        });
        findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "cancel", "pressed", "");
                finish();
            }
        });
        checkBoxShowInNotification = (AppCompatCheckBox) findViewById(R.id.checkBoxShowInNotification);
        // The checked state is set before the listener is attached, so the initial value neither
        // fires an analytics event nor writes back into the profile.
        checkBoxShowInNotification.setChecked(profile.isShowInNotification());
        checkBoxShowInNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "change_item_show_in_notification", isChecked + "", "");
                profile.setShowInNotification(isChecked);
            }
        });
        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxShowInNotification, this);
        this.layoutIcons = (ViewGroup) findViewById(R.id.layoutIcons);
        // Runs after the profile is resolved so the profile's current icon can be highlighted.
        createIcons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole profile is stored, including time, icon and dialog choices made since the
        // screen opened, and onCreate reads it back under the same key.
        outState.putSerializable(EXTRA_PROFILE_TO_EDIT, profile);
    }

    /**
     * Builds one tinted ImageView per icon and selects at most one of them as active. When the
     * profile has no icon id (null or empty), the first icon in the list is assigned on the first
     * pass. The match check just below then highlights it, and later icons no longer overwrite the
     * id.
     */
    private void createIcons() {
        List<IconItem> iconItems = IconItem.Factory.getIconList();
        for (final IconItem iconItem : iconItems) {
            final ImageView imageView = (ImageView)LayoutInflater.from(this).inflate(R.layout.edit_profile_icon_image_view, layoutIcons, false);
            imageView.setImageResource(iconItem.getResID());
            imageView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
            layoutIcons.addView(imageView);
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every icon is reset to passive first, so only the tapped one ends up active.
                    clearAllIcons();
                    profile.setIconId(iconItem.getId());
                    imageView.setColorFilter(ThemeHelper.getColorFromAttr(AutoProfileEditActivity.this, R.attr.theme_active));
                }
            });
            if(profile.getIconId() == null  || profile.getIconId().equals("")) {
                profile.setIconId(iconItem.getId());
            }

            if (iconItem.getId().equals(profile.getIconId())) {
                imageView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_active));
            }

        }
    }

    private void clearAllIcons()  {
        for(ImageView imageView : imageViews) {
            imageView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
        }
    }

    private void updateDaysView() {
        // Checkbox i is set from days[i]. This assumes the trigger's days array has at least seven
        // entries.
        for (int i = 0; i < checkBoxDaysIds.length; i++) {
            ((CheckBox) findViewById(checkBoxDaysIds[i])).setChecked(profile.getTriger().getDays()[i]);

        }
        for (int i = 0; i < textViewDaysIds.length; i++) {
            ((TextView) findViewById(textViewDaysIds[i])).setText(DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_MEDIUM));
        }
    }

    private void saveProfile() {
        // A blank or whitespace-only name becomes "No Name". Any other name is kept exactly as
        // typed, surrounding spaces included.
        String profileName = editTextName.getText().toString();
        if (profileName.trim().equals("")) {
            profileName = "No Name";
        }
        profile.setName(profileName);
        for (int i = 0; i < textViewDaysIds.length; i++) {
            // Writes each checkbox into the array returned by getDays, changing the trigger in
            // place. Both id arrays have seven entries, so using the label array's length covers
            // every checkbox.
            profile.getTriger().getDays()[i] = ((CheckBox) findViewById(checkBoxDaysIds[i])).isChecked();
        }
        Analytics.sendAnalyticsEvent(this, SCREEN_NAME, "profile", "save", profile.toString());
        Log.d(TAG, profile.toString());
        ProfilesData profilesData = (ProfilesData.getInstance(getApplicationContext()));
        // An edited profile is saved over its stored entry, while a new one is inserted at
        // position 0 of the list.
        if (editMode) {
            profilesData.saveProfile(this.profile);
        } else {
            profilesData.addProfile(this.profile, 0);
        }
        // An enabled profile triggers rescheduling. Otherwise only the notification is rebuilt.
        if(profile.isEnabled()) {
            AutoProfilesService.scheduleNextProfile(getApplicationContext());
        } else {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
        }


    }

    private void updateTimeView() {
        textViewTime.setText(il.meltarel.volumecontrolads.DateUtils.getFormatedTime(getApplicationContext(), profile.getTriger().getHour(), profile.getTriger().getMinutes(), false));
    }

    // -999 marks a setting the profile leaves unchanged
    private void updateChangeItems() {
        // Each row is tinted active only when its value is not the -999 sentinel, so a row left at
        // "no change" shows in the passive color.
        updateChangeItems(R.id.autoProfileChangeItemProfile, R.string.ringer_profile, getProfileSubText(), profile.getRingerProfile() != -999);
        updateChangeItems(R.id.autoProfileChangeItemMediaVolume, R.string.setting_text_show_media_volume, getVolumeSubText(AudioManager.STREAM_MUSIC, profile.getMediaVolume()), profile.getMediaVolume() != -999);
        updateChangeItems(R.id.autoProfileChangeItemRingerVolume, R.string.setting_text_show_ringer_volume, getVolumeSubText(AudioManager.STREAM_RING, profile.getRingerVolume()), profile.getRingerVolume() != -999);
        updateChangeItems(R.id.autoProfileChangeItemNotificationVolume, R.string.setting_text_show_notification_volume, getVolumeSubText(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume()), profile.getNotificationVolume() != -999);
        updateChangeItems(R.id.autoProfileChangeItemSettingsVolume, R.string.setting_text_show_system_volume, getVolumeSubText(AudioManager.STREAM_SYSTEM, profile.getSystemVolume()), profile.getSystemVolume() != -999);
    }

    /**
     * Every row reuses the same child ids, so the title and subtitle are looked up inside the row
     * found by its own id. The activity is the click listener for all rows, and onClick tells them
     * apart by id.
     */
    private void updateChangeItems(int autoProfileChangeItemId, int title, String subTitle, boolean active) {
        View autoProfileChangeItem = findViewById(autoProfileChangeItemId);
        TextView textViewSubTitle = (TextView) autoProfileChangeItem.findViewById(R.id.textViewSubTitle);
        ((TextView) autoProfileChangeItem.findViewById(R.id.textViewTitle)).setText(title);
        textViewSubTitle.setText(subTitle);
        if (active) {
            textViewSubTitle.setTextColor(ThemeHelper.getColorFromAttr(this, R.attr.theme_active));
        } else {
            textViewSubTitle.setTextColor(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
        }
        autoProfileChangeItem.setOnClickListener(this);
    }

    private void openSelectTimeDialog() {
        int appThemeId = R.style.DialogTheme;
        // The picker opens at the current trigger time and follows the device's 24-hour setting. A
        // chosen time only changes the in-memory trigger and label until Save.
        TimePickerDialog tpd = new TimePickerDialog(this, appThemeId, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                profile.getTriger().setMinutes(selectedMinute);
                profile.getTriger().setHour(selectedHour);
                updateTimeView();
            }
        }, profile.getTriger().getHour(), profile.getTriger().getMinutes(), il.meltarel.volumecontrolads.DateUtils.is24(this.getApplicationContext()));
        tpd.setTitle(getString(R.string.auto_profile_edit_time_dialog_title));
        tpd.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back, so leaving this way discards unsaved edits, just as
            // Cancel does.
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onClick(View view) {
        String itemAnalytics = "";
        if (view.getId() == R.id.autoProfileChangeItemProfile) {
            itemAnalytics = "profile";
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            AutoProfileChangeProfileDialogFragment autoProfileChangeProfileDialogFragment = AutoProfileChangeProfileDialogFragment.newInstance(profile.getRingerProfile());
            autoProfileChangeProfileDialogFragment.show(fm, "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemMediaVolume) {
            itemAnalytics = "media";
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_MUSIC, profile.getMediaVolume());
            autoProfileChangeVolumeDialogFragment.show(fm, "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemRingerVolume) {
            itemAnalytics = "ringer";
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_RING, profile.getRingerVolume());
            autoProfileChangeVolumeDialogFragment.show(fm, "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemNotificationVolume) {
            itemAnalytics = "notification";
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume());
            autoProfileChangeVolumeDialogFragment.show(fm, "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemSettingsVolume) {
            itemAnalytics = "system";
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_SYSTEM, profile.getSystemVolume());
            autoProfileChangeVolumeDialogFragment.show(fm, "dialog");
        }
        Analytics.sendAnalyticsEvent(this, SCREEN_NAME, "change_item_" + itemAnalytics, "pressed", "");
    }


    /**
     * Turns a raw stream volume into a truncated percentage of that stream's maximum. For example,
     * volume 5 on a stream with maximum 7 gives 5 / 7 ≈ 0.714, so 71%. The sentinel -999 keeps the
     * "no change" text.
     */
    private String getVolumeSubText(int stream, int volume) {
        String text = getString(R.string.auto_profiles_edit_no_change);
        if (volume != -999) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int percentage = (int) (((float) volume / audioManager.getStreamMaxVolume(stream)) * 100);
            text = percentage + "%";
        }
        return text;
    }

    public String getProfileSubText() {
        String text = getString(R.string.auto_profiles_edit_no_change);
        // Only the three standard ringer modes get a label. Any other value, including -999, keeps
        // the "no change" text.
        switch (profile.getRingerProfile()) {
            case AudioManager.RINGER_MODE_NORMAL:
                text = getString(R.string.ringer_profile_normal);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                text = getString(R.string.ringer_profile_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                text = getString(R.string.ringer_profile_vibrate);
                break;

        }

        return text;
    }

    @Override
    public void onProfileChanged(int profile) {
        // The parameter shadows the field, so the field is reached through this.
        this.profile.setRingerProfile(profile);
        updateChangeItems();

    }

    @Override
    public void onVolumeChanged(int stream, int volume) {
        // Streams other than these four are ignored, but the rows are still refreshed afterwards.
        switch (stream) {
            case AudioManager.STREAM_NOTIFICATION:
                this.profile.setNotificationVolume(volume);
                break;
            case AudioManager.STREAM_MUSIC:
                this.profile.setMediaVolume(volume);
                break;
            case AudioManager.STREAM_RING:
                this.profile.setRingerVolume(volume);
                break;
            case AudioManager.STREAM_SYSTEM:
                this.profile.setSystemVolume(volume);
                break;
        }
        updateChangeItems();
    }
}
