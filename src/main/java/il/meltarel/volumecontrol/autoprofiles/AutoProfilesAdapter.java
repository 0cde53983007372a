/*
 * Shows a list of Profile objects as rows, each with the profile's name, trigger time, selected
 * weekdays, a summary of its changes and an enabled switch. The adapter hands each position's
 * Profile and the shared listener to ItemViewHolder.bindItem, which stores them in the holder and
 * fills the views. Clicks on the row, the switch and the delete button are wired once per holder
 * and passed to the listener with whichever Profile was last bound, so the caller decides what
 * each action does.
 */
package il.meltarel.volumecontrol.autoprofiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import il.meltarel.volumecontrol.DateUtils;
import il.meltarel.volumecontrol.R;
import il.meltarel.volumecontrol.data.Profile;

import java.util.List;

public class AutoProfilesAdapter extends RecyclerView.Adapter<AutoProfilesAdapter.ItemViewHolder> {

    /**
     * Callbacks for the three row actions; each receives the Profile shown in the row that was
     * touched.
     */
    public interface AutoProfilesAdapterListener {
        void onClickbleItemClicked(Profile item);
        void onCheckBoxItemClicked(Profile item);
        void onDeleteItemClicked(Profile item);
    }

    /**
     * Kept as given, not copied, so the item count and binding read the caller's list as it stands
     * at the time of each call.
     */
    private final List<Profile> profileItems;
    private final AutoProfilesAdapterListener autoProfilesAdapterListener;
    private final Context context;

    public AutoProfilesAdapter(
            Context context,
            List<Profile> profileItems,
            AutoProfilesAdapterListener autoProfilesAdapterListener) {
        this.profileItems = profileItems;
        this.autoProfilesAdapterListener = autoProfilesAdapterListener;
        // Only the application context is kept, and it is passed to every bindItem call to format
        // the time and load strings.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getItemCount()
    {
        return profileItems.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindItem(context, profileItems.get(position), autoProfilesAdapterListener);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; inflating
        // from the parent's context keeps the parent's theme.
        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_profile_list_item,
                        parent,
                        false));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewName;
        private final TextView textViewChanges;
        private final TextView textViewDays;
        private final TextView textViewTime;
        private final View linearLayoutItem;
        private final SwitchCompat switchEnabled;
        private final ImageButton imageButtonDelete;

        /**
         * True only while bindItem runs, so the switch listener can tell a programmatic setChecked
         * from a user toggle.
         */
        private boolean onBind;
        private Profile profileItem;
        private AutoProfilesAdapterListener autoProfilesAdapterListener;

        public ItemViewHolder(View itemView) {
            super(itemView);

            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewChanges = (TextView) itemView.findViewById(R.id.textViewChanges);
            textViewDays = (TextView) itemView.findViewById(R.id.textViewDays);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            linearLayoutItem = itemView.findViewById(R.id.linearLayoutItem);
            switchEnabled = (SwitchCompat) itemView.findViewById(R.id.switchEnabled);
            imageButtonDelete = (ImageButton) itemView.findViewById(R.id.imageButtonDelete);

            // Listeners are set once per holder and read profileItem when a click happens. A
            // recycled row therefore always reports the item it was last bound to.
            switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Skips the setChecked call made inside bindItem; without this guard every
                    // bind, recycled rows included, would report a toggle to the listener.
                    if (!onBind) {
                        autoProfilesAdapterListener.onCheckBoxItemClicked(profileItem);
                    }
                }
            });

            linearLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoProfilesAdapterListener.onClickbleItemClicked(profileItem);
                }
            });

            imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoProfilesAdapterListener.onDeleteItemClicked(profileItem);
                }
            });
        }

        public void bindItem(Context context, Profile profileItem, AutoProfilesAdapterListener autoProfilesAdapterListener) {
            // Raised before any view changes and cleared only at the end, so the whole bind counts
            // as programmatic.
            onBind = true;

            this.profileItem = profileItem;
            this.autoProfilesAdapterListener = autoProfilesAdapterListener;

            textViewName.setText(profileItem.getName());
            textViewTime.setText(DateUtils.getFormatedTime(
                    context,
                    profileItem.getTriger().getHour(),
                    profileItem.getTriger().getMinutes(),
                    false));

            // Builds a comma-separated list of enabled days. Index i maps to Calendar day i + 1,
            // so index 0 is Sunday; for example, days true only at 0 and 2 give "Sun, Tue" in an
            // English locale. With no days set, the prefix is followed by a space and nothing
            // else.
            String finalStr = "";
            for (int i = 0; i < profileItem.getTriger().getDays().length; i++) {
                if (profileItem.getTriger().getDays()[i]) {
                    if (!finalStr.equals("")) {
                        finalStr += ", ";
                    }
                    finalStr += android.text.format.DateUtils.getDayOfWeekString(i + 1,
                            android.text.format.DateUtils.LENGTH_MEDIUM);
                }
            }
            textViewDays.setText(context.getString(R.string.auto_profile_days_prefix) + " " + finalStr);
            textViewChanges.setText(AutoProfileHelper.getChangesString(context, profileItem));

            switchEnabled.setChecked(profileItem.isEnabled());

            onBind = false;
        }
    }
}
