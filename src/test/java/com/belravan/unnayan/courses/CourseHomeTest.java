package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;


import org.junit.Test;
import org.robolectric.annotation.Config;

/** The course home (CourseHomeActivity with CourseHomeFragment): progress, chapters expanding into their items. */
public class CourseHomeTest extends CourseTest {

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void aChapterExpandsIntoItsLecturesAssignmentAndQuizAndIsMarkedOpened() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        View screen = home.getWindow().getDecorView();
        assertNotNull(findText(screen, "Forces"));
        assertNotNull(findText(screen, "0%"));

        openFirstChapter(home);

        for (String item : new String[]{"Graphs of motion", "Problem set 1", "Motion quiz"}) assertNotNull(item, findText(screen, item));
        waitFor(() -> stateOf("ch1") == 2);
        assertEquals(2, stateOf("ch1"));
    }
}
