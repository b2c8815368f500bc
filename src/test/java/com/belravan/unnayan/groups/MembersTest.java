/*
 * Exercises a group's member list, reached from the main screen through the group screen's title,
 * against the test server. Each test signs in, creates the group on the server with serverGroup or
 * the create API, stores it locally with storeGroup (1 where the user created the group, 2 where
 * they only joined it) and opens the list with members. Admin actions go through act: a long press
 * on a row, an option picked by its string, then the shared confirm. Results are checked on the
 * rows' labels and again on the server, through serverType or serverGroupJson.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.ExternalProfileView;
import com.belravan.unnayan.activity.MemberListActivity;
import com.belravan.unnayan.activity.PaidGroupShowcaseView;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.model.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MembersTest extends GroupsAppTest {

    /** From the main screen, the group's row opens the group screen. */
    static Activity groupScreen(String group) throws Exception {
        Activity main = AppRunner.launch();
        AppRunner.tap(GroupRowTest.row(main, group));
        // Tapping the row only records a started intent on the main screen's shadow; the wait
        // covers it being queued, and next(main) hands back that intent so it can be started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return AppRunner.start(next(main));
    }

    /** The group's title on the group screen opens the member list, under the group's name. */
    static Activity members(String group) throws Exception {
        Activity screen = groupScreen(group);
        // The title tap queues the member list intent at once, so it is started without waiting.
        AppRunner.tap(screen.findViewById(R.id.text_view_title_group));
        Activity list = AppRunner.start(next(screen));
        assertEquals(MemberListActivity.class, list.getClass());
        // The collapsing toolbar's title is compared with the group name, so a list opened for the
        // wrong group fails here rather than later.
        assertTitleReads(list.findViewById(R.id.collapsing_toolbar), group);
        return list;
    }

    /** Ravi joins u's group "Physics"; u's member list of it, once Ravi's row shows. */
    static Activity ravisRowIn(User u, User ravi, JSONObject group) throws Exception {
        // The student joins before the admin stores and opens the group, so the first member page
        // fetched already includes them; the wait covers that page's network answer.
        join(ravi, group.getString("code"));
        storeGroup(u, group, 1);
        Activity list = members("Physics");
        waitFor(() -> memberRow(list, "Ravi") != null);
        return list;
    }

    /**
     * Finds a member's row among the laid-out children by its name text, or returns null. Idling
     * the main looper first binds any pending adapter updates. The search starts at child 1
     * because position 0 is not a member row: in eachPageOfMembersComesOnce twenty members fill 21
     * items. Only laid-out children are searched, so a row scrolled out of view also gives null.
     */
    static View memberRow(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.contactRecyclerView);
        ShadowLooper.idleMainLooper();
        for (int i = 1; i < rows.getChildCount(); i++)
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.primaryName)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    /**
     * Gives the type label's text only while it is visible, so an ordinary member reads as an
     * empty string. A name with no row throws a NullPointerException here.
     */
    static String label(Activity list, String name) {
        View row = memberRow(list, name);
        TextView label = row.findViewById(R.id.memberTypeLabelTextView);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    /** The admin's options on a member's row, then Yes on the confirmation. */
    static void act(Activity list, String name, String option) {
        // The long press opens the admin's options as an AlertDialog. Each item is compared by
        // equality with the option's string; when none matches nothing is clicked, but confirm
        // still runs.
        memberRow(list, name).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < options.getListView().getCount(); i++)
            if (option.equals(options.getListView().getItemAtPosition(i)))
                options.getListView().performItemClick(null, i, 0);
        GroupRowTest.confirm();
    }

    /**
     * Asks the server for the member list as the viewer sees it, with ipp 50, and returns the type
     * field of the given profile, or 0 when it is not listed. The tests expect 1 after make admin,
     * 2 for a plain member and 0 after removal.
     */
    static int serverType(User viewer, JSONObject group, String pid) throws Exception {
        JSONArray m = call(R.string.GROUPMEMBER_LIST_V16, viewer.token, "p_id", viewer.pid, "g_id", group.getString("_id"), "ipp", 50)
                .getJSONObject("data").getJSONArray("members");
        for (int i = 0; i < m.length(); i++)
            if (m.getJSONObject(i).getString("pid").equals(pid)) return m.getJSONObject(i).getInt("type");
        return 0;
    }

    /** Rows say "You", Admin and Banned; an admin makes a member admin, bans, unbans and removes them. */
    @Test
    public void membersWithLabelsAndTheAdminsActions() throws Exception {
        User u = signIn("Asha", TEACHER), ravi = newUser("Ravi", STUDENT);
        JSONObject group = serverGroup(u, "Physics", 1);
        Activity list = ravisRowIn(u, ravi, group);
        // The signed-in admin's own row is named You and labelled Admin; a plain member's row has
        // no visible label.
        assertEquals("Admin", label(list, "You"));
        assertEquals("", label(list, "Ravi"));

        act(list, "Ravi", list.getString(R.string.memberlist_popup_make_admin));
        waitFor(() -> "Admin".equals(label(list, "Ravi")));
        // The server check shows the change was sent, not only drawn on the row.
        assertEquals(1, serverType(u, group, ravi.pid));
        act(list, "Ravi", list.getString(R.string.memberlist_popup_ban_user));
        waitFor(() -> "Banned".equals(label(list, "Ravi")));
        act(list, "Ravi", list.getString(R.string.memberlist_popup_unban_user));
        waitFor(() -> "".equals(label(list, "Ravi")));
        // Unbanning leaves the member at type 2, a plain member, although they were made admin
        // (type 1) before the ban.
        assertEquals(2, serverType(u, group, ravi.pid));
        act(list, "Ravi", list.getString(R.string.memberlist_popup_delete_user));
        // Removal drops the row, and the server no longer lists the member, so serverType falls
        // back to 0.
        waitFor(() -> memberRow(list, "Ravi") == null);
        assertEquals(0, serverType(u, group, ravi.pid));
    }

    /** Twenty members, pages of nine: at the bottom twice before the next page has come, it is asked for once; each member shows once. */
    @Test
    public void eachPageOfMembersComesOnce() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject group = serverGroup(u, "Physics", 1);
        // The admin's own row shows as You, so the expected names are You plus Member 1 to 19:
        // twenty names, which at nine per page take three pages.
        List<String> expected = new ArrayList<>(List.of("You"));
        for (int i = 1; i <= 19; i++) {
            join(newUser("Member " + i, STUDENT), group.getString("code"));
            expected.add("Member " + i);
        }
        storeGroup(u, group, 1);
        Activity list = members("Physics");
        RecyclerView rows = list.findViewById(R.id.contactRecyclerView);
        // Waits for the first page to add items beyond position 0 before any scrolling.
        waitFor(() -> rows.getAdapter().getItemCount() > 1);
        for (int page = 2; page <= 3; page++) {
            int shown = rows.getAdapter().getItemCount();
            // Scrolling far down reaches the bottom and asks for the next page; scrolling up a
            // little and down again reaches the bottom a second time while that request is still
            // pending, which must not ask again. Loop pages 2 and 3 each wait until the count
            // grows past what was shown.
            rows.scrollBy(0, 10000);
            rows.scrollBy(0, -50);
            rows.scrollBy(0, 10000); // at the bottom again, before the next page has come
            waitFor(() -> rows.getAdapter().getItemCount() > shown);
        }
        Thread.sleep(300); // a second answer for a page has come by now
        List<String> names = new ArrayList<>();
        // Each position is scrolled into view and the looper idled so its view holder exists,
        // since findViewHolderForAdapterPosition only finds laid-out rows. Sorting both lists
        // makes the check independent of server order, while a page fetched twice would show up as
        // extra names.
        for (int i = 1; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.primaryName)).getText().toString());
        }
        Collections.sort(names);
        Collections.sort(expected);
        assertEquals(expected, names);
    }

    /** A tap on a member's row opens their profile with name, picture and number; a student's child-name field stays hidden with its card. */
    @Test
    public void aMembersRowOpensTheirProfile() throws Exception {
        User u = signIn("Asha", TEACHER), ravi = newUser("Ravi", STUDENT);
        JSONObject group = serverGroup(u, "Physics", 1);
        Activity list = ravisRowIn(u, ravi, group);
        AppRunner.tap(memberRow(list, "Ravi"));
        Activity profile = AppRunner.start(next(list));
        assertEquals(ExternalProfileView.class, profile.getClass());
        assertTrue(AppRunner.visibleTexts(profile).contains("Ravi"));
        // The phone number comes from the account JSON that newUser returned, under p_no.
        assertTrue(AppRunner.visibleTexts(profile).contains(ravi.account.getString("p_no")));
        assertFalse(profile.findViewById(R.id.childEtName).isShown());
    }

    /** An admin whose app is too old is told to update (2400); a banned member cannot see the list. */
    @Test
    public void appVersionTooLowAndBannedViewer() throws Exception {
        // The third argument signs in with app version 1.0, so the make-admin request answers with
        // the version error dialog instead of changing the member, who stays type 2.
        User u = signIn("Asha", TEACHER, "1.0"), ravi = newUser("Ravi", STUDENT);
        JSONObject group = serverGroup(u, "Physics", 1);
        Activity list = ravisRowIn(u, ravi, group);
        act(list, "Ravi", list.getString(R.string.memberlist_popup_make_admin));
        waitFor(() -> dialogText().contains(list.getString(R.string.admin_app_version_error)));
        assertTrue(dialogText().contains(list.getString(R.string.admin_app_version_error)));
        assertEquals(2, serverType(u, group, ravi.pid));

        User teacher = newUser("Teacher", TEACHER);
        JSONObject other = serverGroup(teacher, "Chemistry", 1);
        User banned = signIn("Mina", STUDENT);
        join(banned, other.getString("code"));
        // Another teacher bans the student through the server API, and the student stores the
        // group with 2, so the list screen learns of the ban only when it fetches members.
        call(R.string.GROUP_BAN_USER, teacher.token, "admin_id", teacher.pid, "p_id", banned.pid, "g_id", other.getString("_id"));
        storeGroup(banned, other, 2);
        Activity denied = members("Chemistry");
        waitFor(() -> dialogText().contains("banned"));
        // The ban dialog is checked against a literal English phrase, not a string resource;
        // confirming it finishes the list screen.
        assertTrue(dialogText().contains("you have been banned from this group"));
        GroupRowTest.confirm();
        assertTrue(denied.isFinishing());
    }

    /** The admin's edit menu renames the group: a blank name is refused, a new one reaches the server. */
    @Test
    public void theAdminRenamesTheGroup() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject group = serverGroup(u, "Physics", 1);
        storeGroup(u, group, 1);
        Activity list = members("Physics");
        ((Toolbar) list.findViewById(R.id.memberListToolbar)).getMenu().performIdentifierAction(R.id.group_name_edit, 0);
        Activity edit = AppRunner.start(next(list));
        EditText name = edit.findViewById(R.id.update_group_name_edit);
        assertEquals("Physics", name.getText().toString());

        // A single space counts as blank: the save is refused and the field shows the empty-name
        // error.
        name.setText(" ");
        AppRunner.tap(edit.findViewById(R.id.update_group_save));
        assertEquals(edit.getString(R.string.update_group_name_empty), name.getError().toString());
        name.setText("Physics XI");
        ((EditText) edit.findViewById(R.id.update_group_description_edit)).setText("Mechanics first");
        AppRunner.tap(edit.findViewById(R.id.update_group_save));
        // The edit screen finishes once the save is done; the new name is then read back from the
        // server and the description from local prefs.
        waitFor(edit::isFinishing);
        assertEquals("Physics XI", serverGroupJson(u, group.getString("_id")).getString("name"));
        assertEquals("Mechanics first", SharedPref.getGroupDescription(app(), group.getString("_id")));
    }

    /** The admin taps the header: a picked, cropped picture is uploaded as the group's; then removed. */
    @Test
    public void theAdminChangesAndRemovesTheGroupPicture() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject group = serverGroup(u, "Physics", 1);
        storeGroup(u, group, 1);
        String gid = group.getString("_id");
        shadowOf((Application) app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity list = members("Physics");
        // A real 64 by 64 JPEG in the cache dir serves as both the picked and the cropped image,
        // so the upload sends actual image bytes.
        File picture = new File(app().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        AppRunner.tap(list.findViewById(R.id.appBarLayout));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Choose from Library
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric runs neither the picker nor the cropper, so each queued intent is answered
        // by receiveResult: first with the file as data for ACTION_PICK, then with the same file
        // as the crop's EXTRA_OUTPUT.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(list).getNextStartedActivity();
        shadowOf(list).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture)));
        // The upload is asynchronous. Once it is stored, the picture URL must point at the local
        // test server and match the group's gpic there.
        waitFor(() -> !SharedPref.getGroupPictureUrl(app(), gid).isEmpty());
        String gpic = SharedPref.getGroupPictureUrl(app(), gid);
        assertTrue(gpic, gpic.startsWith("http://127.0.0.1:18080/"));
        assertEquals(gpic, serverGroupJson(u, gid).getString("gpic"));

        AppRunner.tap(list.findViewById(R.id.appBarLayout));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0); // Remove picture
        waitFor(() -> SharedPref.getGroupPictureUrl(app(), gid).isEmpty());
        assertEquals("", serverGroupJson(u, gid).getString("gpic"));
    }

    /** A member of a paid group who has not subscribed is asked to (250); the showcase then fetches its packages. */
    @Test
    public void anUnsubscribedMemberOfAPaidGroupIsSentToItsPackages() throws Exception {
        // gtyp 1 with a price creates a paid group. The student then joins through the API without
        // subscribing and stores it with 2.
        User teacher = newUser("Teacher", TEACHER);
        JSONObject group = call(R.string.GROUP_CREATE_PATH, teacher.token, "name", "Olympiad", "p_id", teacher.pid, "gtyp", 1, "price", "999")
                .getJSONObject("data").getJSONObject("Group");
        User u = signIn("Ravi", STUDENT);
        join(u, group.getString("code"));
        storeGroup(u, group, 2);
        Activity list = members("Olympiad");
        waitFor(() -> dialogText().contains(list.getString(R.string.group_subscription_required_text)));
        GroupRowTest.confirm();
        Activity showcase = AppRunner.start(next(list));
        assertEquals(PaidGroupShowcaseView.class, showcase.getClass());
        waitFor(() -> shadowOf(showcase).peekNextStartedActivity() != null);
        // The showcase fetches the group's packages on its own and then starts package selection,
        // hence the wait before reading its next intent.
        assertEquals(PluginPackageSelectActivity.class.getName(), next(showcase).getComponent().getClassName());
    }

    /** A member whose subscription ran out is told (299); the showcase says so in its URL, and Renew leads to the packages. */
    @Test
    public void aMemberWhoseSubscriptionRanOutRenewsFromTheShowcase() throws Exception {
        User teacher = newUser("Teacher", TEACHER);
        JSONObject group = call(R.string.GROUP_CREATE_PATH, teacher.token, "name", "Olympiad", "p_id", teacher.pid, "gtyp", 1, "price", "999")
                .getJSONObject("data").getJSONObject("Group");
        User u = signIn("Ravi", STUDENT);
        Activity join = joinByCode(group); // joining stores the showcase page
        next(join); // the showcase the join opened, taken off the started queue
        // The test server's expireSubscription ends the subscription after the join, so the member
        // list's next fetch reports it as expired.
        AppRunner.server().expireSubscription(group.getString("_id"), u.pid);

        Activity list = members("Olympiad");
        waitFor(() -> dialogText().contains(list.getString(R.string.group_subscription_expired_text)));
        GroupRowTest.confirm();
        Activity showcase = AppRunner.start(next(list));
        // The expired case loads the showcase page with a subscription=expired query, and its
        // continue button reads Renew instead of its usual text.
        assertEquals("http://127.0.0.1:18080/showcase/" + group.getString("_id") + "?subscription=expired",
                shadowOf((WebView) showcase.findViewById(R.id.showcase_web_view)).getLastLoadedUrl());
        assertEquals("Renew", ((TextView) showcase.findViewById(R.id.continueToPaymentTextView)).getText().toString());
        AppRunner.tap(showcase.findViewById(R.id.continueToPaymentButton));
        waitFor(() -> shadowOf(showcase).peekNextStartedActivity() != null);
        assertEquals(PluginPackageSelectActivity.class.getName(), next(showcase).getComponent().getClassName());
    }

    /**
     * Fetches the member list without ipp and returns its group object, so tests read the group's
     * name and gpic as the server holds them.
     */
    static JSONObject serverGroupJson(User viewer, String gid) throws Exception {
        return call(R.string.GROUPMEMBER_LIST_V16, viewer.token, "p_id", viewer.pid, "g_id", gid).getJSONObject("data").getJSONObject("group");
    }
}
