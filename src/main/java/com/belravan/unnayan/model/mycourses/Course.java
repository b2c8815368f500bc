/*
 * An enrolled course from the my-courses reply, filled from JSON by field name and exposing only
 * getters; it is Serializable, so an instance can be written through Java serialization.
 */
package com.belravan.unnayan.model.mycourses;

import java.io.Serializable;
import java.util.List;

/**
 * A course the profile is enrolled in, with its completion percentage and groups.
 */
public class Course implements Serializable {
    private int courseCompletion;
    private String crsThumbUrl;
    private String duration;
    private List<String> gids;
    private String id;
    private String name;
    /**
     * Boxed, so a reply without this key leaves it null, while the int courseCompletion falls back
     * to 0; unboxing getNenl into an int would then throw NullPointerException.
     */
    private Integer nenl;

    public int getCourseCompletion() {
        return courseCompletion;
    }

    public String getCrsThumbUrl() {
        return crsThumbUrl;
    }

    public String getDuration() {
        return duration;
    }

    public List<String> getGids() {
        return gids;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getNenl() {
        return nenl;
    }
}
