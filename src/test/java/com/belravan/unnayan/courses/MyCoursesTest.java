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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MyCoursesTest extends CourseTest {

    @Test
    public void myCoursesListsTheGroupsCourseAndItsCardOpensTheGroupChat() throws Exception {
        signedInWithCourse(false);
        Activity main = AppRunner.launch();
        ((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(() -> findText(main.getWindow().getDecorView(), "Mechanics") != null);

        System.out.println("DBG " + AppRunner.visibleTexts(main) + " " + ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments());
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.belravan.unnayan.fragments.mycourses.MyCoursesFragment) {
                java.lang.reflect.Field fc = f.getClass().getDeclaredField("myCrsCall"); fc.setAccessible(true);
                System.out.println("DBG2 " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + ((retrofit2.Call) fc.get(f)).request().url() + ((retrofit2.Call) fc.get(f)).isExecuted() + " " + com.belravan.unnayan.Belravan.getCourseServer());
            }
        }
        View card = findText(main.getWindow().getDecorView(), "Mechanics");
        assertNotNull(card);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivityNew.class.getName(), next.getComponent().getClassName());
    }
}
