package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.JoinGroupActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


public class JoinGroupTest extends GroupsAppTest {

    /** A student's empty state offers Join; the code joins the group, which is stored, and its chat opens. */
    @Test
    public void aStudentJoinsByCodeFromTheEmptyState() throws Exception {
        JSONObject group = serverGroup(newUser("Teacher", TEACHER), "Biology", 1);
        User u = signIn("Ravi", STUDENT);
        Activity main = AppRunner.launch();
        main.findViewById(R.id.firstTimeCreateButton).performClick();
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity join = AppRunner.start(next(main));
        assertEquals(JoinGroupActivity.class, join.getClass());

        ((EditText) join.findViewById(R.id.textiew_join_group_code)).setText(group.getString("code"));
        join.findViewById(R.id.joinGroupButton).performClick();
        waitFor(join::isFinishing);

        assertEquals(GroupChatActivityNew.class.getName(), next(join).getComponent().getClassName());
        assertEquals("Biology", SharedPref.getSpecificGroup(app(), u.pid, group.getString("_id")).getName());
        assertEquals(2, (int) SharedPref.getGroupMemberType(app(), u.pid, group.getString("_id")));
    }

    /** A code of the wrong length is not sent; an unknown code (900) and a group already joined (1600) are told. */
    @Test
    public void wrongLengthUnknownCodeAndAlreadyAMember() throws Exception {
        JSONObject group = serverGroup(newUser("Teacher", TEACHER), "Maths", 1);
        User u = signIn("Ravi", STUDENT);
        join(u, group.getString("code"));
        Activity join = AppRunner.start(new Intent(app(), JoinGroupActivity.class));
        EditText code = join.findViewById(R.id.textiew_join_group_code);

        code.setText("AB12");
        join.findViewById(R.id.joinGroupButton).performClick();
        assertEquals(join.getString(R.string.group_code_length_too_short), code.getError().toString());
        ShadowLooper.idleMainLooper(); // the button takes a click again once the looper ran

        code.setText("0ZZZZZ");
        join.findViewById(R.id.joinGroupButton).performClick();
        waitFor(() -> dialogText().contains(join.getString(R.string.group_not_found_error)));
        assertTrue(dialogText().contains(join.getString(R.string.group_not_found_error)));
        ShadowDialog.getLatestDialog().dismiss();

        code.setText(group.getString("code"));
        join.findViewById(R.id.joinGroupButton).performClick();
        waitFor(() -> AppRunner.visibleTexts(join).contains("You are already a member of this group!"));
        assertTrue(AppRunner.visibleTexts(join).contains("You are already a member of this group!"));
        assertTrue(!join.isFinishing());
    }
}
