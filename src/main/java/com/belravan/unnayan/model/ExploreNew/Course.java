package com.belravan.unnayan.model.ExploreNew;

import java.util.List;

/**
 * A catalogue course: thumbnail, name, duration, enrolments (nenl), rating (rtg, nrtg), its url tag,
 * the skills it teaches and whether it is free.
 */
public class Course {
    private String crsThumbUrl;
    private String duration;
    private String name;
    private Integer nenl;
    private Integer nrtg;
    private String rtg;
    private String uTag;
    private List<String> skills;
    private boolean free;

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

    public List<String> getSkills() {
        return skills;
    }

    public boolean getFree() {
        return free;
    }
}
