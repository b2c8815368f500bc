package com.belravan.unnayan.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.feed.FeedListFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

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

    @Test
    public void pullToRefreshOfflineShowsTheNoInternetLayout() throws Exception {
        FeedApp.signIn();
        Activity group = openFeedTab();
        ConnectivityManager cm = (ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        for (Fragment f : ((FragmentActivity) group).getSupportFragmentManager().getFragments())
            if (f instanceof FeedListFragment) ((FeedListFragment) f).onRefresh(); // the swipe layout's listener
        FeedApp.await(() -> group.findViewById(R.id.idNoInternetLayout).isShown());

        assertTrue(group.findViewById(R.id.idNoInternetLayout).isShown());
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

    /** The visible "load more replies" row, or null. */
    static View loadMore(Activity detail) {
        View root = detail.getWindow().getDecorView();
        for (View v : root.getTouchables())
            if (v.getId() == R.id.text_load_more_replies && v.isShown()) return v;
        return null;
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void aQuestionShowsItsAnswersAndRepliesFiveAPage() throws Exception {
        FeedApp app = FeedApp.signIn();
        question(app, 6);
        Activity detail = openQuestion(openFeedTab());
        assertTrue(FeedApp.shows(detail, "optics"));

        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 6 comments"));
        FeedApp.await(() -> FeedApp.shows(detail, "Reply 5"));
        assertFalse(FeedApp.shows(detail, "Reply 6"));
        loadMore(detail).performClick();
        FeedApp.await(() -> FeedApp.shows(detail, "Reply 6"));
        assertNull(loadMore(detail));
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void loadMoreAfterTheLastReplyWasDeletedSaysThereAreNoMore() throws Exception {
        FeedApp app = FeedApp.signIn();
        String[] ids = question(app, 6);
        Activity detail = openQuestion(openFeedTab());
        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 6 comments"));
        FeedApp.await(() -> FeedApp.shows(detail, "Reply 5"));
        String last = app.call("FEED_FETCH_COMMENTS", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\",\"f_id\":\"" + ids[0]
                + "\",\"cm_id\":\"" + ids[1] + "\",\"start\":5}").getJSONArray("discussions").getJSONObject(0).getString("id");
        app.call("FEED_DELETE_REPLY", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\",\"f_id\":\"" + ids[0]
                + "\",\"cm_id\":\"" + ids[1] + "\",\"ds_id\":\"" + last + "\"}");

        loadMore(detail).performClick();
        FeedApp.await(() -> FeedApp.shows(detail, "There are no more replies"));
        assertTrue(FeedApp.shows(detail, "There are no more replies"));
    }

    /** Opens the question with one reply, reads it and opens the reply box under it. */
    static Activity openReplyBox(FeedApp app) throws Exception {
        question(app, 1);
        Activity detail = openQuestion(openFeedTab());
        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 1 comments"));
        FeedApp.await(() -> FeedApp.shows(detail, "Reply 1"));
        for (View v : detail.getWindow().getDecorView().getTouchables())
            if (v.getId() == R.id.reply_edit_box && v.isShown()) {
                v.performClick();
                break;
            }
        FeedApp.await(() -> detail.findViewById(R.id.reply_container).isShown());
        return detail;
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void aReplyFromTheReplyBoxIsPostedAndShown() throws Exception {
        FeedApp app = FeedApp.signIn();
        Activity detail = openReplyBox(app);

        ((TextView) detail.findViewById(R.id.editText_post_reply)).setText("Thanks, that helps");
        detail.findViewById(R.id.editor_post_answer).performClick();
        FeedApp.await(() -> FeedApp.shows(detail, "Thanks, that helps"));

        assertTrue(FeedApp.shows(detail, "Thanks, that helps"));
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void anEmptyReplyBoxDisablesSubmit() throws Exception {
        Activity detail = openReplyBox(FeedApp.signIn());
        TextView box = detail.findViewById(R.id.editText_post_reply), submit = detail.findViewById(R.id.editor_post_answer);
        box.setText("x");
        assertTrue(submit.isEnabled());
        box.setText("");
        assertFalse(submit.isEnabled());
    }
}
