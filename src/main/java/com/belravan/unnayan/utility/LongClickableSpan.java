package com.belravan.unnayan.utility;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A ClickableSpan that also takes long clicks (delivered by a movement method that knows it).
 */
public abstract class LongClickableSpan extends ClickableSpan {

    public abstract void onLongClick(View widget);
}
