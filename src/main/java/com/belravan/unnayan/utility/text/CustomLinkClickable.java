package com.belravan.unnayan.utility.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import net.nightwhistler.htmlspanner.TagNodeHandler;

import org.htmlcleaner.TagNode;

/**
 * HtmlSpanner handler for anchor tags: makes each anchor clickable. The feed's own " (see more)"
 * and " (see less)" anchors toggle the text; any other anchor is opened as a link. The listener
 * paints each anchor by its tag.
 */
public class CustomLinkClickable extends TagNodeHandler {

    public static final String READ_MORE = " (see more)";
    public static final String READ_LESS = " (see less)";

    public interface OnLinkClickListener {
        void onLinkClick(String link);

        void onReadMoreClick();

        void onReadLessClick();

        void updateLinkPaint(TextPaint ds, String tag);
    }

    private final OnLinkClickListener listener;

    public CustomLinkClickable(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end) {
        final String href = node.getAttributeByName("href");
        if (href == null) return;
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (READ_MORE.equals(href)) listener.onReadMoreClick();
                else if (READ_LESS.equals(href)) listener.onReadLessClick();
                else listener.onLinkClick(href);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                listener.updateLinkPaint(ds, href);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
