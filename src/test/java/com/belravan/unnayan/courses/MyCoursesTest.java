package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;


public class MyCoursesTest extends CourseTest {

    @Test
    public void myCoursesListsTheGroupsCourseAndItsCardOpensTheGroupChat() throws Exception {
        signedInWithCourse(false);
        Activity main = AppRunner.launch();
        ((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(2).select();
        waitFor(() -> findText(main.getWindow().getDecorView(), "Mechanics") != null);

        View card = findText(main.getWindow().getDecorView(), "Mechanics");
        assertNotNull(card);
        ((View) card.getParent()).findViewById(R.id.idIndividualCourceItem).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivityNew.class.getName(), next.getComponent().getClassName());
    }
}
