/*
 * Sends documents through the attach dialog's third option, standing in for the system picker by
 * answering its chooser intent with a file Uri. In the accepted case, the test checks the confirm
 * dialog's text and waits for the member to receive the relay. It then downloads the file from the
 * URL in the relay, checks its size and waits for the stored message to reach status 2. The
 * refused case picks an oversized PDF and a file of another type, and expects each one's error
 * text with nothing stored.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.eventbus.PermissionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SendDocumentTest extends ChatTest {

    @Test
    public void aChosenDocumentIsConfirmedUploadedAndSent() throws Exception {
        signedInTeacherWithGroup(true);
        BlockingQueue<JSONObject> received = memberReceives();
        Activity chat = openGroup();
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.pdf");
        // The text is 18 bytes: 8 for the header, 8 for the word with its leading space, and 2 for
        // the number with its space. That is the length the download is checked against.
        Files.write(notes.toPath(), "%PDF-1.4 chapter 3".getBytes());

        choose(chat, notes);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to send notes.pdf?", confirm.getContentView().getText().toString());
        AppRunner.tap(confirm.getActionButton(DialogAction.POSITIVE));

        waitFor(() -> !received.isEmpty());
        JSONObject relayed = received.poll(10, TimeUnit.SECONDS);
        JSONObject file = relayed.getJSONObject("fob");
        assertEquals("notes.pdf", file.getString("fn"));
        try (InputStream in = new URL(file.getString("fu")).openStream()) {
            assertEquals(18, in.readAllBytes().length);
        }
        waitFor(() -> stored().length == 1 && stored()[0].getSentStatus() == 2);
        assertEquals(2, stored()[0].getSentStatus());
    }

    @Test
    public void aDocumentOver10MbOrOfAnotherFormatIsRefused() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // A sparse file of 10485761 bytes, one more than 10 × 1024 × 1024 = 10485760, so it is
            // just over the limit.
            f.setLength(10485761L);
        }
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "run.exe");
        Files.write(script.toPath(), new byte[]{1, 2, 3});

        choose(chat, big);
        assertTrue(AppRunner.visibleTexts(chat).contains("The document is too large to send"));
        choose(chat, script);
        assertTrue(AppRunner.visibleTexts(chat).contains("This document format is not supported"));
        assertEquals(0, stored().length);
    }

    /** Attach, Documents, and the file the system's document picker returns. */
    static void choose(Activity chat, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.STORAGE_PERMISSION);
        AppRunner.tap(chat.findViewById(R.id.attach_button));
        // Lets the attachment dialog show before it is read back through ShadowDialog.
        ShadowLooper.idleMainLooper();
        AppRunner.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class).getChildAt(2));
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the file as if the user had picked it; the idle after it runs whatever handling
        // the result posts to the main looper.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }
}
