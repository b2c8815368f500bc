/*
 * Robolectric tests of joining a group by its code and of the screens that can follow a join. Each
 * test makes the group on the server as another teacher, signs a student in, types the code into
 * the join screen and waits for that screen to finish. The next started intent then shows where
 * the join led: to the group's chat, to a promo page for a group with a promo URL, or to a paid
 * showcase for a group with a price. The tests also check what the join stores locally, such as
 * the group and its member type, the plugin list that comes with the answer, and the errors shown
 * for bad or repeated codes.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.JoinGroupActivity;
import com.belravan.unnayan.activity.NormalGroupShowcaseView;
import com.belravan.unnayan.activity.PaidGroupShowcaseView;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.SharedPref;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


public class JoinGroupTest extends GroupsAppTest {

    /** A student's empty state offers Join; the code joins the group, which is stored, and its chat opens. */
    @Test
    public void aStudentJoinsByCodeFromTheEmptyState() throws Exception {
        // The group is made by another teacher; the student has no stored groups, so the main
        // screen shows its empty state.
        JSONObject group = serverGroup(newUser("Teacher", TEACHER), "Biology", 1);
        User u = signIn("Ravi", STUDENT);
        Activity main = AppRunner.launch();
        assertTrue(AppRunner.visibleTexts(main).containsAll(java.util.List.of("Join a group to get started", "Join Group")));
        // For a student this button leads to the join screen, which the asserts below check.
        AppRunner.tap(main.findViewById(R.id.firstTimeCreateButton));
        // Moves the main looper 150 ms ahead so that delayed work runs before the started intent
        // is read.
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity join = AppRunner.start(next(main));
        assertEquals(JoinGroupActivity.class, join.getClass());

        ((EditText) join.findViewById(R.id.textiew_join_group_code)).setText(group.getString("code"));
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        // The join screen finishes once the server's answer has been handled, and the chat intent
        // follows.
        waitFor(join::isFinishing);

        assertEquals(GroupChatActivityNew.class.getName(), next(join).getComponent().getClassName());
        assertEquals("Biology", SharedPref.getSpecificGroup(app(), u.pid, group.getString("_id")).getName());
        // The joined group is stored with member type 2, the member type also used for joined
        // groups in the other tests.
        assertEquals(2, (int) SharedPref.getGroupMemberType(app(), u.pid, group.getString("_id")));
    }

    /** A group's plugin list comes with the join (gpldata): its chat shows the plugin tab at once, with no later fetch. */
    @Test
    public void aGroupsPluginTabShowsRightAfterJoining() throws Exception {
        User teacher = newUser("Teacher", TEACHER);
        JSONObject group = serverGroup(teacher, "Chemistry", 1);
        // One plugin is put on the group on the server before the student joins.
        call(R.string.CREATE_PLUGIN, teacher.token, "pid", teacher.pid, "gid", group.getString("_id"), "type", 4);
        signIn("Ravi", STUDENT);
        Activity join = AppRunner.start(new Intent(app(), JoinGroupActivity.class));
        ((EditText) join.findViewById(R.id.textiew_join_group_code)).setText(group.getString("code"));
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        // offline once the code is sent, so a later fetch of the plugins waits for the network
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitFor(join::isFinishing);
        // The chat is started while the device is still offline, so its tabs can come only from
        // what the join stored.
        Activity chat = AppRunner.start(next(join));

        TabLayout tabs = chat.findViewById(R.id.tabs);
        // The chat shows two tabs, and the second (index 1) carries the plugin's title.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Doubts feed", tabs.getTabAt(1).getText().toString());
    }

    /** A code of the wrong length is not sent; an unknown code (900) and a group already joined (1600) are told. */
    @Test
    public void wrongLengthUnknownCodeAndAlreadyAMember() throws Exception {
        JSONObject group = serverGroup(newUser("Teacher", TEACHER), "Maths", 1);
        User u = signIn("Ravi", STUDENT);
        join(u, group.getString("code"));
        Activity join = AppRunner.start(new Intent(app(), JoinGroupActivity.class));
        EditText code = join.findViewById(R.id.textiew_join_group_code);

        // Four characters is the wrong length: the error is set on the field and no request is
        // sent.
        code.setText("AB12");
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        assertEquals(join.getString(R.string.group_code_length_too_short), code.getError().toString());
        ShadowLooper.idleMainLooper(); // the button takes a click again once the looper ran

        // Six characters have the right length, so this code goes to the server, which knows no
        // such group.
        code.setText("0ZZZZZ");
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        waitFor(() -> dialogText().contains(join.getString(R.string.group_not_found_error)));
        assertTrue(dialogText().contains(join.getString(R.string.group_not_found_error)));
        // The not-found dialog is dismissed so the next attempt starts with no dialog showing.
        ShadowDialog.getLatestDialog().dismiss();

        code.setText(group.getString("code"));
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        // The already-a-member message is shown on the join screen itself, and that screen stays
        // open.
        waitFor(() -> AppRunner.visibleTexts(join).contains("You are already a member of this group!"));
        assertTrue(AppRunner.visibleTexts(join).contains("You are already a member of this group!"));
        assertTrue(!join.isFinishing());
    }

    /** A group with a promo page shows it once joined, titled with the group; Continue opens its chat. */
    @Test
    public void aGroupsPromoPageShowsBeforeItsChat() throws Exception {
        User teacher = newUser("Teacher", TEACHER);
        // The promo address points at the local test server and is expected back unchanged in the
        // WebView.
        String promo = "http://127.0.0.1:18080/promo/geology";
        // The group is made with j_promo_url, which sends the join to the showcase screen instead
        // of the chat.
        JSONObject group = call(R.string.GROUP_CREATE_PATH, teacher.token, "name", "Geology", "p_id", teacher.pid, "gtyp", 1, "j_promo_url", promo)
                .getJSONObject("data").getJSONObject("Group");
        signIn("Ravi", STUDENT);
        // joinByCode returns only after the join screen has finished, so next(join) holds the
        // screen it started.
        Activity join = joinByCode(group);

        Activity showcase = AppRunner.start(next(join));
        assertEquals(NormalGroupShowcaseView.class, showcase.getClass());
        assertEquals("Geology", ((Toolbar) showcase.findViewById(R.id.web_toolbar)).getTitle().toString());
        // Checks that the title is laid out inside the bar and drawn in a colour other than the
        // bar's.
        assertTitleReads(showcase.findViewById(R.id.web_toolbar));
        assertEquals(promo, shadowOf((WebView) showcase.findViewById(R.id.showcase_web_view)).getLastLoadedUrl());
        AppRunner.tap(showcase.findViewById(R.id.continueToPaymentButton));
        Intent chat = next(showcase);
        assertEquals(GroupChatActivityNew.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the group as a Parcelable inside a bundle, and its id must match
        // the server's group.
        assertEquals(group.getString("_id"), ((Group) chat.getBundleExtra(GroupChatActivityNew.GROUP_DETAIL_BUNDLE)
                .getParcelable(GroupChatActivityNew.GROUP_DETAIL)).getId());
    }

    /** A paid group's showcase gets the subscription state in its URL; Continue leads to its packages. */
    @Test
    public void aPaidGroupsShowcaseLeadsToItsPackages() throws Exception {
        User teacher = newUser("Teacher", TEACHER);
        // Giving the group a price makes it a paid group; the price is sent as the string "999".
        JSONObject group = call(R.string.GROUP_CREATE_PATH, teacher.token, "name", "Olympiad", "p_id", teacher.pid, "gtyp", 1, "price", "999")
                .getJSONObject("data").getJSONObject("Group");
        signIn("Ravi", STUDENT);
        Activity join = joinByCode(group);

        Activity showcase = AppRunner.start(next(join));
        assertEquals(PaidGroupShowcaseView.class, showcase.getClass());
        assertEquals("Olympiad", ((Toolbar) showcase.findViewById(R.id.web_toolbar)).getTitle().toString());
        assertTitleReads(showcase.findViewById(R.id.web_toolbar));
        // The URL is the server address, /showcase/ and the group id, with subscription=notyet for
        // a student who has not paid yet.
        assertEquals("http://127.0.0.1:18080/showcase/" + group.getString("_id") + "?subscription=notyet",
                shadowOf((WebView) showcase.findViewById(R.id.showcase_web_view)).getLastLoadedUrl());
        assertEquals("Continue", ((TextView) showcase.findViewById(R.id.continueToPaymentTextView)).getText().toString());
        AppRunner.tap(showcase.findViewById(R.id.continueToPaymentButton));
        Intent packages = next(showcase);
        assertEquals(PluginPackageSelectActivity.class.getName(), packages.getComponent().getClassName());
        // The first package passed to the package screen carries the price the group was created
        // with.
        assertEquals("999", packages.<PaidGroup>getParcelableExtra("group_plugin").getGroupPluginPackages()[0].getPrice());
    }
}
