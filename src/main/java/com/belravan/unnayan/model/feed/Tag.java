package com.belravan.unnayan.model.feed;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * A feed topic tag: its id and text.
 */
public class Tag extends GsonParcelable {
    public static final Creator<Tag> CREATOR = creator(Tag.class);

    private String id;
    private String tag;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Tags are equal when their text is (TagsAdapter finds and refuses repeats this way). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && java.util.Objects.equals(tag, ((Tag) o).tag);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(tag);
    }
}
