// Stand-in for HtmlSpanner's TagNodeHandler (HtmlSpanner is not served by the registry here): a handler
// registered for a tag gets each such element with the range of text it covers in the builder.
package net.nightwhistler.htmlspanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public abstract class TagNodeHandler {
    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end);
}
