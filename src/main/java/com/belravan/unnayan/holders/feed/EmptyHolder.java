/*
 * Wraps an item view that has no bound fields or click handlers, so the holder only gives the
 * adapter a view to place.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
