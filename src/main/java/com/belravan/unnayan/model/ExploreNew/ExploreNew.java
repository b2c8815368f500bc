package com.belravan.unnayan.model.ExploreNew;

import java.util.List;

/**
 * Reply of the new explore call: the course catalogue and the skills its courses teach.
 */
public class ExploreNew {
    private Data data;

    public List<Course> getCourses() {
        return data.courses;
    }

    public List<String> getSkills() {
        return data.skills;
    }

    private static class Data {
        private List<Course> courses;
        private List<String> skills;
    }
}
