/*
 * Robolectric tests of a group screen's toolbar menu: sharing the group, and the group settings
 * with their plugin and visibility switches. Menu actions are run by calling onOptionsItemSelected
 * with the item looked up in the toolbar, and each screen that follows is started from the
 * activity's next started intent. Visibility is checked twice: once from creation through the
 * settings to a student's search, and once for the cases where the switch is turned back, offline
 * or refused by the server. Member types stored locally decide what the menu shows, and they can
 * differ from the roles on the server.
 */
package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.CreateGroupActivity;
import com.belravan.unnayan.activity.GroupSettingsActivity;
import com.belravan.unnayan.activity.PluginSettingListActivity;
import com.belravan.unnayan.activity.ShareGroupActivity;
import com.belravan.unnayan.fragments.QrCodeDialog;
import com.belravan.unnayan.model.SharedPref;

import org.json.JSONObject;
import org.junit.Test;

public class GroupScreenMenuTest extends GroupsAppTest {

    /** An item of the group screen's toolbar menu (its action bar). */
    static MenuItem item(Activity screen, int id) {
        // Reads the menu inflated into the toolbar and returns null if no item has this id.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Share group shows the code; the server's link goes out through the chooser or as a QR code. */
    @Test
    public void shareTheGroupByLinkAndQrCode() throws Exception {
        JSONObject group = serverGroup(newUser("Teacher", TEACHER), "Biology", 1);
        User u = signIn("Ravi", STUDENT);
        join(u, group.getString("code"));
        storeGroup(u, group, 2);
        Activity screen = MembersTest.groupScreen("Biology");
        // The item is handed straight to onOptionsItemSelected, and the intent it starts is then
        // taken with next.
        screen.onOptionsItemSelected(item(screen, R.id.share_group));
        Activity share = AppRunner.start(next(screen));
        assertEquals(ShareGroupActivity.class, share.getClass());
        assertEquals(group.getString("code"), ((TextView) share.findViewById(R.id.groupCode)).getText().toString());
        // Checks that the share screen's toolbar title is laid out inside the bar and drawn in a
        // colour other than the bar's.
        assertTitleReads(share.findViewById(R.id.groupToolbar));

        AppRunner.tap(share.findViewById(R.id.inviteButton));
        // The invite chooser is started only after the app has the link, so the test waits for a
        // started activity.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = next(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must hold the join path
        // built from the group's code.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("/j/" + group.getString("code")));

        AppRunner.tap(share.findViewById(R.id.qrCode_Open_Icon));
        // The QR code dialog is added as a fragment under the tag "dialog", after the main looper
        // has run.
        waitFor(() -> ((FragmentActivity) share).getSupportFragmentManager().findFragmentByTag("dialog") != null);
        QrCodeDialog qr = (QrCodeDialog) ((FragmentActivity) share).getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog's heading is built from the group's name.
        assertEquals("Scan to join Biology", ((TextView) qr.getView().findViewById(R.id.textView_heading_qrCode)).getText().toString());
    }

    /** Only an admin's group screen offers the settings: two-way text, plugins switch and list. */
    @Test
    public void groupSettingsForAnAdminOnly() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject own = serverGroup(u, "Own class", 1), other = serverGroup(newUser("Teacher", TEACHER), "Other class", 1);
        join(u, other.getString("code"));
        storeGroup(u, own, 1);
        // Type 1 makes the user admin of the own group and type 2 a member of the other group;
        // only the admin sees the settings item.
        storeGroup(u, other, 2);
        Activity member = MembersTest.groupScreen("Other class");
        assertFalse(item(member, R.id.group_settings).isVisible());

        Activity screen = MembersTest.groupScreen("Own class");
        assertTrue(item(screen, R.id.group_settings).isVisible());
        screen.onOptionsItemSelected(item(screen, R.id.group_settings));
        Activity settings = AppRunner.start(next(screen));
        assertEquals(GroupSettingsActivity.class, settings.getClass());
        assertTrue(AppRunner.visibleTexts(settings).contains(settings.getString(R.string.group_settings_two_way)));
        ((SwitchCompat) settings.findViewById(R.id.plugin_switch)).setChecked(true);
        assertTrue(SharedPref.getIsGroupPluginEnabled(app(), own.getString("_id")));
        AppRunner.tap(settings.findViewById(R.id.plugin_settings_title));
        Intent plugins = next(settings);
        assertEquals(PluginSettingListActivity.class.getName(), plugins.getComponent().getClassName());
        // The plugin list screen gets the current profile id under KEY_PROFILE.
        assertEquals(u.pid, plugins.getStringExtra(GroupSettingsActivity.KEY_PROFILE));
    }

    /** The settings show the visibility chosen at creation; the switch changes it on the server, and search follows. */
    @Test
    public void visibilityAsCreatedAndChangedForSearch() throws Exception {
        signIn("Asha", TEACHER);
        // The random suffix keeps the name unique on the server, so the later search matches only
        // this group.
        String name = "Astronomy " + RANDOM.nextInt(1000000);
        Activity create = AppRunner.start(new Intent(app(), CreateGroupActivity.class));
        ((TextView) create.findViewById(R.id.edit_text)).setText(name);
        ((CompoundButton) create.findViewById(R.id.publicVisibilityCheckBox)).setChecked(true);
        AppRunner.tap(create.findViewById(R.id.createGroupButton));
        // The create screen finishes once the server answers, and next(create) is the group screen
        // that it started.
        waitFor(create::isFinishing);
        Activity screen = AppRunner.start(next(create));
        screen.onOptionsItemSelected(item(screen, R.id.group_settings));
        Activity settings = AppRunner.start(next(screen));
        SwitchCompat visible = settings.findViewById(R.id.plugin_visibility);
        // The switch starts checked, matching the public visibility chosen at creation.
        assertTrue(visible.isChecked());
        assertTrue(AppRunner.visibleTexts(settings).contains(settings.getString(R.string.group_settings_visible)));

        AppRunner.tap(visible);
        String hidden = settings.getString(R.string.group_settings_hidden);
        // Switching to hidden waits for the server, and the label changes only after its answer.
        waitFor(() -> AppRunner.visibleTexts(settings).contains(hidden));
        assertTrue(AppRunner.visibleTexts(settings).contains(hidden));
        // Signing in again makes the search run as another user, who has not joined the group.
        signIn("Ravi", STUDENT);
        Activity main = ExploreTest.explore();
        ExploreTest.search(main, name);
        View none = main.findViewById(R.id.idSearchResults);
        // The test waits for the idSearchResults view to become visible after searching the name
        // of the now hidden group.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    /** Offline, or refused by the server (no longer an admin there), the visibility switch goes back with a message. */
    @Test
    public void visibilityChangeOfflineOrRefused() throws Exception {
        User u = signIn("Asha", TEACHER);
        // The group is made on the server by another teacher, so the user is only a member there.
        JSONObject other = serverGroup(newUser("Teacher", TEACHER), "Other class", 2);
        join(u, other.getString("code"));
        storeGroup(u, other, 1); // stored as admin, but only a member on the server
        Activity screen = MembersTest.groupScreen("Other class");
        screen.onOptionsItemSelected(item(screen, R.id.group_settings));
        Activity settings = AppRunner.start(next(screen));
        SwitchCompat visible = settings.findViewById(R.id.plugin_visibility);
        // The listener is set before either tap, so every snackbar that follows is recorded.
        StringBuilder added = snackbars(settings);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the tap is refused locally, and the app sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRunner.tap(visible);
        waitFor(() -> added.toString().contains(settings.getString(R.string.no_internet_found_longer)));
        assertTrue(added.toString().contains(settings.getString(R.string.no_internet_found_longer)));
        // After each failed attempt the test expects the switch unchecked.
        assertFalse(visible.isChecked());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Online again, the request reaches the server, which refuses it because the user is not
        // an admin there.
        AppRunner.tap(visible);
        waitFor(() -> added.toString().contains("Only admins can do this"));
        assertTrue(added.toString().contains("Only admins can do this"));
        assertFalse(visible.isChecked());
        // The label still reads hidden, so a refused change leaves the shown state as it was.
        assertTrue(AppRunner.visibleTexts(settings).contains(settings.getString(R.string.group_settings_hidden)));
    }
}
