/*
 * Opens the group's chat and has a member send a message over the socket. It then checks that the
 * message appears among the chat's visible texts and is stored exactly once.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.helper.SocketHelper;

import org.junit.Test;

public class ReceiveLiveTest extends ChatTest {

    @Test
    public void aMessageFromAnotherMemberIsStoredAndShownInTheOpenChat() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());

        say(member, "live-" + group.getString("_id"), "Is there a test tomorrow?");
        waitFor(() -> AppRunner.visibleTexts(chat).contains("Is there a test tomorrow?"));

        assertTrue(AppRunner.visibleTexts(chat).contains("Is there a test tomorrow?"));
        assertEquals(1, stored().length);
    }
}
