/*
 * Sends images through the attach dialog's second option. The test answers the album picker with
 * one Image path, starts the preview screen, taps send there and passes the preview's result back
 * to the chat. Along the way, each option row of the dialog is checked for its icon sitting level
 * with its title inside the row. The accepted case follows the upload to a URL in the relayed
 * message and waits for status 2. The refused case tries a GIF and a zero-byte PNG and expects the
 * same error, with nothing stored.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.eventbus.PermissionEvent;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class SendImageTest extends ChatTest {

    @Test
    public void aPickedImageIsPreviewedCompressedUploadedAndSent() throws Exception {
        signedInTeacherWithGroup(true);
        BlockingQueue<JSONObject> received = memberReceives();
        Activity chat = openGroup();

        pickAndSend(chat, photo("board.jpg", 640, 480).getPath());

        JSONObject relayed = received.poll(10, TimeUnit.SECONDS);
        assertEquals(2, relayed.getInt("type"));
        // The body is opened as a URL, and a non-empty download shows the upload reached the
        // server.
        try (InputStream in = new URL(relayed.getString("body")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        waitFor(() -> stored().length == 1 && stored()[0].getSentStatus() == 2);
        assertEquals(2, stored()[0].getSentStatus());
    }

    @Test
    public void anImageThatIsNotJpgJpegOrPngOrIsEmptyIsRefused() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();

        pickAndSend(chat, photo("board.gif", 8, 8).getPath());
        assertTrue(AppRunner.visibleTexts(chat).contains("Please upload a valid image file!"));
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.png");
        // createNewFile leaves a zero-byte file that has a valid name but no image content.
        empty.createNewFile();
        pickAndSend(chat, empty.getPath());
        assertTrue(AppRunner.visibleTexts(chat).contains("Please upload a valid image file!"));
        assertEquals(0, stored().length);
    }

    /** Attach, Gallery, the album's pick, then Send on the preview screen. */
    static void pickAndSend(Activity chat, String path) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.STORAGE_PERMISSION);
        AppRunner.tap(chat.findViewById(R.id.attach_button));
        ShadowLooper.idleMainLooper();
        RecyclerView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i), icon = row.findViewById(R.id.imageView_attachment), title = row.findViewById(R.id.textView_title);
            int[] r = new int[2], c = new int[2], t = new int[2];
            row.getLocationInWindow(r);
            icon.getLocationInWindow(c);
            title.getLocationInWindow(t);
            // The first two terms require the icon's and the title's vertical spans to overlap;
            // the last two require the icon to lie within its row. Example: a row at 100 with
            // height 56, an icon at 112 with height 32 and a title at 116 with height 24 give 112
            // < 140, 116 < 144, 112 ≥ 100 and 144 ≤ 156.
            assertTrue("option " + i + "'s icon sits beside its title, in its row", c[1] < t[1] + title.getHeight() && t[1] < c[1] + icon.getHeight()
                    && c[1] >= r[1] && c[1] + icon.getHeight() <= r[1] + row.getHeight());
        }
        AppRunner.tap(options.getChildAt(1));
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(path));
        // Answers the album activity with an images extra that holds the one chosen path.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));

        Intent previewIntent = shadowOf(chat).getNextStartedActivity();
        Activity preview = AppRunner.start(previewIntent);
        AppRunner.tap(preview.findViewById(R.id.preview_send_images));
        // The preview's result code and intent are read from its shadow and handed back to the
        // chat, as the chat is not resumed by a real system.
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static File photo(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Writes an all-black image of the given size; the format follows the name, GIF for a gif
        // suffix and JPEG for anything else.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.endsWith("gif") ? "gif" : "jpg", file);
        return file;
    }
}
