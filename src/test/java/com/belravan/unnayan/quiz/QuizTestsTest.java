/*
 * Robolectric tests of a quiz topic's test list, each signing in and creating a free quiz plugin
 * first. One test lists a test written into the topic and opens it in the quiz web page; the other
 * shows the empty text for a topic with no tests. Taps only record the next intent through
 * Robolectric's activity shadow, so each step is started by hand with AppRunner.start.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.quiz.QuizTestActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewActivity;

import org.junit.Test;

public class QuizTestsTest extends PluginAppTest {

    @Test
    public void aTopicsTestsAreListedAndATestOpensInTheQuizPage() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");
        // addQuizTest only appends to a topic of that exact name, so it has to follow
        // addQuizTopic; with no such topic it adds nothing and raises no error.
        addQuizTest("Algebra", "Linear equations");
        Activity quiz = openQuiz();

        AppRunner.tap(firstItem(quiz, R.id.recycler_view_quiz_topic));
        Intent testsIntent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizTestActivity.class.getName(), testsIntent.getComponent().getClassName());
        Activity tests = AppRunner.start(testsIntent);
        // Called only for its wait until the test list has a row; the row itself is not used.
        firstItem(tests, R.id.recycler_view_quiz_topic);
        assertTrue(AppRunner.visibleTexts(tests).toString(), AppRunner.visibleTexts(tests).contains("Linear equations"));

        AppRunner.tap(firstItem(tests, R.id.recycler_view_quiz_topic));
        Activity page = AppRunner.start(shadowOf(tests).getNextStartedActivity());
        assertEquals(QuizWebViewActivity.class, page.getClass());
        String url = shadowOf((WebView) page.findViewById(R.id.webview_fragment)).getLastLoadedUrl();
        // test_id=t matches the ids addQuizTest builds, "t" followed by System.nanoTime().
        assertTrue(url, url.contains("mode=789") && url.contains("pl_id=" + pluginId) && url.contains("test_id=t"));
    }

    @Test
    public void aTopicWithNoTestsShowsTheEmptyState() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");
        Activity quiz = openQuiz();

        AppRunner.tap(firstItem(quiz, R.id.recycler_view_quiz_topic));
        Activity tests = AppRunner.start(shadowOf(quiz).getNextStartedActivity());
        String none = app.getString(R.string.quiz_no_tests);
        // waitFor gives up silently after 200 rounds of 25 ms (about 5 s), so the assert that
        // follows is what fails when the empty text never appears.
        waitFor(() -> AppRunner.visibleTexts(tests).contains(none));
        assertTrue(AppRunner.visibleTexts(tests).toString(), AppRunner.visibleTexts(tests).contains(none));
    }
}
