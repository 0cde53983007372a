/*
 * Draws a small preview of one app theme: four color strips show the theme's active, passive,
 * big-notification background and secondary view background colors, over a background that takes
 * the theme's primary view color only while the item is selected. Call setAppTheme before
 * setSelected, since setSelected reads the stored theme.
 */
package il.meltarel.volumecontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;

public class ThemItemView extends LinearLayout {

    private final View viewColor1;
    private final View viewColor2;
    private final View viewColor3;
    private final View viewColor4;
    private final View viewBackground;
    private ThemeHelper.AppTheme appTheme;

    public ThemItemView(Context context) {
        this(context, null);
    }

    public ThemItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every instance inflates the layout and binds the
     * final child fields once.
     */
    public ThemItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.theme_item_view, this);
        viewBackground = findViewById(R.id.viewBackground);
        viewColor1 = findViewById(R.id.viewColor1);
        viewColor2 = findViewById(R.id.viewColor2);
        viewColor3 = findViewById(R.id.viewColor3);
        viewColor4 = findViewById(R.id.viewColor4);
    }

    public ThemeHelper.AppTheme getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(ThemeHelper.AppTheme appTheme) {
        this.appTheme = appTheme;
        // Clearing the background drops any earlier selection highlight, so a selected item must
        // be selected again after its theme changes.
        viewBackground.setBackgroundColor(Color.TRANSPARENT);
        viewColor1.setBackgroundColor(appTheme.getActiveColor());
        viewColor2.setBackgroundColor(appTheme.getPassiveColor());
        viewColor3.setBackgroundColor(appTheme.getBackgroundNotificationBigColor());
        viewColor4.setBackgroundColor(appTheme.getBackgroundViewSecondaryColor());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            viewBackground.setBackgroundColor(appTheme.getBackgroundViewPrimaryColor());
        } else {
            viewBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
