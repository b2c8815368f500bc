/*
 * Two static factories build the submission body: each passes the shared course, profile, account,
 * url and text through the private constructor, then sets exactly one of asgnId or projId, leaving
 * the other null.
 */
package com.belravan.unnayan.model.course;

/**
 * Body of an assignment or project submission: the uploaded file's mask url and the answer text.
 */
public class CoursePostRequest {
    private String crsId;
    private String pid;
    private String aid;
    /**
     * Set only by getAssignment; stays null in project requests.
     */
    private String asgnId;
    /**
     * Set only by getProject; stays null in assignment requests.
     */
    private String projId;
    private String url;
    private String text;

    /**
     * Private, so requests come only from the factories, and the maskUrl they are given lands in
     * url.
     */
    private CoursePostRequest(String crsId, String pid, String aid, String url, String text) {
        this.crsId = crsId;
        this.pid = pid;
        this.aid = aid;
        this.url = url;
        this.text = text;
    }

    public static CoursePostRequest getAssignment(String courseId, String profileId, String accountId, String assignmentId, String maskUrl, String text) {
        CoursePostRequest request = new CoursePostRequest(courseId, profileId, accountId, maskUrl, text);
        request.asgnId = assignmentId;
        return request;
    }

    public static CoursePostRequest getProject(String courseId, String profileId, String accountId, String projectId, String maskUrl, String text) {
        CoursePostRequest request = new CoursePostRequest(courseId, profileId, accountId, maskUrl, text);
        request.projId = projectId;
        return request;
    }
}
