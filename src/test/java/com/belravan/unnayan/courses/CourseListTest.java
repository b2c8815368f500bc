/*
 * Tests the course cards on a group's plugin tab. A free course's "Start Course" opens
 * CourseHomeActivity carrying the Mechanics course. A paid course not bought shows "View Course"
 * instead, which opens GeneralWebViewActivity, and its visible subscribe button leads to
 * CoursePaymentModeSelect. A course plugin deleted on the server after the tab loaded still has a
 * card, and that card opens the home on its no-content text with the progress bar gone.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.course.CourseHomeActivity;
import com.belravan.unnayan.activity.course.CoursePaymentModeSelect;
import com.belravan.unnayan.model.course.Course;

import org.junit.Test;

/** A group's course plugin tab (CourseSingleEntryFragment) lists its courses as cards. */
public class CourseListTest extends CourseTest {

    @Test
    public void aFreeCourseCardOpensTheCourseHome() throws Exception {
        signedInWithCourse(false);
        Activity group = groupScreen();

        AppRunner.tap(findText(group.getWindow().getDecorView(), "Start Course")); // the card is drawn: its name and Start Course

        Intent home = shadowOf(group).getNextStartedActivity();
        assertEquals(CourseHomeActivity.class.getName(), home.getComponent().getClassName());
        // The course travels as a Parcelable under KEY_COURSE, and its name is the plugin name
        // given at sign-in.
        assertEquals("Mechanics", home.<Course>getParcelableExtra(CourseHomeActivity.KEY_COURSE).getName());
    }

    @Test
    public void aPaidCourseNotBoughtOpensItsWebPageWhoseSubscribeButtonOffersItsPackage() throws Exception {
        // true creates the plugin paid, with one package at 499, so its card reads "View Course".
        signedInWithCourse(true);
        Activity group = groupScreen();

        AppRunner.tap(findText(group.getWindow().getDecorView(), "View Course"));

        Intent web = shadowOf(group).getNextStartedActivity();
        assertEquals(GeneralWebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = AppRunner.start(web);
        View subscribe = page.findViewById(R.id.button_subscribe_webview);
        // The subscribe button must be visible for a course that is not bought.
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        AppRunner.tap(subscribe);
        assertEquals(CoursePaymentModeSelect.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCourseRemovedSinceTheListWasCachedOpensOnNoContent() throws Exception {
        signedInWithCourse(false);
        Activity group = groupScreen();
        // The plugin is deleted straight on the server with the teacher's token, while the open
        // group screen still shows the card it already drew.
        call(R.string.DELETE_PLUGIN, token, "{\"p_id\":\"" + profileId + "\",\"g_id\":\"" + groupId + "\",\"pl_id\":\"" + pluginId + "\"}");

        AppRunner.tap(findText(group.getWindow().getDecorView(), "Start Course"));

        Activity home = AppRunner.start(shadowOf(group).getNextStartedActivity());
        String none = home.getString(R.string.course_no_content);
        // The home asks the server for a course that is gone and settles on the course_no_content
        // text.
        waitFor(() -> findText(home.getWindow().getDecorView(), none) != null);
        assertEquals(View.VISIBLE, findText(home.getWindow().getDecorView(), none).getVisibility());
        // The progress bar is hidden once the empty result has arrived.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar_quiz_topic).getVisibility());
    }
}
