package com.belravan.unnayan.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.feed.FeedListFragment;

import com.belravan.unnayan.service.FeedAnswerBookmarkService;
import com.belravan.unnayan.store.FeedStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
        // The pager scrolls to the tab as time passes and frames are drawn, as on a device.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        group.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return group;
    }

    /** Taps the row (the first clickable view holding this one) as a user can. */
    static void clickRow(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        AppRunner.tap(view);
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
    public void aGroupWithoutQuestionsSaysSo() throws Exception {
        FeedApp.signIn();
        Activity group = openFeedTab();
        FeedApp.await(() -> FeedApp.shows(group, "No questions yet"));

        assertTrue(FeedApp.shows(group, "No questions yet. Ask the first one."));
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
        String fid = app.call("FEED_POST_QUESTION", "{" + ids + ",\"text\":\"Why is the sky blue?\",\"tags\":[\"optics\",\"colour\"]}").getString("id");
        String aid = app.call("FEED_POST_ANSWER", "{" + ids + ",\"feedId\":\"" + fid + "\",\"text\":\"Rayleigh scattering\"}").getString("id");
        for (int i = 1; i <= replies; i++)
            app.call("FEED_POST_COMMENT", "{" + ids + ",\"feedId\":\"" + fid + "\",\"answerId\":\"" + aid + "\",\"text\":\"Reply " + i + "\"}");
        return new String[]{fid, aid};
    }

    static Activity openQuestion(Activity group) throws Exception {
        clickRow(FeedApp.withText(group.getWindow().getDecorView(), "Why is the sky blue?"));
        Activity detail = AppRunner.start(shadowOf(group).getNextStartedActivity());
        FeedApp.await(() -> scrolledTo(detail, "Rayleigh scattering"));
        return detail;
    }

    /** Whether the question page shows the text, its list scrolled a step further down (as a user does) when not yet. */
    static boolean scrolledTo(Activity detail, String text) {
        if (FeedApp.shows(detail, text)) return true;
        ((RecyclerView) detail.findViewById(R.id.recyclerView_feed_comments)).scrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        return FeedApp.shows(detail, text);
    }

    /** The first shown view of the question page with this id, its list scrolled down step by step until there is one. */
    static <T extends View> T scrollTo(Activity detail, int id) {
        for (int i = 0; i < 20 && shown(detail, id) == null; i++) scrolledTo(detail, "\u0000");
        return shown(detail, id);
    }

    /** The visible "load more replies" row, or null. */
    static View loadMore(Activity detail) {
        View root = detail.getWindow().getDecorView();
        for (View v : root.getTouchables())
            if (v.getId() == R.id.text_load_more_replies && v.isShown()) return v;
        return null;
    }

    @Test
    public void aQuestionShowsItsAnswersAndRepliesFiveAPage() throws Exception {
        FeedApp app = FeedApp.signIn();
        question(app, 6);
        Activity detail = openQuestion(openFeedTab());
        assertTrue(FeedApp.shows(detail, "optics"));
        assertTrue(FeedApp.shows(detail, "colour")); // the second tag beside the first in the strip

        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 6 comments"));
        FeedApp.await(() -> scrolledTo(detail, "Reply 5"));
        assertFalse(FeedApp.shows(detail, "Reply 6"));
        AppRunner.tap(loadMore(detail));
        FeedApp.await(() -> scrolledTo(detail, "Reply 6"));
        assertNull(loadMore(detail));
    }

    @Test
    public void loadMoreAfterTheLastReplyWasDeletedSaysThereAreNoMore() throws Exception {
        FeedApp app = FeedApp.signIn();
        String[] ids = question(app, 6);
        Activity detail = openQuestion(openFeedTab());
        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 6 comments"));
        FeedApp.await(() -> scrolledTo(detail, "Reply 5"));
        String last = app.call("FEED_FETCH_COMMENTS", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\",\"f_id\":\"" + ids[0]
                + "\",\"cm_id\":\"" + ids[1] + "\",\"start\":5}").getJSONArray("discussions").getJSONObject(0).getString("id");
        app.call("FEED_DELETE_REPLY", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\",\"f_id\":\"" + ids[0]
                + "\",\"cm_id\":\"" + ids[1] + "\",\"ds_id\":\"" + last + "\"}");

        AppRunner.tap(loadMore(detail));
        FeedApp.await(() -> FeedApp.shows(detail, "There are no more replies"));
        assertTrue(FeedApp.shows(detail, "There are no more replies"));
    }

    @Test
    public void deletingTheLastLoadedOfSixRepliesMovesTheReplyBoxToTheReplyBeforeIt() throws Exception {
        question(FeedApp.signIn(), 6);
        Activity detail = openQuestion(openFeedTab());
        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 6 comments"));
        FeedApp.await(() -> scrolledTo(detail, "Reply 5"));

        AppRunner.tap(FeedEditorTest.options(detail, "Reply 5").findViewById(R.id.feed_option_delete));
        FeedApp.await(() -> !FeedApp.shows(detail, "Reply 5"));
        assertFalse(FeedApp.shows(detail, "Reply 5"));
        View row = FeedApp.withText(detail.getWindow().getDecorView(), "Reply 4");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.add_reply_container).isShown());
    }

    @Test
    public void aTagOpensItsQuestionsWithFollowersAndCountInTheToolbar() throws Exception {
        FeedApp app = FeedApp.signIn();
        question(app, 0);
        Activity detail = openQuestion(openFeedTab());

        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "optics"));
        AppCompatActivity tag = (AppCompatActivity) AppRunner.start(shadowOf(detail).getNextStartedActivity());
        FeedApp.await(() -> tag.getSupportActionBar().getSubtitle() != null);

        assertTrue(FeedApp.shows(tag, "Why is the sky blue?"));
        assertEquals("#optics", tag.getSupportActionBar().getTitle());
        String subtitle = tag.getSupportActionBar().getSubtitle().toString();
        assertTrue(subtitle, subtitle.startsWith("1 follower \u2022 ") && subtitle.endsWith(" \u2022 Following"));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T shown(Activity detail, int id) {
        for (View v : detail.getWindow().getDecorView().getTouchables())
            if (v.getId() == id && v.isShown()) return (T) v;
        return null;
    }

    @Test
    public void aQuestionsPictureOpensFullScreen() throws Exception {
        FeedApp app = FeedApp.signIn();
        String ids = "\"pid\":\"" + app.profileId + "\",\"gid\":\"" + app.groupId + "\"";
        String fid = app.call("FEED_POST_QUESTION", "{" + ids + ",\"text\":\"Why is the sky blue?\",\"image\":[{\"t\":1,\"link\":\""
                + app.picture() + "\"}]}").getString("id");
        app.call("FEED_POST_ANSWER", "{" + ids + ",\"feedId\":\"" + fid + "\",\"text\":\"Rayleigh scattering\"}");
        Activity detail = openQuestion(openFeedTab());

        AppRunner.tap(shown(detail, R.id.feed_image));
        AppCompatActivity full = (AppCompatActivity) AppRunner.start(shadowOf(detail).getNextStartedActivity());
        ImageView image = FeedEditorTest.find(full.findViewById(R.id.single_image_full_container), ImageView.class);
        FeedApp.await(() -> image.getDrawable() instanceof BitmapDrawable);

        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Why is the sky blue?", full.getSupportActionBar().getTitle());
    }

    @Test
    public void followVoteAndBookmarkChangeAsTheServerConfirms() throws Exception {
        FeedApp app = FeedApp.signIn();
        String[] ids = question(app, 0);
        Activity detail = openQuestion(openFeedTab());
        TextView follow = shown(detail, R.id.follow_feed_question), vote = shown(detail, R.id.button_feed_upvote);
        assertEquals("Upvoted (1)", follow.getText().toString()); // the asker follows their question

        AppRunner.tap(follow);
        FeedApp.await(() -> "Upvote (0)".contentEquals(((TextView) shown(detail, R.id.follow_feed_question)).getText()));
        AppRunner.tap(vote);
        FeedApp.await(() -> "Upvoted (1)".contentEquals(((TextView) shown(detail, R.id.button_feed_upvote)).getText()));
        AppRunner.tap(detail.findViewById(R.id.button_bookmark_answer));
        Intent bookmark = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!bookmark.getComponent().getClassName().equals(FeedAnswerBookmarkService.class.getName())) // the app's own services started first
            bookmark = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(FeedAnswerBookmarkService.class, bookmark).create().startCommand(0, 1);
        FeedApp.await(() -> FeedStore.getSelfBookmarks().containsKey(ids[1]));

        assertEquals("Upvote (0)", ((TextView) shown(detail, R.id.follow_feed_question)).getText().toString());
        assertEquals("Upvoted (1)", ((TextView) shown(detail, R.id.button_feed_upvote)).getText().toString());
        assertTrue(detail.findViewById(R.id.button_bookmark_answer).isSelected());
        String group = "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\"";
        assertEquals(0, app.call("FEED_FETCH", group + "}").getJSONArray("feeds").getJSONObject(0).getInt("follows"));
        assertEquals(1, app.call("FEED_FETCH_ANSWERS", group + ",\"f_id\":\"" + ids[0] + "\"}").getJSONArray("comments").getJSONObject(0).getInt("upVote"));
        assertTrue(app.call("FEED_FETCH_ANSWER_BOOKMARK", group + "}").getJSONObject("bookmarkedAnswers").has(ids[0]));
    }

    /** Opens the question with one reply, reads it and opens the reply box under it. */
    static Activity openReplyBox(FeedApp app) throws Exception {
        question(app, 1);
        Activity detail = openQuestion(openFeedTab());
        clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 1 comments"));
        FeedApp.await(() -> scrolledTo(detail, "Reply 1"));
        AppRunner.tap(scrollTo(detail, R.id.reply_edit_box));
        FeedApp.await(() -> detail.findViewById(R.id.reply_container).isShown());
        return detail;
    }

    @Test
    public void aReplyFromTheReplyBoxIsPostedAndShown() throws Exception {
        FeedApp app = FeedApp.signIn();
        Activity detail = openReplyBox(app);

        ((TextView) detail.findViewById(R.id.editText_post_reply)).setText("Thanks, that helps");
        AppRunner.tap(detail.findViewById(R.id.editor_post_answer));
        // Until the server answers, the button stays off, so a second tap cannot post the reply twice.
        assertFalse("post button enabled while the reply is sent", detail.findViewById(R.id.editor_post_answer).isEnabled());
        FeedApp.await(() -> scrolledTo(detail, "Thanks, that helps"));

        assertTrue(FeedApp.shows(detail, "Thanks, that helps"));
    }

    @Test
    public void tappingReplyAgainKeepsTheKeyboardUp() throws Exception {
        Activity detail = openReplyBox(FeedApp.signIn());
        InputMethodManager keyboard = detail.getSystemService(InputMethodManager.class);
        assertTrue("keyboard not shown for the reply", shadowOf(keyboard).isSoftInputVisible());
        AppRunner.tap(scrollTo(detail, R.id.reply_edit_box));
        FeedApp.await(() -> false);
        assertTrue("keyboard hidden by a second tap on reply", shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void anEmptyReplyBoxDisablesSubmit() throws Exception {
        Activity detail = openReplyBox(FeedApp.signIn());
        TextView box = detail.findViewById(R.id.editText_post_reply), submit = detail.findViewById(R.id.editor_post_answer);
        box.setText("x");
        assertTrue(submit.isEnabled());
        box.setText("");
        assertFalse(submit.isEnabled());
    }
}
