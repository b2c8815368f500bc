/*
 * Robolectric tests of the quiz home screen's tabs, built on PluginAppTest's sign-in, group and
 * plugin helpers, each test signing up a fresh account first. The first test checks that the score
 * and leaderboard tabs load the quiz web page with a mode, the plugin id and a token in its URL,
 * and that back from a tab returns to the topic list instead of closing the screen. The second
 * follows the admin path: it adds a topic through the admin form, writes a test into that topic on
 * the server, and opens the test's question form.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.quiz.QuizQuestionFormFragment;
import com.belravan.unnayan.activity.quiz.QuizTestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class QuizTabsTest extends PluginAppTest {

    /**
     * Idles the main looper first so that the fragment change and WebView load queued by a tab tap
     * run; the URL is whatever Robolectric's WebView shadow recorded last, or null if nothing was
     * loaded.
     */
    private static String shownUrl(Activity quiz) {
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) quiz.findViewById(R.id.webview_fragment)).getLastLoadedUrl();
    }

    @Test
    public void theScoreAndLeaderboardTabsShowTheQuizPageInTheirModesAndBackReturnsToTopics() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");
        Activity quiz = openQuiz();
        // The topic arrives over HTTP, so this waits for it before any tab is tapped; a tap on a
        // half-loaded screen could find no token to put in the URL.
        waitFor(() -> AppRunner.visibleTexts(quiz).contains("Algebra"));

        AppRunner.tap(quiz.findViewById(R.id.navigation_quiz_score));
        String score = shownUrl(quiz);
        // The URL is the failure message, so a wrong mode or missing token shows the whole address
        // that was loaded.
        assertTrue(score, score.contains("mode=189") && score.contains("pl_id=" + pluginId) && score.contains("tokn="));

        AppRunner.tap(quiz.findViewById(R.id.navigation_quiz_leaderboard));
        // shownUrl is called twice: the second call idles again and returns the same last URL for
        // the message.
        assertTrue(shownUrl(quiz), shownUrl(quiz).contains("mode=489"));

        // Back on a tab must not close the activity; not finishing plus "Algebra" visible again
        // together show it went back to the topic list.
        quiz.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(quiz.isFinishing());
        assertTrue(AppRunner.visibleTexts(quiz).toString(), AppRunner.visibleTexts(quiz).contains("Algebra"));
    }

    @Test
    public void anAdminAddsATopicInTheAdminTabAndOpensATestsQuestionForm() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        Activity quiz = openQuiz();
        // Waits until the admin tab is both present and shown; tapping before that would reach a
        // missing or hidden view.
        waitFor(() -> quiz.findViewById(R.id.navigation_quiz_admin) != null && quiz.findViewById(R.id.navigation_quiz_admin).isShown());

        AppRunner.tap(quiz.findViewById(R.id.navigation_quiz_admin));
        // The first row of the admin list is the add-topic row, not a topic, which is why the new
        // topic is read from child 1 below.
        AppRunner.tap(firstItem(quiz, R.id.recycler_view_quiz_topic).findViewById(R.id.textView_quiz_topic_add));
        ShadowLooper.idleMainLooper();
        ((EditText) quiz.findViewById(R.id.editText_quiz_topic_title)).setText("Geometry");
        AppRunner.tap(quiz.findViewById(R.id.button_quiz_topic_add_submit));
        RecyclerView list = quiz.findViewById(R.id.recycler_view_quiz_topic);
        // More than one child means the new topic's row now follows the add row.
        waitFor(() -> list.getChildCount() > 1);
        assertFalse(quiz.findViewById(R.id.button_subscription_ended).isShown());
        assertEquals("Geometry", ((TextView) list.getChildAt(1).findViewById(R.id.textView_quiz_topic_name)).getText().toString());

        // Written into the server after the topic exists, and before the tap, so the test list
        // fetched on opening the topic includes it.
        addQuizTest("Geometry", "Triangles");
        AppRunner.tap(list.getChildAt(1));
        // The tap only records the intent; the test checks its target and starts it itself.
        Intent testsIntent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizTestActivity.class.getName(), testsIntent.getComponent().getClassName());
        AppCompatActivity tests = (AppCompatActivity) AppRunner.start(testsIntent);
        AppRunner.tap(firstItem(tests, R.id.recycler_view_quiz_topic));
        ShadowLooper.idleMainLooper();

        // The fragment search shows the tap opened the question form, and the visible edit text
        // shows it is on screen.
        assertNotNull(tests.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QuizQuestionFormFragment).findFirst().orElse(null));
        assertTrue(tests.findViewById(R.id.quiz_question_edittext).isShown());
    }
}
