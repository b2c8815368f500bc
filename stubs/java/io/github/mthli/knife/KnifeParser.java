// Stand-in for Knife's KnifeParser (Knife is not served by the registry here): HTML to spans via
// android.text.Html.
package io.github.mthli.knife;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class KnifeParser {
    private KnifeParser() {
    }

    /**
     * Reads HTML as KnifeText.toHtml writes it, back into the text as it was typed. A text with
     * bullets is written line by line (each line its own paragraph or list item, an empty line a
     * {@code <br>}), so a list's HTML is read with one line break between blocks; any other text
     * is written with a blank line between paragraphs, which Html reads as written. The line break
     * that closes the last block was never typed and is dropped.
     */
    public static Spanned fromHtml(String source) {
        String html = source == null ? "" : source;
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html,
                html.contains("<li") ? Html.FROM_HTML_MODE_COMPACT : Html.FROM_HTML_MODE_LEGACY));
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }
}
