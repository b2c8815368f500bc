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
}
