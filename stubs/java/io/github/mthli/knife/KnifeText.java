// Stand-in for Knife's KnifeText (Knife is not served by the registry here): an EditText whose
// selection can be made bold (format 1), italic (2), underlined (3), bulleted (5), quoted (6) or a
// link, and whose text is written out as HTML via android.text.Html.
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class KnifeText extends EditText {
    /**
     * Format 4, strikethrough in the library, has no setter here, and contains(4) always returns
     * false.
     */
    private static final int BOLD = 1, ITALIC = 2, UNDERLINE = 3, BULLET = 5, QUOTE = 6, LINK = 7;

    public KnifeText(Context context) {
        super(context);
    }

    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bold(boolean valid) {
        character(BOLD, valid, null);
    }

    public void italic(boolean valid) {
        character(ITALIC, valid, null);
    }

    public void underline(boolean valid) {
        character(UNDERLINE, valid, null);
    }

    public void link(String link) {
        character(LINK, link != null, link);
    }

    public void bullet(boolean valid) {
        paragraph(BULLET, valid);
    }

    public void quote(boolean valid) {
        paragraph(QUOTE, valid);
    }

    /** Whether the whole selection (or the character before the cursor) carries the format. */
    public boolean contains(int format) {
        Editable text = getEditableText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (format == BULLET || format == QUOTE) {
            for (int[] p : paragraphs(start, end)) {
                if (!has(format, text.getSpans(p[0], p[1], Object.class))) return false;
            }
            return true;
        }
        if (start >= end) {
            if (start <= 0) return false;
            start = start - 1;
            end = start + 1;
        }
        for (int i = start; i < end; i++) {
            boolean covered = false;
            for (Object span : text.getSpans(i, i + 1, Object.class)) {
                if (is(format, span) && text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) covered = true;
            }
            if (!covered) return false;
        }
        return true;
    }

    /** Html writes a list (<ul><li>) only line by line, so a text with bullets is written that way. */
    public String toHtml() {
        Editable text = getEditableText();
        return Html.toHtml(text, text.getSpans(0, text.length(), BulletSpan.class).length > 0
                ? Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL : Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }

    private void character(int format, boolean valid, String url) {
        Editable text = getEditableText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) return;
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (!is(format, span)) continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            String oldUrl = span instanceof URLSpan ? ((URLSpan) span).getURL() : null;
            text.removeSpan(span);
            if (spanStart < start) text.setSpan(make(format, oldUrl), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanEnd > end) text.setSpan(make(format, oldUrl), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (valid) text.setSpan(make(format, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void paragraph(int format, boolean valid) {
        Editable text = getEditableText();
        for (int[] p : paragraphs(getSelectionStart(), getSelectionEnd())) {
            for (Object span : text.getSpans(p[0], p[1], Object.class)) {
                if (is(format, span)) text.removeSpan(span);
            }
            // A paragraph span runs to the start of the next line (or the end), as Html reads it.
            if (valid) text.setSpan(make(format, null), p[0], p[1] < text.length() ? p[1] + 1 : p[1], Spanned.SPAN_PARAGRAPH);
        }
    }

    /** The [start, end) ranges of the lines the selection touches. */
    private List<int[]> paragraphs(int start, int end) {
        String s = getEditableText().toString();
        List<int[]> result = new ArrayList<>();
        int paragraphStart = s.lastIndexOf('\n', start - 1) + 1;
        while (true) {
            int paragraphEnd = s.indexOf('\n', paragraphStart);
            if (paragraphEnd < 0) paragraphEnd = s.length();
            result.add(new int[]{paragraphStart, paragraphEnd});
            if (paragraphEnd >= end || paragraphEnd >= s.length()) return result;
            paragraphStart = paragraphEnd + 1;
        }
    }

    private boolean has(int format, Object[] spans) {
        for (Object span : spans) {
            if (is(format, span)) return true;
        }
        return false;
    }

    private static boolean is(int format, Object span) {
        switch (format) {
            case BOLD:
                return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
            case ITALIC:
                return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
            case UNDERLINE:
                return span instanceof UnderlineSpan;
            case BULLET:
                return span instanceof BulletSpan;
            case QUOTE:
                return span instanceof QuoteSpan;
            case LINK:
                return span instanceof URLSpan;
            default:
                return false;
        }
    }

    private static Object make(int format, String url) {
        switch (format) {
            case BOLD:
                return new StyleSpan(Typeface.BOLD);
            case ITALIC:
                return new StyleSpan(Typeface.ITALIC);
            case UNDERLINE:
                return new UnderlineSpan();
            case BULLET:
                // The platform BulletSpan and QuoteSpan are used with their default look, whereas
                // the library draws its own bullet and quote spans with a colour, radius and gap
                // set from attributes.
                return new BulletSpan();
            case QUOTE:
                return new QuoteSpan();
            default:
                return new URLSpan(url);
        }
    }
}
