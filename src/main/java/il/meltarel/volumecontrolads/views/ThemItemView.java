/*
 * A swatch showing one AppTheme in a picker. Four child views are filled with the theme's active,
 * passive, big-notification background and secondary view background colors. A backing view shows
 * the theme's primary view background only while the item is selected. setAppTheme must run before
 * setSelected(true), because setSelected reads the stored theme.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.ThemeHelper;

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
     * Both shorter constructors chain to this one, so the layout is inflated and the five child
     * views are looked up exactly once.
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

    public void setAppTheme(final ThemeHelper.AppTheme appTheme) {
        this.appTheme = appTheme;
        // Rebinding a theme resets the backing to transparent, so the item looks unselected until
        // setSelected(true) is called again, even if it was selected before.
        viewBackground.setBackgroundColor(Color.TRANSPARENT);
        viewColor1.setBackgroundColor(appTheme.getActiveColor());
        viewColor2.setBackgroundColor(appTheme.getPassiveColor());
        viewColor3.setBackgroundColor(appTheme.getBackgroundNotificationBigColor());
        viewColor4.setBackgroundColor(appTheme.getBackgroundViewSecondaryColor());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            // The highlight uses this item's own theme color, not the current app theme.
            viewBackground.setBackgroundColor(appTheme.getBackgroundViewPrimaryColor());
        } else{
            viewBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public ThemeHelper.AppTheme getAppTheme() {
        return appTheme;
    }
}
