/*
 * Plays the admin through server calls made with the teacher's token while the app listens on its
 * socket, then checks what the app changed locally. In the first test the app is signed in as the
 * member; the test promotes, renames, enables a plugin and bans. It follows the member type
 * through SharedPref and the profile name into the database. The second renames the group and
 * uploads its picture through a signed URL while the member list and the chat are both open. The
 * third joins and deletes groups for the signed-in teacher and watches the group list restart and
 * follow.
 */
package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.ProfileContract;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.SharedPref;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** Changes an admin makes elsewhere reach a member's app over the socket. */
public class ServerChangesTest extends ChatTest {

    @Test
    public void adminRightsRenamePluginAndBanReachTheMembersApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signedInTeacherWithGroup(false);
        store(member, Belravan.GROUP_MEMBER_TYPE.MEMBER);
        String gid = group.getString("_id");
        Activity chat = openGroup();
        // With the group set up with false, the member starts without a chat box.
        assertEquals(View.GONE, chat.findViewById(R.id.activity_group_chat_box).getVisibility());

        call(R.string.GROUP_ADMIN_ADD, teacher.at, "admin_id", teacher.pid, "g_id", gid, "p_id", member.pid);
        // Promotion finishes the open chat; the chat started in its place shows the box.
        waitFor(chat::isFinishing);
        assertEquals(Belravan.GROUP_MEMBER_TYPE.ADMIN, SharedPref.getGroupMemberType(app, member.pid, gid));
        Activity reopened = AppRunner.start(shadowOf(chat).getNextStartedActivity());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.activity_group_chat_box).getVisibility());

        call(R.string.PROFILE_NAME_EDIT, teacher.at, "p_id", teacher.pid, "name", "Asha Rao");
        call(R.string.CREATE_PLUGIN, teacher.at, "pid", teacher.pid, "gid", gid, "type", "4");
        call(R.string.GROUP_BAN_USER, teacher.at, "admin_id", teacher.pid, "g_id", gid, "p_id", member.pid);
        // The three calls are made in order, and the rename and plugin checks run only after the
        // ban has reached SharedPref.
        waitFor(() -> SharedPref.getGroupMemberType(app, member.pid, gid) == 3);

        assertEquals(Belravan.GROUP_MEMBER_TYPE.BANNED, SharedPref.getGroupMemberType(app, member.pid, gid));
        assertEquals("Asha Rao", ProfileContract.fetchProfile(MessageDbHelper.getInstance().getMyReadableDataBase(), teacher.pid).getProfileName());
        assertTrue(SharedPref.getIsGroupPluginEnabled(app, gid));
    }

    @Test
    public void anAdminsRenameAndPictureReachTheGroupScreenAndMemberListOpenOnAMembersApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signedInTeacherWithGroup(true);
        store(member, Belravan.GROUP_MEMBER_TYPE.MEMBER);
        String gid = group.getString("_id");
        Activity chat = openGroup();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());
        AppRunner.tap(chat.findViewById(R.id.text_view_title_group));
        Activity members = AppRunner.start(shadowOf(chat).getNextStartedActivity());

        call(R.string.GROUP_UPDATE_NAME_DESC, teacher.at, "p_id", teacher.pid, "g_id", gid, "gnam", "Class 9 B");
        // The upload call returns a signed URL; the bytes go to it by PUT, and the same URL is
        // then acknowledged as the group picture.
        String gpic = call(R.string.GROUPPIC_UPLOAD, teacher.at, "p_id", teacher.pid, "g_id", gid).getJSONObject("data").getString("signed_url");
        HttpURLConnection put = (HttpURLConnection) new URL(gpic).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(new byte[]{1, 2, 3});
        assertEquals(200, put.getResponseCode());
        call(R.string.GROUPPIC_UPLOAD_ACKNOWLEDGEMENT, teacher.at, "p_id", teacher.pid, "g_id", gid, "gpic", gpic);
        CollapsingToolbarLayout title = members.findViewById(R.id.collapsing_toolbar);
        TextView chatTitle = chat.findViewById(R.id.text_view_title_group);
        // Waits on both open screens' titles and the stored picture URL together, so no check runs
        // before all three have arrived.
        waitFor(() -> "Class 9 B".contentEquals(title.getTitle()) && "Class 9 B".contentEquals(chatTitle.getText()) && gpic.equals(SharedPref.getGroupPictureUrl(app, gid)));

        assertEquals("Class 9 B", title.getTitle().toString());
        assertEquals("Class 9 B", chatTitle.getText().toString()); // the group screen open behind it too
        assertEquals("Class 9 B", SharedPref.getSpecificGroup(app, member.pid, gid).getName());
        assertEquals(gpic, SharedPref.getGroupPictureUrl(app, gid));
    }

    /** The account joins a group on another device, removes its member and deletes its own group there: the list follows. */
    @Test
    public void groupsJoinedAndDeletedOnAnotherDeviceComeAndGoInTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signedInTeacherWithGroup(true);
        String gid = group.getString("_id");
        // A second account, numbered from nanoTime as the seen test's viewers are, owns the group
        // the teacher joins.
        User other = signUp("93" + String.format("%08d", System.nanoTime() % 100000000L), "Meera", 1);
        JSONObject physics = call(R.string.GROUP_CREATE_PATH, other.at, "p_id", other.pid, "name", "Physics 10", "gtyp", "1", "vsbl", "1")
                .getJSONObject("data").getJSONObject("Group");
        Activity main = AppRunner.launch();
        startMessageService();
        waitFor(() -> SocketHelper.getInstance().isAlreadyConnected());

        call(R.string.JOIN_GROUP_FULL_GPL, teacher.at, "p_id", teacher.pid, "code", physics.getString("code"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null); // the list starts itself again
        assertEquals(Belravan.GROUP_MEMBER_TYPE.MEMBER, SharedPref.getGroupMemberType(app, teacher.pid, physics.getString("_id")));
        // The restarted list is run as its own activity so its visible texts can be read.
        Activity list = AppRunner.start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> AppRunner.visibleTexts(list).contains("Physics 10"));
        assertTrue(AppRunner.visibleTexts(list).contains("Physics 10"));

        call(R.string.GROUP_DELETE_USER, teacher.at, "admin_id", teacher.pid, "g_id", gid, "p_id", member.pid);
        // Removing the member shows up as the DELETED type stored in SharedPref for that member in
        // this group.
        waitFor(() -> SharedPref.getGroupMemberType(app, member.pid, gid) == Belravan.GROUP_MEMBER_TYPE.DELETED);
        assertEquals(Belravan.GROUP_MEMBER_TYPE.DELETED, SharedPref.getGroupMemberType(app, member.pid, gid));
        call(R.string.DELETE_GROUP, teacher.at, "p_id", teacher.pid, "g_id", gid);
        // Deleting the group restarts the list again, and the new list is checked for the group's
        // absence.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertNull(SharedPref.getSpecificGroup(app, teacher.pid, gid));
        assertFalse(AppRunner.visibleTexts(AppRunner.start(shadowOf(list).getNextStartedActivity())).contains("Class 9"));
    }
}
