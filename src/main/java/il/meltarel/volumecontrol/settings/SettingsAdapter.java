/*
 * Shows settings rows in a RecyclerView by mapping each item's class to one of four view types.
 * Each type has its own layout and holder. bindItem stores the item in its holder and wires the
 * row's click to the shared SettingsAdapterListener, which receives the item last bound to that
 * holder. The theme holder is different: it builds one view per available theme when it is
 * created, marks the stored theme as selected, and reports picks without using its bound item.
 */
package il.meltarel.volumecontrol.settings;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.ThemeHelper;
import il.meltarel.volumecontrol.data.VolumePrefs;
import il.meltarel.volumecontrol.views.ThemItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_CHECKBOX_ITEM = 1;
    private static final int ITEM_TYPE_CLICKBLE_ITEM = 2;
    private static final int ITEM_TYPE_THEME_ITEM = 3;

    private final List<SettingsListItemBase> settingsItems;
    private final SettingsAdapterListener settingsAdapterListener;

    public SettingsAdapter(List<SettingsListItemBase> settingsItems, SettingsAdapterListener settingsAdapterListener) {
        this.settingsItems = settingsItems;
        this.settingsAdapterListener = settingsAdapterListener;
    }

    @Override
    public int getItemCount() {
        return settingsItems.size();
    }

    /**
     * The checks run in order and the first match wins. Any item that is none of these three
     * classes is typed as a header, so it must be a SettingsListHeader, or the cast in
     * HeaderViewHolder.bindItem throws ClassCastException.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = ITEM_TYPE_HEADER;

        if (settingsItems.get(position) instanceof SettingsListCheckBoxItem) {
            itemType = ITEM_TYPE_CHECKBOX_ITEM;
        } else if (settingsItems.get(position) instanceof SettingsListClickbleItem) {
            itemType = ITEM_TYPE_CLICKBLE_ITEM;
        } else if (settingsItems.get(position) instanceof SettingsListTheme) {
            itemType = ITEM_TYPE_THEME_ITEM;
        }

        return itemType;
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        holder.bindItem(settingsItems.get(position), settingsAdapterListener);
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only these four values, so one branch always assigns viewHolder.
        SettingsViewHolder viewHolder = null;

        if (viewType == ITEM_TYPE_HEADER) {
            final View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_header, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == ITEM_TYPE_CHECKBOX_ITEM) {
            // Checkbox and clickable rows share one layout; the clickable holder hides the
            // checkbox.
            final View checkboxView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_item, parent, false);
            viewHolder = new CheckBoxViewHolder(checkboxView);
        } else if (viewType == ITEM_TYPE_CLICKBLE_ITEM) {
            final View clickbleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_item, parent, false);
            viewHolder = new ClickbleViewHolder(clickbleView);
        } else if (viewType == ITEM_TYPE_THEME_ITEM) {
            final View themeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_theme_item, parent, false);
            // The theme holder takes the listener at creation because its theme views are built
            // once, there, rather than in bindItem.
            viewHolder = new ThemeViewHolder(themeView, settingsAdapterListener);
        }

        return viewHolder;
    }

    /**
     * Keeps the item most recently bound to this row, so a recycled row's click reports its
     * current item, not an earlier one.
     */
    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        SettingsListItemBase settingsListItem;

        public SettingsViewHolder(View itemView) {
            super(itemView);
        }

        public void bindItem(SettingsListItemBase item, SettingsAdapterListener settingsAdapterListener) {
            settingsListItem = item;
        }
    }

    static class HeaderViewHolder extends SettingsViewHolder {
        private final TextView textViewHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            textViewHeader = (TextView) itemView.findViewById(R.id.textViewHeader);
        }

        @Override
        public void bindItem(SettingsListItemBase item, SettingsAdapterListener settingsAdapterListener) {
            super.bindItem(item, settingsAdapterListener);
            SettingsListHeader header = (SettingsListHeader) item;
            textViewHeader.setText(header.getHeader());
        }
    }

    static class CheckBoxViewHolder extends SettingsViewHolder {
        private final TextView textViewText;
        private final AppCompatCheckBox checkBoxSetting;
        private final View linearLayoutItem;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);

            textViewText = (TextView) itemView.findViewById(R.id.textViewText);
            linearLayoutItem = itemView.findViewById(R.id.linearLayoutItem);
            checkBoxSetting = (AppCompatCheckBox) itemView.findViewById(R.id.checkBoxSetting);

            // The checkbox colours are applied once per holder, not on every bind.
            ThemeHelper.setAppCompatCompoundButtonColors(checkBoxSetting, checkBoxSetting.getContext());
        }

        @Override
        public void bindItem(SettingsListItemBase item, final SettingsAdapterListener settingsAdapterListener) {
            super.bindItem(item, settingsAdapterListener);
            SettingsListCheckBoxItem checkBoxItem = (SettingsListCheckBoxItem) item;
            textViewText.setText(checkBoxItem.getText());
            // The checkbox only mirrors the model. Toggling happens in the listener, which then
            // redraws the list.
            checkBoxSetting.setChecked(checkBoxItem.isChecked());

            // The listener is set on the whole row, not just the checkbox, and each bind replaces
            // the previous one. It reads the field rather than the parameter, so it always reports
            // the item last bound.
            linearLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsAdapterListener.onCheckBoxItemClicked(settingsListItem);
                }
            });
        }
    }

    static class ClickbleViewHolder extends SettingsViewHolder {
        private final View linearLayoutItem;
        private final TextView textViewText;
        private final CheckBox checkBoxSetting;

        public ClickbleViewHolder(View itemView) {
            super(itemView);

            textViewText = (TextView) itemView.findViewById(R.id.textViewText);
            linearLayoutItem = itemView.findViewById(R.id.linearLayoutItem);
            checkBoxSetting = (CheckBox) itemView.findViewById(R.id.checkBoxSetting);
        }

        @Override
        public void bindItem(SettingsListItemBase item, final SettingsAdapterListener settingsAdapterListener) {
            super.bindItem(item, settingsAdapterListener);
            SettingsListClickbleItem clickbleItem = (SettingsListClickbleItem) item;
            textViewText.setText(clickbleItem.getText());
            // INVISIBLE keeps the checkbox's space in the shared layout while hiding it.
            checkBoxSetting.setVisibility(View.INVISIBLE);

            linearLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsAdapterListener.onClickbleItemClicked(settingsListItem);
                }
            });
        }
    }

    /**
     * Builds the theme picker in the constructor, so every bind shows the same set of theme views.
     */
    static class ThemeViewHolder extends SettingsViewHolder {

        List<ThemItemView> themItemViews;

        public ThemeViewHolder(View itemView, final SettingsAdapterListener settingsAdapterListener) {
            super(itemView);

            themItemViews = new ArrayList<>();

            LinearLayout linearLayoutThemes = (LinearLayout) itemView.findViewById(R.id.linearLayoutThemes);

            List<ThemeHelper.AppTheme> themes = ThemeHelper.instance(itemView.getContext()).getThemes();
            int themeIndex = 0;
            for (final ThemeHelper.AppTheme appTheme : themes) {
                final ThemItemView themItemView = new ThemItemView(itemView.getContext());

                // The view is added before its layout params are read: addView gives it
                // LinearLayout params, and getLayoutParams would return null before that.
                linearLayoutThemes.addView(themItemView);
                themItemViews.add(themItemView);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)themItemView.getLayoutParams();
                int themeRightMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.settings_theme_rigm_maring);
                layoutParams.setMargins(0, 0, themeRightMargin, 0);

                themItemView.setAppTheme(appTheme);

                // A final copy of the index for the click callback, since themeIndex keeps
                // changing as the loop runs.
                final int selectedIndex = themeIndex;
                themItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsAdapterListener.onThemeSelected(appTheme);
                        // Notifies the listener first, then marks only this view as selected
                        // locally.
                        setSelected(selectedIndex);
                    }
                });

                // Reads the stored theme name. If no theme name matches it, no view is marked as
                // selected.
                String currentTheme = new VolumePrefs(itemView.getContext()).getAppTheme();
                if (appTheme.getThemeName().equals(currentTheme)) {
                    setSelected(themeIndex);
                }
                themeIndex++;
            }
        }

        /**
         * Marks exactly the view at selectedIndex as selected and clears the others. An index
         * outside the list clears them all.
         */
        private void setSelected(int selectedIndex) {
            for (int i = 0; i < themItemViews.size(); i++) {
                themItemViews.get(i).setSelected(selectedIndex == i);
            }
        }

        @Override
        public void bindItem(SettingsListItemBase item, SettingsAdapterListener settingsAdapterListener) {
            super.bindItem(item, settingsAdapterListener);
        }
    }


    public interface SettingsAdapterListener {
        public void onCheckBoxItemClicked(SettingsListItemBase settingsListItem);
        public void onClickbleItemClicked(SettingsListItemBase settingsListItem);
        public void onThemeSelected(ThemeHelper.AppTheme appTheme);
    }
}
