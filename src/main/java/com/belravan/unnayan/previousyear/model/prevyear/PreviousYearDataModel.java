package com.belravan.unnayan.previousyear.model.prevyear;

import java.io.Serializable;
import java.util.List;

/**
 * A heading (e.g. a year) with its papers; count is filled in by the client from the papers.
 */
public class PreviousYearDataModel implements Serializable {
    private String head;
    private Integer count;
    private List<PreviousYearSubDataModel> data;

    public String getHead() {
        return head;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<PreviousYearSubDataModel> getData() {
        return data;
    }
}
