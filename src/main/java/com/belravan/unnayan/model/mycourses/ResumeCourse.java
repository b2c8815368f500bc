package com.belravan.unnayan.model.mycourses;

import java.util.List;

/**
 * The course to resume (its id) and the courses shown in the resume section.
 */
public class ResumeCourse {
    private String cid;
    private List<Course_> course;

    public String getCid() {
        return cid;
    }

    public List<Course_> getCourse() {
        return course;
    }
}
