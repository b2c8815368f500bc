/*
 * Supplies one row of the explore list that holds its own horizontally scrolling inner list. The
 * constructor binds views first and then configures the inner list with a SearchGridAdapter built
 * here. getGridAdapter exposes that adapter so the outer adapter can fill it. All setup runs once
 * per holder, not on every bind.
 */
package com.belravan.unnayan.holders.explore;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.searchgroup.SearchAdapter;
import com.belravan.unnayan.adapter.searchgroup.SearchGridAdapter;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ExploreGridContainerHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.recyclerViewExploreInner)
    public RecyclerView recyclerViewInner;

    private SearchGridAdapter gridAdapter;

    public ExploreGridContainerHolder(View itemView, LinearLayoutManager layoutManager, RecyclerView.ItemDecoration itemDecoration, int screenWidth, SearchAdapter.ExploreClickListener listener, Context context) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        gridAdapter = new SearchGridAdapter(screenWidth,listener, context);
        // The caller's layout manager is switched to horizontal here. A RecyclerView layout
        // manager can be attached to only one list, so each holder needs its own instance.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewInner.setLayoutManager(layoutManager);
        recyclerViewInner.addItemDecoration(itemDecoration);
        recyclerViewInner.setHasFixedSize(true);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerViewInner, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        recyclerViewInner.setAdapter(gridAdapter);
    }

    public SearchGridAdapter getGridAdapter() {
        return gridAdapter;
    }
}
