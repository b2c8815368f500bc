/*
 * Wraps a layout view as a RecyclerView row with no bound fields or click handling.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FutureHolder extends RecyclerView.ViewHolder {

    public FutureHolder(View layoutView) {
        super(layoutView);
    }

}
