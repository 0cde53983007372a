/*
 * Holds the app's colour themes and helpers that read colours from the current theme. A lazily
 * created singleton builds four AppTheme entries, each turning its colour resource ids into colour
 * values once in its constructor, and getTheme finds one by name. The static helpers work with any
 * Context: getColorFromAttr resolves an attribute against that context's theme, and
 * setAppCompatCompoundButtonColors uses two such attributes to tint check boxes and radio buttons.
 */
package il.meltarel.volumecontrolads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TintableCompoundButton;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Access app_theme attributes from
 * {@link ThemeHelper#getColorFromAttr(Context, int)}
 */
public class ThemeHelper {

    /**
     * Created on the first instance() call and reused for the rest of the process, together with
     * the colours it resolved.
     */
    private static ThemeHelper themeHelper;

    public List<AppTheme> getThemes() {
        return themes;
    }

    /**
     * Linear search by exact, case-sensitive name; an unknown or null name falls back to the first
     * entry, AppTheme_Default.
     */
    public AppTheme getTheme(String themeName) {
        Iterator<AppTheme> iterator = themes.iterator();
        while (iterator.hasNext()) {
            AppTheme theme = iterator.next();
            if(theme.getThemeName().equals(themeName)) {
                return theme;
            }
        }
        return themes.get(0);
    }

    /**
     * Filled only by the private constructor, default theme first, which getTheme relies on as its
     * fallback.
     */
    private List<AppTheme> themes = new ArrayList<>();

    @SuppressLint("RestrictedApi")
    public static void setAppCompatCompoundButtonColors(TintableCompoundButton tintableCompoundButton, Context context) {
        try {
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // un checked
                new int[] { android.R.attr.state_checked}, // checked
        };

        int[] colors = new int[] {
                ThemeHelper.getColorFromAttr(context, R.attr.theme_passive),
                ThemeHelper.getColorFromAttr(context, R.attr.theme_active)
        };

        tintableCompoundButton.setSupportButtonTintList(new ColorStateList(states, colors));
        } catch (Exception e){
            // tinting failures are ignored
        }
    }

    public static void setAlertDialogBackground(AlertDialog alertDialog, Context context) {
    }

    /**
     * Inner, not static, so each instance holds a reference to its ThemeHelper. Colour ints are
     * resolved in the constructor and never change afterwards.
     */
    public class AppTheme {
        private final int activeColor;
        private final int activeLighterColor;
        private final int passiveColor;
        private final int backgroundMainColor;
        private final int backgroundNotificationBigColor;
        private final int backgroundViewPrimaryColor;
        private final int backgroundViewSecondaryColor;
        private final String themeName;
        private final int styleThemeResId;

        /**
         * Parameter order differs from the fields: the lighter active colour comes last.
         */
        public AppTheme(Context context, String themeName, int styleThemeResId, int activeColorColor, int passiveColorColor, int backgroundMainColor, int backgroundNotificationBigColor, int backgroundViewPrimaryColor, int backgroundViewSecondaryColor, int activeLighterColor) {
            this.styleThemeResId = styleThemeResId;
            this.themeName = themeName;
            this.activeColor = ContextCompat.getColor(context,activeColorColor);
            this.activeLighterColor = ContextCompat.getColor(context,activeLighterColor);
            this.passiveColor = ContextCompat.getColor(context,passiveColorColor);
            this.backgroundMainColor = ContextCompat.getColor(context,backgroundMainColor);
            this.backgroundNotificationBigColor = ContextCompat.getColor(context,backgroundNotificationBigColor);
            this.backgroundViewPrimaryColor = ContextCompat.getColor(context,backgroundViewPrimaryColor);
            this.backgroundViewSecondaryColor = ContextCompat.getColor(context,backgroundViewSecondaryColor);
        }

        public int getStyleThemeResId() {
            return styleThemeResId;
        }

        public int getActiveLighterColor() {
            return activeLighterColor;
        }

        public int getActiveColor() {
            return activeColor;
        }

        public int getPassiveColor() {
            return passiveColor;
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

        public String getThemeName() {
            return themeName;
        }
    }

    /**
     * Colours are resolved with the context of the first instance() call; later calls with other
     * contexts reuse these values.
     */
    private ThemeHelper(Context context) {
        themes.add(new AppTheme(context, "AppTheme_Default", R.style.AppTheme_Theme1, R.color.theme1_active, R.color.theme1_passive, R.color.theme1_background_main, R.color.theme1_background_notification_big, R.color.theme1_background_view_primary, R.color.theme1_background_view_secondary, R.color.theme1_active_lighter));
        themes.add(new AppTheme(context, "AppTheme_White_Red", R.style.AppTheme_Theme2, R.color.theme2_active, R.color.theme2_passive, R.color.theme2_background_main, R.color.theme2_background_notification_big, R.color.theme2_background_view_primary, R.color.theme2_background_view_secondary, R.color.theme2_active_lighter));
        themes.add(new AppTheme(context, "AppTheme_Blue_White", R.style.AppTheme_Theme3, R.color.theme3_active, R.color.theme3_passive, R.color.theme3_background_main, R.color.theme3_background_notification_big, R.color.theme3_background_view_primary, R.color.theme3_background_view_secondary, R.color.theme3_active_lighter));
        themes.add(new AppTheme(context, "AppTheme_Pink_White", R.style.AppTheme_Theme4, R.color.theme4_active, R.color.theme4_passive, R.color.theme4_background_main, R.color.theme4_background_notification_big, R.color.theme4_background_view_primary, R.color.theme4_background_view_secondary, R.color.theme4_active_lighter));
    }

    /**
     * Creates the shared helper on the first call only; the context argument is ignored after
     * that.
     */
    public static ThemeHelper instance(Context context) {
        if(themeHelper == null) {
            themeHelper = new ThemeHelper(context);
        }
        return themeHelper;
    }

    /**
     * Return color for attr
     */
    public static int getColorFromAttr(Context context, int attr) {
        // Resolves the attribute through the context's current theme, following references (the
        // true flag), and returns the raw data, which for a colour attribute is the colour int.
        Resources.Theme theme = context.getTheme();
        TypedValue typedvalueattr = new TypedValue();
        theme.resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.data;
    }
}
