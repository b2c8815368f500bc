package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;

import org.junit.Test;

public class QuizTopicsTest extends PluginAppTest {

    @Test
    public void topicsOfTheGroupsQuizAreListed() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");

        Activity quiz = openQuiz();
        waitFor(() -> AppRunner.visibleTexts(quiz).contains("Algebra"));

        assertTrue(AppRunner.visibleTexts(quiz).toString(), AppRunner.visibleTexts(quiz).contains("Algebra"));
    }

    @Test
    public void noQuizYetShowsTheEmptyStateAndAnUnpaidMemberIsOfferedThePackages() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        Activity empty = openQuiz();
        waitFor(() -> AppRunner.visibleTexts(empty).contains(app.getString(R.string.no_quiz_found)));
        assertTrue(AppRunner.visibleTexts(empty).toString(), AppRunner.visibleTexts(empty).contains(app.getString(R.string.no_quiz_found)));

        groupWithPlugin(2, true);
        profileId = joinAsMember("Ravi");
        Activity paid = openQuiz();
        String required = app.getString(R.string.user_quiz_subscription_required);
        waitFor(() -> AppRunner.visibleTexts(paid).contains(required));
        assertTrue(AppRunner.visibleTexts(paid).toString(), AppRunner.visibleTexts(paid).contains(required));

        paid.findViewById(R.id.button_subscription_ended).performClick();
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(PluginPackageSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
