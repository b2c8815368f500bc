package com.belravan.unnayan.utility.text;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Link movement method for text views whose links are found by Linkify on top of the spans
 * already in their text.
 */
public class BetterLinkMovementMethod extends LinkMovementMethod {

    /**
     * Adds links of the given Linkify kinds (for example Linkify.WEB_URLS) to each text view and
     * makes its links clickable.
     */
    public static BetterLinkMovementMethod linkify(int linkifyMask, TextView... textViews) {
        BetterLinkMovementMethod movementMethod = new BetterLinkMovementMethod();
        for (TextView textView : textViews) {
            Linkify.addLinks(textView, linkifyMask);
            textView.setMovementMethod(movementMethod);
            textView.setLinksClickable(true);
        }
        return movementMethod;
    }
}
