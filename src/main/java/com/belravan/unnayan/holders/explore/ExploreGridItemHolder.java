/*
 * Holds one tile of the explore grid and turns a tap anywhere on it into a listener call. The list
 * passed to the constructor is read at click time at the holder's current adapter position, so it
 * must be the same list the adapter shows. The tile's item then decides which listener method
 * fires.
 */
package com.belravan.unnayan.holders.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.searchgroup.SearchAdapter;
import com.belravan.unnayan.model.explore.ExploreDataItem;

import java.util.List;

public class ExploreGridItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.group_img)
    public ImageView image;

    @BindView(R.id.group_title)
    public TextView title;

    @BindView(R.id.group_member_count)
    public TextView memberCount;

    @Nullable
    @BindView(R.id.ratebar_explore_grid)
    public RatingBar ratingBar;

    @Nullable
    @BindView(R.id.group_join_button)
    public TextView joinButton;

    /**
     * Found directly with findViewById rather than bound, so it is null when the layout lacks that
     * id.
     */
    @Nullable
    public View container;


    public ExploreGridItemHolder(View itemView, List<Object> list, SearchAdapter.ExploreClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        container = itemView.findViewById(R.id.explore_grid_container);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJoinClick(list, listener);
            }
        });
    }

    private void onJoinClick(List<Object> list, SearchAdapter.ExploreClickListener listener) {
        if (listener == null) {
            return;
        }

        // NO_POSITION occurs when the holder is no longer tied to an adapter item, for example
        // while it is being removed; list.get would otherwise receive -1.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        Object object = list.get(getAdapterPosition());
        if (object instanceof ExploreDataItem) {
            ExploreDataItem item = (ExploreDataItem) object;
            // An item without a URL goes to onJoinClick and any other item goes to
            // onGridItemClick. Entries that are not ExploreDataItem are ignored.
            if (item.getUrl() == null) {
                listener.onJoinClick(getAdapterPosition(), itemView, item);
            } else {
                listener.onGridItemClick(getAdapterPosition(), itemView, item);
            }
        }
    }
}
