/*
 * Exercises the admin's plugin screens reached from group settings: the plugin list, the
 * empty-group prompt and its templates screen, the retry dialog after a refused fetch, and the
 * plugin editor. pluginList opens settings for the current profile and group and follows the
 * Plugins tap into the list. editor goes one step further into the single plugin's editor, and
 * detail reads the plugin back from the server by call. emptyGroup creates a group with no plugins
 * and stores it locally, so the settings screen can read it. Each test signs in first, and a
 * screen runs only when the test starts its recorded intent.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupSettingsActivity;
import com.belravan.unnayan.activity.PluginEditActivity;
import com.belravan.unnayan.activity.PluginSettingListActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.quiz.PluginAppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** A group's plugins, from the group's settings. */
public class PluginSettingsTest extends PluginAppTest {

    /** Opens the group's settings and taps "Plugins", as the admin (current profile) does. */
    Activity pluginList() throws Exception {
        // The group is passed as stored locally for this profile, so it must have been saved
        // first, as emptyGroup does.
        Intent intent = new Intent(app, GroupSettingsActivity.class)
                .putExtra(GroupSettingsActivity.KEY_PROFILE, profileId)
                .putExtra(GroupSettingsActivity.KEY_GROUP, SharedPref.getSpecificGroup(app, profileId, groupId));
        Activity settings = AppRunner.start(intent);
        AppRunner.tap(settings.findViewById(R.id.plugin_settings_title));
        // The tap only records the intent, and starting it here gives the list screen.
        Activity list = AppRunner.start(shadowOf(settings).getNextStartedActivity());
        assertEquals(PluginSettingListActivity.class, list.getClass());
        return list;
    }

    void emptyGroup() throws Exception {
        JSONObject g = call("GROUP_CREATE_PATH", "{\"p_id\":\"" + profileId + "\",\"name\":\"Class 9\",\"gtyp\":\"1\"}")
                .getJSONObject("data").getJSONObject("Group");
        groupId = g.getString("_id");
        // The group is saved locally as well, because the settings intent reads it from local
        // storage.
        SharedPref.addGroup(app, profileId, g.toString(), true);
    }

    @Test
    public void listShowsEachPluginWithStatusCategoryAndPrice() throws Exception {
        signIn();
        groupWithPlugin(2, true);
        Activity list = pluginList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list shows one row once the fetch returns. That row's visible texts must include the
        // name, status and price labels.
        waitFor(() -> rows.getChildCount() == 1);
        List<String> texts = AppRunner.visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Quiz", "Active", "Paid")));
    }

    @Test
    public void groupWithoutPluginsOffersToCreateOne() throws Exception {
        signIn();
        emptyGroup();
        Activity list = pluginList();
        // The latest dialog right after opening is taken to be the list's progress dialog. Once it
        // hides, the empty-state layout is checked.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.firstTimeLayout).getVisibility());
        AppRunner.tap(list.findViewById(R.id.firstTimepluginCreateButton));
        ShadowLooper.idleMainLooper(); // ButterKnife enables clicks again on the next frame
        // Only the simple class name is compared, with any package prefix stripped, so the check
        // does not depend on the templates screen's package.
        assertEquals("PluginTemplatesActivity", shadowOf(list).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    @Test
    public void failedFetchOffersRetry() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        // The current profile becomes a member, so the list opens as a profile the server refuses.
        profileId = joinAsMember("Ravi"); // a member: the server refuses the admins' list
        Activity list = pluginList();
        // The wait requires the error dialog specifically: a showing MaterialDialog whose negative
        // button, the retry action, is visible.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).getVisibility() == View.VISIBLE);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.error_dialog_button_retry), error.getActionButton(DialogAction.NEGATIVE).getText().toString());
        AppRunner.tap(error.getActionButton(DialogAction.NEGATIVE));
        // Retry must produce a new dialog instance, showing again with its retry button, because
        // the second fetch is refused too. The screen stays open throughout.
        waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).getVisibility() == View.VISIBLE);
        assertTrue(!list.isFinishing());
    }

    @Test
    public void addingTheFeedPluginAsksThenCreatesItWhileOtherKindsOpenTheEditor() throws Exception {
        signIn();
        emptyGroup();
        Activity list = pluginList();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        AppRunner.tap(list.findViewById(R.id.firstTimepluginCreateButton));
        ShadowLooper.idleMainLooper(); // ButterKnife enables clicks again on the next frame
        Intent toTemplates = shadowOf(list).getNextStartedActivity();
        Activity templates = AppRunner.start(toTemplates);
        RecyclerView kinds = templates.findViewById(R.id.plugin_cardList);
        // The templates screen offers five kinds. Row 3 is the feed kind, which asks for
        // confirmation, while row 0 opens the editor.
        assertEquals(5, kinds.getAdapter().getItemCount());
        AppRunner.tap(kinds.getChildAt(3));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Create Doubts feed plugin", confirm.getTitleView().getText().toString());
        AppRunner.tap(confirm.getActionButton(DialogAction.POSITIVE));
        // After confirming, the templates screen finishes, and the server's plugin list for the
        // group holds the new feed plugin.
        waitFor(templates::isFinishing);
        assertTrue(call("FETCH_PLUGIN_LIST_OF_GROUP", "{\"g_id\":\"" + groupId + "\",\"p_id\":\"" + profileId + "\"}")
                .toString().contains("Doubts feed"));

        // Starting the same recorded intent again gives a fresh templates screen.
        Activity again = AppRunner.start(toTemplates);
        AppRunner.tap(((RecyclerView) again.findViewById(R.id.plugin_cardList)).getChildAt(0));
        assertEquals(PluginEditActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The admin taps the group's (only) plugin in the list; its editor shows the plugin's one package. */
    Activity editor() throws Exception {
        // Waits for both the list row and the editor's single package row, so callers can reach
        // the package views at once.
        Activity list = pluginList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 1);
        AppRunner.tap(rows.getChildAt(0));
        Activity editor = AppRunner.start(shadowOf(list).getNextStartedActivity());
        assertEquals(PluginEditActivity.class, editor.getClass());
        RecyclerView packages = editor.findViewById(R.id.recycler_view);
        waitFor(() -> packages.getChildCount() == 1);
        return editor;
    }

    String detail() throws Exception {
        // The server's reply is turned into one string, so tests can search it for names and
        // fields.
        return call("FETCH_SINGLE_PLUGIN_DETAIL", "{\"g_id\":\"" + groupId + "\",\"p_id\":\"" + profileId + "\",\"pl_id\":\"" + pluginId + "\"}").toString();
    }

    @Test
    public void adminRenamesAPaidPluginAndAddsAPackage() throws Exception {
        signIn();
        groupWithPlugin(2, true);
        Activity editor = editor();
        // The same edit button toggles the name field: the first tap makes it editable and the
        // second saves it. Idling between the taps lets clicks be accepted again.
        View edit = editor.findViewById(R.id.imageButton_plugin_static_edit);
        AppRunner.tap(edit);
        ShadowLooper.idleMainLooper(); // ButterKnife enables clicks again on the next frame
        ((EditText) editor.findViewById(R.id.pluginName_edittext)).setText("Weekly tests");
        AppRunner.tap(edit);
        ShadowLooper.idleMainLooper();
        // Adding a package inserts a row at adapter position 0, ahead of the existing one, so the
        // new row is filled through that position's view holder.
        AppRunner.tap(editor.findViewById(R.id.btn_add));
        RecyclerView packages = editor.findViewById(R.id.recycler_view);
        waitFor(() -> packages.getChildCount() == 2);
        View added = packages.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) added.findViewById(R.id.plugin_package_name_edittext)).setText("Month");
        ((EditText) added.findViewById(R.id.pluginAddPrice_edittext)).setText("20");
        ((EditText) added.findViewById(R.id.pluginDuaration_edittext)).setText("1");
        // The packages' edit button sends them to the server. The progress bar returning to GONE
        // marks the reply.
        AppRunner.tap(editor.findViewById(R.id.imageButton_plugin_packages_edit));
        waitFor(() -> editor.findViewById(R.id.progress_plugin_packages_edit).getVisibility() == View.GONE);
        String detail = detail();
        // The server keeps the typed price as the string "20". The new package's duration_base
        // must also read "m", although only the duration number was typed.
        assertTrue(detail, detail.contains("Weekly tests") && detail.contains("\"package_name\":\"Month\",\"package_price\":\"20\""));
        assertTrue(detail, detail.contains("\"duration_base\":\"m\""));
    }

    @Test
    public void paidPluginLocksFilledPackageFieldsAndAnInactiveOneItsPackageDeletion() throws Exception {
        signIn();
        groupWithPlugin(2, true);
        Activity editor = editor();
        RecyclerView packages = editor.findViewById(R.id.recycler_view);
        View row = packages.getChildAt(0);
        // A filled package of a paid plugin cannot have its name or price changed, but it can
        // still be removed while the plugin is active.
        assertFalse(row.findViewById(R.id.plugin_package_name_edittext).isEnabled());
        assertFalse(row.findViewById(R.id.pluginAddPrice_edittext).isEnabled());
        assertTrue(row.findViewById(R.id.ib_remove).isEnabled());
        ImageView logo = editor.findViewById(R.id.imageView_plugin_thumb), showcase = editor.findViewById(R.id.imageView_plugin_big);
        AppRunner.tap(logo); // no pictures yet: their placeholders are there to tap
        AppRunner.tap(showcase);
        // A blank 1200 by 1200 PNG is written to a temp file, and its path is set by call as the
        // plugin's thumbnail url. The editor's next refresh then loads a real bitmap.
        File png = File.createTempFile("logo", ".png");
        ImageIO.write(new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB), "png", png);
        call("UPDATE_PLUGIN_STATIC_FIELDS", "{\"g_id\":\"" + groupId + "\",\"p_id\":\"" + profileId + "\",\"pl_id\":\"" + pluginId
                + "\",\"nm\":\"Quiz\",\"t_url\":\"" + png.getPath() + "\"}");

        // Deactivating makes the editor refresh. The wait covers the status text, the package row
        // coming back and the logo being a loaded bitmap.
        AppRunner.tap(editor.findViewById(R.id.button_activate_deactivate));
        TextView status = editor.findViewById(R.id.plugin_status_txtview);
        waitFor(() -> "Inactive".equals(status.getText().toString()) && packages.getChildCount() == 1
                && logo.getDrawable() instanceof BitmapDrawable);
        ShadowLooper.idleMainLooper(); // the loaded logo laid out: beside the showcase, both within the screen
        int[] l = new int[2], s = new int[2];
        logo.getLocationInWindow(l);
        showcase.getLocationInWindow(s);
        // The check uses window x positions: the logo must end at or before the showcase's start,
        // and the showcase must have width and end within the decor view. The failure message
        // shows both x+width pairs.
        assertTrue(l[0] + "+" + logo.getWidth() + ", " + s[0] + "+" + showcase.getWidth(), l[0] + logo.getWidth() <= s[0]
                && showcase.getWidth() > 0 && s[0] + showcase.getWidth() <= editor.getWindow().getDecorView().getWidth());
        assertEquals("Activate", ((TextView) editor.findViewById(R.id.button_activate_deactivate)).getText().toString());
        // Once the plugin is inactive, its package's remove button is disabled.
        assertFalse(packages.getChildAt(0).findViewById(R.id.ib_remove).isEnabled());

        ShadowLooper.idleMainLooper();
        // Deleting asks for confirmation, and the positive button confirms it. The editor then
        // finishes, and the server's list no longer holds the plugin id.
        AppRunner.tap(editor.findViewById(R.id.button_delete_plugin));
        AppRunner.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertFalse(call("FETCH_PLUGIN_LIST_OF_GROUP", "{\"g_id\":\"" + groupId + "\",\"p_id\":\"" + profileId + "\"}")
                .toString().contains(pluginId));
    }
}
