/*
 * Binds each Profile to a row showing its name, trigger time, trigger days, a changes summary and
 * an enabled switch. It passes switch, row and delete taps to an AutoProfilesAdapterListener. The
 * adapter reads the list it was given directly. Its owner must call notifyDataSetChanged after
 * changing that list. Each ItemViewHolder attaches its click listeners once, in its constructor.
 * bindItem then updates the profile and listener fields those click handlers read, so a recycled
 * row always reports the profile it currently shows.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import il.meltarel.volumecontrolads.DateUtils;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.Profile;

import java.util.List;

/**
 * A adapter for AutoProfilesActivity
 */
public class AutoProfilesAdapter  extends RecyclerView.Adapter<AutoProfilesAdapter.ItemViewHolder>{

    private final Context context;
    private final List<Profile> proflieItems;
    private final AutoProfilesAdapterListener autoProfilesAdapterListener;

    public AutoProfilesAdapter(Context context, List<Profile> proflieItems, AutoProfilesAdapterListener autoProfilesAdapterListener) {
        this.proflieItems = proflieItems;
        this.autoProfilesAdapterListener = autoProfilesAdapterListener;
        // Keeps only the application context, which is used for formatting times, day names and
        // strings while binding.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindItem(context, proflieItems.get(position), autoProfilesAdapterListener);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.auto_profile_list_item, parent, false));
        return viewHolder;

    }

    @Override
    public int getItemCount() {

        return proflieItems.size();
    }


    /**
     * Each callback receives the Profile bound to the row at the moment of the tap.
     */
    public interface AutoProfilesAdapterListener {
        void onCheckBoxItemClicked(Profile profileItem);
        void onClickbleItemClicked(Profile profileItem);
        void onDeleteItemClicked(Profile profileItem);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewName;
        private final TextView textViewChanges;
        private final TextView textViewDays;
        private final TextView textViewTime;
        private final View linearLayoutItem;
        private final SwitchCompat switchEnabled;
        private final ImageButton imageButtonDelete;

        private AutoProfilesAdapterListener autoProfilesAdapterListener;
        /**
         * True only while bindItem runs. The switch handler ignores changes during that time, so
         * setting the switch from stored data isn't reported as a user toggle.
         */
        private boolean onBind;


        /**
         * Replaced on every bind. The click handlers read this field when clicked, not when they
         * were attached.
         */
        private Profile proflieItem;


        public ItemViewHolder(final View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewChanges = (TextView) view.findViewById(R.id.textViewChanges);
            textViewDays = (TextView) view.findViewById(R.id.textViewDays);
            textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            linearLayoutItem = view.findViewById(R.id.linearLayoutItem);
            switchEnabled = (SwitchCompat) view.findViewById(R.id.switchEnabled);
            imageButtonDelete = (ImageButton) view.findViewById(R.id.imageButtonDelete);

            switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without this guard, a recycled row whose previous profile had a different
                    // enabled state would call onCheckBoxItemClicked while binding, and that would
                    // flip and save the new profile.
                    if (!onBind){
                        autoProfilesAdapterListener.onCheckBoxItemClicked(proflieItem);
                    }
                }
            });

            linearLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoProfilesAdapterListener.onClickbleItemClicked(proflieItem);
                }
            });

            imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoProfilesAdapterListener.onDeleteItemClicked(proflieItem);
                }
            });
        }

        public void bindItem(Context context, Profile profile, AutoProfilesAdapterListener autoProfilesAdapterListener) {
            this.onBind = true;
            this.proflieItem = profile;
            this.autoProfilesAdapterListener = autoProfilesAdapterListener;
            textViewName.setText(profile.getName());
            textViewTime.setText(DateUtils.getFormatedTime(context, profile.getTriger().getHour(), profile.getTriger().getMinutes(), false));

            String days = "";
            // Index 0 of the days array is taken as Sunday: day + 1 gives the Calendar constant
            // (SUNDAY is 1 through SATURDAY is 7) that getDayOfWeekString expects. For example,
            // {true, false, true, false, false, false, false} gives "Sun, Tue" in an English
            // locale.
            for (int day=0; day < profile.getTriger().getDays().length; day++){
                if (profile.getTriger().getDays()[day]){
                    // Adds the comma only before the second and later names, so there's no leading
                    // or trailing separator.
                    if (!days.equals("")){
                        days = days + ", ";
                    }
                    days = days + android.text.format.DateUtils.getDayOfWeekString(day + 1, android.text.format.DateUtils.LENGTH_MEDIUM);
                }
            }

            // With no days set, this shows only the prefix followed by a space.
            textViewDays.setText(context.getString(R.string.auto_profile_days_prefix) + " "+ days);
            textViewChanges.setText(AutoProfileHelper.getChangesString(context, profile));
            switchEnabled.setChecked(profile.isEnabled());

            // Cleared only after setChecked, so the switch handler stays quiet for the whole bind.
            onBind = false;

        }
    }
}
