package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.CreateGroupActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class CreateGroupTest extends GroupsAppTest {

    /** The empty state of a teacher's main screen offers Create; the created group is stored and its chat opens. */
    @Test
    public void aTeacherCreatesAGroupFromTheEmptyState() throws Exception {
        User u = signIn("Asha", TEACHER);
        Activity main = AppRunner.launch();
        TextView offer = main.findViewById(R.id.firstTimeCreateButton);
        assertEquals("Create Group", offer.getText().toString());
        AppRunner.tap(offer);
        Activity create = AppRunner.start(next(main));
        assertEquals(CreateGroupActivity.class, create.getClass());

        ((TextView) create.findViewById(R.id.edit_text)).setText("Physics 12");
        AppRunner.tap(create.findViewById(R.id.createGroupButton));
        waitFor(create::isFinishing);

        Intent chat = next(create);
        assertEquals(GroupChatActivityNew.class.getName(), chat.getComponent().getClassName());
        Group[] stored = SharedPref.getParsedGroupsOnly(app(), u.pid);
        assertEquals("Physics 12", stored[0].getName());
    }

    /** An empty name is refused on the spot; a student's request is refused by the server (HTTP 603). */
    @Test
    public void anEmptyNameOrAStudentCreatorIsRefused() throws Exception {
        signIn("Ravi", STUDENT);
        Activity create = AppRunner.start(new Intent(app(), CreateGroupActivity.class));
        TextView name = create.findViewById(R.id.edit_text);
        name.setText("x");
        name.setText("");
        AppRunner.tap(create.findViewById(R.id.createGroupButton));
        assertTrue(AppRunner.visibleTexts(create).contains("You need to enter a name"));

        name.setText("Chemistry");
        AppRunner.tap(create.findViewById(R.id.createGroupButton));
        waitFor(() -> dialogText().contains(create.getString(R.string.create_group_only_teacher_create_group_error_dialog_title)));
        assertTrue(dialogText().contains(create.getString(R.string.create_group_only_teacher_create_group_error_dialog_body)));
        assertTrue(!create.isFinishing());
    }

    /**
     * With groups, the main screen's add button shows the add image from the start; it opens the sheet (its
     * image changes to close, another shape) whose Create group opens the create screen.
     */
    @Test
    public void theAddButtonOpensTheSheetWhoseCreateOpensTheCreateScreen() throws Exception {
        User u = signIn("Asha", TEACHER);
        storeGroup(u, serverGroup(u, "Physics 12", 1), 1);
        Activity main = AppRunner.launch();
        ImageView add = main.findViewById(R.id.fab_menu);
        int addShape = ((GradientDrawable) add.getDrawable()).getShape();
        AppRunner.tap(add);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(addShape, ((GradientDrawable) add.getDrawable()).getShape());
        AppRunner.tap(main.findViewById(R.id.fab_create));
        assertEquals(CreateGroupActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
