/*
 * Covers read receipts from both sides. In the first test, a member's message raises the group's
 * unread count. The test then opens the chat from the first row of the group list and expects an
 * ad_seen event counting one message, with the count back at zero. In the second, the admin sends
 * a message and eleven new accounts join and emit seen for it. The view counter should read 11,
 * and the seen list should load ten names, with the eleventh only after scrolling.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;

import io.socket.client.Ack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SeenTest extends ChatTest {

    /**
     * Sockets opened by seeOnAnotherDevice, kept so that closeViewerSockets can close them after
     * each test; a null socket is skipped.
     */
    final List<User> viewers = new ArrayList<>();

    @After
    public void closeViewerSockets() {
        for (User u : viewers) if (u.socket != null) u.socket.close();
    }

    @Test
    public void openingTheChatSendsSeenAndClearsTheUnreadCount() throws Exception {
        signedInTeacherWithGroup(true);
        Activity main = AppRunner.launch();
        startMessageService();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        connect(member);
        BlockingQueue<JSONObject> seen = new ArrayBlockingQueue<>(5);
        member.socket.on("ad_seen", args -> seen.offer((JSONObject) args[0]));
        say(member, "s-" + group.getString("_id"), "Done with chapter 3");
        waitFor(() -> unread() == 1);
        assertEquals(1, unread());

        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        AppRunner.tap(list.getChildAt(0));
        // Runs the queued click so the chat's start is recorded before it is taken from the
        // shadow.
        ShadowLooper.idleMainLooper();
        AppRunner.start(shadowOf(main).getNextStartedActivity());

        assertEquals(1, seen.poll(5, TimeUnit.SECONDS).getInt("count"));
        assertEquals(0, unread());
    }

    @Test
    public void theAdminSeesHowManySawAMessageAndWhoInPagesOfTen() throws Exception {
        signedInTeacherWithGroup(true);
        Activity chat = openGroup();
        SendTextTest.type(chat, "Exam on Monday");
        waitFor(() -> stored().length == 1 && stored()[0].getSentStatus() == 2);
        String mid = stored()[0].getId();
        // Eleven viewers is one more than a page of ten, so the second page holds exactly one
        // name.
        for (int i = 0; i < 11; i++) seeOnAnotherDevice(mid);

        TextView views = chat.findViewById(R.id.viewedStatusTextView);
        waitFor(() -> views.getText().toString().equals("11"));
        assertEquals("11", views.getText().toString());
        AppRunner.tap(views);
        Activity seenList = AppRunner.start(shadowOf(chat).getNextStartedActivity());
        RecyclerView list = seenList.findViewById(R.id.seenListRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("11", ((TextView) seenList.findViewById(R.id.countText)).getText().toString());

        // Scrolling to the tenth row, the last one of the first page, is what makes the list fetch
        // the next page.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    int unread() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the unread count stored in SharedPref for the teacher's copy of the group, not a
        // number from the screen.
        return SharedPref.getParsedGroupAlongwithTinyGroup(app, teacher.pid, group.optString("_id")).getPendingNotificationCount();
    }

    /** A new member joins and opens the chat on their own device, which sends seen for the message. */
    void seeOnAnotherDevice(String mid) throws Exception {
        // Pads the low eight digits of nanoTime to eight places, so 4521 gives 9300004521 and
        // successive calls sign up accounts with different numbers.
        String n = String.format("%08d", System.nanoTime() % 100000000L);
        User u = signUp("93" + n, "Viewer " + viewers.size(), 3);
        viewers.add(u);
        call(R.string.JOIN_GROUP_FULL_GPL, u.at, "p_id", u.pid, "code", group.getString("code"));
        connect(u);
        BlockingQueue<Object> acked = new ArrayBlockingQueue<>(1);
        u.socket.emit("seen", new JSONObject().put("pid", u.pid).put("mid", mid).put("gid", group.getString("_id")), (Ack) args -> acked.offer(true));
        // Waits up to five seconds for the server's ack, so each seen has been handled before the
        // next viewer is created.
        acked.poll(5, TimeUnit.SECONDS);
    }
}
