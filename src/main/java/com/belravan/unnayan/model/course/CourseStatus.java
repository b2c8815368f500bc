package com.belravan.unnayan.model.course;

/**
 * Reply of the course progress call. Callers only start the call and read nothing from it.
 */
public class CourseStatus {
}
