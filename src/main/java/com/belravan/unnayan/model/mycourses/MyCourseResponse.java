package com.belravan.unnayan.model.mycourses;

import java.util.List;

/**
 * Reply of the my-courses call: the courses to resume, combo courses, individual courses and the
 * groups they belong to. Cached as JSON by SharedPref.
 */
public class MyCourseResponse {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ResumeCourse resumeCourse;
        private List<ComboCourse> comboCourses;
        private List<Course> courses;
        private List<Group> groups;

        public ResumeCourse getResumeCourse() {
            return resumeCourse;
        }

        public List<ComboCourse> getComboCourses() {
            return comboCourses;
        }

        public List<Course> getCourses() {
            return courses;
        }

        public List<Group> getGroups() {
            return groups;
        }
    }
}
