/*
 * Shares a file from another app into the main screen, opens the group's chat from the list, and
 * checks what a signed-in member receives over the message service. shareAndOpen builds an
 * ACTION_SEND intent aimed at GroupActivityMain. It then taps the first row of the group list and
 * starts the activity the main screen launched. The test calls it twice, once for each shared
 * file. signedInTeacherWithGroup, memberReceives, waitFor and stored are inherited from ChatTest.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.activity.GroupActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another app's share (ACTION_SEND) of a file reaches the main screen and goes to the chat opened next. */
public class ShareIntoGroupTest extends ChatTest {

    /** A shared image is sent at once (compressed, uploaded); a shared document once its sending is confirmed. */
    @Test
    public void aSharedImageAndDocumentAreSentToTheChatOpenedNext() throws Exception {
        signedInTeacherWithGroup(true);
        // received fills with the JSON of each relayed message, and polling it removes that
        // message, so the later isEmpty wait sees only the document.
        BlockingQueue<JSONObject> received = memberReceives();

        shareAndOpen("image/jpeg", SendImageTest.photo("board.jpg", 640, 480));
        // The service starts after the image chat is open, and the image must then reach received
        // without any confirm dialog.
        startMessageService();
        waitFor(() -> !received.isEmpty());
        // The relayed image is expected to carry type 2.
        assertEquals(2, received.poll(10, TimeUnit.SECONDS).getInt("type"));

        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.pdf");
        Files.write(notes.toPath(), "%PDF-1.4 chapter 3".getBytes());
        shareAndOpen("application/pdf", notes);
        // A document waits for a confirm dialog whose text names the file, so the wait checks that
        // the latest dialog is a MaterialDialog and that its content matches exactly.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getContentView().getText().toString().equals("Do you want to send notes.pdf?"));
        AppRunner.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> !received.isEmpty());
        // fob.fn carries the shared document's file name.
        assertEquals("notes.pdf", received.poll(10, TimeUnit.SECONDS).getJSONObject("fob").getString("fn"));
        // Both stored messages, image first and document second, must reach sent status 2 before
        // the final check.
        waitFor(() -> stored().length == 2 && stored()[0].getSentStatus() == 2 && stored()[1].getSentStatus() == 2);
        assertEquals(2, stored()[1].getSentStatus());
    }

    /** The share starts the main screen; the group's row then opens its chat. */
    static Activity shareAndOpen(String type, File file) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .setClass(RuntimeEnvironment.getApplication(), GroupActivityMain.class);
        Activity main = AppRunner.start(send);
        // The group list is the RecyclerView in the main screen's view tree, and its rows appear
        // only after loading, hence the wait.
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getChildCount() > 0);
        AppRunner.tap(list.getChildAt(0));
        // Idling the main looper runs the row's click, which queues the chat activity as the main
        // screen's next started activity.
        ShadowLooper.idleMainLooper();
        // The returned chat is built from that queued intent, and it is the chat the pending share
        // goes to.
        return AppRunner.start(shadowOf(main).getNextStartedActivity());
    }
}
