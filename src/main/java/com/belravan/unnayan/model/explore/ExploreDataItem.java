/*
 * Holds one explore entry. The setters cover code, gpic, id, name and size, which lets the client
 * build entries itself; rating and url have no setter and keep their defaults, 0 and null, in such
 * entries.
 */
package com.belravan.unnayan.model.explore;

/**
 * A group or course shown on the explore screens.
 */
public class ExploreDataItem {
    private String gpic;
    private String id;
    private String name;
    /**
     * A float, so a reply with a missing rating reads as 0.0.
     */
    private float rating;
    private String size;
    private String url;
    private String code;

    public String getGpic() {
        return gpic;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getRating() {
        return rating;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGpic(String gpic) {
        this.gpic = gpic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
