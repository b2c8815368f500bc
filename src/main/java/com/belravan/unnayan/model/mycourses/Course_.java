/*
 * A shorter course row nested in ResumeCourse: it has no id or duration and is not Serializable,
 * unlike Course, so the two cannot be swapped for each other.
 */
package com.belravan.unnayan.model.mycourses;

import java.util.List;

/**
 * A course in the resume section of my courses.
 */
public class Course_ {
    private int courseCompletion;
    private String crsThumbUrl;
    private List<String> gids;
    private String name;
    private Integer nenl;

    public int getCourseCompletion() {
        return courseCompletion;
    }

    public String getCrsThumbUrl() {
        return crsThumbUrl;
    }

    public List<String> getGids() {
        return gids;
    }

    public String getName() {
        return name;
    }

    public Integer getNenl() {
        return nenl;
    }
}
