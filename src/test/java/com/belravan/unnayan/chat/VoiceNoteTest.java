/*
 * Tests recording and sending a voice note in a group chat with audio permission granted. The
 * record and stop buttons are tapped, and a file with the displayed name is written into the audio
 * storage directory before send is tapped. The member's relayed message must be type 4, with a
 * body URL that serves the file's bytes. The stored message must reach sent status 2, and the text
 * input must show again.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.eventbus.PermissionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class VoiceNoteTest extends ChatTest {

    @Test
    public void aRecordedVoiceNoteIsUploadedAndSentAsAnAudioMessage() throws Exception {
        signedInTeacherWithGroup(true);
        BlockingQueue<JSONObject> received = memberReceives();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.AUDIO_PERMISSION);
        Activity chat = openGroup();

        AppRunner.tap(chat.findViewById(R.id.record_voice));
        // Idling runs the work the record tap started before stop is tapped.
        ShadowLooper.idleMainLooper();
        AppRunner.tap(chat.findViewById(R.id.stopRecording));
        ShadowLooper.idleMainLooper();
        // The file the device's recorder wrote under the name the chat shows.
        String name = ((TextView) chat.findViewById(R.id.recordingDisplay)).getText().toString();
        File recording = new File(Belravan.getAudioStorageDirectory(), name);
        // mkdirs creates the audio directory when nothing has been stored there yet.
        recording.getParentFile().mkdirs();
        // An AMR file header followed by three bytes, nine bytes in all, which the download check
        // below counts.
        Files.write(recording.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        AppRunner.tap(chat.findViewById(R.id.send_chat));

        waitFor(() -> !received.isEmpty());
        JSONObject relayed = received.poll(10, TimeUnit.SECONDS);
        assertEquals(4, relayed.getInt("type"));
        // The body is a URL, and reading it back checks that the upload kept all nine bytes.
        try (InputStream in = new URL(relayed.getString("body")).openStream()) {
            assertEquals(9, in.readAllBytes().length);
        }
        waitFor(() -> stored().length == 1 && stored()[0].getSentStatus() == 2);
        assertEquals(4, stored()[0].getMessageContentType());
        assertTrue(chat.findViewById(R.id.chat_editText).isShown());
    }
}
