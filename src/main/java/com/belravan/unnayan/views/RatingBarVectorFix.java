package com.belravan.unnayan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * RatingBar for layouts whose star drawables are vectors: AppCompat's rating bar tiles them
 * correctly, where the framework one does not.
 */
public class RatingBarVectorFix extends AppCompatRatingBar {

    public RatingBarVectorFix(Context context) {
        super(context);
    }

    public RatingBarVectorFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBarVectorFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
