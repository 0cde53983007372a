/*
 * Builds a process-wide registry of four named app themes, each with its color resources turned
 * into color ints once when the registry is built. getTheme looks a theme up by name and falls
 * back to the first one. The static helpers read color attributes from a context's theme and tint
 * compound buttons with the theme's passive color when unchecked and its active color when
 * checked.
 */
package il.meltarel.volumecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TintableCompoundButton;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {

    /**
     * Created by the first instance() call using that call's context; later calls return the same
     * object whatever context they pass.
     */
    private static ThemeHelper themeHelper;

    private List<AppTheme> themes = new ArrayList<>();

    private ThemeHelper(Context context) {
        // Order matters: the entry at index 0 is what getTheme returns for an unknown name.
        themes.add(new AppTheme(context, "AppTheme_Default", R.style.AppTheme_Theme1,
                R.color.theme1_active, R.color.theme1_passive,
                R.color.theme1_background_main, R.color.theme1_background_notification_big,
                R.color.theme1_background_view_primary, R.color.theme1_background_view_secondary,
                R.color.theme1_active_lighter));
        themes.add(new AppTheme(context, "AppTheme_White_Red", R.style.AppTheme_Theme2,
                R.color.theme2_active, R.color.theme2_passive,
                R.color.theme2_background_main, R.color.theme2_background_notification_big,
                R.color.theme2_background_view_primary, R.color.theme2_background_view_secondary,
                R.color.theme2_active_lighter));
        themes.add(new AppTheme(context, "AppTheme_Blue_White", R.style.AppTheme_Theme3,
                R.color.theme3_active, R.color.theme3_passive,
                R.color.theme3_background_main, R.color.theme3_background_notification_big,
                R.color.theme3_background_view_primary, R.color.theme3_background_view_secondary,
                R.color.theme3_active_lighter));
        themes.add(new AppTheme(context, "AppTheme_Pink_White", R.style.AppTheme_Theme4,
                R.color.theme4_active, R.color.theme4_passive,
                R.color.theme4_background_main, R.color.theme4_background_notification_big,
                R.color.theme4_background_view_primary, R.color.theme4_background_view_secondary,
                R.color.theme4_active_lighter));

    }

    /**
     * With resolveRefs set to true, references are followed to the final value, and data holds the
     * color when the attribute resolves to a plain color.
     */
    public static int getColorFromAttr(Context context, int attr) {
        // Get the color from the attr
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static ThemeHelper instance(Context context) {
        if (null == themeHelper) {
            themeHelper = new ThemeHelper(context);
        }
        return themeHelper;
    }


    public static void setAlertDialogBackground(AlertDialog alertDialog, Context context) {
    }

    @SuppressLint("RestrictedApi")
    public static void setAppCompatCompoundButtonColors(TintableCompoundButton compoundButton, Context context) {
        try {
            // A minus sign means "state absent", so the first state set matches unchecked buttons
            // and takes the passive color, and the second matches checked ones and takes the
            // active color. ColorStateList uses the first set that matches.
            int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};

            // Create an array of colors. Each color corresponds to a state in the states array.
            int[] colors = {
                    getColorFromAttr(context, R.attr.theme_passive)
                    , getColorFromAttr(context, R.attr.theme_active)
            };
            // Create a ColorStateList
            ColorStateList radioButtonColorStateList = new ColorStateList(states, colors);
            // This support tint setter is a restricted API, which is why the method carries
            // SuppressLint.
            compoundButton.setSupportButtonTintList(radioButtonColorStateList);
        } catch (Exception ex) {

        }
    }

    /**
     * Matching is exact and case-sensitive. A null or unknown name matches nothing, so it returns
     * the first theme.
     */
    public AppTheme getTheme(String theme) {
        for (AppTheme appTheme : themes) {
            if (appTheme.getThemeName().equals(theme)) {
                return appTheme;
            }
        }
        return themes.get(0);
    }

    /**
     * Returns the internal list itself, so any change a caller makes also changes the registry.
     */
    public List<AppTheme> getThemes() {
        return themes;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ThemeHelper. Colors are fixed
     * when it is constructed; the style stays a resource id.
     */
    public class AppTheme {
        private final String themeName;
        private final int activeColor;
        private final int activeLighterColor;
        private final int passiveColor;
        private final int backgroundMainColor;
        private final int backgroundNotificationBigColor;
        private final int backgroundViewPrimaryColor;
        private final int backgroundViewSecondaryColor;
        private final int styleThemeResId;


        /**
         * The parameter order (active, passive, then backgrounds, with active-lighter last)
         * differs from the field order, so check positions when adding a theme.
         */
        public AppTheme(Context context, String themeName, int styleThemeResId, int active, int passive,
                        int backgroundMainColor, int backgroundNotificationBigColor, int backgroundViewPrimaryColor,
                        int backgroundViewSecondaryColor, int activeLighterColor) {
            this.styleThemeResId = styleThemeResId;
            this.themeName = themeName;
            this.activeColor = ContextCompat.getColor(context, active);
            this.activeLighterColor = ContextCompat.getColor(context, activeLighterColor);
            this.passiveColor = ContextCompat.getColor(context, passive);
            this.backgroundMainColor = ContextCompat.getColor(context, backgroundMainColor);
            this.backgroundNotificationBigColor = ContextCompat.getColor(context, backgroundNotificationBigColor);
            this.backgroundViewPrimaryColor = ContextCompat.getColor(context, backgroundViewPrimaryColor);
            this.backgroundViewSecondaryColor = ContextCompat.getColor(context, backgroundViewSecondaryColor);
        }

        public int getActiveColor() {
            return activeColor;
        }

        public int getActiveLighterColor() {
            return activeLighterColor;
        }

        public int getBackgroundMainColor() {
            return backgroundMainColor;
        }

        public int getBackgroundNotificationBigColor() {
            return backgroundNotificationBigColor;
        }

        public int getBackgroundViewPrimaryColor() {
            return backgroundViewPrimaryColor;
        }

        public int getBackgroundViewSecondaryColor() {
            return backgroundViewSecondaryColor;
        }

        public int getPassiveColor() {
            return passiveColor;
        }

        public int getStyleThemeResId() {
            return styleThemeResId;
        }

        public String getThemeName() {
            return themeName;
        }
    }
}
