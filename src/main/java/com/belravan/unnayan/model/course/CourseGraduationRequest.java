/*
 * Has no getters, so the values are read only by whatever serializes the object into the request,
 * and the constructor is the only place they are set.
 */
package com.belravan.unnayan.model.course;

import java.util.List;

/**
 * Body of one graduation step: only the fields of the step being answered are set, the others
 * go as null.
 */
public class CourseGraduationRequest {
    private String crsId;
    private String pid;
    private String aid;
    private String email;
    private String adrs1;
    private String adrs2;
    private String adrs_cty;
    private String adrs_ste;
    private String adrs_cnty;
    private String adrs_p_code;
    private String fdbk;
    private String rtng;
    private String idnt;
    private String linked;
    private String userImage;
    private List<String> whats_wrong;
    /**
     * Boolean rather than boolean so that a step that does not answer it can leave it null; a
     * primitive would always carry true or false.
     */
    private Boolean adrs;
    private String name;

    /**
     * Takes all eighteen values by position, many of them adjacent Strings. Swapping two, such as
     * adrs_cty and adrs_ste, still compiles and stores each value in the other field.
     */
    public CourseGraduationRequest(String crsId, String pid, String aid, String email, String adrs1, String adrs2,
                                   String adrs_cty, String adrs_ste, String adrs_cnty, String adrs_p_code, String fdbk,
                                   String rtng, String idnt, String linked, String userImage, List<String> whats_wrong,
                                   Boolean adrs, String name) {
        this.crsId = crsId;
        this.pid = pid;
        this.aid = aid;
        this.email = email;
        this.adrs1 = adrs1;
        this.adrs2 = adrs2;
        this.adrs_cty = adrs_cty;
        this.adrs_ste = adrs_ste;
        this.adrs_cnty = adrs_cnty;
        this.adrs_p_code = adrs_p_code;
        this.fdbk = fdbk;
        this.rtng = rtng;
        this.idnt = idnt;
        this.linked = linked;
        this.userImage = userImage;
        this.whats_wrong = whats_wrong;
        this.adrs = adrs;
        this.name = name;
    }
}
