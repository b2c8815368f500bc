package com.belravan.unnayan.previousyear.model.prevyear;

import java.io.Serializable;

/**
 * One paper: its download url, and the display name the client derives from it.
 */
public class PreviousYearSubDataModel implements Serializable {
    private String downUrl;
    private String name;

    public String getDownUrl() {
        return downUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
