/*
 * Tests the chat toolbar items that switch a group between one-way and two-way posting. A
 * confirmed switch shows "Success!", stores ONE_WAY in SharedPref and relays a notice body to the
 * member. A switch the server already made shows an "already" alert instead. choose and menu
 * select the item through the activity's onMenuItemSelected and then confirm the dialog. already
 * changes the group on the server before the menu is used.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** An admin switches who may post from the chat's menu. */
public class TypeChangeTest extends ChatTest {

    @Test
    public void anAdminMakesTheGroupOneWay() throws Exception {
        signedInTeacherWithGroup(true);
        BlockingQueue<JSONObject> received = memberReceives();
        Activity chat = openGroup();
        // The switch's notice is relayed to the member over the socket, so the socket must be
        // connected before the item is picked.
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());

        choose(chat, R.id.make_1_way);
        waitFor(() -> AppRunner.visibleTexts(chat).contains("Success!"));

        assertTrue(AppRunner.visibleTexts(chat).contains("Success!"));
        assertEquals(Group.GROUP_TYPE.ONE_WAY, SharedPref.getGroupType(RuntimeEnvironment.getApplication(), teacher.pid, group.getString("_id")));
        // The member must receive the message_two_way_to_one_way string as a message body within
        // five seconds.
        assertEquals(chat.getString(R.string.message_two_way_to_one_way), received.poll(5, TimeUnit.SECONDS).getString("body"));
    }

    @Test
    public void aGroupAnotherAdminAlreadySwitchedShowsAlready() throws Exception {
        already(true, R.id.make_1_way, "Group is already one way!");  // code 2100
        already(false, R.id.make_2_way, "Group is already two way!"); // code 2000
    }

    /** Another admin switches the group on the server while this admin's chat still shows the old type. */
    void already(boolean twoWay, int menuItem, String alert) throws Exception {
        signedInTeacherWithGroup(twoWay);
        Activity chat = openGroup(false);
        // gtyp is the opposite of twoWay. twoWay true sends "false", which the alert then reports
        // as already one way, and twoWay false sends "true".
        call(R.string.CHANGE_GROUP_TYPE, teacher.at, "p_id", teacher.pid, "g_id", group.getString("_id"), "gtyp", String.valueOf(!twoWay));

        choose(chat, menuItem);
        waitFor(() -> AppRunner.visibleTexts(chat).contains(alert));

        assertTrue(AppRunner.visibleTexts(chat).contains(alert));
    }

    /** Picks a menu item as the system does (the activity passes it on to its fragments), then confirms. */
    static void choose(Activity chat, int menuItem) {
        // menu opens a confirm dialog, and that dialog is the latest one whose positive button is
        // clicked next.
        menu(chat, menuItem);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void menu(Activity chat, int menuItem) {
        // The toolbar's menu may not hold the item at first, so findItem is retried until it
        // returns the item.
        waitFor(() -> ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(menuItem) != null);
        // FEATURE_OPTIONS_PANEL is the feature id for options-menu selections, and the activity
        // passes the selection on to its fragments.
        chat.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(menuItem));
    }
}
