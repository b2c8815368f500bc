package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.ProfileContract;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Changes an admin makes elsewhere reach a member's app over the socket. */
public class ServerChangesTest extends ChatTest {

    @Test
    public void adminRightsRenamePluginAndBanReachTheMembersApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signedInTeacherWithGroup(false);
        store(member, Belravan.GROUP_MEMBER_TYPE.MEMBER);
        String gid = group.getString("_id");
        Activity chat = openGroup();
        assertEquals(View.GONE, chat.findViewById(R.id.activity_group_chat_box).getVisibility());

        call(R.string.GROUP_ADMIN_ADD, teacher.at, "admin_id", teacher.pid, "g_id", gid, "p_id", member.pid);
        waitFor(chat::isFinishing);
        assertEquals(Belravan.GROUP_MEMBER_TYPE.ADMIN, SharedPref.getGroupMemberType(app, member.pid, gid));
        Activity reopened = AppRunner.start(shadowOf(chat).getNextStartedActivity());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.activity_group_chat_box).getVisibility());

        call(R.string.PROFILE_NAME_EDIT, teacher.at, "p_id", teacher.pid, "name", "Asha Rao");
        call(R.string.CREATE_PLUGIN, teacher.at, "pid", teacher.pid, "gid", gid, "type", "4");
        call(R.string.GROUP_BAN_USER, teacher.at, "admin_id", teacher.pid, "g_id", gid, "p_id", member.pid);
        waitFor(() -> SharedPref.getGroupMemberType(app, member.pid, gid) == 3);

        assertEquals(Belravan.GROUP_MEMBER_TYPE.BANNED, SharedPref.getGroupMemberType(app, member.pid, gid));
        assertEquals("Asha Rao", ProfileContract.fetchProfile(MessageDbHelper.getInstance().getMyReadableDataBase(), teacher.pid).getProfileName());
        assertTrue(SharedPref.getIsGroupPluginEnabled(app, gid));
    }
}
