package com.belravan.unnayan.model.course;

/**
 * Reply of the course authentication: the course access token ("at").
 */
public class CourseAuth {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String at;

        public String getAt() {
            return at;
        }
    }
}
