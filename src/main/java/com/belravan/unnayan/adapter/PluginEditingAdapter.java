/*
 * Shows a plugin's paid packages as editable rows and writes every edit straight back into the
 * shared packages list. onBindViewHolder copies a package's name, price, duration unit and
 * duration base into a recycled row. It then locks the fields that already hold a value when the
 * plugin's getIsp() is true. The ViewHolder's text and spinner handlers store each change into
 * packages at the holder's current adapter position. The list may be null: getItemCount then
 * reports zero, addItem creates a new list, and removeItem sets it back to null when the last
 * package goes. A delete tap is only reported through PluginPackageDeleteListener.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.plugin.Plugin;
import com.belravan.unnayan.model.plugin.PluginPaidPackage;

import java.util.ArrayList;
import java.util.List;

public class PluginEditingAdapter extends RecyclerView.Adapter<PluginEditingAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list reference itself, so edits made through the rows
     * also appear in the caller's list.
     */
    private List<PluginPaidPackage> packages;
    private Context mContext;
    private Plugin plugin;
    private PluginPackageDeleteListener deleteListener;

    public PluginEditingAdapter(Context mContext, Plugin plugin, ArrayList<PluginPaidPackage> packages, PluginPackageDeleteListener deleteListener) {
        this.packages = packages;
        this.mContext = mContext;
        this.plugin = plugin;
        this.deleteListener = deleteListener;
    }

    /**
     * Maps a stored duration base (the one-letter code getCodeFromSpinner stores) to a spinner
     * index. Any unknown value gives -1.
     */
    private static int getPositionInSpinner(String code) {
        switch (code){
            case "m":
                return 0;
            case "w":
                return 1;
            case "d":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Builds the stored duration base for a spinner position from the lowercased first letter of
     * that entry in plugin_duration_arrays; for instance, an entry beginning "Week" gives "w". The
     * position must lie inside the array, or get throws.
     */
    private static String getCodeFromSpinner(Context context, int position) {

        String[] values = context.getResources().getStringArray(R.array.plugin_duration_arrays);

        ArrayList<String> shortNames = new ArrayList<>(values.length);
        for (String value : values) {
            shortNames.add(String.valueOf(value.charAt(0)).toLowerCase());
        }

        return shortNames.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.plugin_editing_cardview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // A null field clears the recycled view's previous text and stays null in the package.
        if (packages.get(position).getPackage_name() != null) {
            holder.mName.setText(packages.get(position).getPackage_name());
        } else {
            // setText fires handleNameChange through the text watcher, which can write the text
            // back into a package; the setter that follows restores null so that an empty field is
            // not stored as an empty string. The same holds for price and duration unit below.
            holder.mName.setText("");
            packages.get(position).setPackage_name(null);
        }

        if (packages.get(position).getPackage_price() != null) {
            holder.mPrice.setText(packages.get(position).getPackage_price());
        } else {
            holder.mPrice.setText("");
            packages.get(position).setPackage_price(null);
        }

        if (packages.get(position).getDuration_unit() != null) {
            holder.mDuration.setText(packages.get(position).getDuration_unit());
        } else {
            holder.mDuration.setText("");
            packages.get(position).setDuration_unit(null);
        }

        // A null duration base resets the spinner to its first entry, as on a new view.
        if (packages.get(position).getDuration_base() != null) {
            (holder.typeSpinner).setSelection(getPositionInSpinner(packages.get(position).getDuration_base()));
        } else {
            (holder.typeSpinner).setSelection(0);
        }

        // Disable the delete button for paid plugins in status 2 or 4
        if (this.plugin != null && this.plugin.getIsp() && (this.plugin.getPstatus() ==4 || this.plugin.getPstatus() == 2)) {
            (holder.mRemoveButton).setEnabled(false);
            (holder.mRemoveButton).setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        } else{
            (holder.mRemoveButton).setEnabled(true);
            (holder.mRemoveButton).setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }

        // A value that is already present is locked when getIsp() is true: the field is disabled
        // and grayed. An empty field stays editable so the package can still be completed.
        if (packages.get(position).getPackage_name() != null && this.plugin != null && this.plugin.getIsp()) {
            holder.mName.setEnabled(false);
            (holder.mName).setTextColor(Color.LTGRAY);
        } else {
            (holder.mName).setTextColor(Color.BLACK);
            holder.mName.setEnabled(true);
        }

        if (packages.get(position).getPackage_price() != null && this.plugin != null && this.plugin.getIsp()) {
            holder.mPrice.setEnabled(false);
            (holder.mPrice).setTextColor(Color.LTGRAY);
        } else {
            holder.mPrice.setEnabled(true);
            (holder.mPrice).setTextColor(Color.BLACK);
        }

        if (packages.get(position).getDuration_unit() != null && this.plugin != null && this.plugin.getIsp()) {
            (holder.mDuration).setEnabled(false);
            (holder.mDuration).setTextColor(Color.LTGRAY);
        } else {
            (holder.mDuration).setEnabled(true);
            (holder.mDuration).setTextColor(Color.BLACK);
        }

        if (packages.get(position).getDuration_base() != null && this.plugin != null && this.plugin.getIsp()) {
            (holder.typeSpinner).setEnabled(false);
        } else {
            (holder.typeSpinner).setEnabled(true);
        }
        // The spinner was reset to index 0 for a null base, so storing the code for index 0 keeps
        // the package in step with what the row shows. A package that is saved untouched therefore
        // still has a duration base.
        if (packages.get(position).getDuration_base() == null) {
            packages.get(position).setDuration_base(getCodeFromSpinner(mContext, 0));
        }
        (holder.mRemoveButton).setImageResource(R.drawable.ic_delete);
    }

    @Override
    public int getItemCount() {
        // A null list, as left by removeItem after its last deletion, counts as empty.
        return packages == null ? 0 : packages.size();
    }

    /**
     * Inserts a blank package at the top and always returns 0. New blank packages therefore gather
     * at the front of the list.
     */
    public int addItem() {
        if (packages == null) {
            packages = new ArrayList<>();
            notifyDataSetChanged();
        }
        packages.add(0, new PluginPaidPackage());
        notifyItemInserted(0);
        return 0;
    }

    /**
     * Unlike addItem(), this appends at the end and returns the new last index; with three
     * packages, the new one lands at index 3.
     */
    public int addItem(PluginPaidPackage ppp){
        if (packages == null) {
            packages = new ArrayList<>();
        }
        packages.add(ppp);
        notifyItemInserted(packages.size()-1);
        return packages.size() - 1;
    }


    /**
     * Looks the package up by index and then removes it by value. When the last one goes, the list
     * becomes null, so a later addItem starts a new list.
     */
    public void removeItem(int position) {
        packages.remove(packages.get(position));
        notifyItemRemoved(position);
        if (packages.size() == 0) packages = null;
    }

    public List<PluginPaidPackage> getPackages() {
        return packages;
    }

    /**
     * Returns a view of the leading packages, leaving out the last unSavedPackages entries; with 5
     * packages and unSavedPackages 2, it covers indices 0 to 2. The result is backed by packages,
     * so a change to either shows in the other.
     */
    public List<PluginPaidPackage> getNewlyAddedPackages(int unSavedPackages) {
        return packages.subList(0, packages.size() - unSavedPackages);
    }

    public void setPackages(List<PluginPaidPackage> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    /**
     * Each handler indexes packages with getAdapterPosition(), so it edits whichever package the
     * row shows at that moment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.plugin_package_name_edittext) EditText mName;
        @BindView(R.id.pluginDuaration_edittext) EditText mDuration;
        @BindView(R.id.pluginAddPrice_edittext) EditText mPrice;
        @BindView(R.id.spinner_plugin_duration) AppCompatSpinner typeSpinner;
        @BindView(R.id.ib_remove) ImageButton mRemoveButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            (mRemoveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) during a layout change, so such
                    // a tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Only the position and the package are reported; the row is removed only if
                    // the listener calls removeItem.
                    deleteListener.onPluginPackageDelete(getAdapterPosition(), packages.get(getAdapterPosition()));
                }
            });

        }

        /**
         * Stores the code for the chosen entry, so choosing index 1 stores the lowercased first
         * letter of the second array entry.
         */
        @OnItemSelected(R.id.spinner_plugin_duration)
        public void spinnerItemSelected(Spinner spinner, int position) {
            packages.get(getAdapterPosition()).setDuration_base(getCodeFromSpinner(mContext, position));
        }

        /**
         * Each text handler stores the raw string on every change, so clearing a field stores an
         * empty string, not null.
         */
        @OnTextChanged(R.id.pluginAddPrice_edittext) void handlePriceChange(Editable editable) {
            packages.get(getAdapterPosition()).setPackage_price(editable.toString());
        }

        @OnTextChanged(R.id.pluginDuaration_edittext) void handleDurationChange(Editable editable) {
            packages.get(getAdapterPosition()).setDuration_unit(editable.toString());
        }

        @OnTextChanged(R.id.plugin_package_name_edittext) void handleNameChange(Editable editable) {
            packages.get(getAdapterPosition()).setPackage_name(editable.toString());
        }
    }

    public interface PluginPackageDeleteListener {
        void onPluginPackageDelete(int position, PluginPaidPackage packageToDelete);
    }
}
