/*
 * Exercises the feed editor. Tests open it from the feed tab's create row, the question's reply
 * bar, or a row's options sheet. They fill in text, formatting, tags or a picture, then call
 * post(), which taps Post, waits for the editor to finish, and passes its result back to the
 * opener with receiveResult. The outcome is checked on screen and, through FeedApp.call, in the
 * feed the server stores. started() drains the opener's started-for-result queue until a match,
 * and pickPicture() plays the system picker and cropper by writing files and feeding results back.
 */
package com.belravan.unnayan.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.jobs.FeedImageUploadJob;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Asking, answering, editing and deleting through the feed editor and the options sheet. */
public class FeedEditorTest extends AppTest {

    /** The next screen started (for a result) whose action or class name ends with this; Robolectric lists every start. */
    static Intent started(Activity from, String what) throws Exception {
        // Up to 400 tries of 25 ms, about ten seconds. Intents that do not match are consumed and
        // skipped, so a later call cannot find them.
        for (int i = 0; i < 400; i++) {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next == null) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            } else if (what.equals(next.intent.getAction()) || next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().endsWith(what)) return next.intent;
        }
        // Reached only when nothing matching was started within the tries.
        throw new AssertionError("not started: " + what);
    }

    /** The create row heading the feed tab opens the editor for a new question; returns {intent, editor}. */
    static Object[] openAsk(Activity group) throws Exception {
        // Position 0 is the create row; findViewHolderForAdapterPosition returns null if it is not
        // laid out yet, which fails the tap.
        RecyclerView list = group.findViewById(R.id.feed_list);
        AppRunner.tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent ask = started(group, ".FeedAddUpdateActivity");
        // The intent is returned with the editor so post() can hand the result to the screen that
        // started it.
        return new Object[]{ask, AppRunner.start(ask)};
    }

    /** Posts from the editor and hands its result back to the screen that opened it. */
    static void post(Activity from, Intent opened, Activity editor) throws Exception {
        AppRunner.tap(editor.findViewById(R.id.feed_editor_post));
        // The editor finishes after it has set its result, so waiting on isFinishing makes the
        // result code and intent readable.
        FeedApp.await(editor::isFinishing);
        // The result is passed by hand because the started editor is not delivered back to the
        // opener on its own here.
        shadowOf(from).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A tap on a ButterKnife-bound view, then the frame that lets the next click through. */
    static void click(Activity activity, int id) {
        AppRunner.tap(activity.findViewById(id));
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and includes root itself; unlike FeedApp.withText it ignores visibility.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void askWithFormattingABulletAndATagIsPostedAndShown() throws Exception {
        FeedApp app = FeedApp.signIn();
        Activity group = FeedTest.openFeedTab();
        Object[] ask = openAsk(group);
        Activity editor = (Activity) ask[1];
        EditText text = editor.findViewById(R.id.feed_editor_text);
        // Indices in this text: "blue" is 15 to 19, "See this" 21 to 29, the newline is at 29, and
        // "Sunsets are red" starts at 30.
        text.setText("Why is the sky blue? See this\nSunsets are red");
        // The toggle shows the formatting buttons; click idles after each tap so the next button's
        // click is let through.
        click(editor, R.id.text_format_toggle);
        // A caret at 32, inside "Sunsets", puts the bullet on the second line only.
        text.setSelection(32);
        click(editor, R.id.text_bullets_button);
        // 15 to 19 selects "blue" for bold and 21 to 29 selects "See this" for the link, matching
        // the <b> and <a> checked in the stored text.
        text.setSelection(15, 19);
        click(editor, R.id.text_bold_button);
        text.setSelection(21, 29);
        click(editor, R.id.text_link_button);
        // The link dialog's first EditText takes the URL, and the positive button applies it to
        // the current selection.
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        find(link.getWindow().getDecorView(), EditText.class).setText("https://example.org/sky");
        AppRunner.tap(link.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        EditText tag = editor.findViewById(R.id.feed_editor_tag_input);
        tag.setText("optics");
        // The IME done action adds the typed tag to the editor's tags.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);

        post(group, (Intent) ask[0], editor);
        FeedApp.await(() -> FeedApp.shows(group, "Why is the sky blue? See this"));

        assertTrue(FeedApp.shows(group, "Why is the sky blue? See this"));
        // The new group holds only this question, so index 0 is the one just posted.
        JSONObject stored = app.call("FEED_FETCH", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\"}").getJSONArray("feeds").getJSONObject(0);
        assertTrue(stored.getString("text"), stored.getString("text").contains("<b>blue</b>? <a href=\"https://example.org/sky\">See this</a>"));
        assertEquals("optics", stored.getJSONArray("tags").getJSONObject(0).getString("tag"));
        // (?s) lets .* cross newlines; attributes on ul and li and whitespace between tags are
        // allowed.
        assertTrue(stored.getString("text"), stored.getString("text").matches("(?s).*<ul[^>]*>\\s*<li[^>]*>Sunsets are red</li>\\s*</ul>.*"));
        // The displayed question holds both lines, so it is found by its second line and then
        // looked up as a TextView.
        String shown = AppRunner.visibleTexts(group).stream().filter(t -> t.contains("Sunsets are red")).findFirst().get();
        Spanned question = (Spanned) ((TextView) FeedApp.withText(group.getWindow().getDecorView(), shown)).getText();
        // Exactly one BulletSpan overlaps the second line, so the bullet survives into the shown
        // feed.
        assertEquals(1, question.getSpans(question.toString().indexOf("Sunsets"), question.length(), BulletSpan.class).length);
    }

    @Test
    public void askWithNothingFilledOrALinkWithoutSelectionIsRefused() throws Exception {
        FeedApp.signIn();
        Activity editor = (Activity) openAsk(FeedTest.openFeedTab())[1];
        EditText text = editor.findViewById(R.id.feed_editor_text);

        // A plain tap is enough: the empty check sets the field's error and the editor stays open.
        AppRunner.tap(editor.findViewById(R.id.feed_editor_post));
        assertEquals("No data is filled", String.valueOf(text.getError()));
        assertFalse(editor.isFinishing());

        text.setText("Why is the sky blue?");
        // A caret at 4 with no range selected makes the link button show a toast instead of a
        // dialog.
        text.setSelection(4);
        click(editor, R.id.text_format_toggle);
        click(editor, R.id.text_link_button);
        assertEquals("Select some text to add link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerFromTheQuestionsBarIsPostedAndShown() throws Exception {
        FeedApp app = FeedApp.signIn();
        FeedTest.question(app, 0);
        Activity detail = FeedTest.openQuestion(FeedTest.openFeedTab());

        // Tapping the reply bar starts the editor for an answer rather than taking text itself.
        AppRunner.tap(detail.findViewById(R.id.layout_add_new_reply_dummy));
        Intent answering = started(detail, ".FeedAddUpdateActivity");
        Activity editor = AppRunner.start(answering);
        ((TextView) editor.findViewById(R.id.feed_editor_text)).setText("Blue light scatters most");
        post(detail, answering, editor);
        FeedApp.await(() -> FeedTest.scrolledTo(detail, "Blue light scatters most"));

        assertTrue(FeedApp.shows(detail, "Blue light scatters most"));
        // The answer containing "Rayleigh scattering" must still show next to the new one.
        assertTrue(FeedApp.shows(detail, "Rayleigh scattering"));
    }

    /**
     * Every test using this posts only into the new group, so index 0 is its question.
     */
    static JSONObject storedQuestion(FeedApp app) throws Exception {
        return app.call("FEED_FETCH", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\"}").getJSONArray("feeds").getJSONObject(0);
    }

    @Test
    public void aTagTypedTwiceIsKeptOnceAndARemovedTagIsNotPosted() throws Exception {
        FeedApp app = FeedApp.signIn();
        Activity group = FeedTest.openFeedTab();
        Object[] ask = openAsk(group);
        Activity editor = (Activity) ask[1];
        ((EditText) editor.findViewById(R.id.feed_editor_text)).setText("Why is the sky blue?");
        EditText tag = editor.findViewById(R.id.feed_editor_tag_input);
        // "optics" twice, then "colour": the repeat is dropped, leaving two tags, with "colour" at
        // position 1.
        for (String t : new String[]{"optics", "optics", "colour"}) {
            tag.setText(t);
            tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        RecyclerView tags = editor.findViewById(R.id.feed_editor_tags);
        assertEquals(2, tags.getAdapter().getItemCount());
        // The holder for position 1 exists only once the tag list has laid out.
        FeedApp.await(() -> tags.findViewHolderForAdapterPosition(1) != null);
        AppRunner.tap(tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tags_remove_button));

        post(group, (Intent) ask[0], editor);
        org.json.JSONArray stored = storedQuestion(app).getJSONArray("tags");
        assertEquals(1, stored.length());
        assertEquals("optics", stored.getJSONObject(0).getString("tag"));
    }

    @Test
    public void editingABulletedQuestionHoldsItAsTypedAndKeepsIt() throws Exception {
        FeedApp app = FeedApp.signIn();
        Activity group = FeedTest.openFeedTab();
        Object[] ask = openAsk(group);
        Activity editor = (Activity) ask[1];
        EditText text = editor.findViewById(R.id.feed_editor_text);
        // "Which?\nA\nB" has "A" at 7, a newline at 8 and "B" at 9; selecting 7 to 10 bullets both
        // lines.
        text.setText("Which?\nA\nB");
        click(editor, R.id.text_format_toggle);
        text.setSelection(7, 10);
        click(editor, R.id.text_bullets_button);
        post(group, (Intent) ask[0], editor);
        FeedApp.await(() -> FeedApp.shows(group, "Which?"));
        // The stored text is kept to compare with what an unchanged edit stores.
        String asked = storedQuestion(app).getString("text");

        AppRunner.tap(options(group, "Which?").findViewById(R.id.feed_option_edit));
        Intent editing = started(group, ".FeedAddUpdateActivity");
        Activity edit = AppRunner.start(editing);
        EditText editText = edit.findViewById(R.id.feed_editor_text);
        // The reopened editor shows the text as typed, with one BulletSpan for each of the two
        // bulleted lines.
        assertEquals("Which?\nA\nB", editText.getText().toString());
        assertEquals(2, editText.getText().getSpans(0, editText.length(), BulletSpan.class).length);
        post(group, editing, edit);
        // Posting without changes must store the same text as the first post.
        assertEquals(asked, storedQuestion(app).getString("text"));
    }

    /** The gallery button, then the system picker picks a picture, and the cropper writes it, or nothing, where the editor asked. */
    static void pickPicture(Activity editor, boolean empty) throws Exception {
        // The gallery button shows a strip of recent pictures; the test waits for its container
        // before opening the full picker.
        click(editor, R.id.text_gallery_button);
        FeedApp.await(() -> editor.findViewById(R.id.recycler_view_editor_gallery_container).isShown());
        click(editor, R.id.text_open_gallery); // no recent pictures here: "All photos" opens the system picker
        // The picker is matched by its action, since it names no class.
        Intent gallery = started(editor, Intent.ACTION_GET_CONTENT);
        // The picture is written to the editor's cache so a file Uri can be returned as the
        // picker's result.
        File picked = new File(editor.getCacheDir(), "spectrum.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started(editor, ".CropImageActivity");
        // The editor chooses the crop's destination through EXTRA_OUTPUT, and the test writes that
        // file itself.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With empty true, the zero-byte "nothing" file is copied, so the caller must create it
        // first; Files.copy throws if the target already exists.
        Files.copy(empty ? new File(editor.getCacheDir(), "nothing").toPath() : picked.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }

    @Test
    public void askWithAPictureUploadsItAndPostsIt() throws Exception {
        FeedApp app = FeedApp.signIn();
        Activity group = FeedTest.openFeedTab();
        Object[] ask = openAsk(group);
        Activity editor = (Activity) ask[1];
        ((EditText) editor.findViewById(R.id.feed_editor_text)).setText("What is this spectrum?");

        pickPicture(editor, false);
        // Post is tapped only once the editor enables it after handling the picture.
        FeedApp.await(() -> editor.findViewById(R.id.feed_editor_post).isEnabled());
        post(group, (Intent) ask[0], editor);
        FeedApp.await(() -> FeedApp.shows(group, "What is this spectrum?"));

        JSONObject stored = app.call("FEED_FETCH", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\"}").getJSONArray("feeds").getJSONObject(0);
        String link = stored.getJSONArray("image").getJSONObject(0).getString("link");
        // The stored image link must answer 200, showing the bytes reached the server.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(link).openConnection()).getResponseCode());
    }

    /** Collects the finished feed uploads (FeedImageUploadJob posts them with the file's extras). */
    public static class Uploads {
        /**
         * A copy-on-write list, since events may arrive on the job's thread while the test thread
         * reads the size.
         */
        final List<Bundle> done = new CopyOnWriteArrayList<>();

        public void onEvent(UploadEvent event) {
            // Events without extras are ignored, so only finished file uploads are counted.
            if (event.getExtras() != null) done.add(event.getExtras());
        }
    }

    @Test
    public void twoPicturesUploadedBackToBackInOneGroupKeepTheirOwnFiles() throws Exception {
        FeedApp app = FeedApp.signIn();
        Uploads uploads = new Uploads();
        EventBus.getDefault().register(uploads);
        // Sizes 8 and 16 give two files with different names; both jobs are queued without waiting
        // for the first.
        for (int size : new int[]{8, 16}) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), size + ".jpg");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
            Belravan.getInstance().getJobManager().addJobInBackground(new FeedImageUploadJob(UploadEvent.TYPE_IMAGE_FEED_QUESTION, app.profileId, app.groupId, picture.getPath()));
        }
        FeedApp.await(() -> uploads.done.size() == 2);
        // Unregistered so later tests' upload events do not reach this collector.
        EventBus.getDefault().unregister(uploads);

        Set<String> files = new HashSet<>();
        // Two distinct local paths mean neither job reported the other's file.
        for (Bundle upload : uploads.done) files.add(upload.getString(FeedImageUploadJob.KEY_LOCAL_URL));
        assertEquals(2, files.size());
    }

    @Test
    public void anEmptyPictureIsRefused() throws Exception {
        FeedApp.signIn();
        Activity editor = (Activity) openAsk(FeedTest.openFeedTab())[1];
        // Created before pickPicture, whose copy reads this zero-byte file.
        new File(editor.getCacheDir(), "nothing").createNewFile();

        pickPicture(editor, true);
        String message = editor.getString(R.string.empty_file_message);
        // Waits until the latest dialog carries the empty-file message, since another dialog may
        // be latest before it.
        FeedApp.await(() -> ShadowDialog.getLatestDialog() != null && FeedApp.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the refusal, no picture preview is shown and Post stays enabled.
        assertFalse(editor.findViewById(R.id.feed_editor_image).isShown());
        assertTrue(editor.findViewById(R.id.feed_editor_post).isEnabled());
    }

    /** Opens the options of the row (question, answer or reply) showing this text. */
    static Dialog options(Activity screen, String text) throws Exception {
        // Climbs from the matching text to the RecyclerView's direct child, the row holding the
        // options button; an unknown text fails with a NullPointerException.
        View row = FeedApp.containing(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        AppRunner.tap(row.findViewById(R.id.imageButton_feed_options));
        // Returns once the latest dialog is showing, taken as the options sheet.
        FeedApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAuthorEditsTheQuestionAndDeletesTheReplyAndTheAnswer() throws Exception {
        FeedApp app = FeedApp.signIn();
        FeedTest.question(app, 1);
        Activity detail = FeedTest.openQuestion(FeedTest.openFeedTab());

        AppRunner.tap(options(detail, "Why is the sky blue?").findViewById(R.id.feed_option_edit));
        Intent editing = started(detail, ".FeedAddUpdateActivity");
        Activity editor = AppRunner.start(editing);
        EditText text = editor.findViewById(R.id.feed_editor_text);
        // Compared after trimming surrounding whitespace.
        assertEquals("Why is the sky blue?", text.getText().toString().trim());
        text.setText("Why is the sky blue by day?");
        post(detail, editing, editor);
        FeedApp.await(() -> FeedApp.shows(detail, "Why is the sky blue by day?"));
        assertTrue(FeedApp.shows(detail, "Why is the sky blue by day?"));

        // Tapping the "Read 1 comments" row brings the reply into view.
        FeedApp.await(() -> FeedTest.scrolledTo(detail, "Read 1 comments"));
        FeedTest.clickRow(FeedApp.withText(detail.getWindow().getDecorView(), "Read 1 comments"));
        FeedApp.await(() -> FeedTest.scrolledTo(detail, "Reply 1"));
        Dialog replyOptions = options(detail, "Reply 1");
        // The reply's sheet offers delete but not edit.
        assertFalse(replyOptions.findViewById(R.id.feed_option_edit).isShown());
        AppRunner.tap(replyOptions.findViewById(R.id.feed_option_delete));
        FeedApp.await(() -> !FeedApp.shows(detail, "Reply 1"));
        assertFalse(FeedApp.shows(detail, "Reply 1"));

        AppRunner.tap(options(detail, "Rayleigh scattering").findViewById(R.id.feed_option_delete));
        FeedApp.await(() -> !FeedApp.shows(detail, "Rayleigh scattering"));
        assertFalse(FeedApp.shows(detail, "Rayleigh scattering"));
        // After deleting both the reply and the answer, the server counts no comments on the
        // question.
        assertEquals(0, app.call("FEED_FETCH", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\"}").getJSONArray("feeds")
                .getJSONObject(0).getInt("noOfComments"));
    }

    @Test
    public void anAdminEditsAMembersQuestionButMayOnlyDeleteTheirAnswer() throws Exception {
        FeedApp app = FeedApp.signIn();
        FeedApp member = app.member();
        // The first element of the result is the question's id, used to post the member's second
        // answer directly.
        String fid = FeedTest.question(member, 0)[0];
        member.call("FEED_POST_ANSWER", "{\"pid\":\"" + member.profileId + "\",\"gid\":\"" + app.groupId + "\",\"feedId\":\"" + fid
                + "\",\"text\":\"Ozone absorbs red\"}");
        Activity detail = FeedTest.openQuestion(FeedTest.openFeedTab());
        FeedApp.await(() -> FeedTest.scrolledTo(detail, "Ozone absorbs red"));

        AppRunner.tap(options(detail, "Why is the sky blue?").findViewById(R.id.feed_option_edit));
        Intent editing = started(detail, ".FeedAddUpdateActivity");
        Activity editor = AppRunner.start(editing);
        ((EditText) editor.findViewById(R.id.feed_editor_text)).setText("Why is the sky blue by day?");
        post(detail, editing, editor);
        FeedApp.await(() -> FeedApp.shows(detail, "Why is the sky blue by day?"));
        assertTrue(FeedApp.shows(detail, "Why is the sky blue by day?"));
        // The admin's edit must be stored on the server, not only shown.
        assertTrue(app.call("FEED_FETCH", "{\"p_id\":null,\"g_id\":\"" + app.groupId + "\"}").getJSONArray("feeds")
                .getJSONObject(0).getString("text").contains("Why is the sky blue by day?"));

        FeedApp.await(() -> FeedTest.scrolledTo(detail, "Ozone absorbs red"));
        Dialog sheet = options(detail, "Ozone absorbs red"); // the member's second answer
        // For the member's answer, the admin's sheet hides edit but offers delete.
        assertFalse(sheet.findViewById(R.id.feed_option_edit).isShown());
        AppRunner.tap(sheet.findViewById(R.id.feed_option_delete));
        FeedApp.await(() -> !FeedApp.shows(detail, "Ozone absorbs red"));
        assertFalse(FeedApp.shows(detail, "Ozone absorbs red"));
    }
}
