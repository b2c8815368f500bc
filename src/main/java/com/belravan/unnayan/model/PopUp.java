/*
 * Gson model of a pop-up assignment, read from the one-letter JSON names g, p and f for group id,
 * pop-up id and frequency. FREQ_ONCE and FREQ_REPEAT name the frequency values 1 and 2; frequency
 * stays 0, matching neither, when f is absent.
 */
package com.belravan.unnayan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PopUp {

    public static final int FREQ_ONCE = 1;
    public static final int FREQ_REPEAT = 2;

    @Expose
    @SerializedName("g")
    private String groupId;
    @Expose
    @SerializedName("p")
    private String popUpId;
    @Expose
    @SerializedName("f")
    private int frequency;

    public String getPopUpId() {
        return popUpId;
    }

    public void setPopUpId(String popUpId) {
        this.popUpId = popUpId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
