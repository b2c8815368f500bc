/*
 * Maps a reply nested three levels deep, each level holding one data field, so the answer is read
 * through getData().getData().getData().getText() or getFile().
 */
package com.belravan.unnayan.model.course;

/**
 * Reply of the assignment/project status call; the innermost entity is the last submission
 * (its answer text and uploaded file).
 */
public class CourseProjectAssStatus {
    /**
     * Null when the reply carries no data.
     */
    private CourseProjectAssStatusEntity data;

    public CourseProjectAssStatusEntity getData() {
        return data;
    }

    public static class CourseProjectAssStatusEntity {
        private DataEntity data;

        public DataEntity getData() {
            return data;
        }

        public static class DataEntity {
            private AssProjectContentEntity data;

            public AssProjectContentEntity getData() {
                return data;
            }

            /**
             * The innermost level: text is the submitted answer and file is the uploaded file.
             */
            public static class AssProjectContentEntity {
                private String text;
                private String file;

                public String getText() {
                    return text;
                }

                public String getFile() {
                    return file;
                }
            }
        }
    }
}
