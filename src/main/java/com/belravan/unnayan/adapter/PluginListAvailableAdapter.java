/*
 * Lists plugins as read-only rows, each with a title, status text, category, a Paid or Free label
 * and a thumbnail, and reports row taps by position. The caller supplies the data set and the
 * click listener; a null data set shows no rows. A tap passes getAdapterPosition() to the
 * listener, and getPlugin maps that position back to a Plugin.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.plugin.Plugin;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PluginListAvailableAdapter extends RecyclerView.Adapter<PluginListAvailableAdapter.ViewHolder> {

    private List<Plugin> mDataSet;
    private PluginClickListener pluginClickListener;
    Context context;

    public PluginListAvailableAdapter(Context context, List<Plugin> dataset) {
        mDataSet = dataset;
        this.context = context;
    }

    /**
     * The listener is read when a row is tapped, not when the row is created, so setting it later
     * still reaches existing rows.
     */
    public void setPluginClickListener(PluginClickListener pluginClickListener) {
        this.pluginClickListener = pluginClickListener;
    }

    public void setDataSet(List<Plugin> addedPlugins) {
        mDataSet = addedPlugins;
        notifyDataSetChanged();
    }

    public Plugin getPlugin(int position){
        return mDataSet.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.plugin_created_plugin_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        (holder.mTitle).setText((mDataSet.get(i)).getName());
        (holder.mStatus).setText((mDataSet.get(i)).getPstatus_v());
        (holder.mCategory).setText((mDataSet.get(i)).getCatg_v());

        // The label depends only on getIsp(): true shows "Paid" and false shows "Free".
        if((mDataSet.get(i)).getIsp()) {
            (holder.mPaid).setText("Paid");
        }
        else{
            (holder.mPaid).setText("Free");
        }


        // The thumbnail is scaled to fit within 96 by 96 pixels without cropping, and the
        // placeholder shows while it loads.
        Picasso
                .with(context)
                .load((mDataSet.get(i)).getThumb_url())
                .resize(96, 96).centerInside()
                .placeholder(R.drawable.avatar_profile)
                .into(holder.pluginImage);
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.plugin_title) TextView mTitle;
        @BindView(R.id.textView__plugin_category) TextView mCategory;
        @BindView(R.id.textView_plugin_approval) TextView mStatus;
        @BindView(R.id.plugin_Image) ImageView pluginImage;
        @BindView(R.id.textView__plugin_isPaid) TextView mPaid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from getAdapterPosition() at tap time, so it follows the
                    // row after earlier rows are removed.
                    pluginClickListener.onPluginClick(getAdapterPosition());
                }
            });

        }
    }

    /**
     * Removes by index and returns the same list object, so a caller that holds that list sees the
     * removal.
     */
    public List<Plugin> removeItem(int position){
        mDataSet.remove(position);
        notifyItemRemoved(position);
        return mDataSet;
    }


    public interface PluginClickListener {
        void onPluginClick(int position);
    }
}
