/*
 * Shows a plugin's payment packages as radio rows labelled with each package's rate. All holders
 * share one selected index. A tap moves that index, rebinds the old and new rows so only one radio
 * shows checked, then reports the position to the optional listener.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.PaymentPackageItem;

import java.util.ArrayList;

/**
 * The purchasable packages of a plugin as single-choice rows showing their price. The first row
 * starts selected, matching the screen's default selection.
 */
public class GroupPluginPackageSelectorAdapter extends RecyclerView.Adapter<GroupPluginPackageSelectorAdapter.PackageHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<PaymentPackageItem> packages;
    private OnItemClickListener listener;
    /**
     * Index of the checked row. Starting at 0 means the first package binds checked before any
     * tap; with an empty list no row matches it.
     */
    private int selected = 0;

    public GroupPluginPackageSelectorAdapter(Context context, ArrayList<PaymentPackageItem> packages) {
        this.context = context;
        this.packages = packages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PaymentPackageItem get(int position) {
        return packages.get(position);
    }

    /**
     * Appends without notifying the RecyclerView, so a row added after the list is shown needs a
     * notify call from the caller to appear.
     */
    public void add(PaymentPackageItem item) {
        packages.add(item);
    }

    @NonNull
    @Override
    public PackageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated through the adapter's stored context, not the parent's.
        return new PackageHolder(LayoutInflater.from(context).inflate(R.layout.item_plugin_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PackageHolder holder, int position) {
        // The rate is formatted into the plugin_package_price string, so the resource must take
        // one argument matching getRate's value.
        holder.radio.setText(context.getString(R.string.plugin_package_price, packages.get(position).getRate()));
        holder.radio.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    class PackageHolder extends RecyclerView.ViewHolder {
        final RadioButton radio;

        PackageHolder(View view) {
            super(view);
            radio = (RadioButton) view.findViewById(R.id.plugin_package_radio);
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or not yet laid out, so the tap
                    // is dropped before the selection changes.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Both rows are rebound, the old one to clear its radio and the new one to
                    // check it. Tapping the already selected row just rebinds it twice.
                    int previous = selected;
                    selected = position;
                    notifyItemChanged(previous);
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
