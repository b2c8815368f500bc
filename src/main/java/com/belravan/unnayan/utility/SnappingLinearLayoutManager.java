/*
 * Each smooth scroll builds a fresh LinearSmoothScroller that stops with the target row at the
 * start edge. Its speed comes from the millisecondsPerInch field, which setScrollSpeed changes.
 */
package com.belravan.unnayan.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scrolls end with the target row snapped to the top (start), at
 * an adjustable speed in milliseconds per inch.
 */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    private float millisecondsPerInch = 110f;

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollSpeed(float millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Only the vertical preference is set, so horizontal layouts keep the scroller's
                // default snapping.
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Turns a per-inch speed into a per-pixel one: at the default 110 on a 440 dpi
                // screen each pixel takes 0.25 ms, so 1000 pixels take about 250 ms.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
