/*
 * Drives the main screen through its join sheet and through text shared from another app, against
 * the test server that the base class's helpers (signIn, serverGroup, join, call) reach. The join
 * test first makes a refused join by having the teacher ban the student through the server API,
 * then expects the sheet's error text. A second group with no ban must lead to the chat screen and
 * into the student's stored groups. The share tests send a text intent into the main screen and
 * read the chat box of the next group opened.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.notification.GroupGenericData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JoinSheetAndShareTest extends GroupsAppTest {

    /**
     * Starts the main screen with a group code extra built from the server's group JSON (id, code,
     * name and a null fourth field). The main screen then shows the join sheet as its latest
     * dialog, which sheetText reads.
     */
    static Activity mainWithJoinSheet(JSONObject group) throws Exception {
        Intent intent = new Intent(app(), GroupActivityMain.class).putExtra(GroupActivityMain.KEY_GROUP_CODE,
                new GroupGenericData(group.getString("_id"), group.getString("code"), group.getString("name"), null));
        return AppRunner.start(intent);
    }

    /**
     * Reads a text view from whichever dialog was shown last, so it only sees the join sheet while
     * no other dialog has opened since. An id not in that dialog gives a null view and a
     * NullPointerException on getText.
     */
    static String sheetText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The join sheet shows the server's message when the join is refused, and joins by code otherwise. */
    @Test
    public void theJoinSheetJoinsOrShowsTheServersMessage() throws Exception {
        User teacher = newUser("Teacher", TEACHER);
        JSONObject refused = serverGroup(teacher, "Algebra", 1), open = serverGroup(teacher, "Geometry", 1);
        User u = signIn("Ravi", STUDENT);
        join(u, refused.getString("code"));
        // A ban needs a member, so the student joins first; the sheet's own join of this group is
        // then the one that is refused.
        call(R.string.GROUP_BAN_USER, teacher.token, "admin_id", teacher.pid, "p_id", u.pid, "g_id", refused.getString("_id"));

        mainWithJoinSheet(refused);
        assertEquals(refused.getString("code"), sheetText(R.id.text_view_group_code));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_join_group_sheet));
        String banned = app().getString(R.string.banned_error_dialog_body);
        // The join's answer arrives asynchronously, so the test polls until the error view holds
        // the banned string before asserting it.
        waitFor(() -> sheetText(R.id.text_view_group_join_error).equals(banned));
        assertEquals(banned, sheetText(R.id.text_view_group_join_error));

        Activity main = mainWithJoinSheet(open);
        assertEquals("Geometry", sheetText(R.id.text_view_group_name));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_join_group_sheet));
        // A successful join only queues the chat intent on the main screen's shadow; the wait
        // covers the network round trip before it is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(GroupChatActivityNew.class.getName(), next(main).getComponent().getClassName());
        // The stored copy, keyed by the student's profile id and the group id, shows the join also
        // wrote the group into local storage.
        assertEquals("Geometry", SharedPref.getSpecificGroup(app(), u.pid, open.getString("_id")).getName());
    }

    /** Text shared from another app reaches the main screen and fills the chat box of the group opened next. */
    @Test
    public void sharedTextGoesToTheChatOpenedNext() throws Exception {
        assertEquals("Read chapter 4", sharedIntoTheChatOpenedNext("Read chapter 4"));
    }

    /** Styled text shared from another app (a CharSequence extra, not a String) also reaches the chat opened next. */
    @Test
    public void sharedStyledTextGoesToTheChatOpenedNext() throws Exception {
        assertEquals("Read chapter 4", sharedIntoTheChatOpenedNext(new SpannableString("Read chapter 4")));
    }

    /** Shares the text into the main screen, opens a group and returns what its chat box holds. */
    private String sharedIntoTheChatOpenedNext(CharSequence text) throws Exception {
        User u = signIn("Asha", TEACHER);
        storeGroup(u, serverGroup(u, "Own class", 1), 1);
        // Built as an ACTION_SEND of type text/plain aimed at the main screen, as another app's
        // share would arrive; the extra stays whatever CharSequence the caller passed.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(app(), GroupActivityMain.class);
        Activity main = AppRunner.start(send);
        AppRunner.tap(GroupRowTest.row(main, "Own class"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Tapping the row only queues the chat intent; starting it here lets the chat read the
        // shared text, and the wait covers the chat box being filled after the screen starts.
        Activity chat = AppRunner.start(next(main));
        waitFor(() -> ((EditText) chat.findViewById(R.id.chat_editText)).getText().length() > 0);
        return ((EditText) chat.findViewById(R.id.chat_editText)).getText().toString();
    }
}
