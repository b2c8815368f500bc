package com.belravan.unnayan.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that puts a margin around each row: the same on every side, or a horizontal and
 * a vertical one.
 */
public class RecyclerViewMargin extends RecyclerView.ItemDecoration {

    private final int horizontalMargin;
    private final int verticalMargin;

    public RecyclerViewMargin(int margin) {
        this(margin, margin);
    }

    public RecyclerViewMargin(int horizontalMargin, int verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = horizontalMargin;
        outRect.right = horizontalMargin;
        outRect.top = verticalMargin;
        outRect.bottom = verticalMargin;
    }
}
