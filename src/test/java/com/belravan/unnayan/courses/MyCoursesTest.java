/*
 * Checks the main screen's My courses tab, selected as tab index 2, with the courses signed in
 * through CourseTest. The tests cover the resume and course cards with their completion percentage
 * and that both open the group chat. They also cover recovery after a failed courses fetch, the
 * join error for a course opened without a stored profile, and a combo course opening on its
 * courses. myCourses launches the main screen, selects the tab and waits for a given text, because
 * the tab loads asynchronously.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.mycourse.ComboCourseActivity;
import com.belravan.unnayan.model.SharedPref;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


public class MyCoursesTest extends CourseTest {

    /** The main screen's "My courses" tab, once it shows the text. */
    static Activity myCourses(String text) throws Exception {
        Activity main = AppRunner.launch();
        ((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(2).select();
        waitFor(() -> findText(main.getWindow().getDecorView(), text) != null);
        return main;
    }

    @Test
    public void myCoursesShowsTheCourseDoneShareAndItsResumeAndCourseCardsOpenTheGroupChat() throws Exception {
        signedInWithCourse(false);
        // Two lectures are posted as done through courseCall before the tab loads, so progress is
        // already stored on the server.
        for (String lecture : new String[]{"lc1", "lc2"}) courseCall(R.string.POST_COURSE_LECTURE_STATUS, ",\"lc_id\":\"" + lecture + "\"");
        Activity main = myCourses("You are on Mechanics"); // started, not finished: to resume

        // Two of six items is 0.333…, which shows as 33%.
        assertEquals("33%", ((TextView) main.findViewById(R.id.resume_course_percentage)).getText().toString()); // 2 of 6 items, as course home counts
        assertEquals("33%", ((TextView) main.findViewById(R.id.indi_course_percentage)).getText().toString());
        AppRunner.tap(main.findViewById(R.id.idResumeCourseCard));
        assertEquals(GroupChatActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRunner.tap(main.findViewById(R.id.idIndividualCourceItem));
        assertEquals(GroupChatActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void triedAgainAfterAFailureTheSameCoursesEndTheLoadingAndWithoutAStoredProfileTheJoinErrorStillOffersMail() throws Exception {
        signedInWithCourse(false);
        // The activity is built with a controller so that the test can pause and resume it to
        // trigger fresh fetches.
        ActivityController<GroupActivityMain> main = Robolectric.buildActivity(GroupActivityMain.class).setup();
        View screen = main.get().getWindow().getDecorView();
        ((TabLayout) main.get().findViewById(R.id.group_main_tabs)).getTabAt(2).select();
        waitFor(() -> findText(screen, "Mechanics") != null);

        // The test server is told to fail the next MY_COURSES request.
        AppRunner.server().failNext("MY_COURSES");
        main.pause().resume(); // back on the screen: the stored courses show, the fresh fetch fails
        waitFor(() -> main.get().findViewById(R.id.idSomethingWrong).getVisibility() == View.VISIBLE);
        AppRunner.tap(main.get().findViewById(R.id.idTryAgainSWW)); // the server answers the same courses
        // The loading bar must end up hidden after the retry, not only the error view.
        waitFor(() -> main.get().findViewById(R.id.loading_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.get().findViewById(R.id.loading_progress_bar).getVisibility());
        assertNotNull(findText(screen, "Mechanics"));

        call(R.string.CREATE_PLUGIN, token, "{\"pid\":\"" + profileId + "\",\"gid\":\"" + groupId
                + "\",\"type\":3,\"name\":\"Optics\",\"isp\":false,\"packages\":[]}"); // a course with no picture
        SharedPref.setProfile(main.get(), SharedPref.getAccountId(main.get()), "[]"); // and no stored profile found on resuming
        main.pause().resume();
        waitFor(() -> findText(screen, "Optics") != null);
        clickText(screen, "Optics"); // its card: the join error
        // Idling the looper lets the join error dialog show before its button is looked up.
        ShadowLooper.idleMainLooper();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.generic_dialog_right_button)); // "Yes": mail the support
        // Mailing support goes through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void aComboOfTheGroupsCoursesOpensOnItsCourses() throws Exception {
        signedInWithCourse(false);
        // The test server bundles the group's courses into a combo under this name.
        AppRunner.server().makeCombo(groupId, "Physics bundle");
        Activity main = myCourses("Physics bundle");

        AppRunner.tap(main.findViewById(R.id.idComboCourseItem));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ComboCourseActivity.class.getName(), next.getComponent().getClassName());
        Activity combo = AppRunner.start(next);
        // The combo screen lists its courses asynchronously, so the course name is awaited.
        waitFor(() -> findText(combo.getWindow().getDecorView(), "Mechanics") != null);
        assertNotNull(findText(combo.getWindow().getDecorView(), "Mechanics"));
    }
}
