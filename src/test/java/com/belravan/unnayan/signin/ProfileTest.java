/*
 * Tests the user's own profile: adding a second profile and switching between profiles, renaming
 * the profile and its child, the rules for which profile may be deleted, and picking, cropping,
 * uploading and removing a photo. The navigation helpers walk from the main screen's settings tab
 * to the profile screen and its profile list. Each helper asserts the screen type it reached, so a
 * wrong turn fails at that step. Server replies arrive later, so the tests wait on the current
 * profile read back from SharedPref, on visible texts, or on dialogs closing rather than asserting
 * at once.
 */
package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.ProfileCreateActivity;
import com.belravan.unnayan.activity.ProfileListActivity;
import com.belravan.unnayan.activity.ProfileView;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class ProfileTest extends AppTest {

    /**
     * The application context, used to read SharedPref state and strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The main screen's settings tab, its profile entry: the own profile screen. */
    static Activity ownProfile(Activity main) {
        ((TabLayout) main.findViewById(R.id.group_main_tabs)).getTabAt(3).select();
        // The settings tab is picked by its position, 3, before the tap. The index has to follow
        // any change in tab order.
        AppRunner.tap(main.findViewById(R.id.profile_settings));
        Activity profile = SignIn.next(main);
        assertEquals(ProfileView.class, profile.getClass());
        return profile;
    }

    /** The own profile screen's "switch profile": the account's profiles. */
    static Activity profiles(Activity main) {
        Activity profile = ownProfile(main);
        AppRunner.tap(profile.findViewById(R.id.idSwitchProfile));
        Activity list = SignIn.next(profile);
        assertEquals(ProfileListActivity.class, list.getClass());
        return list;
    }

    /** Waits until the last progress dialog is gone: the reply's last step on the main thread has run. */
    static void settled() {
        // A dialog must have been shown at least once. Otherwise getLatestDialog returns null and
        // the check throws inside the wait.
        SignIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until the screen tells that the rename was saved. */
    static void renamed(Activity profile) {
        SignIn.waitFor(() -> AppRunner.visibleTexts(profile).contains(profile.getString(R.string.profile_name_success)));
    }

    /**
     * Reads the current profile's stored record on every call, so waits see values saved by later
     * replies.
     */
    Profile current() {
        return SharedPref.getParsedProfileById(app, SharedPref.getAccountId(app), SharedPref.getCurrentProfile(app));
    }

    @Test
    public void anotherProfileIsAddedThenTheCurrentOneSwitchedBack() {
        Activity list = profiles(SignIn.signedIn());
        String teacher = SharedPref.getCurrentProfile(app);
        // The signed-in user starts with one teacher profile named Asha Teacher.
        assertEquals("Asha Teacher", ((TextView) list.findViewById(R.id.currentProfileName)).getText().toString());
        // The no-more-profiles layout is expected to be visible while the account has only its one
        // profile.
        assertEquals(View.VISIBLE, list.findViewById(R.id.idNoMoreProfileLayout).getVisibility());

        AppRunner.tap(list.findViewById(R.id.idCreateProfile));
        Activity create = SignIn.next(list);
        assertEquals(ProfileCreateActivity.class, create.getClass());
        AppRunner.tap(create.findViewById(R.id.idTeacher));
        ((EditText) create.findViewById(R.id.primaryNameTextView)).setText("Asha Teacher"); // the same name and role: refused
        // The first attempt repeats the existing name and role. It must be refused with a message,
        // the loading dialog must close, and no screen may start.
        AppRunner.tap(create.findViewById(R.id.doneButton));
        SignIn.waitFor(() -> AppRunner.visibleTexts(create).contains(app.getString(R.string.profile_already_exists)));
        assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(create).getNextStartedActivity());
        // Picking Parent instead reuses the same form for a second try.
        AppRunner.tap(create.findViewById(R.id.idParent));
        EditText name = create.findViewById(R.id.primaryNameTextView);
        assertEquals("Asha Teacher", name.getText().toString()); // a parent's name is prefilled from the current profile
        name.setText("Asha Parent");
        ((EditText) create.findViewById(R.id.secondaryNameTextView)).setText("Ravi");
        AppRunner.tap(create.findViewById(R.id.doneButton));
        Activity main = SignIn.next(create);
        assertEquals(GroupActivityMain.class, main.getClass());
        // A newly added profile becomes the current one.
        assertNotEquals(teacher, SharedPref.getCurrentProfile(app));
        assertEquals("Asha Parent", current().getProfileName());
        assertEquals("Ravi", current().getChildName());

        Activity again = profiles(main);
        RecyclerView others = again.findViewById(R.id.listProfiles);
        // The list holds only the other profiles: here just the teacher.
        assertEquals(1, others.getChildCount());
        assertEquals("Asha Teacher", ((TextView) others.getChildAt(0).findViewById(R.id.profile_list_name)).getText().toString());
        AppRunner.tap(others.getChildAt(0));
        assertEquals(GroupActivityMain.class, SignIn.next(again).getClass());
        // Tapping the teacher's entry makes its id current again.
        assertEquals(teacher, SharedPref.getCurrentProfile(app));
    }

    @Test
    public void ownProfileAndItsChildAreRenamed() {
        Activity profile = ownProfile(SignIn.signedIn(R.id.idParent, "Asha Parent", "Ravi"));
        TextView edit = profile.findViewById(R.id.idEdit);
        EditText name = profile.findViewById(R.id.idProfileName), child = profile.findViewById(R.id.idChildName);
        assertEquals("Ravi", child.getText().toString());
        // The first tap on Edit enables the fields and the second saves them. The name and the
        // child name are saved by separate replies.
        AppRunner.tap(edit);
        name.setText("Asha Rao");
        child.setText("Ravi Rao");
        AppRunner.tap(edit);
        renamed(profile);
        // The test waits for both stored values and for every dialog owned by this screen to
        // close, so neither reply is still pending.
        SignIn.waitFor(() -> "Asha Rao".equals(current().getProfileName()) && "Ravi Rao".equals(current().getChildName())
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getOwnerActivity() == profile && d.isShowing())); // both replies
        // After saving, the button reads Edit again and the fields are locked.
        assertEquals("Edit", edit.getText().toString());
        assertEquals(false, name.isEnabled());

        AppRunner.tap(edit);
        name.setText("Asha Parent"); // back to the first names on the same screen
        child.setText("Ravi");
        AppRunner.tap(edit);
        SignIn.waitFor(() -> "Asha Parent".equals(current().getProfileName()) && "Ravi".equals(current().getChildName()));
        // Waiting for the last reply keeps it from running after the test ends.
        settled();
    }

    /** The text of the dialog the delete button opened. */
    static String deleteDialog(Activity profile) {
        AppRunner.tap(profile.findViewById(R.id.deleteProfileButton));
        // Running the main looper shows the dialog before its body is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.generic_dialog_body)).getText().toString();
    }

    /** From the profile list, the other profile named so, and the main screen it opens. */
    static Activity switchTo(Activity list, String name) {
        RecyclerView others = list.findViewById(R.id.listProfiles);
        // Taps every entry with that name. With duplicate names, more than one entry is tapped.
        for (int i = 0; i < others.getChildCount(); i++)
            if (name.equals(((TextView) others.getChildAt(i).findViewById(R.id.profile_list_name)).getText().toString()))
                AppRunner.tap(others.getChildAt(i));
        return SignIn.next(list);
    }

    @Test
    public void theLastProfileAndOneWithGroupsAreNotDeletedAnotherOneIs() {
        Activity main = SignIn.signedIn();
        // Creating a group gives the teacher profile a group, which blocks its deletion later.
        AppRunner.tap(main.findViewById(R.id.firstTimeCreateButton)); // the teacher's first group
        Activity group = SignIn.next(main);
        ((TextView) group.findViewById(R.id.edit_text)).setText("Physics 12");
        AppRunner.tap(group.findViewById(R.id.createGroupButton));
        // The wait needs both the group screen finishing and a start queued, so the chat's start
        // is there to remove.
        SignIn.waitFor(() -> group.isFinishing() && shadowOf(group).peekNextStartedActivity() != null);
        // Removes the chat's start from this screen's queue.
        shadowOf(group).getNextStartedActivity(); // the new group's chat, not opened here
        // With only one profile, the delete button explains that the last profile cannot be
        // deleted.
        assertEquals(app.getString(R.string.last_profile_cannot_delete_body), deleteDialog(ownProfile(main)));

        Activity list = profiles(main);
        AppRunner.tap(list.findViewById(R.id.idCreateProfile));
        Activity create = SignIn.next(list);
        ((EditText) create.findViewById(R.id.primaryNameTextView)).setText("Asha Student");
        AppRunner.tap(create.findViewById(R.id.doneButton));
        Activity student = SignIn.next(create);
        String studentId = SharedPref.getCurrentProfile(app);
        Activity teacher = switchTo(profiles(student), "Asha Teacher");
        // Once a second profile exists, the teacher profile is still refused, now because it has a
        // group.
        assertEquals(app.getString(R.string.group_already_joined_body), deleteDialog(ownProfile(teacher)));

        Activity profile = ownProfile(switchTo(profiles(teacher), "Asha Student"));
        // The student profile has no group, so its dialog offers deletion. The right button
        // confirms it.
        deleteDialog(profile);
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.generic_dialog_right_button)); // "Delete"
        assertEquals(GroupActivityMain.class, SignIn.next(profile).getClass());
        assertEquals("Asha Teacher", current().getProfileName());
        assertEquals(1, SharedPref.getParsedProfiles(app, SharedPref.getAccountId(app)).length);
        // The student's record is gone, and the teacher is the only profile left and the current
        // one.
        assertNull(SharedPref.getParsedProfileById(app, SharedPref.getAccountId(app), studentId));
    }

    /** The photo menu of the own profile screen (tap on the picture's edit button). */
    static View photoMenu(Activity profile, int option) {
        AppRunner.tap(profile.findViewById(R.id.imgEditImage));
        ShadowLooper.idleMainLooper();
        // The photo menu is a DialogFragment tagged "EPP". The option is looked up in that
        // fragment's dialog.
        return ((DialogFragment) ((AppCompatActivity) profile).getSupportFragmentManager().findFragmentByTag("EPP"))
                .getDialog().findViewById(option);
    }

    /** A JPEG of that size, as the gallery or the crop screen would hand back. */
    static Uri jpeg(File file, int width, int height) throws Exception {
        // Writes a blank RGB image of the given size. Only its size and format matter to the flow.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndRemoved() throws Exception {
        Activity profile = ownProfile(SignIn.signedIn());
        AppRunner.tap(photoMenu(profile, R.id.idUpdatePhoto));
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery returns a 640 by 480 picture, and the screen then starts the square crop.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(jpeg(new File(app.getCacheDir(), "picked.jpg"), 640, 480)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult(); // the square crop
        // The crop screen's output URI comes from EXTRA_OUTPUT. The test writes a 480 by 480
        // picture there, as the crop would.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(cropped.getPath()), 480, 480);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // After upload, the profile's picture holds a non-empty URL.
        SignIn.waitFor(() -> !current().getPic().isEmpty());
        settled();
        // Fetching that URL checks that the uploaded picture is served.
        try (InputStream served = new URL(current().getPic()).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }

        AppRunner.tap(photoMenu(profile, R.id.idRemoveUpdate));
        // Removing the photo empties the stored picture.
        SignIn.waitFor(() -> current().getPic().isEmpty());
        settled();

        // A fresh controller for the same intent lets the test re-create the screen itself.
        ActivityController<ProfileView> turned = Robolectric.buildActivity(ProfileView.class, profile.getIntent()).setup();
        photoMenu(turned.get(), R.id.idUpdatePhoto);
        turned.recreate(); // rotated with the menu open: the re-created menu, cut off from its screen, closes
        ShadowLooper.idleMainLooper();
        // After re-creation, no fragment with the menu's tag remains.
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("EPP"));
    }
}
