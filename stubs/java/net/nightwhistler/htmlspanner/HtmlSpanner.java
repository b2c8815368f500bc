// Stand-in for HtmlSpanner (not served by the registry here). HTML is turned into spans by
// android.text.Html; a handler registered for "a" then gets every link in place of the plain
// URLSpan. Other tags keep Html's own rendering.
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import org.htmlcleaner.TagNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HtmlSpanner {
    private final Map<String, TagNodeHandler> handlers = new HashMap<>();
    private boolean allowStyling = true;

    /** With styling off, colours from inline style attributes are dropped. */
    public void setAllowStyling(boolean allowStyling) {
        this.allowStyling = allowStyling;
    }

    public void registerHandler(String tagName, TagNodeHandler handler) {
        handlers.put(tagName, handler);
    }

    public Spannable fromHtml(String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        if (!allowStyling) {
            for (Object span : builder.getSpans(0, builder.length(), ForegroundColorSpan.class)) builder.removeSpan(span);
            for (Object span : builder.getSpans(0, builder.length(), BackgroundColorSpan.class)) builder.removeSpan(span);
        }
        TagNodeHandler linkHandler = handlers.get("a");
        if (linkHandler != null) {
            for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                linkHandler.handleTagNode(new TagNode(Collections.singletonMap("href", span.getURL())), builder, start, end);
            }
        }
        return builder;
    }
}
