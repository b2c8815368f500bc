package com.belravan.unnayan.previousyear.model.prevyear;

import java.util.List;

/**
 * Reply of the previous-year and sample papers calls: one entry per year (or group) of papers.
 */
public class PreviousYearSuccessModel {
    private List<PreviousYearDataModel> data;

    public List<PreviousYearDataModel> getData() {
        return data;
    }
}
