/*
 * Holds one course as read-only values. Every field is private and has a getter but no setter, so
 * the values are fixed once an instance is created or rebuilt from a Parcel.
 */
package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * A course of a group's course plugin, passed between the course screens.
 */
public class Course extends GsonParcelable {
    /**
     * Android finds this public static field by the name CREATOR to rebuild a Course from a
     * Parcel, so its name and type must stay as they are.
     */
    public static final Creator<Course> CREATOR = creator(Course.class);

    private String courseImage;
    private String courseWebUrl;
    private String id;
    private String instructors;
    private String name;
    private int noOfEnrollements;
    private String ratings;
    private boolean adaptive_course;
    private boolean iPaid;

    public String getCourseImage() {
        return courseImage;
    }

    public String getCourseWebUrl() {
        return courseWebUrl;
    }

    public String getId() {
        return id;
    }

    public String getInstructors() {
        return instructors;
    }

    public String getName() {
        return name;
    }

    public int getNoOfEnrollements() {
        return noOfEnrollements;
    }

    public String getRatings() {
        return ratings;
    }

    public boolean isAdaptive_course() {
        return adaptive_course;
    }

    public boolean isiPaid() {
        return iPaid;
    }
}
