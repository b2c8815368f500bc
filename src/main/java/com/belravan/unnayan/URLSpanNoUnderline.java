/*
 * Keeps URLSpan's colour and click handling, then turns the underline off after the superclass has
 * styled the paint.
 */
package com.belravan.unnayan;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A URLSpan drawn without the underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
