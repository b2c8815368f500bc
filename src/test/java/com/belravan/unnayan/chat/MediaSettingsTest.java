/*
 * Checks that switching off the image auto-download switches stops a received image from
 * downloading, and that switching them back on lets the next image download. The test opens
 * general settings from the main screen's last tab and taps three switches, then reads the stored
 * flags. The member then sends an image and a text, and the test inspects the messages stored on
 * the device, oldest first.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.groups.GroupsAppTest;
import com.belravan.unnayan.eventbus.PermissionEvent;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

/** Settings > General settings: the six auto-download switches are stored and decide what downloads. */
public class MediaSettingsTest extends ChatTest {

    @Test
    public void imagesAreNotDownloadedWhileTheirSwitchesAreOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signedInTeacherWithGroup(true);
        // Storage permission is granted up front, so only the switches differ between the two
        // images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionEvent.STORAGE_PERMISSION);
        Activity main = AppRunner.launch();
        startMessageService();
        // The app's socket must be connected before the member sends, or the messages would not
        // reach the app.
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        TabLayout tabs = main.findViewById(R.id.group_main_tabs);
        // The general settings entry lives on the last tab, so the tab is selected and the looper
        // idled before the entry is tapped.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        ShadowLooper.idleMainLooper();
        AppRunner.tap(main.findViewById(R.id.general_settings));
        Activity settings = AppRunner.start(shadowOf(main).getNextStartedActivity());
        GroupsAppTest.assertTitleReads(settings.findViewById(R.id.groupToolbar));

        // Each tap flips a switch that was on, so its stored value reads "0". The audio-on-data
        // switch is not tapped and still reads "1".
        for (int id : new int[]{R.id.image_wifi_checkBox, R.id.image_data_checkbox, R.id.doc_data_checkbox})
            AppRunner.tap(settings.findViewById(id));
        assertEquals("0", SharedPref.getImageWifiConnectivityCheck(app));
        assertEquals("0", SharedPref.getImageDataConnectivityCheck(app));
        assertEquals("0", SharedPref.getDocDataConnectivityCheck(app));
        assertEquals("1", SharedPref.getAudioDataConnectivityCheck(app));

        byte[] jpeg = Files.readAllBytes(SendImageTest.photo("board.jpg", 32, 24).toPath());
        send(member, "i1-" + group.getString("_id"), 2, upload(R.string.CHAT_MEDIA_UPLOAD_TOKEN_URL, "jpg", jpeg), null);
        // The text gives a second message to wait for, so two stored rows means the image row was
        // handled before its null path is checked.
        say(member, "t1-" + group.getString("_id"), "That was the board");
        waitFor(() -> stored().length == 2);
        assertNull(stored()[0].getLocalMediaPath());

        // Both image switches go back on before the second image is sent.
        AppRunner.tap(settings.findViewById(R.id.image_wifi_checkBox));
        AppRunner.tap(settings.findViewById(R.id.image_data_checkbox));
        send(member, "i2-" + group.getString("_id"), 2, upload(R.string.CHAT_MEDIA_UPLOAD_TOKEN_URL, "jpg", jpeg), null);
        waitFor(() -> stored().length == 3 && stored()[2].getLocalMediaPath() != null);
        // Index 2 is the third stored row, i2. Its file length must equal the uploaded JPEG's.
        assertEquals(jpeg.length, new java.io.File(stored()[2].getLocalMediaPath()).length());
    }
}
