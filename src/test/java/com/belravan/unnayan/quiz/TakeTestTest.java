/*
 * Robolectric tests of the quiz web page activity. openTest builds a quiz with one topic and one
 * test and walks topics, tests and page, and page calls the JavaScript interface the activity
 * registers, as the loaded page would, to mark a test started or submitted. One test checks that
 * back asks before leaving a started test and returns a result after submission; the other opens
 * the page for a group the profile has not joined and expects the join sheet.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.quiz.QuizWebViewActivity;
import com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet;
import com.belravan.unnayan.model.notification.GroupGenericData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class TakeTestTest extends PluginAppTest {

    /** The quiz page's own call through the app's JavaScript interface. */
    private static void page(Activity activity, String method) throws Exception {
        // Robolectric's WebView shadow keeps objects added with addJavascriptInterface by name;
        // "androidAppProxy" is the name the page's script uses.
        Object proxy = shadowOf((WebView) activity.findViewById(R.id.webview_fragment)).getJavascriptInterface("androidAppProxy");
        // getMethod finds only public methods without parameters here, so method must name a
        // public no-argument method; setAccessible also allows a class that is not itself public.
        java.lang.reflect.Method m = proxy.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(proxy);
        // Runs whatever the call posted to the main thread before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    private Activity openTest() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");
        addQuizTest("Algebra", "Linear equations");
        Activity quiz = openQuiz();
        AppRunner.tap(firstItem(quiz, R.id.recycler_view_quiz_topic));
        Activity tests = AppRunner.start(shadowOf(quiz).getNextStartedActivity());
        AppRunner.tap(firstItem(tests, R.id.recycler_view_quiz_topic));
        return AppRunner.start(shadowOf(tests).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeavingAStartedTestAndASubmittedTestReturnsItsResult() throws Exception {
        Activity page = openTest();
        // Once started, back has to ask rather than leave.
        page(page, "testStarted");

        page.onBackPressed();
        // The dialog is showing and the activity is not finishing, so back was stopped by the
        // question.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(page.isFinishing());
        // Dismissed without choosing, so the page stays open for the submit step.
        ask.dismiss();

        page(page, "testSubmitted");
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // -1 is the default, so a missing test_state extra fails here instead of reading as zero;
        // after submitting it must be 2.
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("test_state", -1));
    }

    @Test
    public void aTestOpenedForAGroupNotJoinedShowsTheJoinSheet() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        // A role 3 profile becomes current but never joins the group.
        profileId = addProfile("Ravi", 3);

        // Started from the activity's factory with the group's id and code, without going through
        // the topic and test lists.
        AppCompatActivity page = (AppCompatActivity) AppRunner.start(QuizWebViewActivity.newInstanceGroupMightNotJoined(app, profileId,
                groupId, pluginId, 789, null, false, groupCode, new GroupGenericData(groupId, groupCode, "Class 9", null)));

        // Scans every fragment and keeps the last JoinGroupBottomSheet found; none leaves sheet
        // null for the assert.
        JoinGroupBottomSheet sheet = null;
        for (Object f : page.getSupportFragmentManager().getFragments())
            if (f instanceof JoinGroupBottomSheet) sheet = (JoinGroupBottomSheet) f;
        assertNotNull(sheet);
        assertTrue(AppRunner.visibleTexts(page).toString(), sheet.getDialog().isShowing());
    }
}
