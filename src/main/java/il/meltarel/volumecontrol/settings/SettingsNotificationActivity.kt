/*
 * Builds a settings screen where the user chooses which profiles appear in the notification,
 * toggles two notification sections and picks a theme, with a live preview of the notification.
 * onCreate loads the stored preferences and profile data, wires the two checkboxes, then builds
 * one row per theme and one per profile. Each change is stored in VolumePrefs or ProfilesData
 * first, and then updateNotification and updateNotificationPreview rebuild both the real
 * notification and the preview from the stored values. volumePrefs and profilesData must be set in
 * onCreate before any view builder or listener runs.
 */
package il.meltarel.volumecontrol.settings

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import il.meltarel.volumecontrol.NotificationManager
import il.meltarel.volumecontrol.R
import il.meltarel.volumecontrol.ThemeHelper
import il.meltarel.volumecontrol.autoprofiles.IconItem
import il.meltarel.volumecontrol.data.Profile
import il.meltarel.volumecontrol.data.ProfilesData
import il.meltarel.volumecontrol.data.VolumePrefs
import il.meltarel.volumecontrol.views.ThemItemView

import kotlinx.android.synthetic.main.settings_notification_layout.*
import kotlinx.android.synthetic.main.settings_notification_profile_item.view.*

class SettingsNotificationActivity : AppCompatActivity() {
    // Set in onCreate and read by the notification helpers, so calling them before onCreate
    // throws.
    lateinit var volumePrefs: VolumePrefs
    private lateinit var profilesData: ProfilesData

    // Holds the theme rows in the same order as ThemeHelper.themes, so setSelected can find a row
    // by its theme's index.
    var themeItemViews: MutableList<ThemItemView> = ArrayList()

    // Adds one row per profile to layoutProfiles, and tapping a row toggles that profile's
    // notification flag.
    private fun createProfileViews() {
        val inflater = LayoutInflater.from(this)
        for (profile in profilesData.listOfProfiles) {
            // Passing false for attachToRoot returns the row itself, so it can be set up before
            // addView adds it below.
            val view = inflater.inflate(
                R.layout.settings_notification_profile_item,
                layoutProfiles, false
            )

            val textViewProfile = view.findViewById<TextView>(R.id.textViewProfile)
            textViewProfile.text = profile.name
            // The flag is flipped and the row restyled before saving, and only then are the
            // notification and preview rebuilt, so they read the saved flag.
            view.setOnClickListener {
                //change the state
                profile.isShowInNotification = !profile.isShowInNotification
                updateProfileView(view, profile)
                profilesData.saveProfile(profile)

                updateNotification()
                updateNotificationPreview()
            }

            // Styles the row for the profile's current flag before it is shown.
            updateProfileView(view, profile)
            layoutProfiles.addView(view)
        }

    }

    // Adds one ThemItemView per theme, makes a click store and highlight that theme, and marks the
    // theme whose name matches the stored appTheme.
    private fun createThemeViews() {
        val themeHelper = ThemeHelper.instance(applicationContext)
        var themeIndex = 0
        for (appTheme in themeHelper.themes) {
            val themeItemView = ThemItemView(applicationContext)
            layoutThemes.addView(themeItemView)
            // One view is added per theme and themeIndex rises once per pass, so list index i
            // always matches theme i.
            themeItemViews.add(themeItemView)

            // The layout params exist only after addView above, so this step must follow it, and
            // the cast relies on layoutThemes being a LinearLayout.
            val layoutParams = themeItemView.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(
                0, 0,
                resources.getDimensionPixelSize(R.dimen.settings_theme_rigm_maring), 0
            )

            themeItemView.setAppTheme(appTheme)
            // Copying the index into a val gives each click listener its own value rather than the
            // loop counter's later value.
            val selectedIndex = themeIndex
            themeItemView.setOnClickListener {
                onThemeSelected(appTheme)
                setSelected(selectedIndex)
            }
            val themeName = appTheme.themeName
            val prefsTheme = VolumePrefs(applicationContext).appTheme
            // Themes are matched by name, and if no name matches, no row is selected.
            if (themeName == prefsTheme) {
                setSelected(themeIndex)
            }
            themeIndex++
        }
    }

    private fun loadAds() {

    }


    // Stores the theme's name, then rebuilds the notification and preview so they use it.
    private fun onThemeSelected(theme: ThemeHelper.AppTheme) {
        volumePrefs.appTheme = theme.themeName
        updateNotification()
        updateNotificationPreview()
    }

    // Selects only the row at selectedIndex and clears all the others, so an index out of range
    // clears every row. Example: index 1 with 3 rows gives false, true, false.
    private fun setSelected(selectedIndex: Int) {
        for (i in 0 until themeItemViews.size) {
            themeItemViews[i].isSelected = selectedIndex == i
        }
    }

    // Shows or removes the system notification according to the stored isNotificationBarActive
    // flag.
    internal fun updateNotification() {
        val notificationManager = NotificationManager(applicationContext)
        if (volumePrefs.isNotificationBarActive) {
            notificationManager.createNotification()
        } else {
            notificationManager.removeNotification()
        }
    }

    // Clears the frame first so that repeated calls don't stack previews, then inflates into it
    // the same kind of RemoteViews the notification uses.
    internal fun updateNotificationPreview() {
        layoutFrameNotification.removeAllViews()
        val view = NotificationManager.getNotificationRemoteViews(this, false)
            .apply(applicationContext, layoutFrameNotification)
        layoutFrameNotification.addView(view)
    }

    // Active profiles get the activeResID icon and the theme1_active color, others get resID and
    // theme1_passive. Both branches set the icon and the color, so a row never keeps its earlier
    // styling.
    internal fun updateProfileView(view: View, profile: Profile) {
        if (profile.isShowInNotification) {
            view.imageViewProfile.setImageResource(
                IconItem.Factory.getIconItem(
                    profile
                ).activeResID
            )
            view.textViewProfile.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.theme1_active
                )
            )
        } else {
            view.imageViewProfile.setImageResource(
                IconItem.Factory.getIconItem(
                    profile
                ).resID
            )
            view.textViewProfile.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.theme1_passive
                )
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_notification_layout)
        volumePrefs = VolumePrefs(applicationContext)
        profilesData = ProfilesData.getInstance(applicationContext)

        // The checked state is set before the listener is attached, so setting it doesn't rebuild
        // the notification.
        checkboxNotificationSettingsShowProfile.isChecked = volumePrefs.isNotificationProfileViewVisible
        checkboxNotificationSettingsShowProfile.setOnCheckedChangeListener { buttonView, isChecked ->
            volumePrefs.isNotificationProfileViewVisible = isChecked
            updateNotification()
            updateNotificationPreview()
        }

        checkboxNotificationSettingsShowNextAutoProfile.isChecked = volumePrefs.isNotificationAutoProfileViewVisible
        checkboxNotificationSettingsShowNextAutoProfile.setOnCheckedChangeListener { buttonView, isChecked ->
            volumePrefs.isNotificationAutoProfileViewVisible = isChecked
            updateNotification()
            updateNotificationPreview()
        }

        // The rows are built only after the preferences and profile data are loaded, since both of
        // them read those.
        createThemeViews()
        createProfileViews()
        updateNotificationPreview()
        loadAds()
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    //options menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as
            // back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        // Returning false lets the framework handle any other item.
        return false
    }

    companion object {
        const val SCREEN_NAME = "Notification Settings"
    }

}
