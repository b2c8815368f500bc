/*
 * Shows a fixed array of plugin types as cards, each with name, fixed description and logo, and
 * passes a tap on a card to the listener given at construction. Binding and clicking both read the
 * array by adapter position, so both agree on which type a position means. The array is held as
 * passed and is not altered here.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.plugin.PluginType;

/** The plugin types an admin can add, as cards; a tap reports the type and its index. */
public class PluginCategoryAdapter extends RecyclerView.Adapter<PluginCategoryAdapter.CategoryHolder> {

    /**
     * Callback for a card tap. selectedIndex is the adapter position of the tapped card, which is
     * also the index of pluginType in the array.
     */
    public interface PluginCategoryClick {
        void onPluginCategoryClick(PluginType pluginType, int selectedIndex);
    }

    private final Context context;
    private final PluginType[] pluginTypes;
    private final PluginCategoryClick listener;

    public PluginCategoryAdapter(Context context, PluginType[] pluginTypes, PluginCategoryClick listener) {
        this.context = context;
        this.pluginTypes = pluginTypes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_plugin_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        PluginType type = pluginTypes[position];
        holder.name.setText(type.getName());
        holder.description.setText(type.getPluginFixedDescription());
        // The logo comes from the type's fixed logo value. When a holder is reused, Glide replaces
        // any earlier request on the same image view.
        GlideApp.with(context).load(type.getPluginFixedLogo()).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        // A null array (no types fetched yet) shows an empty list.
        return pluginTypes == null ? 0 : pluginTypes.length;
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final ImageView logo;

        CategoryHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.plugin_item_name);
            description = (TextView) view.findViewById(R.id.plugin_item_description);
            logo = (ImageView) view.findViewById(R.id.plugin_item_thumbnail);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or is
                    // not yet laid out. In that case the tap is dropped rather than indexing the
                    // array with -1. A null listener also drops the tap.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onPluginCategoryClick(pluginTypes[position], position);
                    }
                }
            });
        }
    }
}
