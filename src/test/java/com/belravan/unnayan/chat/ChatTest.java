package com.belravan.unnayan.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatNewFragment;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.jobs.CompressImageFileJob;
import com.belravan.unnayan.jobs.DownloadSingleDocument;
import com.belravan.unnayan.jobs.DownloadSingleFileJob;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.sockethandlers.ExtraEventHandler;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.sockethandlers.ProfileEventHandlers;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.service.MessageService;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.SHA512Helper;

import de.greenrobot.event.EventBus;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Modifier;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Chat tests start from a teacher's account that is signed in and has made a group, and a second
 * member who writes through its own socket, both made on the stand-in server as the app would.
 */
public abstract class ChatTest extends AppTest {

    /** One account with one profile on the stand-in server. */
    static class User {
        String aid, at, rt, secret, pid, profileJson;
        Socket socket;
    }

    User teacher, member;
    JSONObject group;

    /**
     * Classes that keep the Application in a static field at first use keep the first test's one in
     * this JVM; each test gets its own, as a new process would.
     */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{SocketHelper.class, GroupMessageHandler.class, ExtraEventHandler.class, ProfileEventHandlers.class,
                CompressImageFileJob.class, DownloadSingleFileJob.class, DownloadSingleDocument.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == Context.class && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, RuntimeEnvironment.getApplication());
                }
        // An event for the main thread that an earlier test's looper dropped would leave the old bus waiting for it.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field sheetOpen = GroupChatNewFragment.class.getDeclaredField("isChatAttachmentSheetOpen");
        sheetOpen.setAccessible(true);
        sheetOpen.set(null, false);
    }

    @After
    public void closeSockets() {
        for (User u : new User[]{teacher, member})
            if (u != null && u.socket != null) u.socket.close();
        if (SocketHelper.getInstance() != null && SocketHelper.getInstance().getSocket() != null) SocketHelper.getInstance().getSocket().close();
    }

    static JSONObject call(int pathResource, String token, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        String path = RuntimeEnvironment.getApplication().getString(pathResource);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("x-access-token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    static User signUp(String phone, String name, int role) throws Exception {
        AppRunner.server();
        User u = new User();
        u.aid = call(R.string.REQUEST_OTP_PATH, null, "c_code", "+91", "p_no", phone)
                .getJSONObject("data").getJSONObject("Account").getString("_id");
        JSONObject v = call(R.string.VERIFY_OTP_PATH_V16, null, "aid", u.aid, "otp",
                AppRunner.server().sentCode("+91", phone)).getJSONObject("data");
        u.at = v.getString("at");
        u.rt = v.getString("rt");
        u.secret = v.getString("secret");
        JSONObject p = call(R.string.PROFILE_CREATE_PATH, u.at, "name", name, "role", String.valueOf(role))
                .getJSONObject("data").getJSONObject("Profile");
        u.pid = p.getString("_id");
        u.profileJson = p.toString();
        return u;
    }

    /** A teacher's group with one more member; the app holds the teacher's account, as after sign-in. */
    void signedInTeacherWithGroup(boolean twoWay) throws Exception {
        String n = String.format("%08d", System.nanoTime() % 100000000L);
        teacher = signUp("91" + n, "Asha", 1);
        member = signUp("92" + n, "Ravi", 3);
        JSONObject created = call(R.string.GROUP_CREATE_PATH, teacher.at, "p_id", teacher.pid, "name", "Class 9",
                "gtyp", twoWay ? "1" : "0", "vsbl", "1").getJSONObject("data");
        group = created.getJSONObject("Group");
        call(R.string.JOIN_GROUP_FULL_GPL, member.at, "p_id", member.pid, "code", group.getString("code"));
        store(teacher, Belravan.GROUP_MEMBER_TYPE.ADMIN);
    }

    /** Stores the account as OnboardingVerifyActivity does after a verified code. */
    void store(User u, int memberType) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPref.setAccount(app, "{\"_id\":\"" + u.aid + "\",\"c_code\":\"+91\",\"p_no\":\"0\",\"vrfy\":true}");
        SharedPref.setIsAccountVerified(app, true);
        TokenSecurityUtility.setAccessToken(app, u.at);
        TokenSecurityUtility.setRefreshToken(app, u.rt);
        TokenSecurityUtility.setSecret(app, u.secret);
        SharedPref.setProfile(app, u.aid, "[" + u.profileJson + "]");
        SharedPref.setCurrentProfile(app, u.pid);
        SharedPref.addGroup(app, u.pid, group.toString(), true);
        SharedPref.setGroupMemberType(app, u.pid, group.optString("_id"), memberType);
    }

    /** Starts the app from its launcher and the message service it starts, then opens the group from the list. */
    Activity openGroup() {
        return openGroup(true);
    }

    /** Without the message service the app has no socket yet, as before its service runs. */
    Activity openGroup(boolean startService) {
        Activity main = AppRunner.launch();
        if (startService) startMessageService();
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getChildCount() > 0);
        AppRunner.tap(list.getChildAt(0));
        ShadowLooper.idleMainLooper();
        return AppRunner.start(shadowOf(main).getNextStartedActivity());
    }

    /** Runs the message service the app asked to start; it connects the app's socket. */
    static void startMessageService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
    }

    /** The group's messages stored on the device, oldest first. */
    GroupChat[] stored() {
        return GroupMessageContract.readMessages(MessageDbHelper.getInstance().getMyReadableDataBase(), group.optString("_id"), " LIMIT 50 ");
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // lets layout frames run
        }
    }

    /** Connects the member's socket and returns what it receives as new messages (g_m). */
    BlockingQueue<JSONObject> memberReceives() throws Exception {
        connect(member);
        BlockingQueue<JSONObject> received = new ArrayBlockingQueue<>(5);
        member.socket.on("g_m", args -> received.offer((JSONObject) args[0]));
        return received;
    }

    /** Connects a user's own socket (another device) to the stand-in server. */
    static void connect(User u) throws Exception {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        u.socket = IO.socket("http://127.0.0.1:18081?aid=" + u.aid + "&tokn=" + u.at + "&ah=" + SHA512Helper.sha512Generator(u.aid), options);
        BlockingQueue<Object> connected = new ArrayBlockingQueue<>(1);
        u.socket.on(Socket.EVENT_CONNECT, args -> connected.offer(true));
        u.socket.connect();
        connected.poll(5, TimeUnit.SECONDS);
    }

    /** A text message written on the user's other device, returned once the server acknowledged it. */
    void say(User u, String mid, String text) throws Exception {
        send(u, mid, 1, text, null);
    }

    /** A message of a content type (with its file object, if any) written on the user's other device. */
    void send(User u, String mid, int type, String body, JSONObject fob) throws Exception {
        sent(u, mid, type, body, fob).poll(5, TimeUnit.SECONDS);
    }

    /** Sends such a message without waiting; the queue gets its acknowledgement. */
    BlockingQueue<Object> sent(User u, String mid, int type, String body, JSONObject fob) throws Exception {
        if (u.socket == null) connect(u);
        JSONObject m = new JSONObject().put("mid", mid).put("gid", group.getString("_id")).put("pid", u.pid)
                .put("pnam", "Ravi").put("body", body).put("type", type).put("tim", System.currentTimeMillis()).put("pi", 0);
        if (fob != null) m.put("fob", fob);
        BlockingQueue<Object> acked = new ArrayBlockingQueue<>(1);
        u.socket.emit("g_m", m, (Ack) args -> acked.offer(true));
        return acked;
    }

    /** The member's other device uploads a file for the chat and returns its address. */
    String upload(int tokenPath, String type, byte[] bytes) throws Exception {
        String query = "?p_id=" + member.pid + "&g_id=" + group.getString("_id") + "&tokn=" + member.at + "&file_type=" + type;
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:18080"
                + RuntimeEnvironment.getApplication().getString(tokenPath) + query).openConnection();
        JSONObject urls = new JSONObject(new String(get.getInputStream().readAllBytes())).getJSONObject("data");
        HttpURLConnection put = (HttpURLConnection) new URL(urls.getString("signed_url")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(bytes);
        assertEquals(200, put.getResponseCode());
        return urls.getString("mask_url");
    }
}
