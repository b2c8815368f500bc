package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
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
        screen.onOptionsItemSelected(item(screen, R.id.share_group));
        Activity share = AppRunner.start(next(screen));
        assertEquals(ShareGroupActivity.class, share.getClass());
        assertEquals(group.getString("code"), ((TextView) share.findViewById(R.id.groupCode)).getText().toString());

        share.findViewById(R.id.inviteButton).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = next(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("/j/" + group.getString("code")));

        share.findViewById(R.id.qrCode_Open_Icon).performClick();
        waitFor(() -> ((FragmentActivity) share).getSupportFragmentManager().findFragmentByTag("dialog") != null);
        QrCodeDialog qr = (QrCodeDialog) ((FragmentActivity) share).getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Scan to join Biology", ((TextView) qr.getView().findViewById(R.id.textView_heading_qrCode)).getText().toString());
    }

    /** Only an admin's group screen offers the settings: two-way text, plugins switch and list. */
    @Test
    public void groupSettingsForAnAdminOnly() throws Exception {
        User u = signIn("Asha", TEACHER);
        JSONObject own = serverGroup(u, "Own class", 1), other = serverGroup(newUser("Teacher", TEACHER), "Other class", 1);
        join(u, other.getString("code"));
        storeGroup(u, own, 1);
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
        settings.findViewById(R.id.plugin_settings_title).performClick();
        Intent plugins = next(settings);
        assertEquals(PluginSettingListActivity.class.getName(), plugins.getComponent().getClassName());
        assertEquals(u.pid, plugins.getStringExtra(GroupSettingsActivity.KEY_PROFILE));
    }
}
