/*
 * Describes one outline resource. Its content fields (name, description, file, url) are read-only,
 * while the placement fields and the selected flag have setters so code reading the outline can
 * attach them after the object exists.
 */
package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * An assignment, PDF, link or project of a course outline; id, chapter and lecture are filled in by the client from the outline.
 */
public class CourseAssignmentPdfLinkProject extends GsonParcelable {
    /**
     * Android looks up this Parcelable creator by name. It is built for this class so that a
     * rebuilt object has this type.
     */
    public static final Creator<CourseAssignmentPdfLinkProject> CREATOR = creator(CourseAssignmentPdfLinkProject.class);

    private String chapterId;
    private String dsc;
    private String file;
    private String id;
    private String lectureId;
    private String nm;
    private String url;
    /**
     * Both flags start false and change only through their setters; nothing in this class reads or
     * sets them itself.
     */
    private boolean fromLecture;
    private boolean selected;

    public String getChapterId() {
        return chapterId;
    }

    public String getDsc() {
        return dsc;
    }

    public String getFile() {
        return file;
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

    public String getUrl() {
        return url;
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
