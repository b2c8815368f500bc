/*
 * Shows a section title and a more button in the explore list, both drawn in a semibold font. The
 * font is read from app assets each time a holder is built. A tap on more looks up the entry at
 * the holder's current position in the shared list. The listener is told only when that entry is
 * an ExploreSectionsItem.
 */
package com.belravan.unnayan.holders.explore;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.searchgroup.SearchAdapter;
import com.belravan.unnayan.model.explore.ExploreSectionsItem;

import java.util.List;

public class ExploreSectionHeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.titleTag)
    public TextView sectionHeading;

    @BindView(R.id.more_button)
    public TextView moreButton;

    Typeface fontBold;

    public ExploreSectionHeaderHolder(View itemView, List<Object> list, SearchAdapter.ExploreClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        fontBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        sectionHeading.setTypeface(fontBold);
        moreButton.setTypeface(fontBold);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when the holder has no valid position or no listener was given, so
                // list.get never receives NO_POSITION.
                if (getAdapterPosition() == RecyclerView.NO_POSITION || listener == null) {
                    return;
                }
                Object object = list.get(getAdapterPosition());
                if (object instanceof ExploreSectionsItem) {
                    listener.onSectionMoreClick(getAdapterPosition(), moreButton, (ExploreSectionsItem) object);
                }
            }
        });
    }
}
