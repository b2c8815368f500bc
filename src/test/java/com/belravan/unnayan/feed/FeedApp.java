package com.belravan.unnayan.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Feed tests' start: a teacher signed in on the stand-in server, with a group that has a feed plugin, stored as the app stores a sign-in. */
final class FeedApp {

    /**
     * Filled step by step. verify() sets token and accountId, and profileId is set after profile
     * creation. groupId and groupCode come from group creation, or for a member, from the owner.
     */
    String accountId, profileId, groupId, groupCode, token;

    /** Another teacher, signed in on the stand-in server only, who joins this group by its code as a member. */
    FeedApp member() throws Exception {
        FeedApp m = new FeedApp();
        // A random ten-digit number from 9000000000 to 9999999998, as in signIn(), so the member
        // is a new account.
        m.verify(String.valueOf(9000000000L + new Random().nextInt(999999999)));
        m.profileId = m.call("PROFILE_CREATE_PATH", "{\"p_id\":null,\"name\":\"Ravi\",\"role\":1}").getJSONObject("Profile").getString("_id");
        // Joins with the owner's code; the member keeps the owner's group id instead of reading
        // one from the join reply.
        m.call("JOIN_GROUP_FULL_GPL", "{\"p_id\":null,\"code\":\"" + groupCode + "\"}");
        m.groupId = groupId;
        return m;
    }

    /** Signs a new number in, makes its profile, group and feed plugin, then signs in again and stores that answer as the app does. */
    static FeedApp signIn() throws Exception {
        AppRunner.server();
        // Robolectric creates no manifest provider here; ChuckInterceptor writes every call through this one.
        org.robolectric.Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class, "com.belravan.unnayan.chuck.provider");
        FeedApp app = new FeedApp();
        String phone = String.valueOf(9000000000L + new Random().nextInt(999999999));
        // This first verification only supplies the token needed to create the profile, group and
        // plugin.
        JSONObject data = app.verify(phone);
        app.profileId = app.call("PROFILE_CREATE_PATH", "{\"p_id\":null,\"name\":\"Asha\",\"role\":1}")
                .getJSONObject("Profile").getString("_id");
        JSONObject created = app.call("GROUP_CREATE_PATH", "{\"p_id\":\"" + app.profileId + "\",\"name\":\"Physics 12\",\"gtyp\":\"1\"}")
                .getJSONObject("Group");
        app.groupId = created.getString("_id");
        app.groupCode = created.getString("code");
        app.call("CREATE_PLUGIN", "{\"pid\":\"" + app.profileId + "\",\"gid\":\"" + app.groupId + "\",\"type\":4,\"name\":\"Doubts\"}");
        // Verifying the same number again returns the account's profile and group arrays, now
        // including what was just created, which the stored sign-in below is built from.
        data = app.verify(phone);
        Context c = RuntimeEnvironment.getApplication();
        // Stored in the order of a completed sign-in: account and verified flag, the three tokens,
        // the profile list and current profile, then the group.
        SharedPref.setAccount(c, app.account.toString());
        SharedPref.setIsAccountVerified(c, true);
        TokenSecurityUtility.setAccessToken(c, data.getString("at"));
        TokenSecurityUtility.setRefreshToken(c, data.getString("rt"));
        TokenSecurityUtility.setSecret(c, data.getString("secret"));
        SharedPref.setProfile(c, app.accountId, data.getJSONArray("Profile").toString());
        SharedPref.setCurrentProfile(c, app.profileId);
        // Only the first group of the reply is stored; this new account has just the one group
        // created above.
        JSONObject group = data.getJSONArray("Group").getJSONObject(0);
        SharedPref.setIsGroupPluginEnabled(c, app.groupId, group.optBoolean("plgn"));
        SharedPref.addGroup(c, app.profileId, group.toString(), true);
        SharedPref.setGroupMemberType(c, app.profileId, app.groupId, 1);
        return app;
    }

    /**
     * Account object from the latest OTP request; signIn() stores it as the app's account.
     */
    private JSONObject account;

    private JSONObject verify(String phone) throws Exception {
        // Standard output is copied into a buffer during the OTP request because the code is read
        // only from what gets printed there.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush makes each printed line reach the buffer before System.out is restored.
        System.setOut(new PrintStream(new Tee(out, console), true));
        try {
            account = call("REQUEST_OTP_PATH", "{\"c_code\":\"+91\",\"p_no\":\"" + phone + "\"}").getJSONObject("Account");
        } finally {
            // Restored in finally so a failed request does not leave the tee on System.out for
            // later tests.
            System.setOut(out);
        }
        accountId = account.getString("_id");
        Matcher otp = Pattern.compile("one-time code is (\\d+)").matcher(console.toString());
        // The result of find() is not checked; if no code was printed, group(1) throws
        // IllegalStateException.
        otp.find();
        JSONObject data = call("VERIFY_OTP_PATH_V16", "{\"otp\":\"" + otp.group(1) + "\",\"aid\":\"" + accountId + "\",\"d_id\":\"test\"}");
        // Later calls send this access token in the x-access-token header.
        token = data.getString("at");
        return data;
    }

    /** One call to the stand-in server (JSON body; p_id null is filled with the profile) and its "data". */
    JSONObject call(String pathName, String json) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // pathName is the name of a string resource holding the path; an unknown name gives
        // identifier 0 and getString throws Resources.NotFoundException.
        String path = c.getString(c.getResources().getIdentifier(pathName, "string", c.getPackageName()));
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) http.setRequestProperty("x-access-token", token);
        // Only the exact text "p_id":null without spaces is replaced; callers write keys such as
        // "pid" out themselves.
        http.getOutputStream().write(json.replace("\"p_id\":null", "\"p_id\":\"" + profileId + "\"").getBytes(StandardCharsets.UTF_8));
        // Status 400 and above is read from the error stream so the server's JSON body still
        // appears in the failure message.
        String body = new String((http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply = new JSONObject(body);
        // Any reply without success true fails the test with the path name and the raw body.
        if (!reply.optBoolean("success")) throw new AssertionError(pathName + ": " + body);
        return reply.getJSONObject("data");
    }

    /** A small picture put into the group's feed media as FeedImageUploadJob does (a signed slot, then PUT); its address. */
    String picture() throws Exception {
        // The reply gives a signed_url that receives the bytes and a mask_url that is returned as
        // the picture's address.
        JSONObject slot = call("FEEDMEDIA_UPLOAD", "{\"p_id\":null,\"g_id\":\"" + groupId + "\",\"file_type\":\"jpg\"}");
        HttpURLConnection put = (HttpURLConnection) new URL(slot.getString("signed_url")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // An 8 by 8 all-black JPEG written straight into the PUT body.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", put.getOutputStream());
        if (put.getResponseCode() != 200) throw new AssertionError("upload: " + put.getResponseCode());
        return slot.getString("mask_url");
    }

    /** Waits for the app's HTTP calls, idling the main looper, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, each running the main looper's pending
        // tasks. It returns without failing if the condition never holds, so callers assert
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // A last idle runs tasks posted by the reply that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** The first visible view showing this text. */
    static View withText(View root, String text) {
        // An invisible or gone view ends the search for its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Exact match on the whole text, searched depth-first in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The first visible TextView whose text contains this text. */
    static View containing(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Same walk as withText, but a substring match is enough.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = containing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        // Uses AppRunner.visibleTexts instead of walking the tree; any text containing the given
        // one counts.
        return AppRunner.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Sends each byte to both streams, a then b; only the single-byte write is overridden, so
     * array writes go through OutputStream's byte-by-byte default.
     */
    private static final class Tee extends OutputStream {
        final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int x) throws java.io.IOException {
            a.write(x);
            b.write(x);
        }
    }
}
