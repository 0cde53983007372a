/*
 * Provides the screen for creating or editing one scheduled sound profile. It takes a Profile from
 * the launching intent, or builds a new one set to the current time on all seven days, and a
 * recreated screen takes the copy from its saved state instead. The name field, time dialog, day
 * boxes, icon row, notification box and the two change dialogs all feed one shared profile object,
 * and the update methods redraw the views from it. Saving copies the name and day boxes into that
 * object and stores it through ProfilesData. It then either schedules the next profile or rebuilds
 * the notification.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.app.TimePickerDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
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

import il.meltarel.volumecontrol.BaseActivity;
import il.meltarel.volumecontrol.DateUtils;
import il.meltarel.volumecontrol.NotificationManager;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.Trigger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoProfileEditActivity extends BaseActivity implements View.OnClickListener, AutoProfileChangeProfileDialogFragment.ProfileChangeDialogListener, AutoProfileChangeVolumeDialogFragment.VolumeChangeDialogListener {


    public static final String EXTRA_PROFILE_TO_EDIT = "EXTRA_PROFILE_TO_EDIT";
    private static final String SCREEN_NAME = "Auto_Profile_Edit";
    // Marks a profile setting that is left unchanged
    private static final int NO_CHANGE = -999;

    private TextView textViewTime;
    /**
     * Set when the activity object is built; it is read only to give a new profile its starting
     * hour and minute.
     */
    private Date date = new Date();
    private EditText editTextName;
    private String TAG = "AutoProfileEditActivity";
    /**
     * The single object every edit goes into; onCreate may replace it with the copy from the saved
     * state.
     */
    private Profile profile;
    private ViewGroup layoutIcons;
    private AppCompatCheckBox checkBoxShowInNotification;

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_profile_edit_layout);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Launching with the extra is what makes this an edit; editMode later chooses between
        // saving over the profile and adding a new one.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_PROFILE_TO_EDIT)) {
            profile = (Profile) getIntent().getSerializableExtra(EXTRA_PROFILE_TO_EDIT);
            editMode = true;
        } else {
            profile = new Profile();
            // A new profile starts at the hour and minute this activity was created, with all
            // seven day flags set; opened at 14:05 it fires at 14:05 every day until changed.
            profile.setTriger(new Trigger(date.getHours(), date.getMinutes(), new boolean[]{true, true, true, true, true, true, true}));
        }
        // A recreated screen, after a rotation for example, goes on with the unsaved edits.
        if (savedInstanceState != null) {
            // Replaces the profile from either branch above, while editMode is decided again from
            // the intent on each creation.
            profile = (Profile) savedInstanceState.getSerializable(EXTRA_PROFILE_TO_EDIT);
        }

        editTextName = (EditText) findViewById(R.id.editTextName);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectTimeDialog();
            }
        });

        // The views are filled only after any restore, so they show the restored values rather
        // than the ones from the intent.
        editTextName.setText(profile.getName());
        updateTimeView();
        updateChangeItems();
        updateDaysView();

        findViewById(R.id.textViewSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is stored before the screen closes; Cancel only closes, leaving the
                // edits unsaved.
                saveProfile();
                finish();
            }
        });

        findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkBoxShowInNotification = (AppCompatCheckBox) findViewById(R.id.checkBoxShowInNotification);
        // The initial value is set before the listener is attached, so loading it does not call
        // back into the profile.
        checkBoxShowInNotification.setChecked(profile.isShowInNotification());
        checkBoxShowInNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                profile.setShowInNotification(isChecked);
            }
        });
        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxShowInNotification, this);

        layoutIcons = (ViewGroup) findViewById(R.id.layoutIcons);
        // Needs layoutIcons assigned first, because every icon view is inflated into it.
        createIcons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back when the screen is recreated.
        outState.putSerializable(EXTRA_PROFILE_TO_EDIT, profile);
    }

    /**
     * Paints every icon in the passive colour, so a click can highlight just its own icon
     * afterwards.
     */
    private void clearAllIcons() {
        for (ImageView imageView : imageViews) {
            imageView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
        }
    }

    /**
     * Adds one tinted ImageView per IconItem, in list order, and tracks each in imageViews so
     * clicks can reset them. A profile with a null or empty icon id takes the first icon's id on
     * the first pass, and later passes leave it. With icons a, b and c and no stored id, the
     * profile gets a and only the first view is highlighted.
     */
    private void createIcons() {

        List<IconItem> iconList = IconItem.Factory.getIconList();
        for (final IconItem iconItem : iconList) {

            final ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.edit_profile_icon_image_view, layoutIcons, false);
            imageView.setImageResource(iconItem.getResID());
            imageView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
            layoutIcons.addView(imageView);
            imageViews.add(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first and then tinting the clicked view leaves exactly one icon
                    // highlighted.
                    clearAllIcons();
                    profile.setIconId(iconItem.getId());
                    imageView.setColorFilter(ThemeHelper.getColorFromAttr(AutoProfileEditActivity.this, R.attr.theme_active));
                }
            });

            if (profile.getIconId() == null || profile.getIconId().equals(""))
                profile.setIconId(iconItem.getId());

            if (iconItem.getId().equals(profile.getIconId())) {
                imageView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_active));
            }
        }
    }

    private void updateTimeView() {
        // Shows the trigger's hour and minute; it is called again after each change made in the
        // time dialog.
        textViewTime.setText(DateUtils.getFormatedTime(getApplicationContext(), profile.getTriger().getHour(), profile.getTriger().getMinutes(), false));

    }

    @Override
    public void onProfileChanged(int ringerProfile) {
        // Called back by the ringer profile dialog; the rows are redrawn so the new choice and its
        // colour show at once.
        profile.setRingerProfile(ringerProfile);
        updateChangeItems();
    }

    @Override
    public void onVolumeChanged(int streamType, int volume) {
        // Each stream type writes its own profile field; any other stream type changes nothing,
        // but the rows are still redrawn.
        switch (streamType) {
            case AudioManager.STREAM_MUSIC:
                profile.setMediaVolume(volume);
                break;
            case AudioManager.STREAM_RING:
                profile.setRingerVolume(volume);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                profile.setNotificationVolume(volume);
                break;
            case AudioManager.STREAM_SYSTEM:
                profile.setSystemVolume(volume);
                break;
        }
        updateChangeItems();
    }


    /**
     * Filled by createIcons in icon order, and read by clearAllIcons.
     */
    List<ImageView> imageViews = new ArrayList<>();
    /**
     * True only when the screen was opened with a profile to edit.
     */
    private boolean editMode = false;

    /**
     * Redraws the five change rows. Each row's subtitle uses the active colour when its value is
     * set and the passive colour when it is NO_CHANGE.
     */
    private void updateChangeItems() {
        updateChangeItems(R.id.autoProfileChangeItemProfile, R.string.ringer_profile, getProfileSubText(), profile.getRingerProfile() != NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemMediaVolume, R.string.setting_text_show_media_volume, getVolumeSubText(AudioManager.STREAM_MUSIC, profile.getMediaVolume()), profile.getMediaVolume() != NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemRingerVolume, R.string.setting_text_show_ringer_volume, getVolumeSubText(AudioManager.STREAM_RING, profile.getRingerVolume()), profile.getRingerVolume() != NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemNotificationVolume, R.string.setting_text_show_notification_volume, getVolumeSubText(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume()), profile.getNotificationVolume() != NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemSettingsVolume, R.string.setting_text_show_system_volume, getVolumeSubText(AudioManager.STREAM_SYSTEM, profile.getSystemVolume()), profile.getSystemVolume() != NO_CHANGE);
    }

    /**
     * Finds the row by id and fills its title and subtitle views. It also points the row's click
     * listener at this activity, whose onClick picks a dialog by the row's id.
     */
    private void updateChangeItems(int itemId, int titleId, String subTitle, boolean isActive) {
        View layout = findViewById(itemId);
        TextView textViewSubTitle = ((TextView) layout.findViewById(R.id.textViewSubTitle));
        TextView textViewTitle = ((TextView) layout.findViewById(R.id.textViewTitle));
        textViewTitle.setText(titleId);
        textViewSubTitle.setText(subTitle);

        if (isActive) {
            textViewSubTitle.setTextColor(ThemeHelper.getColorFromAttr(AutoProfileEditActivity.this, R.attr.theme_active));
        } else {
            textViewSubTitle.setTextColor(ThemeHelper.getColorFromAttr(AutoProfileEditActivity.this, R.attr.theme_passive));
        }

        layout.setOnClickListener(this);
    }

    /**
     * Any value other than the three ringer modes, NO_CHANGE included, keeps the no-change text.
     */
    public String getProfileSubText() {
        String subTitle = getString(R.string.auto_profiles_edit_no_change);
        switch (profile.getRingerProfile()) {
            case AudioManager.RINGER_MODE_SILENT:
                subTitle = getString(R.string.ringer_profile_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                subTitle = getString(R.string.ringer_profile_vibrate);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                subTitle = getString(R.string.ringer_profile_normal);
                break;
        }
        return subTitle;
    }

    private String getVolumeSubText(int stream, int volume) {
        String subTitle = getString(R.string.auto_profiles_edit_no_change);
        if (volume != NO_CHANGE) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(stream);
            // Shows the level as a whole percentage of the stream maximum, cut down and not
            // rounded: volume 5 of a maximum of 7 gives 71.43, which is shown as 71%.
            float percentage = (volume / (float) maxVolume) * 100;
            subTitle = (int) percentage + "%";
        }

        return subTitle;
    }


    private void openSelectTimeDialog() {
        // The dialog starts at the trigger's current time and uses 24-hour mode whenever
        // DateUtils.is24 says so.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Writes straight into the profile's trigger; nothing is stored until Save is
                // pressed.
                profile.getTriger().setMinutes(minute);
                profile.getTriger().setHour(hourOfDay);
                updateTimeView();
            }
        }, profile.getTriger().getHour(), profile.getTriger().getMinutes(), DateUtils.is24(getApplicationContext()));
        timePickerDialog.setTitle(getString(R.string.auto_profile_edit_time_dialog_title));
        timePickerDialog.show();

    }

    /**
     * Index i of this array is day flag i of the trigger, and it matches index i of
     * textViewDaysIds.
     */
    int[] checkBoxDaysIds = {
            R.id.checkBoxDay1,
            R.id.checkBoxDay2,
            R.id.checkBoxDay3,
            R.id.checkBoxDay4,
            R.id.checkBoxDay5,
            R.id.checkBoxDay6,
            R.id.checkBoxDay7
    };

    int[] textViewDaysIds = {
            R.id.textViewDay1,
            R.id.textViewDay2,
            R.id.textViewDay3,
            R.id.textViewDay4,
            R.id.textViewDay5,
            R.id.textViewDay6,
            R.id.textViewDay7
    };

    private void updateDaysView() {
        for (int i = 0; i < checkBoxDaysIds.length; i++) {
            CheckBox checkBox = ((CheckBox) findViewById(checkBoxDaysIds[i]));
            // Reads flags 0 to 6, so the trigger's days array needs at least seven entries.
            checkBox.setChecked(profile.getTriger().getDays()[i]);
        }

        for (int i = 0; i < textViewDaysIds.length; i++) {
            TextView textViewDay = ((TextView) findViewById(textViewDaysIds[i]));
            // Day labels come from getDayOfWeekString(i + 1), which uses Calendar day numbers, so
            // index 0 is labelled Sunday.
            textViewDay.setText(android.text.format.DateUtils.getDayOfWeekString(i + 1, android.text.format.DateUtils.LENGTH_MEDIUM));
        }
    }

    private void saveProfile() {
        String name = editTextName.getText().toString();
        // A name that is empty or only whitespace is stored as "No Name"; other names are stored
        // untrimmed.
        if (name.trim().equals("")) name = "No Name";
        profile.setName(name);
        // The day boxes are copied into the trigger's days array in place only here, at save time.
        for (int i = 0; i < textViewDaysIds.length; i++) {
            CheckBox checkBox = ((CheckBox) findViewById(checkBoxDaysIds[i]));
            profile.getTriger().getDays()[i] = checkBox.isChecked();
        }
        Log.d(TAG, profile.toString());
        ProfilesData profilesData = ProfilesData.getInstance(getApplicationContext());

        // An edited profile is saved as itself, while a new one is added at index 0.
        if (editMode) {
            profilesData.saveProfile(profile);
        } else {
            profilesData.addProfile(profile, 0);
        }

        // An enabled profile leads to rescheduling of the next run; a disabled one only has the
        // notification rebuilt.
        if (profile.isEnabled()) {
            AutoProfilesService.scheduleNextProfile(getApplicationContext());
        } else {
            new NotificationManager(getApplicationContext()).createNotification();
        }
    }

    /**
     * Each change row opens its own dialog, passing the profile's current value. The choice comes
     * back through onProfileChanged or onVolumeChanged, which update the profile and redraw the
     * rows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.autoProfileChangeItemProfile) {
            AutoProfileChangeProfileDialogFragment autoProfileChangeProfileDialogFragment = AutoProfileChangeProfileDialogFragment.newInstance(profile.getRingerProfile());
            autoProfileChangeProfileDialogFragment.show(getSupportFragmentManager(), "dialog");

        } else if (v.getId() == R.id.autoProfileChangeItemMediaVolume) {
            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_MUSIC, profile.getMediaVolume());
            autoProfileChangeVolumeDialogFragment.show(getSupportFragmentManager(), "dialog");

        } else if (v.getId() == R.id.autoProfileChangeItemRingerVolume) {

            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_RING, profile.getRingerVolume());
            autoProfileChangeVolumeDialogFragment.show(getSupportFragmentManager(), "dialog");

        } else if (v.getId() == R.id.autoProfileChangeItemNotificationVolume) {

            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume());
            autoProfileChangeVolumeDialogFragment.show(getSupportFragmentManager(), "dialog");

        } else if (v.getId() == R.id.autoProfileChangeItemSettingsVolume) {

            AutoProfileChangeVolumeDialogFragment autoProfileChangeVolumeDialogFragment = AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_SYSTEM, profile.getSystemVolume());
            autoProfileChangeVolumeDialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow acts as the back button; every other item is left unhandled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        return result;
    }
}
