package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.plugins.CourseWebActivity;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;

import org.junit.Test;

public class CourseWebTest extends CourseTest {

    @Test
    public void aPaidUnsubscribedCourseGoesFromItsWebPageToPackageSelection() throws Exception {
        signedInWithPlugin(5, true); // a web page plugin: the "More" tab lists it
        Activity group = groupScreen();

        View row = findText(group.getWindow().getDecorView(), "Mechanics");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        AppRunner.tap(row);
        Intent web = shadowOf(group).getNextStartedActivity();
        assertEquals(CourseWebActivity.class.getName(), web.getComponent().getClassName());
        Activity page = AppRunner.start(web);
        AppRunner.tap(page.findViewById(R.id.continueToEnrollButton));

        assertEquals(PluginPackageSelectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
