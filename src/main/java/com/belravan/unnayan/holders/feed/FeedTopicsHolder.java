/*
 * Holds a nested RecyclerView of tags. It gives that view the caller's layout manager and a
 * TagsAdapter created with null data, then exposes the adapter through getTagsAdapter().
 */
package com.belravan.unnayan.holders.feed;

import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.feed.TagsAdapter;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FeedTopicsHolder extends RecyclerView.ViewHolder {


    @BindView(R.id.tags_recycler_view)
    public RecyclerView recyclerViewTags;
    private final TagsAdapter tagsAdapter;

    /**
     * A LayoutManager can belong to only one RecyclerView, so each holder needs its own instance.
     */
    public FeedTopicsHolder(View itemView, RecyclerView.LayoutManager layoutManager, TagsAdapter.TagsClickListener listener) {
        super(itemView);
        // Must run before recyclerViewTags is used, or the field is still null.
        ButterKnife.bind(this,itemView);
        recyclerViewTags.setLayoutManager(layoutManager);
        recyclerViewTags.setHasFixedSize(true);
        tagsAdapter = new TagsAdapter(null,listener,false);
        recyclerViewTags.setAdapter(tagsAdapter);

        // Over-scroll is set up for horizontal scrolling only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(recyclerViewTags, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        }



    }

    public TagsAdapter getTagsAdapter() {
        return tagsAdapter;
    }


}
