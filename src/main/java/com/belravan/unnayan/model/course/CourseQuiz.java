/*
 * Holds a quiz's fields as read from the server, alongside client-only fields. Only chapterId, id,
 * lectureId, fromLecture and selected have setters; dsc, nm, plid and testId can only be read.
 */
package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * A quiz of a course outline (plugin id and test id); id, chapter and lecture are filled in by the client.
 */
public class CourseQuiz extends GsonParcelable {
    public static final Creator<CourseQuiz> CREATOR = creator(CourseQuiz.class);

    /**
     * Null until setChapterId is called.
     */
    private String chapterId;
    private String dsc;
    private String id;
    /**
     * Null until setLectureId is called.
     */
    private String lectureId;
    private String nm;
    private String plid;
    private String testId;
    /**
     * False unless setFromLecture(true) is called, since boolean fields start false.
     */
    private boolean fromLecture;
    /**
     * Selection state kept on the client; it starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getChapterId() {
        return chapterId;
    }

    public String getDsc() {
        return dsc;
    }

    public String getId() {
        return id;
    }

    public String getLectureId() {
        return lectureId;
    }

    public String getNm() {
        return nm;
    }

    public String getPlid() {
        return plid;
    }

    public String getTestId() {
        return testId;
    }

    public boolean isFromLecture() {
        return fromLecture;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFromLecture(boolean fromLecture) {
        this.fromLecture = fromLecture;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
