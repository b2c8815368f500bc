/*
 * Opens a course web-page plugin from the group screen and checks what CourseWebActivity does with
 * it. The first test follows a paid, unsubscribed course from its group row through the web page
 * to package selection. The second test exercises the page's WebView directly, reading its client,
 * download listener and JavaScript bridge from Robolectric shadows rather than from a real
 * browser. Intents are popped from the shadows' started-activity queues, so each
 * getNextStartedActivity call consumes exactly one.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.plugins.CourseWebActivity;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void onlyTheCoursesSiteStaysInThePageAndItsDownloadsAndCallbacksHoldUp() throws Exception {
        signedInWithPlugin(5, false);
        Activity group = groupScreen();
        clickText(group.getWindow().getDecorView(), "Mechanics");
        Activity page = AppRunner.start(shadowOf(group).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webview_course_web);
        String course = shadowOf(web).getLastLoadedUrl();

        // A false return keeps a same-page fragment link inside the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, course + "#part2"));
        // A true return means the activity took over another host's link; the queued ACTION_VIEW
        // intent below shows it handed the link to an outside viewer.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/offer"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/offer", outside.getDataString());

        // With this set, Robolectric's startActivity throws ActivityNotFoundException when no
        // activity resolves an intent, so the null check below requires that no activity stays
        // queued.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the file
        // The download is reported with an empty user agent, content disposition and MIME type and
        // a content length of 10.
        shadowOf(web).getDownloadListener().onDownloadStart(course + "/notes.unknownext", "", "", "", 10);
        assertNull(shadowOf(page).getNextStartedActivity());

        ((CourseWebActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("androidAppProxy")).getPluginIdentifierOnWeb("pl'1", "cb");
        // The bridge answers off the calling path, so this polls until some JavaScript has been
        // evaluated.
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        // Five double-quoted arguments are passed to the named callback; the identifier containing
        // an apostrophe appears unchanged inside its double quotes.
        assertEquals("cb(\"false\",\"Failed to load the page!\",\"" + groupId + "\",\"" + groupId + "\",\"pl'1\")",
                shadowOf(web).getLastEvaluatedJavascript());
    }
}
