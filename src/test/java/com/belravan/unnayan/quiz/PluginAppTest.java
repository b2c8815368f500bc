package com.belravan.unnayan.quiz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.activity.quiz.QuizHomeActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Quiz and video tests: a teacher signs in through the stand-in server (its one-time code read from
 * the server, as it would arrive by SMS), creates a group with a plugin there, and the account is
 * stored the way the verify screen stores it.
 */
public abstract class PluginAppTest extends AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final JSONArray profiles = new JSONArray();
    protected String accountId, accessToken, profileId, groupId, groupCode, pluginId;

    /** Signs in a new account with one teacher profile, stored as the current account and profile. */
    protected void signIn() throws Exception {
        AppRunner.server();
        // Chuck (the debug HTTP log) writes through its provider, which the test manifest does not create.
        org.robolectric.Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class, app.getPackageName() + ".chuck.provider");
        String phone = "9" + (100000000 + new Random().nextInt(899999999));
        accountId = call("REQUEST_OTP_PATH", "{\"c_code\":\"+91\",\"p_no\":\"" + phone + "\"}")
                .getJSONObject("data").getJSONObject("Account").getString("_id");
        JSONObject data = call("VERIFY_OTP_PATH_V16", "{\"aid\":\"" + accountId + "\",\"otp\":\"" + otp(accountId) + "\",\"d_id\":\"t\"}")
                .getJSONObject("data");
        accessToken = data.getString("at");
        TokenSecurityUtility.setAccessToken(app, accessToken);
        TokenSecurityUtility.setRefreshToken(app, data.getString("rt"));
        TokenSecurityUtility.setSecret(app, data.getString("secret"));
        SharedPref.setAccount(app, "{\"_id\":\"" + accountId + "\",\"c_code\":\"+91\",\"p_no\":\"" + phone + "\",\"vrfy\":true}");
        SharedPref.setIsAccountVerified(app, true);
        profileId = addProfile("Asha", 1);
    }

    /** A further profile of the account (role 1 teacher, 3 student), added to the stored list. */
    protected String addProfile(String name, int role) throws Exception {
        JSONObject p = call("PROFILE_CREATE_PATH", "{\"a_id\":\"" + accountId + "\",\"name\":\"" + name + "\",\"role\":" + role + "}")
                .getJSONObject("data").getJSONObject("Profile");
        SharedPref.setProfile(app, accountId, profiles.put(p).toString());
        SharedPref.setCurrentProfile(app, p.getString("_id"));
        return p.getString("_id");
    }

    /** The current profile creates a group with a plugin (type 1 video, 2 quiz), paid with one package if asked. */
    protected void groupWithPlugin(int type, boolean paid) throws Exception {
        JSONObject data = call("GROUP_CREATE_PATH", "{\"p_id\":\"" + profileId + "\",\"name\":\"Class 9\",\"gtyp\":\"1\"}")
                .getJSONObject("data");
        groupId = data.getJSONObject("Group").getString("_id");
        groupCode = data.getJSONObject("Group").getString("code");
        SharedPref.addGroup(app, profileId, data.getJSONObject("Group").toString(), true);
        SharedPref.setGroupMemberType(app, profileId, groupId, 1);
        pluginId = call("CREATE_PLUGIN", "{\"pid\":\"" + profileId + "\",\"gid\":\"" + groupId + "\",\"type\":" + type
                + ",\"isp\":" + paid + ",\"packages\":" + (paid ? "[{\"package_name\":\"Year\",\"package_price\":100,"
                + "\"duration_unit\":12,\"duration_base\":\"m\"}]" : "[]") + "}")
                .getJSONObject("data").getJSONObject("Plugin").getString("_id");
    }

    /** Another profile of the account joins the group by its code and becomes the current one. */
    protected String joinAsMember(String name) throws Exception {
        String pid = addProfile(name, 3);
        JSONObject data = call("JOIN_GROUP_FULL_GPL", "{\"p_id\":\"" + pid + "\",\"code\":\"" + groupCode + "\"}").getJSONObject("data");
        SharedPref.addGroup(app, pid, data.getJSONObject("Group").toString(), true);
        SharedPref.setGroupMemberType(app, pid, groupId, 2);
        return pid;
    }

    /** The quiz of the group, as a notification opens it (QuizHomeActivity with the ids). */
    protected Activity openQuiz() {
        return AppRunner.start(new Intent(app, QuizHomeActivity.class).putExtra(QuizHomeActivity.PROFILE_ID, profileId)
                .putExtra(QuizHomeActivity.GROUP_ID, groupId).putExtra(QuizHomeActivity.PLUGIN_ID, pluginId));
    }

    /** Posts JSON to the path of a string resource with the account's token; the reply body. */
    protected JSONObject call(String resourceName, String json) throws Exception {
        String path = app.getString(app.getResources().getIdentifier(resourceName, "string", app.getPackageName()));
        return post(path, json);
    }

    protected JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (accessToken != null) c.setRequestProperty("x-access-token", accessToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The one-time code the server would have sent by SMS. */
    private static String otp(String aid) throws Exception {
        return (String) field(((Map<?, ?>) field(AppRunner.server(), "accounts")).get(aid), "otp");
    }

    /** A test written into a quiz topic on the server, as the quiz service's authors would. */
    @SuppressWarnings("unchecked")
    protected void addQuizTest(String topicName, String testName) {
        for (Object pl : (List<?>) field(((Map<?, ?>) field(AppRunner.server(), "groups")).get(groupId), "plugins"))
            if (pluginId.equals(((Map<?, ?>) pl).get("_id")))
                for (Object t : (List<?>) ((Map<?, ?>) pl).get("topics"))
                    if (topicName.equals(((Map<?, ?>) t).get("name")))
                        ((List<Object>) ((Map<?, ?>) t).get("tests")).add(Map.of("id", "t" + System.nanoTime(), "name", testName));
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers with the quiz plugin as the current profile and adds a topic as its admin. */
    protected void addQuizTopic(String name) throws Exception {
        JSONObject reg = call("PLUGIN_REGISTER_SINGLE_SHOT", "{\"p_id\":\"" + profileId + "\",\"g_id\":\"" + groupId + "\",\"pl_id\":\"" + pluginId + "\"}")
                .getJSONObject("data");
        call("QUIZ_ADMIN_ADD_TOPIC", "{\"tokn\":\"" + reg.getString("accessToken") + "\",\"g_id\":\"" + groupId + "\",\"pl_id\":\"" + pluginId + "\",\"nm\":\"" + name + "\"}");
    }

    /** The first row of a list of the activity, once the app has filled it. */
    protected static View firstItem(Activity activity, int list) throws InterruptedException {
        waitFor(() -> activity.findViewById(list) != null && ((RecyclerView) activity.findViewById(list)).getChildCount() > 0);
        return ((RecyclerView) activity.findViewById(list)).getChildAt(0);
    }

    /** Waits for the app's HTTP calls and runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
