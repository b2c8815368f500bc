/*
 * Holds the views of one horizontal explore card so an adapter can fill them. The constructor
 * binds the image, title, member count and card container by id from the item view, and also the
 * rating bar where the layout has one.
 */
package com.belravan.unnayan.holders.exploreNew;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;

public class ExploreHorizontalViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.group_img)
    public ImageView image;
    @BindView(R.id.group_title)
    public TextView title;
    @BindView(R.id.group_member_count)
    public TextView memberCount;

    @BindView(R.id.explore_grid_container)
    public CardView container;

    /**
     * Null when the inflated layout has no rating bar, so callers must check it before use.
     */
    @BindView(R.id.ratebar_explore_grid)
    @Nullable
    public RatingBar ratingBar;

    public ExploreHorizontalViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
