package com.belravan.unnayan.transformers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer that keeps the incoming page in place under the outgoing one, so pages look
 * stacked: pages to the right are pinned and the current page slides off to the left.
 */
public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
