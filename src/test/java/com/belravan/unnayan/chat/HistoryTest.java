/*
 * Tests the chat's message history and its connectivity alert. The first test puts twelve messages
 * on the server from two other-device sockets before the app opens the group. It then checks that
 * they are fetched, stored on the device and shown again when the chat is reopened, that scrolling
 * to the end reaches message 1, and that a later message brings up a new-message banner. The
 * second test clears the active network and broadcasts the change.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class HistoryTest extends ChatTest {

    @Test
    public void theLatestPageIsFetchedStoredAndShownAgainScrollingUpLoadsOlderOnesAndNewOnesShowABanner() throws Exception {
        signedInTeacherWithGroup(true);
        // The first goes alone, so it is the oldest; the next ten are sent at once from two devices, so some share a
        // millisecond and may come in any order; each is still fetched once.
        connect(teacher);
        connect(member);
        List<BlockingQueue<Object>> acks = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Odd numbers come from the teacher and even ones from the member, so i=1 gives
            // "m1-<group id>" from the teacher. Waiting only for the first ack keeps message 1
            // strictly the earliest.
            acks.add(sent(i % 2 == 0 ? member : teacher, "m" + i + "-" + group.getString("_id"), 1, "message " + i, null));
            if (i == 1) acks.get(0).poll(5, TimeUnit.SECONDS);
        }
        // All ten remaining acks are awaited, so all eleven messages are on the server before
        // message 12 and before the app opens.
        for (BlockingQueue<Object> ack : acks) ack.poll(5, TimeUnit.SECONDS);
        say(member, "m12-" + group.getString("_id"), "message 12");
        Activity first = openGroup();
        // stored() reads up to 50 rows, which is enough to count these.
        waitFor(() -> AppRunner.visibleTexts(first).contains("message 12") && stored().length >= 11);
        assertTrue(AppRunner.visibleTexts(first).contains("message 12"));
        first.finish();

        // The reopened chat is checked for message 12 before any waiting.
        Activity chat = AppRunner.start(first.getIntent());
        assertTrue(AppRunner.visibleTexts(chat).contains("message 12"));
        RecyclerView list = chat.findViewById(R.id.groupChatRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // With 12 items, index 11 is the last one, and reaching it must show message 1, the
        // oldest.
        list.scrollToPosition(11);
        waitFor(() -> AppRunner.visibleTexts(chat).contains("message 1"));
        assertTrue(AppRunner.visibleTexts(chat).contains("message 1"));
        // Exactly 12 rows after scrolling means the older page was stored, with no message stored
        // twice.
        assertEquals(12, stored().length);

        say(member, "m13-" + group.getString("_id"), "message 13");
        waitFor(() -> AppRunner.visibleTexts(chat).contains("1 new message"));
        assertTrue(AppRunner.visibleTexts(chat).contains("1 new message"));
    }

    @Test
    public void goingOfflineInTheChatShowsTheNoInternetAlert() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();

        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and the broadcast makes the app look again.
        shadowOf(cm).setActiveNetworkInfo(null);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> AppRunner.visibleTexts(chat).contains("No Internet available. Check your wifi or mobile data"));

        assertTrue(AppRunner.visibleTexts(chat).contains("No Internet available. Check your wifi or mobile data"));
    }
}
