/*
 * Tests receiving three kinds of media: an image, a document and a voice note. Each test signs in
 * a teacher with a two-way group, grants storage permission, opens the group with the message
 * service and waits for the app's socket. The member's other device then uploads bytes through an
 * upload token path and sends a message carrying the returned address. The test waits until the
 * device stores that message with a local file and compares the file with the uploaded bytes.
 * Finally it taps the row and checks which activity starts or what the row shows.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.ImageSwipeActivity;
import com.belravan.unnayan.eventbus.PermissionEvent;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.GroupChat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class MediaTest extends ChatTest {

    @Test
    public void aReceivedImageIsDownloadedThroughItsSignedUrlAndOpensFullScreen() throws Exception {
        signedInTeacherWithGroup(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.STORAGE_PERMISSION);
        Activity chat = openGroup();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        // A 32 by 24 photo made by SendImageTest.photo is read back as bytes, so the download can
        // be compared exactly.
        byte[] jpeg = Files.readAllBytes(SendImageTest.photo("map.jpg", 32, 24).toPath());

        // Type 2 carries the upload's address as the body.
        send(member, "img-" + group.getString("_id"), 2, upload(R.string.CHAT_MEDIA_UPLOAD_TOKEN_URL, "jpg", jpeg), null);
        // The wait needs both the single stored row and its local path, because the row can be
        // stored before its file.
        waitFor(() -> stored().length == 1 && stored()[0].getLocalMediaPath() != null);
        // Byte-for-byte equality shows the downloaded file is the uploaded one.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(stored()[0].getLocalMediaPath()).toPath()));

        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        // The row can be laid out before its image view exists, so the test waits for both.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.imageChatImageView) != null);
        AppRunner.tap(list.getChildAt(0).findViewById(R.id.imageChatImageView));
        // Tapping the image starts ImageSwipeActivity, checked by its component's class name.
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageSwipeActivity.class.getName(), full.getComponent().getClassName());
    }

    @Test
    public void aReceivedDocumentIsDownloadedAndOpensInAViewer() throws Exception {
        signedInTeacherWithGroup(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.STORAGE_PERMISSION);
        // As on a device, the public folders (Download ...) lie under the external storage the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // A PDF viewer installed on the device.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        // The filter has the view action, the default category and the PDF type, so a view intent
        // for a PDF resolves to the viewer added below.
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        Activity chat = openGroup();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        // These bytes are 18 long, which becomes the fs value in the message.
        byte[] pdf = "%PDF-1.4 timetable".getBytes();

        String url = upload(R.string.CHAT_DOCUMENT_UPLOAD_TOKEN_URL, "pdf", pdf);
        // The uploaded address goes in fu, and the message itself is type 1 with the body
        // "Document".
        JSONObject fob = new JSONObject().put("ft", 1).put("fn", "timetable.pdf").put("fs", pdf.length)
                .put("fc", "caption").put("fe", "").put("fu", url).put("ful", "");
        send(member, "doc-" + group.getString("_id"), 1, "Document", fob);
        // Checking the file's length waits for the whole download, not just for the local path to
        // be set.
        waitFor(() -> stored().length == 1 && stored()[0].getGroupChatFileDetail().getURLLocal() != null
                && new File(stored()[0].getGroupChatFileDetail().getURLLocal()).length() == pdf.length);
        GroupChat doc = stored()[0];
        assertArrayEquals(pdf, Files.readAllBytes(new File(doc.getGroupChatFileDetail().getURLLocal()).toPath()));

        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        View row = list.getChildAt(0);
        AppRunner.tap(row.findViewById(R.id.doc_image_icon_container));
        // Idling runs any work the tap posted before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent type matches the filter registered for the viewer.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aReceivedVoiceNoteIsDownloadedAndPlaysInItsRow() throws Exception {
        signedInTeacherWithGroup(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.STORAGE_PERMISSION);
        Activity chat = openGroup();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        // Nine bytes are uploaded as a 3gp file, and the wait compares the local file's length
        // with them.
        byte[] amr = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};

        // Type 4 carries the audio upload's address as the body.
        send(member, "aud-" + group.getString("_id"), 4, upload(R.string.CHAT_MEDIA_UPLOAD_TOKEN_URL, "3gp", amr), null);
        waitFor(() -> stored().length == 1 && stored()[0].getLocalMediaPath() != null
                && new File(stored()[0].getLocalMediaPath()).length() == amr.length);
        // What the device's decoder finds in the file: a clip of 3 s, ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored()[0].getLocalMediaPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        // The play button must exist in the single row before it can be tapped.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.play) != null);
        View row = list.getChildAt(0);
        AppRunner.tap(row.findViewById(R.id.play));
        // The clip info registered for this file's path is what the player reads when it loads
        // that file.
        waitFor(() -> row.findViewById(R.id.pause).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, row.findViewById(R.id.pause).getVisibility());
        // Playing swaps the buttons: pause is shown and play is gone.
        assertEquals(View.GONE, row.findViewById(R.id.play).getVisibility());
    }
}
