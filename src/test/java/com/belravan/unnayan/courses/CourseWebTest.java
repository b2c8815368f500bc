package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.plugins.CourseWebActivity;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.model.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CourseWebTest extends CourseTest {

    @Test
    public void aPaidUnsubscribedCourseGoesFromItsWebPageToPackageSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInWithCourse(true);
        AppRunner.launch();
        Intent chat = GroupChatActivityNew.getIntent(app, profileId, SharedPref.getSpecificGroup(app, profileId, groupId));
        AppRunner.start(chat); // the first opening fetches the group's plugins
        waitFor(() -> SharedPref.getGroupPluginCache(app, profileId, groupId) != null);
        Activity group = AppRunner.start(chat);
        ((ViewPager) group.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> findText(group.getWindow().getDecorView(), "Mechanics") != null);

        View row = findText(group.getWindow().getDecorView(), "Mechanics");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent web = shadowOf(group).getNextStartedActivity();
        assertEquals(CourseWebActivity.class.getName(), web.getComponent().getClassName());
        Activity page = AppRunner.start(web);
        page.findViewById(R.id.continueToEnrollButton).performClick();

        assertEquals(PluginPackageSelectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
