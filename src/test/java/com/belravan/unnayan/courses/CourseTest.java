package com.belravan.unnayan.courses;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Courses tests start from a teacher signed in through the stand-in server (its SMS code read from
 * the server's memory), stored the way the verify screen stores it, in a group with a course plugin.
 */
public abstract class CourseTest extends AppTest {

    String profileId, groupId, groupCode, pluginId, token;

    /** Signs a new teacher in, creates a group and adds a course plugin (paid with one package, or free). */
    void signedInWithCourse(boolean paid) throws Exception {
        signedInWithPlugin(3, paid);
    }

    /** The same with a plugin of the given type (3 course, 5 web page). */
    void signedInWithPlugin(int type, boolean paid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.server();
        org.robolectric.Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class, app.getPackageName() + ".chuck.provider");
        String phone = "9" + String.format("%09d", System.nanoTime() % 1000000000L);
        JSONObject account = call(R.string.REQUEST_OTP_PATH, null, "{\"c_code\":\"+91\",\"p_no\":\"" + phone
                + "\",\"name\":\"Asha\",\"role\":\"1\"}").getJSONObject("data").getJSONObject("Account");
        String aid = account.getString("_id");
        JSONObject verified = call(R.string.VERIFY_OTP_PATH_V16, null,
                "{\"aid\":\"" + aid + "\",\"otp\":\"" + AppRunner.server().sentCode("91", phone) + "\"}").getJSONObject("data");
        token = verified.getString("at");
        JSONArray profiles = verified.getJSONArray("Profile");
        profileId = profiles.getJSONObject(0).getString("_id");
        JSONObject created = call(R.string.GROUP_CREATE_PATH, token,
                "{\"p_id\":\"" + profileId + "\",\"name\":\"Physics 11\",\"gtyp\":\"1\"}").getJSONObject("data");
        JSONObject group = created.getJSONObject("Group");
        groupId = group.getString("_id");
        groupCode = group.getString("code");
        pluginId = call(R.string.CREATE_PLUGIN, token, "{\"pid\":\"" + profileId + "\",\"gid\":\"" + groupId
                + "\",\"type\":" + type + ",\"name\":\"Mechanics\",\"logo\":\"http://127.0.0.1:18080/logo.png\",\"isp\":" + paid
                + ",\"packages\":" + (paid ? "[{\"package_name\":\"Full\",\"package_price\":499,\"duration_unit\":\"month\",\"duration_base\":6}]" : "[]")
                + "}").getJSONObject("data").getJSONObject("Plugin").getString("_id");

        SharedPref.setAccount(app, account.put("vrfy", true).toString());
        SharedPref.setIsAccountVerified(app, true);
        TokenSecurityUtility.setAccessToken(app, token);
        TokenSecurityUtility.setRefreshToken(app, verified.getString("rt"));
        TokenSecurityUtility.setSecret(app, verified.getString("secret"));
        SharedPref.setProfile(app, aid, profiles.toString());
        SharedPref.setCurrentProfile(app, profileId);
        group.put("plgn", true);
        SharedPref.addGroup(app, profileId, group.toString(), true);
        SharedPref.setGroupMemberType(app, profileId, groupId, 1);
        SharedPref.setIsGroupPluginEnabled(app, groupId, true);
    }

    /** Opens the group's screen from the main screen on its plugin tab (the first opening fetches the plugins). */
    android.app.Activity groupScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.launch();
        android.content.Intent chat = com.belravan.unnayan.activity.chat.GroupChatActivityNew.getIntent(app, profileId,
                SharedPref.getSpecificGroup(app, profileId, groupId));
        AppRunner.start(chat);
        waitFor(() -> SharedPref.getGroupPluginCache(app, profileId, groupId) != null);
        android.app.Activity group = AppRunner.start(chat);
        ((androidx.viewpager.widget.ViewPager) group.findViewById(R.id.viewpager)).setCurrentItem(1, false); // settled, as once the swipe ends
        waitFor(() -> findText(group.getWindow().getDecorView(), "Mechanics") != null);
        return group;
    }

    /** Opens the free course's home from the group's course tab and waits for its chapters. */
    android.app.Activity courseHome() throws Exception {
        android.app.Activity group = groupScreen();
        AppRunner.tap(findText(group.getWindow().getDecorView(), "Start Course"));
        android.app.Activity home = AppRunner.start(org.robolectric.Shadows.shadowOf(group).getNextStartedActivity());
        waitFor(() -> findText(home.getWindow().getDecorView(), "Motion in a line") != null);
        return home;
    }

    /** Taps the chapter "Motion in a line" on the course home and waits for its items. */
    static void openFirstChapter(android.app.Activity home) throws Exception {
        View screen = home.getWindow().getDecorView();
        View chapter = findText(screen, "Motion in a line");
        while (chapter.getId() != R.id.card_view_course_chapter) chapter = (View) chapter.getParent();
        AppRunner.tap(chapter);
        waitFor(() -> findText(screen, "Speed and velocity") != null);
    }

    /** Taps the shown text's nearest clickable view as a user can (AppRunner.tap). */
    static void clickText(View screen, String text) {
        View view = findText(screen, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        AppRunner.tap(view);
    }

    /** Lets a pager's smooth scroll end, as the frames a device draws would (Robolectric draws none). */
    static void settle(View pager) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pager.computeScroll();
    }

    /** Runs the download the screen started last (DownloadService, after the app's own services) and returns the saved file. */
    static java.io.File downloaded(android.app.Activity screen) throws Exception {
        android.content.Intent[] started = {null};
        waitFor(() -> {
            for (android.content.Intent i; started[0] == null && (i = org.robolectric.Shadows.shadowOf(screen).getNextStartedService()) != null; )
                if (com.belravan.unnayan.service.DownloadService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            return started[0] != null;
        });
        android.content.Intent download = started[0];
        java.io.File file = new java.io.File(com.belravan.unnayan.Belravan.getDocumentsStorageDirectory(),
                download.getStringExtra("com.belravan.unnayan.service.extra.EXTRA_FILE_NAME"));
        file.delete();
        org.robolectric.Robolectric.buildService(com.belravan.unnayan.service.DownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> file.length() > 0);
        return file;
    }

    /** The state the server keeps for one item of the course (0 none, 2 opened, 4 done). */
    int stateOf(String itemId) throws Exception {
        JSONObject status = courseCall(R.string.GET_COURSE_CONTENT, "").getJSONObject("data").getJSONObject("status");
        return status.has(itemId) ? status.getJSONObject(itemId).getInt("status") : 0;
    }

    /** A course call of the profile with a fresh course token; fields are more JSON members (",\"k\":\"v\"" or ""). */
    JSONObject courseCall(int path, String fields) throws Exception {
        String ids = "\"crs_id\":\"" + pluginId + "\",\"p_id\":\"" + profileId + "\"";
        String at = call(R.string.COURSE_AUTHENTICATION, token, "{" + ids + ",\"g_id\":\"" + groupId + "\"}").getJSONObject("data").getString("at");
        return call(path, "x-access-crs-token", at, "{" + ids + fields + "}");
    }

    /** Marks every item of the course done on the server (lectures, the quiz, the assignment answered). */
    void finishCourse() throws Exception {
        for (String lecture : new String[]{"lc1", "lc2", "lc3", "lc4"}) courseCall(R.string.POST_COURSE_LECTURE_STATUS, ",\"lc_id\":\"" + lecture + "\"");
        courseCall(R.string.POST_COURSE_CHAPTER_QUIZ_STATUS, ",\"qz_id\":\"qz1\"");
        courseCall(R.string.COURSE_SUBMIT_ASSIGNMENT, ",\"asgnId\":\"as1\",\"text\":\"Done\"");
    }

    static JSONObject call(int path, String token, String json) throws Exception {
        return call(path, "x-access-token", token, json);
    }

    static JSONObject call(int path, String tokenHeader, String token, String json) throws Exception {
        String p = RuntimeEnvironment.getApplication().getString(path);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + p).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty(tokenHeader, token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Lets the real HTTP calls finish and the main looper run their callbacks until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
