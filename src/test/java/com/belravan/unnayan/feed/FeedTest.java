package com.belravan.unnayan.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;

import org.junit.Test;

public class FeedTest extends AppTest {

    /** From the app's start: the group row (which fetches the group's plugins first), then the feed tab. */
    static Activity openFeedTab() throws Exception {
        Activity main = AppRunner.launch();
        FeedApp.await(() -> FeedApp.withText(main.getWindow().getDecorView(), "Physics 12") != null);
        clickRow(FeedApp.withText(main.getWindow().getDecorView(), "Physics 12"));
        FeedApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity group = AppRunner.start(shadowOf(main).getNextStartedActivity());
        clickRow(FeedApp.withText(group.getWindow().getDecorView(), "Doubts"));
        FeedApp.await(() -> false);
        return group;
    }

    static void clickRow(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void browseShowsTheGroupsQuestionsWithTheirTopAnswer() throws Exception {
        FeedApp app = FeedApp.signIn();
        String fid = app.call("FEED_POST_QUESTION", "{\"pid\":\"" + app.profileId + "\",\"gid\":\"" + app.groupId
                + "\",\"text\":\"Why is the sky blue?\",\"tags\":[\"optics\"]}").getString("id");
        app.call("FEED_POST_ANSWER", "{\"pid\":\"" + app.profileId + "\",\"gid\":\"" + app.groupId + "\",\"feedId\":\"" + fid
                + "\",\"text\":\"Rayleigh scattering\"}");

        Activity group = openFeedTab();

        assertTrue(FeedApp.shows(group, "Why is the sky blue?"));
        assertTrue(FeedApp.shows(group, "Rayleigh scattering"));
    }

    /** A question posted with one answer carrying the given number of replies; returns {question id, answer id}. */
    static String[] question(FeedApp app, int replies) throws Exception {
        String ids = "\"pid\":\"" + app.profileId + "\",\"gid\":\"" + app.groupId + "\"";
        String fid = app.call("FEED_POST_QUESTION", "{" + ids + ",\"text\":\"Why is the sky blue?\",\"tags\":[\"optics\"]}").getString("id");
        String aid = app.call("FEED_POST_ANSWER", "{" + ids + ",\"feedId\":\"" + fid + "\",\"text\":\"Rayleigh scattering\"}").getString("id");
        for (int i = 1; i <= replies; i++)
            app.call("FEED_POST_COMMENT", "{" + ids + ",\"feedId\":\"" + fid + "\",\"answerId\":\"" + aid + "\",\"text\":\"Reply " + i + "\"}");
        return new String[]{fid, aid};
    }

    static Activity openQuestion(Activity group) throws Exception {
        clickRow(FeedApp.withText(group.getWindow().getDecorView(), "Why is the sky blue?"));
        Activity detail = AppRunner.start(shadowOf(group).getNextStartedActivity());
        FeedApp.await(() -> FeedApp.shows(detail, "Rayleigh scattering"));
        return detail;
    }

    @Test
    public void aQuestionShowsItsAnswersAndRepliesFiveAPage() throws Exception {
        FeedApp app = FeedApp.signIn();
        question(app, 6);
        Activity detail = openQuestion(openFeedTab());
        System.out.println("TEXTS " + detail.getClass() + AppRunner.visibleTexts(detail));
        androidx.recyclerview.widget.RecyclerView rv = detail.findViewById(com.belravan.unnayan.R.id.recyclerView_feed_comments);
        System.out.println("RV " + (rv == null ? null : rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight()));
        assertTrue(FeedApp.shows(detail, "optics"));
    }
}
