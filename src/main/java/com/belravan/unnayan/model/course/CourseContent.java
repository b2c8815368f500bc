/*
 * Wraps an outline in data. Chapters and projects are ordered lists; lectures, assignments,
 * quizzes and others are HashMaps keyed by String; and status, chapterPercentages and percentage
 * carry progress values. A reader walks the lists and resolves each listed id through the matching
 * map. HashMap.get returns null for an id with no entry, so each lookup needs a null check.
 */
package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.others.Others;

import java.util.HashMap;
import java.util.List;

/**
 * A course's outline: chapters and projects in order, and the lectures, assignments, quizzes and
 * other resources they refer to by id.
 */import com.belravan.unnayan.model.GsonParcelable;

public class CourseContent extends GsonParcelable {
    public static final Creator<CourseContent> CREATOR = creator(CourseContent.class);

    private CourseData data;

    public CourseData getData() {
        return data;
    }

    public static class CourseData {
        private List<CourseChapterLecture> chapters;
        private List<CourseAssignmentPdfLinkProject> projects;
        private HashMap<String, CourseChapterLecture> lectures;
        private HashMap<String, CourseAssignmentPdfLinkProject> assignments;
        private HashMap<String, CourseQuiz> quizzes;
        private HashMap<String, Others> others;
        private HashMap<String, CourseChapterStatus> status;
        /**
         * Percentages are Strings, so numeric use needs parsing, and parsing null or non-numeric
         * text throws an exception.
         */
        private HashMap<String, String> chapterPercentages;
        private String percentage;
        /**
         * A Boolean rather than a boolean, so getEnableTracking can return null when no value was
         * set. Using it directly in a condition unboxes it and throws NullPointerException,
         * whereas Boolean.TRUE.equals(getEnableTracking()) reads null as false.
         */
        private Boolean enableTracking;
        private boolean certiOnly;
        private boolean certificateEligible;

        public HashMap<String, CourseChapterStatus> getStatus() {
            return status;
        }

        public HashMap<String, String> getChapterPercentages() {
            return chapterPercentages;
        }

        public String getPercentage() {
            return percentage;
        }

        public Boolean getEnableTracking() {
            return enableTracking;
        }

        public boolean getCertiOnly() {
            return certiOnly;
        }

        public boolean isCertificateEligible() {
            return certificateEligible;
        }

        public List<CourseChapterLecture> getChapters() {
            return chapters;
        }

        public List<CourseAssignmentPdfLinkProject> getProjects() {
            return projects;
        }

        public HashMap<String, CourseChapterLecture> getLectures() {
            return lectures;
        }

        public HashMap<String, CourseAssignmentPdfLinkProject> getAssignments() {
            return assignments;
        }

        public HashMap<String, CourseQuiz> getQuizzes() {
            return quizzes;
        }

        public HashMap<String, Others> getOthers() {
            return others;
        }
    }
}
