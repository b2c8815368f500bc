package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.mycourse.ComboCourseActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;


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
        for (String lecture : new String[]{"lc1", "lc2"}) courseCall(R.string.POST_COURSE_LECTURE_STATUS, ",\"lc_id\":\"" + lecture + "\"");
        Activity main = myCourses("You are on Mechanics"); // started, not finished: to resume

        assertEquals("33%", ((TextView) main.findViewById(R.id.resume_course_percentage)).getText().toString()); // 2 of 6 items, as course home counts
        assertEquals("33%", ((TextView) main.findViewById(R.id.indi_course_percentage)).getText().toString());
        AppRunner.tap(main.findViewById(R.id.idResumeCourseCard));
        assertEquals(GroupChatActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRunner.tap(main.findViewById(R.id.idIndividualCourceItem));
        assertEquals(GroupChatActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aComboOfTheGroupsCoursesOpensOnItsCourses() throws Exception {
        signedInWithCourse(false);
        AppRunner.server().makeCombo(groupId, "Physics bundle");
        Activity main = myCourses("Physics bundle");

        AppRunner.tap(main.findViewById(R.id.idComboCourseItem));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ComboCourseActivity.class.getName(), next.getComponent().getClassName());
        Activity combo = AppRunner.start(next);
        waitFor(() -> findText(combo.getWindow().getDecorView(), "Mechanics") != null);
        assertNotNull(findText(combo.getWindow().getDecorView(), "Mechanics"));
    }
}
