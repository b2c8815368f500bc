package com.belravan.unnayan.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Helpers of the groups tests: accounts made on the stand-in server, stored as the app's sign-in stores them. */
public abstract class GroupsAppTest extends AppTest {

    static final int TEACHER = 1, STUDENT = 3;
    static final Random RANDOM = new Random();

    /** An account with one profile on the stand-in server. */
    static class User {
        JSONObject account, verify, profile;
        String aid, pid, token;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls the API path of a string resource with a JSON body; returns the answer's body. */
    static JSONObject call(int pathRes, String token, Object... kv) throws Exception {
        AppRunner.server();
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        if (token != null) body.put("tokn", token);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + app().getString(pathRes)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Signs a new number in on the server and gives it a profile; appVersion is the app's vrsn, or null. */
    static User newUser(String name, int role) throws Exception {
        return newUser(name, role, null);
    }

    static User newUser(String name, int role, String appVersion) throws Exception {
        User u = new User();
        String phone = "9" + (100000000 + RANDOM.nextInt(899999999));
        u.account = call(R.string.REQUEST_OTP_PATH, null, "c_code", "+91", "p_no", phone).getJSONObject("data").getJSONObject("Account");
        u.aid = u.account.getString("_id");
        String otp = AppRunner.server().sentCode("+91", phone);
        u.verify = call(R.string.VERIFY_OTP_PATH_V16, null, "aid", u.aid, "otp", otp, "d_id", "test", "vrsn", appVersion == null ? JSONObject.NULL : appVersion).getJSONObject("data");
        u.token = u.verify.getString("at");
        u.profile = call(R.string.PROFILE_CREATE_PATH, u.token, "name", name, "role", role)
                .getJSONObject("data").getJSONObject("Profile");
        u.pid = u.profile.getString("_id");
        return u;
    }

    /** Stores the account, tokens and profile on the device as the app's sign-in does. */
    static User signIn(String name, int role) throws Exception {
        return signIn(name, role, null);
    }

    static User signIn(String name, int role, String appVersion) throws Exception {
        User u = newUser(name, role, appVersion);
        Context c = app();
        SharedPref.setAccount(c, u.account.toString());
        TokenSecurityUtility.setAccessToken(c, u.token);
        TokenSecurityUtility.setRefreshToken(c, u.verify.getString("rt"));
        TokenSecurityUtility.setSecret(c, u.verify.getString("secret"));
        SharedPref.setProfile(c, u.aid, new JSONArray().put(u.profile).toString());
        SharedPref.setCurrentProfile(c, u.pid);
        SharedPref.setIsAccountVerified(c, true);
        return u;
    }

    /** A group made on the server by the user (a teacher); vsbl 2 is public. */
    static JSONObject serverGroup(User u, String name, int visibility) throws Exception {
        return call(R.string.GROUP_CREATE_PATH, u.token, "name", name, "p_id", u.pid, "gtyp", 1, "vsbl", visibility)
                .getJSONObject("data").getJSONObject("Group");
    }

    static void join(User u, String code) throws Exception {
        call(R.string.JOIN_GROUP_FULL_GPL, u.token, "code", code, "p_id", u.pid);
    }

    /** Stores a group of the signed-in profile as the app does once it has joined or created it. */
    static void storeGroup(User u, JSONObject group, int memberType) {
        SharedPref.addGroup(app(), u.pid, group.toString(), true);
        SharedPref.setGroupMemberType(app(), u.pid, group.optString("_id"), memberType);
    }

    /** Idles the main looper until the condition holds (network answers arrive there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Joins by the group's code on the join screen; answers the screen once it has finished. */
    static Activity joinByCode(JSONObject group) throws Exception {
        Activity join = AppRunner.start(new Intent(app(), com.belravan.unnayan.activity.JoinGroupActivity.class));
        ((android.widget.EditText) join.findViewById(R.id.textiew_join_group_code)).setText(group.getString("code"));
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        waitFor(join::isFinishing);
        return join;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The texts shown by the latest dialog, or "" when none is showing. */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * The texts of the snackbars shown on an activity from now on. A snackbar's bar is added to the content, then
     * slid in and timed out on the frame clock, which Robolectric advances per frame: each bar is recorded when added.
     */
    static StringBuilder snackbars(Activity a) {
        StringBuilder added = new StringBuilder();
        ((ViewGroup) a.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { added.append(texts(child)); }
            public void onChildViewRemoved(View parent, View child) { }
        });
        return added;
    }

    /** A collapsing bar draws its own title: it has the room between its margins. */
    static void assertTitleReads(CollapsingToolbarLayout bar, String title) {
        assertEquals(title, String.valueOf(bar.getTitle()));
        assertTrue("the title has no room in the bar", bar.isTitleEnabled()
                && bar.getHeight() - bar.getExpandedTitleMarginTop() - bar.getExpandedTitleMarginBottom() > 0);
    }

    /** The toolbar's title can be read: the toolbar has a colour of its own, and the title another. */
    public static void assertTitleReads(Toolbar bar) {
        TextView title = null;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().toString().equals(String.valueOf(bar.getTitle())))
                title = (TextView) bar.getChildAt(i);
        assertNotNull("no title shown", title);
        assertTrue("the title is not drawn with a size inside the bar", title.isShown() && title.getWidth() > 0
                && title.getHeight() > 0 && title.getLeft() >= 0 && title.getRight() <= bar.getWidth() && title.getBottom() <= bar.getHeight());
        assertTrue("the toolbar has no colour of its own", bar.getBackground() instanceof ColorDrawable);
        assertNotEquals("the title is drawn in the toolbar's colour",
                ((ColorDrawable) bar.getBackground()).getColor(), title.getCurrentTextColor());
    }
}
