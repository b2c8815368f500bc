/*
 * Sends text from the chat box and checks where it ends up: relayed to the member, stored and
 * advanced to status 2, and shown in the chat. It also covers text typed before the message
 * service starts, which is stored at once and sent later. Two cases where the box takes no message
 * are checked as well: blank text, and a group where members may not post, whose box is hidden.
 * type is shared with other tests as the way to send a line.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SendTextTest extends ChatTest {

    @Test
    public void aTypedMessageIsStoredSentToTheOthersAndTicked() throws Exception {
        signedInTeacherWithGroup(true);
        BlockingQueue<JSONObject> received = memberReceives();
        Activity chat = openGroup();
        waitFor(() -> false);

        type(chat, "Homework is on page 12");

        JSONObject relayed = received.poll(5, TimeUnit.SECONDS);
        assertEquals("Homework is on page 12", relayed.getString("body"));
        waitFor(() -> stored().length == 1 && stored()[0].getSentStatus() == 2);
        assertEquals(2, stored()[0].getSentStatus());
        assertTrue(AppRunner.visibleTexts(chat).contains("Homework is on page 12"));
    }

    @Test
    public void aMessageWrittenBeforeTheSocketIsUpIsSentAfterInit() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup(false);
        type(chat, "Written offline");
        // The message is stored before the service is started, so its status can only change once
        // startMessageService runs.
        assertEquals(1, stored().length);

        startMessageService();
        waitFor(() -> stored()[0].getSentStatus() == 2);

        assertEquals(2, stored()[0].getSentStatus());
    }

    @Test
    public void blankTextIsIgnoredAndAMemberWhoMayNotPostHasNoChatBox() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();
        ((EditText) chat.findViewById(R.id.chat_editText)).setText("   ");
        chat.findViewById(R.id.send_chat).performClick(); // not shown for blank text: the click is ignored too
        assertEquals(0, stored().length);

        // A second sign-in, this time with the group passed false, seen from the member's account
        // stored below.
        signedInTeacherWithGroup(false);
        store(member, Belravan.GROUP_MEMBER_TYPE.MEMBER);
        Activity oneWay = openGroup();
        assertEquals(View.GONE, oneWay.findViewById(R.id.activity_group_chat_box).getVisibility());
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_editText)).setText(text);
        AppRunner.tap(chat.findViewById(R.id.send_chat));
        waitFor(() -> false);
    }
}
