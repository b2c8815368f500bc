// Stand-in for Knife's KnifeParser (Knife is not served by the registry here): HTML to spans via
// android.text.Html.
package io.github.mthli.knife;

import android.text.Html;
import android.text.Spanned;

public class KnifeParser {
    private KnifeParser() {
    }

    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY);
    }
}
