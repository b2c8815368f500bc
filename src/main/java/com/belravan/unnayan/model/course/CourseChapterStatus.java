package com.belravan.unnayan.model.course;

/**
 * Progress of one course item: 1 not started up to 4 completed.
 */
public class CourseChapterStatus {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
