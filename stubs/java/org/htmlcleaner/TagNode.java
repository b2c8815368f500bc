// Stand-in for HtmlCleaner's TagNode as HtmlSpanner hands it to tag handlers (HtmlSpanner is not
// served by the registry here): one HTML element's attributes.
package org.htmlcleaner;

import java.util.HashMap;
import java.util.Map;

public class TagNode {
    private final Map<String, String> attributes;

    public TagNode(Map<String, String> attributes) {
        this.attributes = new HashMap<>(attributes);
    }

    public String getAttributeByName(String attributeName) {
        return attributes.get(attributeName);
    }
}
