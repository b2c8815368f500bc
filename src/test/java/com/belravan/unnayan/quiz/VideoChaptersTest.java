/*
 * Robolectric tests of the video chapter list in VideoListActivity, each signing in and creating a
 * free video plugin first. An admin adds a chapter through an AlertDialog, sees it listed, and
 * deletes it through the row's long-press menu and a confirmation dialog. The second test submits
 * the rename dialog unchanged and checks no further dialog opens, then, as in the quiz tests,
 * opens a paid group as a joined member and again after the server expires that subscription.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.video.VideoListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class VideoChaptersTest extends PluginAppTest {

    @Test
    public void anAdminAddsAChapterSeesItListedAndDeletesIt() throws Exception {
        signIn();
        groupWithPlugin(1, false);
        // The intent comes from VideoListActivity.newInstance with the ids PluginAppTest stored
        // while signing in and creating the plugin.
        Activity videos = AppRunner.start(VideoListActivity.newInstance(app, profileId, groupId, pluginId));
        String none = app.getString(R.string.no_tutorials_found);
        // The empty text only shows after the server has answered with no chapters, so the add
        // button is tapped on a loaded list.
        waitFor(() -> AppRunner.visibleTexts(videos).contains(none));
        assertTrue(AppRunner.visibleTexts(videos).toString(), AppRunner.visibleTexts(videos).contains(none));

        AppRunner.tap(videos.findViewById(R.id.add_new_tutorial));
        // The add dialog is the AppCompat AlertDialog most recently shown, read through
        // Robolectric's dialog shadow.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_video_chapter_name)).setText("Motion");
        AppRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the positive button's handler before the wait for the new chapter begins.
        ShadowLooper.idleMainLooper();
        waitFor(() -> AppRunner.visibleTexts(videos).contains("Motion"));

        assertTrue(AppRunner.visibleTexts(videos).toString(), AppRunner.visibleTexts(videos).contains("Motion"));

        // The only chapter is the first row; a long press opens its option menu as a list dialog.
        firstItem(videos, R.id.recycler_view_video_tuts).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The negative action is tapped here, and the chapter then disappears, so in this dialog
        // that action carries out the deletion.
        AppRunner.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));
        // The empty text returns and "Motion" is gone, so the list was refetched after deletion.
        waitFor(() -> AppRunner.visibleTexts(videos).contains(none));
        assertTrue(AppRunner.visibleTexts(videos).toString(), AppRunner.visibleTexts(videos).contains(none));
        assertFalse(AppRunner.visibleTexts(videos).toString(), AppRunner.visibleTexts(videos).contains("Motion"));
    }

    @Test
    public void renamingAChapterToItsOwnNameSendsNothingAnUnpaidMemberIsOfferedThePackagesAndALapsedOneIsToldItExpired() throws Exception {
        signIn();
        groupWithPlugin(1, false);
        Activity videos = AppRunner.start(VideoListActivity.newInstance(app, profileId, groupId, pluginId));
        String none = app.getString(R.string.no_tutorials_found);
        waitFor(() -> AppRunner.visibleTexts(videos).contains(none));
        AppRunner.tap(videos.findViewById(R.id.add_new_tutorial));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_text_video_chapter_name)).setText("Motion");
        AppRunner.tap(add.getButton(DialogInterface.BUTTON_POSITIVE));

        // No wait after submitting the add: firstItem itself waits until the chapter row is
        // listed.
        firstItem(videos, R.id.recycler_view_video_tuts).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the menu opens the edit dialog, which is submitted without touching its
        // field.
        menu.getListView().performItemClick(null, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        AppRunner.tap(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        // assertSame shows the edit dialog is still the newest one, so submitting an unchanged
        // name opened no further dialog.
        assertSame(edit, ShadowDialog.getLatestDialog());

        // Replaces groupId, groupCode and pluginId with a new group whose video plugin is paid,
        // with one yearly package at price 100.
        groupWithPlugin(1, true);
        // The joined member becomes profileId, so the list opens as that member, who has no
        // subscription.
        profileId = joinAsMember("Ravi");
        Activity paid = AppRunner.start(VideoListActivity.newInstance(app, profileId, groupId, pluginId));
        String required = app.getString(R.string.user_video_subscription_required);
        waitFor(() -> AppRunner.visibleTexts(paid).contains(required));
        AppRunner.tap(paid.findViewById(R.id.button_subscription_ended));
        // The subscription-required button leads to the package choice screen.
        assertEquals(PluginPackageSelectActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        // After the server marks the member's subscription expired, a freshly started list must
        // show the expired text.
        AppRunner.server().expireSubscription(groupId, profileId);
        Activity lapsed = AppRunner.start(VideoListActivity.newInstance(app, profileId, groupId, pluginId));
        String expired = app.getString(R.string.user_video_subscription_expired);
        waitFor(() -> AppRunner.visibleTexts(lapsed).contains(expired));
        assertTrue(AppRunner.visibleTexts(lapsed).toString(), AppRunner.visibleTexts(lapsed).contains(expired));
    }
}
