/*
 * Runs the app's background message path with no chat screen open. A member's message arrives over
 * the socket, and the test reads the posted notification from the shadow NotificationManager. The
 * first test answers through the notification's reply action: the action's saved intent, with
 * typed text attached as RemoteInput results, goes straight to SendChatMessageService. It then
 * checks that the member receives the reply and that the notification is withdrawn. The second
 * test mutes the group and redelivers a message, then checks that two messages are stored and
 * nothing is posted.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.service.SendChatMessageService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A message for a group that is not open raises a notification, answered from the notification itself. */
public class NotificationTest extends ChatTest {

    @Test
    public void aMessageOutsideTheOpenChatIsNotifiedAndAnsweredInline() throws Exception {
        signedInTeacherWithGroup(true);
        // Only the main screen is launched, so the group's chat is not the open one and the
        // incoming message has to be notified.
        AppRunner.launch();
        startMessageService();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        BlockingQueue<JSONObject> received = memberReceives();

        say(member, "n-" + group.getString("_id"), "Can I bring my sister?");
        waitFor(() -> notification() != null);

        Notification n = notification();
        assertEquals("Class 9(1)", NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getConversationTitle());
        assertEquals("Can I bring my sister?", NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages().get(0).getText().toString());
        Notification.Action reply = n.actions[0];
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", "Yes, she is welcome");
        // Attaches the typed reply the way the system does for an inline answer, as RemoteInput
        // results under the key_text_reply key.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, intent, typed);
        // The pending intent is not fired; its saved intent is handed to the service directly,
        // with start id 1.
        Robolectric.buildService(SendChatMessageService.class, intent).create().startCommand(0, 1);

        assertEquals("Yes, she is welcome", received.poll(5, TimeUnit.SECONDS).getString("body"));
        waitFor(() -> notification() == null);
        assertNull(notification());
    }

    @Test
    public void aRepeatedMessageIsStoredOnceAndAMutedGroupIsNotNotified() throws Exception {
        signedInTeacherWithGroup(true);
        // The mute starts now and lasts eight hours, so it is in force for the whole test.
        SharedPref.setGroupMuteSettings(RuntimeEnvironment.getApplication(), teacher.pid, group.getString("_id"),
                System.currentTimeMillis(), Belravan.GROUP_MUTE_TYPE.EIGHT_HOURS, Belravan.GROUP_SHOW_NOTIF.SHOW);
        AppRunner.launch();
        startMessageService();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());

        say(member, "d-" + group.getString("_id"), "First");
        // Redelivers under the same key as First, so three deliveries carry two distinct messages,
        // and a stored count of two shows the repeat was kept only once.
        AppRunner.server().redeliver("d-" + group.getString("_id"));
        say(member, "e-" + group.getString("_id"), "Second");
        waitFor(() -> stored().length == 2);

        assertEquals(2, stored().length);
        assertNull(notification());
    }

    /** The posted chat notification of the group, if any. */
    Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Chat notifications are posted under the hash of the group id, so a newer one for the
        // same group replaces the older.
        return shadowOf(nm).getNotification(group.optString("_id").hashCode());
    }
}
