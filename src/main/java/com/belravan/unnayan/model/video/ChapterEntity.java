/*
 * A plain chapter holder with getters and setters, filled by field name from JSON or set by code;
 * it is not parcelable itself.
 */
package com.belravan.unnayan.model.video;

/**
 * A video chapter: its id and name.
 */
public class ChapterEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
