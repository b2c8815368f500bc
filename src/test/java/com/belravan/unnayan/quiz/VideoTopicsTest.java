/*
 * Robolectric tests of a video chapter's topics: the add and edit form with its checks, the watch
 * screen stepping through a chapter and starting DownloadService for notes, the notice for a
 * removed member, Vimeo playback through an HLS source, and a directly opened video the server has
 * deleted. The helpers chain: openChapter signs in and creates a chapter, openAddForm starts the
 * form, fill sets its fields and submits, and addTopic waits for the form to finish and hands its
 * result back to the topic list. Since every activity is started on its own, that result is
 * delivered by hand through Robolectric's receiveResult.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.video.VideoAddEditActivity;
import com.belravan.unnayan.activity.video.VideoListActivity;
import com.belravan.unnayan.activity.video.VideoTopicListActivity;
import com.belravan.unnayan.activity.video.VideoWatchActivity;
import com.belravan.unnayan.fragments.ExoPlayerBaseFragment;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;
import com.belravan.unnayan.service.DownloadService;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class VideoTopicsTest extends PluginAppTest {

    /** An admin adds the chapter "Motion" to a new video plugin and opens its topics. */
    protected Activity openChapter() throws Exception {
        signIn();
        groupWithPlugin(1, false);
        Activity videos = AppRunner.start(VideoListActivity.newInstance(app, profileId, groupId, pluginId));
        // Waits for the empty text so the add button is tapped on a list that has loaded.
        waitFor(() -> AppRunner.visibleTexts(videos).contains(app.getString(R.string.no_tutorials_found)));
        AppRunner.tap(videos.findViewById(R.id.add_new_tutorial));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_text_video_chapter_name)).setText("Motion");
        AppRunner.tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        // firstItem waits until the new chapter is listed; tapping it opens the chapter's topics.
        AppRunner.tap(firstItem(videos, R.id.recycler_view_video_tuts));
        Intent intent = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoTopicListActivity.class.getName(), intent.getComponent().getClassName());
        return AppRunner.start(intent);
    }

    /** The add-topic form the chapter's add button opens. */
    protected static Activity openAddForm(Activity topics) {
        AppRunner.tap(topics.findViewById(R.id.add_new_tutorial));
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(VideoAddEditActivity.class.getName(), intent.getComponent().getClassName());
        return AppRunner.start(intent);
    }

    /**
     * Always taps submit, even with empty fields, so the form's own checks decide what happens;
     * empty strings stand for a topic with no notes.
     */
    protected static void fill(Activity form, String name, String video, String pdf) {
        ((EditText) form.findViewById(R.id.edit_text_video_topic_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_text_video_topic_video)).setText(video);
        ((EditText) form.findViewById(R.id.edit_text_video_topic_pdf)).setText(pdf);
        AppRunner.tap(form.findViewById(R.id.button_submit_video));
    }

    /** Adds a topic through the form and hands its result back to the chapter's list. */
    protected static void addTopic(Activity topics, String name, String video, String pdf) throws Exception {
        Activity form = openAddForm(topics);
        fill(form, name, video, pdf);
        // The form finishes only after a valid submit; waitFor gives up after about 5 s, leaving
        // the result assert to fail.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Takes the startActivityForResult request the topic list recorded when opening the form
        // and answers it with RESULT_OK and no data, so the list's result handling runs and
        // fetches again.
        shadowOf(topics).receiveResult(shadowOf(topics).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The new name showing confirms the refetch happened.
        waitFor(() -> AppRunner.visibleTexts(topics).contains(name));
    }

    @Test
    public void anAdminAddsATopicToAChapterAndEditsIt() throws Exception {
        Activity topics = openChapter();
        // A new chapter starts with the video_no_topics text.
        waitFor(() -> AppRunner.visibleTexts(topics).contains(app.getString(R.string.video_no_topics)));
        assertTrue(AppRunner.visibleTexts(topics).toString(), AppRunner.visibleTexts(topics).contains(app.getString(R.string.video_no_topics)));

        addTopic(topics, "Velocity", "https://www.youtube.com/watch?v=abc123", "https://example.org/velocity.pdf");
        assertTrue(AppRunner.visibleTexts(topics).toString(), AppRunner.visibleTexts(topics).contains("Velocity"));

        // A long press on a topic opens its edit form straight away, with no option menu as
        // chapters have.
        firstItem(topics, R.id.recycler_view_video_tuts).performLongClick();
        Activity edit = AppRunner.start(shadowOf(topics).getNextStartedActivity());
        // The edit form opens filled with the topic's current name.
        assertEquals("Velocity", ((EditText) edit.findViewById(R.id.edit_text_video_topic_name)).getText().toString());
        // An empty notes link is accepted on edit too.
        fill(edit, "Speed", "https://www.youtube.com/watch?v=abc123", "");
        waitFor(edit::isFinishing);
        shadowOf(topics).receiveResult(shadowOf(topics).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> AppRunner.visibleTexts(topics).contains("Speed"));
        // "Velocity" is gone, so the edit replaced the topic rather than adding a second one.
        assertFalse(AppRunner.visibleTexts(topics).toString(), AppRunner.visibleTexts(topics).contains("Velocity"));
    }

    @Test
    public void theFormRefusesAnEmptyNameAVideoLinkNotOnYoutubeOrVimeoAndALinkThatIsNotAPdf() throws Exception {
        Activity topics = openChapter();
        Activity form = openAddForm(topics);
        EditText name = form.findViewById(R.id.edit_text_video_topic_name), video = form.findViewById(R.id.edit_text_video_topic_video),
                pdf = form.findViewById(R.id.edit_text_video_topic_pdf);

        // A name of two spaces is refused with the name error, so spaces alone count as no name.
        fill(form, "  ", "https://www.youtube.com/watch?v=abc123", "");
        assertEquals(app.getString(R.string.enter_valid_video_name), String.valueOf(name.getError()));

        // A link to a plain .mp4 on another host is refused as a video link.
        fill(form, "Velocity", "https://example.org/velocity.mp4", "");
        assertEquals(app.getString(R.string.enter_valid_video_link), String.valueOf(video.getError()));

        // With valid name and Vimeo link, a .doc link is refused as notes; after idling, the form
        // is still open.
        fill(form, "Velocity", "https://vimeo.com/12345", "https://example.org/velocity.doc");
        assertEquals(app.getString(R.string.enter_valid_video_pdf), String.valueOf(pdf.getError()));
        ShadowLooper.idleMainLooper();
        assertFalse(form.isFinishing());

        // A Vimeo link plus a .pdf link passes, and the form finishes with RESULT_OK.
        fill(form, "Velocity", "https://vimeo.com/12345", "https://example.org/velocity.pdf");
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /**
     * Reads the title the watch screen shows for its current topic.
     */
    private static String title(Activity watch) {
        return ((TextView) watch.findViewById(R.id.textView_video_title)).getText().toString();
    }

    @Test
    public void watchingPlaysTheChapterOneByOneAndHandsTheNotesToTheDownloader() throws Exception {
        Activity topics = openChapter();
        // The notes link points at the local server so the downloader is given an address it can
        // reach.
        addTopic(topics, "Velocity", "https://youtu.be/abc123", "http://127.0.0.1:18080/papers/velocity.pdf");
        addTopic(topics, "Acceleration", "https://vimeo.com/12345", "");
        // Tapping the first topic opens the watch screen with the chapter's topics, starting from
        // this one.
        AppRunner.tap(firstItem(topics, R.id.recycler_view_video_tuts));
        AppCompatActivity watch = (AppCompatActivity) AppRunner.start(shadowOf(topics).getNextStartedActivity());
        ShadowLooper.idleMainLooper();

        assertEquals("Velocity", title(watch));
        // A YouTube link plays in the YouTube container; the first topic has no previous button.
        assertTrue(watch.findViewById(R.id.youtube_fragment_container).isShown());
        assertFalse(watch.findViewById(R.id.button_previous_video).isShown());
        // Storage permission is granted and earlier services cleared, so the next started service
        // is the one this tap starts.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(app).clearStartedServices();
        AppRunner.tap(watch.findViewById(R.id.button_pdf_download));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

        // Next moves to the second and last topic, whose Vimeo link plays differently.
        AppRunner.tap(watch.findViewById(R.id.button_next_video));
        ShadowLooper.idleMainLooper();
        assertEquals("Acceleration", title(watch));
        WebView web = watch.findViewById(R.id.videoView_webview_backup);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null); // Vimeo has no video 12345: the web player
        // The web player loads the Vimeo page link itself, and the last topic shows no next
        // button.
        assertEquals("https://vimeo.com/12345", shadowOf(web).getLastLoadedUrl());
        assertFalse(watch.findViewById(R.id.button_next_video).isShown());

        // Previous steps back to the first topic.
        AppRunner.tap(watch.findViewById(R.id.button_previous_video));
        ShadowLooper.idleMainLooper();
        assertEquals("Velocity", title(watch));
    }

    @Test
    public void aProfileRemovedFromTheGroupIsToldSoAndGetsNoVideo() throws Exception {
        Activity topics = openChapter();
        addTopic(topics, "Velocity", "https://youtu.be/abc123", "");
        AppRunner.tap(firstItem(topics, R.id.recycler_view_video_tuts));
        // Set before the watch screen starts, so it reads the member type on opening.
        SharedPref.setGroupMemberType(app, profileId, groupId, Belravan.GROUP_MEMBER_TYPE.DELETED); // as the removal's socket event stores it
        AppCompatActivity watch = (AppCompatActivity) AppRunner.start(shadowOf(topics).getNextStartedActivity());
        // The notice dialog is shown while the watch screen starts.
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The wait runs its full 200 rounds of 25 ms unless a video fragment appears, giving the
        // screen time to add one; the assertNull below then checks none was.
        waitFor(() -> watch.getSupportFragmentManager().findFragmentById(R.id.container_video) != null);

        assertEquals(app.getString(R.string.group_deletion_notice), String.valueOf(notice.getContentView().getText()));
        assertNull(watch.getSupportFragmentManager().findFragmentById(R.id.container_video));
        AppRunner.tap(notice.getActionButton(DialogAction.POSITIVE));
        // Confirming the notice closes the watch screen.
        assertTrue(watch.isFinishing());
    }

    /**
     * Reads a field from the class that declares it; PluginAppTest's field looks only at the
     * runtime class, which misses fields declared on a superclass such as ExoPlayerBaseFragment.
     */
    private static Object field(Object of, Class<?> in, String name) {
        try {
            Field f = in.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aVimeoTopicPlaysTheHlsLinkTheVimeoApiGivesInTheNetworkPlayer() throws Exception {
        Activity topics = openChapter();
        addTopic(topics, "Momentum", "https://vimeo.com/76979871", ""); // a video the Vimeo stand-in has (the course's lecture)
        AppRunner.tap(firstItem(topics, R.id.recycler_view_video_tuts));
        AppCompatActivity watch = (AppCompatActivity) AppRunner.start(shadowOf(topics).getNextStartedActivity());
        View network = watch.findViewById(R.id.videoView_network_container), notReady = watch.findViewById(R.id.video_not_ready_container);
        waitFor(() -> network.isShown() && !notReady.isShown()); // the Vimeo API answered and the player loads
        assertTrue(network.isShown());
        assertFalse(notReady.isShown());
        // Neither the not-ready view nor the web fallback shows while the network player is used.
        assertFalse(watch.findViewById(R.id.videoView_webview_backup).isShown());

        // The fragment tagged "video_frag_0" plays the first topic.
        Fragment video = watch.getSupportFragmentManager().findFragmentByTag("video_frag_0");
        // Reads the fragment's exoPlayer, then the source that player was given.
        Object source = field(field(video, ExoPlayerBaseFragment.class, "exoPlayer"), SimpleExoPlayer.class, "mediaSource");
        assertTrue(String.valueOf(source), source instanceof HlsMediaSource);
        // The HLS address the Vimeo API gave, served from the local server as an .m3u8 for this
        // video id.
        assertEquals("http://127.0.0.1:18080/course/file/vimeo/76979871.m3u8", String.valueOf(field(source, HlsMediaSource.class, "uri")));
    }

    @Test
    public void aVideoOpenedDirectlyPlaysOnlyWhileTheServerStillHasIt() throws Exception {
        Activity topics = openChapter();
        addTopic(topics, "Velocity", "https://youtu.be/abc123", "");
        AppRunner.tap(firstItem(topics, R.id.recycler_view_video_tuts));
        // The recorded intent gets the direct-open flag and the group code, and is then started
        // twice: before and after the deletion.
        Intent direct = shadowOf(topics).getNextStartedActivity().putExtra(VideoWatchActivity.KEY_IS_DIRECT, true)
                .putExtra(VideoWatchActivity.GROUP_CODE, groupCode);

        Activity watch = AppRunner.start(direct);
        // The title view only exists once the video content is shown.
        waitFor(() -> watch.findViewById(R.id.textView_video_title) != null);
        assertEquals("Velocity", title(watch));

        // The registration and topic list are read back from the same intent the screen receives,
        // to build the server call.
        VideoRegister user = direct.getParcelableExtra(VideoWatchActivity.KEY_USER_PARCEL);
        VideoTopics.DataEntity.TopicsEntity topic = direct.<VideoTopics.DataEntity.TopicsEntity>getParcelableArrayListExtra(VideoWatchActivity.KEY_VIDEOS_PARCEL).get(0);
        // Asks the server to remove this topic, authenticated with the plugin token from that
        // registration and naming the chapter and topic ids.
        post("/topic/dl", "{\"tokn\":\"" + user.getData().getAccessToken() + "\",\"g_id\":\"" + groupId + "\",\"pl_id\":\"" + pluginId
                + "\",\"user_id\":\"" + user.getData().getId() + "\",\"cpt_id\":\"" + topic.getTpc().getChapId() + "\",\"tpc_id\":\"" + topic.getTpc().getId() + "\"}");
        // The same direct intent, started again after the topic is gone.
        Activity gone = AppRunner.start(direct);
        // The wait ends when the latest dialog's text mentions "deleted"; the assert then checks
        // its whole text.
        waitFor(() -> String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()).contains("deleted"));
        assertEquals("This video is deleted from Belravan", String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        // No title view means the deleted video's content was never shown.
        assertNull(gone.findViewById(R.id.textView_video_title));
    }
}
