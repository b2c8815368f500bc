/*
 * Checks that a group link opened in the app leads to that group's join card, both when the user
 * is signed out (the link is kept through sign-in) and when signed in. It also checks what joining
 * then does: open the group's chat, open a paid group's showcase, tell the user they are already a
 * member, or show an error for an unknown code. Helpers create these groups as a second account by
 * posting forms over HTTP to the local server, so the app under test finds groups it did not make.
 * link resolves the URL through the package manager. startedScreens empties the shadow's queue of
 * started screens.
 */
package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PaidGroupShowcaseView;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.onboarding.DeepJoinGroupActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A shared group link opened before and after signing in. */
public class DeepLinkTest extends AppTest {

    /**
     * The application context, used to read SharedPref state and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** One call to the stand-in server, as another user's device makes it; returns its "data". */
    static JSONObject call(int path, String... params) throws Exception {
        // Builds an application/x-www-form-urlencoded body from params read as name, value pairs.
        // Values are URL-encoded in UTF-8 and names are not; for example ("c_code", "91", "p_no",
        // "123") gives c_code=91&p_no=123. An odd count of params makes params[i + 1] throw.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // path is a string resource id whose text is the request path, appended to the loopback
        // host and port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + RuntimeEnvironment.getApplication().getString(path)).openConnection();
        // Allowing output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request. A non-2xx status makes getInputStream throw,
        // and a reply without a JSON "data" object throws JSONException, so any failed step fails
        // the test here.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    /** Another teacher, on another phone, creates a group (with more fields, e.g. a price); returns its code. */
    static String anotherTeachersGroup(String name, String... more) throws Exception {
        AppRunner.server();
        String number = SignIn.newNumber();
        // The second account signs up in three calls. Requesting a code for a fresh number gives
        // the account id. Verifying with the code the server object reports for that number gives
        // the access token "at". Creating a profile with role "1" gives the profile id used to
        // create the group.
        String aid = call(R.string.REQUEST_OTP_PATH, "c_code", "91", "p_no", number).getJSONObject("Account").getString("_id");
        String at = call(R.string.VERIFY_OTP_PATH_V16, "aid", aid, "otp", AppRunner.server().sentCode("91", number)).getString("at");
        String pid = call(R.string.PROFILE_CREATE_PATH, "a_id", aid, "tokn", at, "name", "Meera Teacher", "role", "1")
                .getJSONObject("Profile").getString("_id");
        // The base group fields. more is appended after them as further name, value pairs, so
        // ("price", "999") adds price=999 to the form.
        List<String> fields = new ArrayList<>(List.of("p_id", pid, "tokn", at, "name", name, "gtyp", "1", "vsbl", "1"));
        fields.addAll(List.of(more));
        return call(R.string.GROUP_CREATE_PATH, fields.toArray(new String[0])).getJSONObject("Group").getString("code");
    }

    /** A link opened in the browser or another app: the screen of the app whose manifest accepts its host. */
    static Intent link(String url) {
        // The BROWSABLE category makes the intent match only filters that accept links from a
        // browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no activity's filter accepts the link, so a host
        // missing from the manifest fails here with a NullPointerException.
        ActivityInfo accepting = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        // Making the intent explicit lets the test start exactly the screen the system would pick.
        return view.setClassName(accepting.packageName, accepting.name);
    }

    @Test
    public void aGroupLinkIsKeptThroughSignInThenJoinedFromItsCard() throws Exception {
        String code = anotherTeachersGroup("Chemistry 11");
        // The link starts the app while signed out. The join card must only come after onboarding,
        // so the link has to survive the sign-in screens.
        Activity interests = SignIn.interests(link("https://example-app.example/j/" + code), R.id.idStudent, "Ravi Student", null);
        AppRunner.tap(interests.findViewById(R.id.button_onboarding_skip_interests));
        Activity join = SignIn.next(SignIn.next(interests)); // the main screen opens the link's join card
        assertEquals(DeepJoinGroupActivity.class, join.getClass());
        TextView name = join.findViewById(R.id.textView_join_group_name);
        // The card fills in the group's name after the server replies. The test waits for a
        // non-empty name before comparing it.
        SignIn.waitFor(() -> name.getText().length() > 0);
        assertEquals("Chemistry 11", name.getText().toString());
        assertEquals("Group Code: " + code, ((TextView) join.findViewById(R.id.textiew_join_group_code)).getText().toString());

        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        // Joining closes the card, which starts the chat in its place.
        SignIn.waitFor(join::isFinishing); // it opens the group's chat in its place
        assertTrue(startedScreens(join).contains(GroupChatActivityNew.class.getName()));
        // The joined group is the first entry stored for the current profile.
        assertEquals("Chemistry 11", SharedPref.getParsedGroupsOnly(app, SharedPref.getCurrentProfile(app))[0].getName());

        // Opening the same link as a member skips the card and goes straight to the chat.
        Activity again = SignIn.next(SignIn.next(AppRunner.start(link("https://example-app.example/j/" + code)))); // joined now: its chat, once
        // The test waits for the progress dialog to close, so every start caused by the reply has
        // happened before starts are counted.
        SignIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Exactly one chat start is expected. A screen that started it twice would give a count of
        // 2.
        assertEquals("times its chat is opened", 1, Collections.frequency(startedScreens(again), GroupChatActivityNew.class.getName()));
    }

    /** The screens the app has started and the test has not opened. */
    static List<String> startedScreens(Activity from) {
        List<String> screens = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue. A
        // later call returns only the screens started after this one.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) screens.add(i.getComponent().getClassName());
        return screens;
    }

    /** The join card of a group link opened by a signed-in user (through the main screen), once it shows the group. */
    static Activity card(String code) {
        // Two next steps lead from the screen that takes the link, through the main screen, to the
        // card.
        Activity join = SignIn.next(SignIn.next(AppRunner.start(link("https://example-app.example/j/" + code))));
        assertEquals(DeepJoinGroupActivity.class, join.getClass());
        SignIn.waitFor(() -> ((TextView) join.findViewById(R.id.textView_join_group_name)).getText().length() > 0);
        return join;
    }

    /** A paid group's link leads to its showcase once joined; a group joined on another device is told (1600). */
    @Test
    public void aPaidGroupsLinkLeadsToItsShowcaseAndAGroupJoinedElsewhereIsTold() throws Exception {
        // Only the first group carries a price, of 999.
        String paid = anotherTeachersGroup("Olympiad", "price", "999"), joined = anotherTeachersGroup("Physics 12");
        SignIn.signedIn();
        // The signed-in user joins the second group by a direct server call. The app's own flow
        // never saw this join, so the card later gets the server's already-member reply.
        call(R.string.JOIN_GROUP_FULL_GPL, "code", joined, "p_id", SharedPref.getCurrentProfile(app), "tokn", TokenSecurityUtility.getAccessToken(app));

        Activity join = card(paid);
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        SignIn.waitFor(join::isFinishing);
        // A paid group opens its showcase instead of its chat.
        assertTrue(startedScreens(join).contains(PaidGroupShowcaseView.class.getName()));
        assertEquals("Olympiad", SharedPref.getParsedGroupsOnly(app, SharedPref.getCurrentProfile(app))[0].getName());

        Activity again = card(joined);
        AppRunner.tap(again.findViewById(R.id.joinGroupButton));
        SignIn.waitFor(() -> AppRunner.visibleTexts(again).contains("You are already a member of this group!"));
        // After the already-member message the card stays open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void aLinkToAnUnknownGroupShowsAnError() {
        SignIn.signedIn();
        // The code NOSUCH matches no group created by this test.
        Activity join = SignIn.next(SignIn.next(AppRunner.start(link("https://example-app.example/j/NOSUCH")))); // via the main screen
        assertEquals(DeepJoinGroupActivity.class, join.getClass());
        // The test waits for a MaterialDialog in particular. A plain progress dialog may be the
        // latest one while the lookup runs.
        SignIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .contains(app.getString(R.string.generic_failed_message)));
    }
}
