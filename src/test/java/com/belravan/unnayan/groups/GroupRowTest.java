/*
 * Robolectric tests of the main screen's group list: tapping a row, its long-press options (mute,
 * leave, delete) and the ways a delete is refused. Each test makes accounts and groups on the
 * server with the helpers, stores groups on the device with a member type, then launches the main
 * activity and acts on rows found by title. The helpers depend on order: row finds the view,
 * option long-presses it and clicks an entry of the newest AlertDialog, and confirm presses the
 * positive button of the newest MaterialDialog. confirm therefore works only after an option has
 * opened a MaterialDialog.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class GroupRowTest extends GroupsAppTest {

    /**
     * Searches only the RecyclerView's current children and returns the first whose title matches
     * exactly. It returns null when no row matches, so waitFor can use it to tell when a row is
     * gone.
     */
    static View row(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Idling first lets pending adapter updates and layout run, so the children read below
        // show the latest list.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    /** Long-press, then the option at this position of the "Options" list. */
    static void option(Activity main, String title, int position) {
        // row returns null for an unknown title, and this call then throws a NullPointerException.
        row(main, title).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
    }

    /**
     * Casts the newest dialog to MaterialDialog and fails with ClassCastException if the newest
     * dialog is the AlertDialog of options.
     */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A row of a group with plugins, none cached yet, fetches its plugin list, then opens the group screen. */
    @Test
    public void aRowFetchesTheUncachedPluginListAndOpensTheGroup() throws Exception {
        User teacher = newUser("Teacher", TEACHER);
        JSONObject group = serverGroup(teacher, "Chemistry", 1);
        // Puts one plugin on the group on the server; the asserts below expect it listed as
        // "Doubts feed".
        call(R.string.CREATE_PLUGIN, teacher.token, "pid", teacher.pid, "gid", group.getString("_id"), "type", 4);
        User u = signIn("Ravi", STUDENT);
        join(u, group.getString("code"));
        // Member type 2 stores the group as a plain member's. Only the plugin flag is set and no
        // plugin cache is stored, so the tap has to fetch the list.
        storeGroup(u, group, 2);
        SharedPref.setIsGroupPluginEnabled(app(), group.getString("_id"), true);

        Activity main = AppRunner.launch();
        AppRunner.tap(row(main, "Chemistry"));
        // The group screen opens only after the plugin answer reaches the main looper.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(GroupChatActivityNew.class.getName(), next(main).getComponent().getClassName());
        assertTrue(SharedPref.getGroupPluginCache(app(), u.pid, group.getString("_id")).contains("Doubts feed"));
    }

    /** Long-press options: mute for 8 hours (stored locally), leave a joined group, delete an own group. */
    @Test
    public void muteLeaveAndDeleteFromTheRowsOptions() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject own = serverGroup(u, "Own class", 1), other = serverGroup(newUser("Teacher", TEACHER), "Other class", 1);
        join(u, other.getString("code"));
        // Type 1 is the admin's own group and type 2 the joined one; the options differ by type,
        // so entry 0 means leave on one row and delete on the other.
        storeGroup(u, own, 1);
        storeGroup(u, other, 2);
        Activity main = AppRunner.launch();

        // Entry 1 of the options opens the mute dialog.
        option(main, "Other class", 1);
        MaterialDialog mute = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects the first duration choice. Muting is stored locally, so the asserts need no
        // wait.
        mute.setSelectedIndex(0);
        confirm();
        assertTrue(Belravan.isGroupMute(app(), u.pid, other.getString("_id")));
        assertEquals(View.VISIBLE, row(main, "Other class").findViewById(R.id.muteStatusImageView).getVisibility());

        option(main, "Other class", 0);
        confirm();
        // Leaving goes through the server, so the test waits until the row leaves the list before
        // it checks storage.
        waitFor(() -> row(main, "Other class") == null);
        assertNull(SharedPref.getSpecificGroup(app(), u.pid, other.getString("_id")));

        option(main, "Own class", 0);
        confirm();
        // With the other group already left, this delete removes the last stored group. The test
        // expects the main activity to finish and no groups to remain stored.
        waitFor(main::isFinishing);
        assertEquals(0, SharedPref.getParsedGroupsOnly(app(), u.pid).length);
    }

    /** Delete refused offline, by the server for a non-admin (1200) and while members remain (6700). */
    @Test
    public void deleteOfflineNotAdminAndMembersLeft() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject own = serverGroup(u, "Own class", 1), other = serverGroup(newUser("Teacher", TEACHER), "Other class", 1);
        join(u, other.getString("code"));
        // A student joins the own group, so members remain there for the server's refusal below.
        join(newUser("Student", STUDENT), own.getString("code"));
        storeGroup(u, own, 1);
        storeGroup(u, other, 1); // stored as admin, but only a member on the server
        Activity main = AppRunner.launch();

        // The current network info is kept so that it can be restored once the offline step is
        // done.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The listener is set before the delete, so the snackbar added by that delete is recorded.
        StringBuilder added = snackbars(main);
        option(main, "Own class", 0);
        confirm();
        waitFor(() -> added.toString().contains(main.getString(R.string.no_internet_found)));
        // waitFor gives up after 200 tries of 25 ms without failing, so the condition is asserted
        // again.
        assertTrue(added.toString().contains(main.getString(R.string.no_internet_found)));
        shadowOf(cm).setActiveNetworkInfo(online);

        // The group is stored as admin, so the app offers delete and sends it; the server checks
        // membership and refuses.
        option(main, "Other class", 0);
        confirm();
        waitFor(() -> dialogText().contains(main.getString(R.string.not_a_group_admin)));
        assertTrue(dialogText().contains(main.getString(R.string.not_a_group_admin)));

        option(main, "Own class", 0);
        confirm();
        waitFor(() -> dialogText().contains(main.getString(R.string.del_group_members)));
        assertTrue(dialogText().contains(main.getString(R.string.del_group_members)));
        // Unlike a delete that succeeds, a refused delete leaves the main activity open.
        assertFalse(main.isFinishing());
    }
}
