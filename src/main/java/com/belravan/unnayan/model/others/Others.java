package com.belravan.unnayan.model.others;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * An extra resource of a course lecture: name, type and url.
 */
public class Others extends GsonParcelable {
    public static final Creator<Others> CREATOR = creator(Others.class);

    private String nm;
    private int typ;
    private String url;

    public String getNm() {
        return nm;
    }

    public int getTyp() {
        return typ;
    }

    public String getUrl() {
        return url;
    }
}
