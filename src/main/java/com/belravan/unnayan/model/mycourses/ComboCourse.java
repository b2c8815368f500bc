/*
 * A combo course row read from the my-courses reply; every field name is also its JSON key, and
 * the class has only getters, so its values come from parsing alone.
 */
package com.belravan.unnayan.model.mycourses;

import java.util.List;

/**
 * A combo course: a bundle of child courses (ids).
 */
public class ComboCourse {
    private List<String> childCourses;
    private String crsThumbUrl;
    private String duration;
    private String id;
    private String name;

    public List<String> getChildCourses() {
        return childCourses;
    }

    public String getCrsThumbUrl() {
        return crsThumbUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
