package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.activity.quiz.QuizHomeActivity;

import org.json.JSONObject;
import org.junit.Test;

public class QuizTopicsTest extends PluginAppTest {

    private Activity openQuiz() throws Exception {
        Intent intent = new Intent(app, QuizHomeActivity.class)
                .putExtra(QuizHomeActivity.PROFILE_ID, profileId)
                .putExtra(QuizHomeActivity.GROUP_ID, groupId).putExtra(QuizHomeActivity.PLUGIN_ID, pluginId);
        return AppRunner.start(intent);
    }

    @Test
    public void topicsOfTheGroupsQuizAreListed() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        signIn();
        groupWithPlugin(2, false);
        JSONObject reg = call("PLUGIN_REGISTER_SINGLE_SHOT", "{\"p_id\":\"" + profileId + "\",\"g_id\":\"" + groupId + "\",\"pl_id\":\"" + pluginId + "\"}")
                .getJSONObject("data");
        call("QUIZ_ADMIN_ADD_TOPIC", "{\"tokn\":\"" + reg.getString("accessToken") + "\",\"g_id\":\"" + groupId + "\",\"pl_id\":\"" + pluginId + "\",\"nm\":\"Algebra\"}");

        Activity quiz = openQuiz();
        waitFor(() -> AppRunner.visibleTexts(quiz).contains("Algebra"));

        assertTrue(AppRunner.visibleTexts(quiz).toString(), AppRunner.visibleTexts(quiz).contains("Algebra"));
    }
}
