/*
 * Feeds a RecyclerView of settings rows from a list of item objects, choosing one of four row
 * layouts for each item by its runtime class. getItemViewType maps each item to a type code,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder passes the item and the
 * shared listener to that holder's bindItem. Every holder keeps its current item in the base
 * holder's field, so a click reports the item bound at click time. User actions go out through
 * SettingsAdapterListener; the adapter itself never changes the list.
 */
package il.meltarel.volumecontrolads.settings;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.ThemeHelper;
import il.meltarel.volumecontrolads.data.VolumePrefs;
import il.meltarel.volumecontrolads.views.ThemItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

	/**
	 * Type codes shared by getItemViewType and onCreateViewHolder; both methods must agree on
	 * every value.
	 */
	private static final int ITEM_TYPE_HEADER = 0;
	private static final int ITEM_TYPE_CHECKBOX_ITEM = 1;
	private static final int ITEM_TYPE_CLICKBLE_ITEM = 2;
	private static final int ITEM_TYPE_THEME_ITEM = 3;
	/**
	 * Kept by reference from the constructor, so if the caller changes the list it must notify the
	 * adapter, because getItemCount and binding read the list directly.
	 */
	private final List<SettingsListItemBase> settingsItems;
	private final SettingsAdapterListener settingsAdapterListener;

	public SettingsAdapter(List<SettingsListItemBase> settingsItems, SettingsAdapterListener settingsAdapterListener) {
		this.settingsItems = settingsItems;
		this.settingsAdapterListener = settingsAdapterListener;
	}

	@Override
	public void onBindViewHolder(SettingsViewHolder holder, int position) {
		// bindItem is resolved on the holder's class, so the holder built for this position's type
		// code must match the item's class or the cast inside bindItem fails.
		holder.bindItem(settingsItems.get(position), settingsAdapterListener);
	}

	@Override
	public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SettingsViewHolder viewHolder = null;
		if (viewType == ITEM_TYPE_HEADER) {
			viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_header, parent, false));
		}
		else if (viewType == ITEM_TYPE_CHECKBOX_ITEM) {
			// Checkbox and clickable rows share one layout and differ only in the holder that
			// binds it.
			viewHolder = new CheckBoxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_item, parent, false));
		}
		else if (viewType == ITEM_TYPE_CLICKBLE_ITEM) {
			viewHolder = new ClickbleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_item, parent, false));
		}
		else if (viewType == ITEM_TYPE_THEME_ITEM) {
			// The theme holder takes the listener at construction because it builds its theme
			// views and their click handlers once, not on each bind.
			viewHolder = new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_theme_item, parent, false), settingsAdapterListener);
		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// Defaults to the header type: any item that is none of the three checked classes is shown
		// as a header row. The checks run in order, so an item matching more than one class takes
		// the first match.
		int itemType = ITEM_TYPE_HEADER;
		if (settingsItems.get(position) instanceof SettingsListCheckBoxItem) {
			itemType = ITEM_TYPE_CHECKBOX_ITEM;
		}
		else if (settingsItems.get(position) instanceof SettingsListClickbleItem)  {
			itemType = ITEM_TYPE_CLICKBLE_ITEM;
		}
		else if (settingsItems.get(position) instanceof SettingsListTheme)  {
			itemType = ITEM_TYPE_THEME_ITEM;
		}

		return itemType;
	}

	@Override
	public int getItemCount() {
		return settingsItems.size();
	}

	/**
	 * Shows the text of a SettingsListHeader and has no click handling.
	 */
	static class HeaderViewHolder extends SettingsViewHolder {
		private final TextView textViewHeader;

		public HeaderViewHolder(View view) {
			super(view);
			textViewHeader = view.findViewById(R.id.textViewHeader);
		}

		@Override
		public void bindItem(SettingsListItemBase settingsListItem, SettingsAdapterListener settingsAdapterListener) {
			// The super call comes first so the base field tracks this item, as in every other
			// holder.
			super.bindItem(settingsListItem, settingsAdapterListener);
			SettingsListHeader settingsListHeader = (SettingsListHeader)settingsListItem;
			textViewHeader.setText(settingsListHeader.getHeader());
		}
	}

	static class CheckBoxViewHolder extends SettingsViewHolder {
		private final TextView textViewText;
		private final View linearLayoutItem;
		/**
		 * The tint is applied once per holder at construction, and a recycled holder keeps it.
		 */
		private final AppCompatCheckBox checkBoxSetting;

		public CheckBoxViewHolder(View view) {
			super(view);
			textViewText = view.findViewById(R.id.textViewText);
			linearLayoutItem = view.findViewById(R.id.linearLayoutItem);
			checkBoxSetting = view.findViewById(R.id.checkBoxSetting);
			ThemeHelper.setAppCompatCompoundButtonColors(checkBoxSetting, checkBoxSetting.getContext());
		}

		@Override
		public void bindItem(final SettingsListItemBase settingsListItem, final SettingsAdapterListener settingsAdapterListener) {
			super.bindItem(settingsListItem, settingsAdapterListener);
			SettingsListCheckBoxItem settingsListCheckBoxItem = (SettingsListCheckBoxItem)settingsListItem;
			textViewText.setText(settingsListCheckBoxItem.getText());
			// The checked state is read from the item on every bind; this holder never writes it
			// back to the item.
			checkBoxSetting.setChecked(settingsListCheckBoxItem.isChecked());
			// The listener is replaced on each bind and reads the holder's field at click time
			// instead of the bind parameter, so a recycled holder reports the item it currently
			// shows.
			linearLayoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsAdapterListener.onCheckBoxItemClicked(CheckBoxViewHolder.this.settingsListItem);
				}
			});
		}
	}

	static class ClickbleViewHolder extends SettingsViewHolder {
		private final TextView textViewText;
		private final View linearLayoutItem;
		/**
		 * The checkbox comes from the shared layout and is hidden on every bind.
		 */
		private final CheckBox checkBoxSetting;

		public ClickbleViewHolder(View view) {
			super(view);
			textViewText = view.findViewById(R.id.textViewText);
			linearLayoutItem = view.findViewById(R.id.linearLayoutItem);
			checkBoxSetting = view.findViewById(R.id.checkBoxSetting);
		}

		@Override
		public void bindItem(final SettingsListItemBase settingsListItem, final SettingsAdapterListener settingsAdapterListener) {
			super.bindItem(settingsListItem, settingsAdapterListener);
			SettingsListClickbleItem settingsListClickbleItem = (SettingsListClickbleItem)settingsListItem;
			textViewText.setText(settingsListClickbleItem.getText());
			// INVISIBLE, unlike GONE, keeps the hidden checkbox's space in the layout.
			checkBoxSetting.setVisibility(View.INVISIBLE);
			linearLayoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsAdapterListener.onClickbleItemClicked(ClickbleViewHolder.this.settingsListItem);
				}
			});
		}
	}

	/**
	 * Builds one ThemItemView for each theme from ThemeHelper in its constructor and marks the one
	 * whose name matches the saved theme; binding adds nothing beyond the base field.
	 */
	static class ThemeViewHolder extends SettingsViewHolder {

		/**
		 * A view's index in this list equals its theme's position in getThemes(), and setSelected
		 * depends on that.
		 */
		List<ThemItemView> themItemViews = new ArrayList<>();

		public ThemeViewHolder(View view, final SettingsAdapterListener settingsAdapterListener) {
			super(view);
			LinearLayout linearLayout = view.findViewById(R.id.layoutThemes);
			int i = 0;
			for (final ThemeHelper.AppTheme appTheme : ThemeHelper.instance(view.getContext()).getThemes()) {
				ThemItemView themItemView = new ThemItemView(view.getContext());
				linearLayout.addView(themItemView);
				themItemViews.add(themItemView);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) themItemView.getLayoutParams();
				// The view is added before its layout params are read, because
				// LinearLayout.addView supplies default LinearLayout params to a child that has
				// none; only a right margin is set, to space the theme views.
				layoutParams.setMargins(0, 0, view.getContext().getResources().getDimensionPixelSize(R.dimen.settings_theme_rigm_maring), 0);

				themItemView.setAppTheme(appTheme);
				// Copy of the loop index for the click handler; with three themes, tapping the
				// second one calls setSelected(1).
				final int finalI = i;
				themItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is told first and the highlight moves afterwards; no
						// preference is written here.
						settingsAdapterListener.onThemeSelected(appTheme);
						setSelected(finalI);
					}
				});
				// Each loop pass reads the saved theme name through a new VolumePrefs; if no theme
				// name matches, no view starts selected.
				if (appTheme.getThemeName().equals(new VolumePrefs(view.getContext()).getAppTheme())) {
					setSelected(i);
				}
				++i;
			}
		}

		/**
		 * Sets every view, so at most one ends up selected; an index outside the list clears them
		 * all.
		 */
		private void setSelected(int selectedIndex) {
			for (int i = 0; i < themItemViews.size(); i++) {
				ThemItemView themItemView = themItemViews.get(i);
				themItemView.setSelected(selectedIndex == i);
			}
		}

		@Override
		public void bindItem(SettingsListItemBase settingsListItem, SettingsAdapterListener settingsAdapterListener) {
			// The theme views are fixed at construction, so a rebind only records the item.
			super.bindItem(settingsListItem, settingsAdapterListener);
		}
	}

	/**
	 * Row callbacks; the first two receive the bound item as its base type, and the receiver casts
	 * it as needed.
	 */
	public interface SettingsAdapterListener {
		void onClickbleItemClicked(SettingsListItemBase settingsListClickbleItem);
		void onCheckBoxItemClicked(SettingsListItemBase settingsListCheckItem);
		void onThemeSelected(ThemeHelper.AppTheme appTheme);
	}

	static class SettingsViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Written on every bind and read by the click handlers; null until the first bind.
		 */
		SettingsListItemBase settingsListItem;

		public SettingsViewHolder(View itemView) {
			super(itemView);
		}

		public void bindItem(SettingsListItemBase settingsListItem, SettingsAdapterListener settingsAdapterListener) {
			this.settingsListItem = settingsListItem;
		}
	}
}
