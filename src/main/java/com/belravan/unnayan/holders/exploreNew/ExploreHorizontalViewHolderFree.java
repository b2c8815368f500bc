/*
 * Holds the views of one horizontal explore card that can also show join controls. The constructor
 * binds the image, title and member count, plus the join text, button and card when the layout
 * contains them.
 */
package com.belravan.unnayan.holders.exploreNew;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;

public class ExploreHorizontalViewHolderFree extends RecyclerView.ViewHolder {
    @BindView(R.id.group_img)
    public ImageView image;
    @BindView(R.id.group_title)
    public TextView title;
    @BindView(R.id.group_member_count)
    public TextView memberCount;

    /**
     * These three join views may be absent from the layout and then stay null; check them before
     * setting text or click listeners.
     */
    @BindView(R.id.join_group_textview) @Nullable
    public TextView join_group_textview;

    @BindView(R.id.group_join_button) @Nullable
    public LinearLayout join;

    @BindView(R.id.group_join_button_card) @Nullable
    public CardView joinCard;

    public ExploreHorizontalViewHolderFree(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
