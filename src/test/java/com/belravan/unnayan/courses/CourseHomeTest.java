/*
 * Tests the course home. It first shows "Forces" and "0%", and its first chapter expands into a
 * lecture, an assignment and a quiz. After the expansion the server's state for ch1 becomes 2,
 * opened. A separate test checks that the project row opens CourseAssignmentActivity titled with
 * the project's name and showing its description.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.activity.course.CourseAssignmentActivity;

import org.junit.Test;

/** The course home (CourseHomeActivity with CourseHomeFragment): progress, chapters expanding into their items. */
public class CourseHomeTest extends CourseTest {

    @Test
    public void aChapterExpandsIntoItsLecturesAssignmentAndQuizAndIsMarkedOpened() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        View screen = home.getWindow().getDecorView();
        assertNotNull(findText(screen, "Forces"));
        assertNotNull(findText(screen, "0%"));

        openFirstChapter(home);

        // findText skips views that are not visible, so an item still collapsed fails its
        // assertion, which names the missing title.
        for (String item : new String[]{"Graphs of motion", "Problem set 1", "Motion quiz"}) assertNotNull(item, findText(screen, item));
        // The opened state reaches the server after the tap, so stateOf is polled until it reads
        // 2.
        waitFor(() -> stateOf("ch1") == 2);
        assertEquals(2, stateOf("ch1"));
    }

    /** A tap on the project's row (its card, holding the title) opens the project with its description. */
    @Test
    public void aProjectRowOpensTheProject() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        // clickText climbs from the title to the nearest ancestor with a click listener, the row's
        // card.
        clickText(home.getWindow().getDecorView(), "Build a pendulum");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseAssignmentActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = AppRunner.start(intent);
        // The project's name becomes the activity title.
        assertEquals("Build a pendulum", page.getTitle().toString());
        assertNotNull(findText(page.getWindow().getDecorView(), "Time its swing."));
    }
}
