/*
 * Lists a group's plugins from a list shared with the caller, and opens a plugin's page when its
 * row is tapped. Binding and clicking both read the list by position. Callers change rows through
 * clear and addPlugin, and must announce additions themselves.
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
import com.belravan.unnayan.activity.plugins.CourseWebActivity;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.GroupPlugin;

import java.util.ArrayList;

/** The group's plugins (thumbnail, name, description); a tap opens the plugin. */
public class PluginListViewAdapter extends RecyclerView.Adapter<PluginListViewAdapter.PluginHolder> {

    private final Context context;
    private final ArrayList<GroupPlugin> plugins;

    public PluginListViewAdapter(Context context, ArrayList<GroupPlugin> plugins) {
        this.context = context;
        this.plugins = plugins;
    }

    /**
     * Empties the shared list and redraws everything in one step, since no old position stays
     * valid.
     */
    public void clear() {
        plugins.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying. The row appears only after the caller notifies the adapter.
     */
    public void addPlugin(GroupPlugin plugin) {
        plugins.add(plugin);
    }

    @NonNull
    @Override
    public PluginHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PluginHolder(LayoutInflater.from(context).inflate(R.layout.item_plugin_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PluginHolder holder, int position) {
        GroupPlugin plugin = plugins.get(position);
        holder.name.setText(plugin.getName());
        holder.description.setText(plugin.getDesc());
        GlideApp.with(context).load(plugin.getThumbUrl()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    class PluginHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final ImageView thumbnail;

        PluginHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.plugin_item_name);
            description = (TextView) view.findViewById(R.id.plugin_item_description);
            thumbnail = (ImageView) view.findViewById(R.id.plugin_item_thumbnail);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored while the row has no adapter position. Otherwise the plugin
                    // at that position goes to CourseWebActivity.openIntent, and the resulting
                    // intent is started from the adapter's context.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        context.startActivity(CourseWebActivity.openIntent(context, plugins.get(getAdapterPosition())));
                    }
                }
            });
        }
    }
}
