package com.belravan.unnayan.model.ExploreNew;

/**
 * A catalogue course: thumbnail, name, duration, enrolments (nenl), rating (rtg, nrtg) and its url tag.
 */
public class Course {
    private String crsThumbUrl;
    private String duration;
    private String name;
    private Integer nenl;
    private Integer nrtg;
    private String rtg;
    private String uTag;

    public String getCrsThumbUrl() {
        return crsThumbUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public Integer getNenl() {
        return nenl;
    }

    public Integer getNrtg() {
        return nrtg;
    }

    public String getRtg() {
        return rtg;
    }

    public String getUTag() {
        return uTag;
    }
}
