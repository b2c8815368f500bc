/*
 * Stands in for the app's backend during development and tests: one program that answers the
 * app's HTTP calls on 127.0.0.1:18080 (every API host) and its Socket.IO chat connection on
 * 127.0.0.1:18081. It learns the API paths by resource NAME from src/main/res/values/*.xml, keeps
 * all data in memory, computes every answer from earlier requests, and prints on its console what
 * a real backend would have done out of band (e.g. the one-time code it would have sent by SMS).
 * Later features add a handler with on("RESOURCE_NAME", ...) in routes() and their data below.
 */
package com.belravan.unnayan.stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int SOCKET_PORT = 18081;

    /** Lifetimes in seconds; system properties let a test shorten them. */
    static final long OTP_TTL = Long.getLong("stubserver.otpSeconds", 300);
    static final long ACCESS_TTL = Long.getLong("stubserver.accessTokenSeconds", 3600);
    /** Code requests per number, and wrong codes per code, before HTTP 429. */
    static final int MAX_OTP_REQUESTS = 5, MAX_OTP_TRIES = 5;

    // Codes the app compares (model/ErrorConstants, model/HTTPStatusCodes).
    static final int INVALID_PARAMETERS = 100, OTP_INVALID = 300, NOT_FOUND_600 = 600, GROUP_CODE_NOT_FOUND = 900,
            ALREADY_A_MEMBER = 1600, GROUP_IS_TWO_WAY = 2000, GROUP_IS_ONE_WAY = 2100, BANNED_IN_GROUP = 3000, OTP_EXPIRED = 3500,
            TOKEN_ALREADY_REGISTERED = 3700, NOT_GROUP_ADMIN = 1200, MEMBERS_EXIST = 6700;
    static final int HTTP_BAD_REQUEST = 400, HTTP_NOT_FOUND = 404, HTTP_TOO_MANY = 429, HTTP_TOKEN_EXPIRED = 498,
            HTTP_NOT_TEACHER = 603, HTTP_BANNED = 610;
    /** Group member types (Belravan.GROUP_MEMBER_TYPE). */
    static final int ADMIN = 1, MEMBER = 2, BANNED = 3, DELETED = 4;
    /** Base of the links the app opens (AndroidManifest VIEW filter, SplashScreenActivity.parseDeepLink). */
    static final String SHARE_LINK_BASE = "https://example-app.example";

    static final ObjectMapper JSON = new ObjectMapper();
    static final SecureRandom RANDOM = new SecureRandom();

    /** A failed request: HTTP status, the app's error code and a message, sent as an APIError body. */
    static class Fail extends Exception {
        final int http, code;

        Fail(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    /** One HTTP request: method, path, merged query/form/JSON parameters, headers, raw body. */
    static class Req {
        String method, path;
        Map<String, Object> p = new HashMap<>();
        Map<String, List<String>> headers;
        byte[] body;

        String s(String key) {
            Object v = p.get(key);
            return v == null ? null : String.valueOf(v);
        }

        String need(String key) throws Fail {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Missing " + key);
            return v.trim();
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is not JSON (served media). */
    static class Raw {
        final int code;
        final String type;
        final byte[] bytes;

        Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    // ------------------------------------------------------------------ data

    static class Account {
        String id, cCode, phone;
        boolean verified;
        String otp, refreshToken, secret, appVersion; // appVersion: vrsn sent at sign-in
        long otpExpiry;
        int otpTries;
        List<Long> otpRequests = new ArrayList<>();
        Map<String, Object> pendingProfile; // from the old sign-up request, created on verification
        List<String> interests = new ArrayList<>();

        Map<String, Object> json() {
            return map("_id", id, "c_code", cCode, "p_no", phone, "vrfy", verified);
        }
    }

    static class Profile {
        String id, aid, name, childName = "", pic = "";
        int role;

        Map<String, Object> json() {
            return map("_id", id, "aid", aid, "nam", name, "cnam", childName, "role", role, "ppic", pic);
        }
    }

    static class Group {
        String id, code, name, desc = "", pic = "", promo = ""; // promo: page shown to those who join (j_promo_url)
        String price; // a paid group's yearly price (GroupCalls), else null
        Map<String, Object> popup; // a popup its members see (PluginCalls.popup), else null
        Set<String> subscribers = new HashSet<>(), lapsed = new HashSet<>(); // lapsed: subscriptions run out (expireSubscription)
        boolean twoWay;
        int visibility;
        Map<String, Integer> members = new LinkedHashMap<>(); // profile id -> member type
        List<Map<String, Object>> messages = new ArrayList<>(); // oldest first
        Map<String, Set<String>> seen = new HashMap<>(); // message id -> profiles that saw it
        List<Map<String, Object>> plugins = new ArrayList<>();
        List<Map<String, Object>> feeds = new ArrayList<>(); // questions, oldest first

        Map<String, Object> json() {
            return map("_id", id, "code", code, "name", name, "desc", desc, "gpic", pic, "act", true, "gtyp", twoWay,
                    "plgn", !plugins.isEmpty(), "vsbl", visibility, "req_sub", false, "j_promo_url", promo);
        }

        /** Profiles still in the group (admins and members). */
        List<String> active() {
            List<String> list = new ArrayList<>();
            members.forEach((pid, type) -> {
                if (type <= MEMBER) list.add(pid);
            });
            return list;
        }

        /** Listing of a public group in explore and search. */
        Map<String, Object> card() {
            return map("_id", id, "id", id, "gid", id, "name", name, "code", code, "gpic", pic,
                    "size", String.valueOf(active().size()), "total_members", String.valueOf(active().size()), "rating", 0);
        }

        /** Stores a message under its own time, later than the group's last one, so history pages by time lose none. Callers hold the group's lock. */
        void addMessage(Map<String, Object> m) {
            long last = messages.isEmpty() ? 0 : ((Number) messages.get(messages.size() - 1).get("tim")).longValue();
            m.put("tim", Math.max(System.currentTimeMillis(), last + 1));
            messages.add(m);
        }

        Map<String, Object> memberJson(String pid) {
            return map("_id", id + "_" + pid, "gid", id, "pid", pid, "type", members.get(pid));
        }
    }

    static class Session {
        final String aid;
        final long expiry;

        Session(String aid, long expiry) {
            this.aid = aid;
            this.expiry = expiry;
        }
    }

    final Map<String, String> strings;
    final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Paths whose next call fails (failNext). */
    final Set<String> failing = ConcurrentHashMap.newKeySet();
    final Map<String, String> routeNames = new HashMap<>(); // path -> resource name, for the console
    final Map<String, Handler> prefixes = new LinkedHashMap<>(); // fixed path prefixes the app builds itself
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    final Map<String, Group> groups = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Raw> media = new ConcurrentHashMap<>();
    final Map<String, String> pendingUploads = new ConcurrentHashMap<>(); // filename -> owner (profile id, g:/c: group id)
    final Map<String, String> interestCatalogue = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    final Map<String, String[]> pluginTokens = new ConcurrentHashMap<>(); // plugin token -> profile, group, plugin id
    final Map<String, String[]> identities = new ConcurrentHashMap<>(); // plugin user identifier -> profile, group, plugin id
    final Map<String, String> deviceTokens = new ConcurrentHashMap<>(); // push token -> account id ("" before sign-in)
    final Map<SocketIOClient, String> sockets = new ConcurrentHashMap<>(); // client -> account id
    final List<Map<?, ?>> pluginAcks = new java.util.concurrent.CopyOnWriteArrayList<>(); // "plg_ack"s received (PluginEventHandler)
    FeedCalls feedCalls;
    CourseCalls courseCalls;

    private HttpServer http;
    private ExecutorService httpThreads;
    private SocketIOServer io;

    StubServer(Map<String, String> strings) {
        this.strings = strings;
        for (String name : new String[]{"Mathematics", "Physics", "Chemistry", "Biology", "English", "History",
                "Geography", "Computer Science", "Economics", "Music", "Art", "Sports"})
            interestCatalogue.put(newId(), name);
    }

    // ------------------------------------------------------------------ routes (by resource name)

    void routes() {
        on("REQUEST_OTP_PATH", this::requestOtp);
        on("REQUEST_OTP_PATH_OLD", this::requestOtp);
        on("RESEND_OTP_PATH", this::resendOtp);
        on("CALL_OTP_PATH", this::callOtp);
        on("VERIFY_OTP_PATH_V16", this::verifyOtp);
        on("GET_ACCESS_TOKEN", this::getAccessToken);
        on("PROFILE_CREATE_PATH", this::createProfile);
        on("PROFILE_NAME_EDIT", r -> renameProfile(r, false));
        on("PROFILE_NAME_CHILD_EDIT", r -> renameProfile(r, true));
        on("PROFILEPIC_UPLOAD", this::profilePicUploadUrl);
        on("PROFILEPIC_UPLOAD_ACKNOWLEDGEMENT", this::profilePicAcknowledge);
        on("PROFILEPIC_REMOVE", this::profilePicRemove);
        on("PROFILE_DELETE", this::deleteProfile);
        on("USER_INTEREST_FETCH", this::fetchInterests);
        on("USER_INTEREST_SUBMIT", this::submitInterests);
        on("REGISTER_ORPHAN_TOKEN", this::registerDeviceToken);
        on("LINK_AID_WITH_TOKEN", this::linkDeviceToken);
        on("NOTIFICATION_INFO", r -> event(r, "notification status"));
        onPath("/logger/log", r -> event(r, "session")); // LogSessionService, fixed path on the API host
        on("GROUP_CREATE_PATH", this::createGroup);
        on("JOIN_GROUP_FULL_GPL", this::joinGroup);
        on("GROUP_SHARE_DETAIL_FROM_LINK", this::groupShareDetail);
        for (String kind : new String[]{"COURSE", "QUIZ", "QUIZ_CHAPTER", "VIDEO", "VIDEO_CHAPTER"})
            on("GROUP_SHARE_DETAIL_" + kind, this::contentShareDetail);
        on("REQUEST_MESSAGE_PATH", this::fetchMessages);
        // groups: members, settings, explore, sharing
        on("GROUPMEMBER_LIST_V16", this::listMembers);
        on("GROUP_ADMIN_ADD", r -> memberAction(r, "made %s an admin", 4, ADMIN, MEMBER));
        on("GROUP_ADMIN_REMOVE", r -> memberAction(r, "removed %s as admin", 5, MEMBER, ADMIN));
        on("GROUP_DELETE_USER", r -> memberAction(r, "removed %s", 15, DELETED, ADMIN, MEMBER));
        on("GROUP_BAN_USER", r -> memberAction(r, "banned %s", 13, BANNED, ADMIN, MEMBER, DELETED));
        on("GROUP_UNBAN_USER", r -> memberAction(r, "unbanned %s", 14, MEMBER, BANNED));
        on("GROUP_LEAVE", this::leaveGroup);
        on("DELETE_GROUP", this::deleteGroup);
        on("CHANGE_GROUP_TYPE", this::changeGroupType);
        on("CHANGE_GROUP_VISIBILITY", this::changeGroupVisibility);
        on("GROUPPIC_UPLOAD", this::groupPicUploadUrl);
        on("GROUPPIC_UPLOAD_ACKNOWLEDGEMENT", this::groupPicAcknowledge);
        on("GROUPPIC_REMOVE", this::groupPicRemove);
        on("SEARCH_AUTH_HOME", this::explore);
        on("SEARCH_AUTH_SEARCH_FULL", this::search);
        on("SEARCH_AUTH_AUTOCOMPLETE", this::search);
        prefixes.put("/trend/", this::trend); // ServerInterface.fetchHomeGroupSearchMore builds "/trend/" + section
        on("GROUP_SHARE_GENERATE_LINK", this::shareLink);
        // chat
        on("SEEN_LIST", this::seenList);
        on("MESSAGE_DELETE", this::deleteMessage);
        on("CHAT_MEDIA_UPLOAD_TOKEN_URL", this::chatUploadUrl);
        on("CHAT_DOCUMENT_UPLOAD_TOKEN_URL", this::chatUploadUrl);
        on("CHAT_MEDIA_VIEW_TOKEN_URL", this::chatViewUrl);
        on("CHAT_DOCUMENT_VIEW_TOKEN_URL", this::chatViewUrl);
        // plugins and payments
        on("CREATE_PLUGIN", this::createPlugin);
        on("FETCH_PLUGIN_LIST_OF_GROUP", this::adminPluginList);
        on("PLUGIN_LIST_COURSE", this::groupPluginList);
        on("PLUGIN_IDENTIFIER", this::pluginIdentifier);
        on("UPGRADE_PLUGINS", this::upgradePlugins);
        on("GROUP_PACKAGES", this::groupPackages);
        on("initiate_transaction", this::initiateTransaction);
        on("initiate_transaction_course", this::initiateTransaction);
        on("initiate_transaction_fee", this::initiateTransaction);
        on("RAZORPAY_LINK_PAYMENT_AND_ORDER", this::linkRazorpay);
        on("add_coupon", this::coupon);
        on("add_coupon_course", this::coupon);
        on("belravan_wallet_details", this::walletDetails);
        on("belravan_wallet_call", this::walletUse);
        on("belravan_wallet_encash_request", this::walletPay);
        // plugin services
        on("PLUGIN_REGISTER_SINGLE_SHOT", this::registerSingleShot);
        on("QUIZ_GROUP_TOPICS", r -> quizTopics(r, false));
        on("QUIZ_ADMIN_GROUP_TOPICS", r -> quizTopics(r, true));
        on("QUIZ_ADMIN_ADD_TOPIC", this::quizAddTopic);
        on("QUIZ_GROUP_TESTS", this::quizTests);
        on("MY_COURSES", this::myCourses);
        // the video service's fixed paths (ServerApiDefinitionInterface @POST("...") on the video host)
        onPath("/user/register", this::videoRegister);
        onPath("/user/init", this::videoInit);
        onPath("/userchapter/g_uchp", this::videoChapters);
        onPath("/userchapter/open", r -> videoChapter(r, "open"));
        onPath("/chapter/ad", r -> videoChapter(r, "add"));
        onPath("/chapter/ed", r -> videoChapter(r, "edit"));
        onPath("/chapter/dl", r -> videoChapter(r, "delete"));
        on("FEED_FETCH", r -> feedList(r, "all"));
        on("FEED_FETCH_UNANSWERED", r -> feedList(r, "unanswered"));
        on("FEED_FETCH_FOLLOWED", r -> feedList(r, "followed"));
        on("FEED_FETCH_TAG", r -> feedCalls.tagList(r));
        on("FEED_POST_QUESTION", this::postQuestion);
        on("FEED_DELETE_QUESTION", this::deleteQuestion);
        on("FEED_FETCH_ANSWERS", this::feedAnswers);
        on("FEED_POST_ANSWER", this::postAnswer);
        on("FEED_FOLLOW_QUESTION", r -> feedAction(r, "follow"));
        on("FEED_UNFOLLOW_QUESTION", r -> feedAction(r, "unfollow"));
        on("FEED_UPVOTE_ANSWER", r -> feedAction(r, "upvote"));
        on("FEED_DOWNVOTE_ANSWER", r -> feedAction(r, "downvote"));
        on("FEED_DELETE_ANSWER", r -> feedAction(r, "delete"));
        GroupCalls.routes(this); // group rename; admins' app version and paid groups are checked from the handlers
        FeedCalls.routes(this); // replies, edits, bookmarks, feed media, notification reads
        PluginCalls.routes(this); // plugin editor: detail, static fields, (de)activate, delete, packages
        CourseCalls.routes(this); // course token, content, progress, in-video answers
        VideoPaperCalls.routes(this); // video topics and availability, previous-year boards, papers and their PDFs
    }

    /** A call whose path the app fixes in code rather than in a resource. */
    void onPath(String path, Handler handler) {
        routes.put(path, handler);
        routeNames.put(path, path);
    }

    void on(String resourceName, Handler handler) {
        String path = strings.get(resourceName);
        if (path == null || !path.startsWith("/")) {
            log("no path resource %s, its call is not served", resourceName);
            return;
        }
        if (routes.containsKey(path)) log("WARNING: %s has the same path %s as another call", resourceName, path);
        routes.put(path, handler);
        routeNames.put(path, resourceName);
    }

    // ------------------------------------------------------------------ sign-in

    Object requestOtp(Req r) throws Fail {
        String cCode = r.need("c_code").replace("+", ""), phone = r.need("p_no");
        if (!cCode.matches("\\d{1,4}") || !phone.matches("\\d{4,15}") || (cCode.equals("91") && phone.length() != 10))
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Invalid phone number");
        Account a = null;
        for (Account x : accounts.values()) if (x.cCode.equals(cCode) && x.phone.equals(phone)) a = x;
        if (a == null) {
            a = new Account();
            a.id = newId();
            a.cCode = cCode;
            a.phone = phone;
            accounts.put(a.id, a);
            log("new account %s for +%s %s", a.id, cCode, phone);
        }
        if (r.s("name") != null) // the old sign-up screen sends the first profile with the number
            a.pendingProfile = map("name", r.s("name"), "role", r.s("role"), "childname", r.s("childname"));
        sendOtp(a, true);
        return ok(map("Account", a.json()));
    }

    Object resendOtp(Req r) throws Fail {
        Account a = accounts.get(r.need("aid"));
        if (a == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Account not found");
        sendOtp(a, false);
        return ok(map("Account", a.json()));
    }

    /** "Verify on call": the current code is read out by a phone call instead of an SMS. */
    Object callOtp(Req r) throws Fail {
        Account a = accounts.get(String.valueOf(r.s("aid") != null ? r.s("aid") : r.s("a_id")));
        if (a == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Account not found");
        sendOtp(a, false);
        log("(the code above is read out by a call to +%s %s instead of an SMS)", a.cCode, a.phone);
        return ok(map("Account", a.json()));
    }

    synchronized void sendOtp(Account a, boolean fresh) throws Fail {
        long now = System.currentTimeMillis();
        a.otpRequests.removeIf(t -> now - t > 600_000);
        if (a.otpRequests.size() >= MAX_OTP_REQUESTS)
            throw new Fail(HTTP_TOO_MANY, HTTP_TOO_MANY, "Too many code requests, try again later");
        a.otpRequests.add(now);
        if (fresh || a.otp == null || now > a.otpExpiry) {
            a.otp = String.format("%06d", RANDOM.nextInt(1_000_000));
            a.otpTries = 0;
        }
        a.otpExpiry = now + OTP_TTL * 1000;
        log("SMS to +%s %s: your one-time code is %s (valid %d s)", a.cCode, a.phone, a.otp, OTP_TTL);
    }

    /** The code last sent to a number (what its owner reads in the SMS), or null. */
    public String sentCode(String cCode, String phone) {
        for (Account a : accounts.values()) if (a.cCode.equals(cCode.replace("+", "")) && a.phone.equals(phone)) return a.otp;
        return null;
    }

    /** Lets the code sent to a number run out now, as it does OTP_TTL seconds after it was sent. */
    public void expireCode(String cCode, String phone) {
        for (Account a : accounts.values()) if (a.cCode.equals(cCode.replace("+", "")) && a.phone.equals(phone)) a.otpExpiry = 0;
    }

    /** Lets the next call of a path (its resource's name) fail with a server error, as in a passing outage. */
    public void failNext(String resourceName) {
        failing.add(strings.get(resourceName));
    }

    /** Lets an account's access tokens run out now, as they do ACCESS_TTL seconds after they were issued. */
    public void expireTokens(String aid) {
        sessions.replaceAll((at, s) -> s.aid.equals(aid) ? new Session(aid, 0) : s);
    }

    /** Sends a stored group message to the group's other sockets again, as after a delivery ack that was lost. */
    public void redeliver(String mid) throws Fail {
        Object[] found = findMessage(mid);
        Group g = (Group) found[0];
        @SuppressWarnings("unchecked") Map<String, Object> event = new LinkedHashMap<>((Map<String, Object>) found[1]);
        Profile sender = profiles.get(String.valueOf(event.get("pid")));
        event.put("r", sender.role);
        event.put("mt", g.members.getOrDefault(sender.id, DELETED));
        List<String> to = new ArrayList<>(g.active());
        to.remove(sender.id);
        emit(to, "g_m", event, null);
    }

    /** A paid course bought outside the app (e.g. at the institute's counter): the profile is then subscribed to it. */
    public void sellCourse(String profileId, String courseId) {
        courseCalls.bought.add(profileId + "/" + courseId);
    }

    /** A combo of a group's courses, bundled as the backend's console would (nothing in the app makes one): My courses lists it. */
    public void makeCombo(String groupId, String name) {
        List<Map<String, Object>> courses = CourseCalls.courses(groups.get(groupId));
        courseCalls.combos.add(map("id", newId(), "name", name, "crsThumbUrl", courses.get(0).get("courseImage"), "duration", "",
                "childCourses", courses.stream().map(c -> c.get("id")).collect(Collectors.toList())));
    }

    /** The print shop hands the certificates this profile asked to be shipped to the courier (CourseCalls.dispatch). */
    public void dispatchCertificates(String profileId) {
        courseCalls.dispatch(profileId);
    }

    /** Lets every access token handed out so far run out now, as each does ACCESS_TTL seconds after it was issued. */
    public void expireAccessTokens() {
        sessions.replaceAll((token, s) -> new Session(s.aid, 0));
    }

    /** Lets a member's subscription of a paid group run out now, as it does at the end of its package's term. */
    public void expireSubscription(String groupId, String profileId) {
        Group g = groups.get(groupId);
        g.subscribers.remove(profileId);
        g.lapsed.add(profileId);
    }

    synchronized Object verifyOtp(Req r) throws Fail {
        String otp = r.need("otp");
        Account a = accounts.get(r.need("aid"));
        if (a == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Account not found");
        if (a.otp == null || System.currentTimeMillis() > a.otpExpiry)
            throw new Fail(HTTP_BAD_REQUEST, OTP_EXPIRED, "The code has expired, request a new one");
        if (a.otpTries >= MAX_OTP_TRIES) throw new Fail(HTTP_TOO_MANY, HTTP_TOO_MANY, "Too many wrong codes");
        if (!a.otp.equals(otp)) {
            a.otpTries++;
            log("wrong code %s for account %s (%d of %d)", otp, a.id, a.otpTries, MAX_OTP_TRIES);
            throw new Fail(HTTP_BAD_REQUEST, OTP_INVALID, "Invalid code");
        }
        a.otp = null;
        a.verified = true;
        a.appVersion = r.s("vrsn");
        if (a.pendingProfile != null && profilesOf(a.id).isEmpty()) {
            Map<String, Object> pp = a.pendingProfile;
            addProfile(a.id, (String) pp.get("name"), parseInt((String) pp.get("role"), 3), (String) pp.get("childname"));
        }
        a.pendingProfile = null;
        a.refreshToken = newToken();
        a.secret = newToken();
        String at = newAccessToken(a.id);
        List<Map<String, Object>> profs = new ArrayList<>(), memberships = new ArrayList<>(), groupList = new ArrayList<>();
        for (Profile p : profilesOf(a.id)) profs.add(p.json());
        for (Group g : groups.values())
            for (Profile p : profilesOf(a.id))
                if (g.members.containsKey(p.id)) {
                    memberships.add(g.memberJson(p.id));
                    if (!groupList.contains(g.json())) groupList.add(g.json());
                }
        log("account %s verified on device %s, %d profile(s), %d membership(s)", a.id, r.s("d_id"), profs.size(), memberships.size());
        return ok(map("Profile", profs, "GroupMember", memberships, "Group", groupList,
                "rt", a.refreshToken, "at", at, "secret", a.secret, "if_new_prof", profs.isEmpty() ? 1 : 0,
                "tim", System.currentTimeMillis()));
    }

    Object getAccessToken(Req r) throws Fail {
        Account a = accounts.get(String.valueOf(r.s("a_id")));
        if (a == null || a.refreshToken == null || !a.refreshToken.equals(r.s("rt")) || !a.secret.equals(r.s("k_ey"))) {
            log("refresh refused for account %s: signed out", r.s("a_id"));
            throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Refresh token refused, sign in again");
        }
        sessions.remove(String.valueOf(r.s("at")));
        return ok(map("at", newAccessToken(a.id)));
    }

    String newAccessToken(String aid) {
        String at = newToken();
        sessions.put(at, new Session(aid, System.currentTimeMillis() + ACCESS_TTL * 1000));
        return at;
    }

    /** The account of a valid access token (header x-access-token, else tokn), else HTTP 498. */
    Account auth(Req r) throws Fail {
        String token = r.header("x-access-token");
        if (token == null) token = r.s("tokn");
        if (token == null) token = r.s("x-access-token");
        Session s = token == null ? null : sessions.get(token);
        if (s == null || System.currentTimeMillis() > s.expiry || !accounts.containsKey(s.aid))
            throw new Fail(HTTP_TOKEN_EXPIRED, HTTP_TOKEN_EXPIRED, "Expired Token");
        Account a = accounts.get(s.aid);
        String aid = r.s("a_id") != null ? r.s("a_id") : r.s("aid");
        String ah = r.s("ah");
        if ((aid != null && !aid.equals(a.id)) || (ah != null && !ah.equalsIgnoreCase(sha512(a.id))))
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Account does not match the token");
        return a;
    }

    // ------------------------------------------------------------------ profiles

    Object createProfile(Req r) throws Fail {
        Account a = auth(r);
        String name = r.need("name");
        int role = parseInt(r.s("role"), -1);
        if (role < 1 || role > 3) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Invalid role");
        for (Profile p : profilesOf(a.id))
            if (p.name.equalsIgnoreCase(name) && p.role == role)
                throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Profile already exists");
        return ok(map("Profile", addProfile(a.id, name, role, role == 2 ? r.s("childname") : null).json()));
    }

    Profile addProfile(String aid, String name, int role, String childName) {
        Profile p = new Profile();
        p.id = newId();
        p.aid = aid;
        p.name = name;
        p.role = role;
        p.childName = childName == null ? "" : childName;
        profiles.put(p.id, p);
        log("profile %s \"%s\" (role %d) created for account %s", p.id, name, role, aid);
        return p;
    }

    Profile ownProfile(Req r) throws Fail {
        return ownProfile(r, "p_id");
    }

    /** The caller's profile named by the parameter key (p_id, or admin_id where p_id names another member). */
    Profile ownProfile(Req r, String key) throws Fail {
        Account a = auth(r);
        Profile p = profiles.get(String.valueOf(r.s(key)));
        if (p == null || !p.aid.equals(a.id)) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Profile not found");
        return p;
    }

    Object renameProfile(Req r, boolean child) throws Fail {
        Profile p = ownProfile(r);
        String name = r.need(child ? "childname" : "name");
        if (child) p.childName = name;
        else p.name = name;
        log("profile %s %s set to \"%s\"", p.id, child ? "child name" : "name", name);
        // The other members' apps rename the sender in their chats (ProfileEventHandlers.onProfileNameEdit, t 7).
        Set<String> others = new LinkedHashSet<>();
        for (Group g : groups.values()) if (g.active().contains(p.id)) others.addAll(g.active());
        if (!child) emit(others, "pnam_e", map("mid", newId(), "pid", p.id, "actn", map("t", "7", "d", map("pid", p.id, "pnam", name))), null);
        return ok(map("Profile", p.json()));
    }

    /**
     * The picture is named profile id + a decimal number + ".jpg" at the server's root, the form
     * Belravan.morphProfilePicUrlToIdentifier and morphIdentifierToPicUrl (profile_pic_cdn_host) expect.
     */
    Object profilePicUploadUrl(Req r) throws Fail {
        Profile p = ownProfile(r);
        return uploadUrl(p.id, p.id + System.currentTimeMillis() + ".jpg");
    }

    /** An upload slot at the server's root: PUT to signed_url stores the file, GET mask_url serves it. */
    Object uploadUrl(String owner, String filename) {
        pendingUploads.put(filename, owner);
        String url = "http://" + HOST + ":" + HTTP_PORT + "/" + filename;
        log("upload URL for %s: %s", owner, url);
        return ok(map("signed_url", url, "mask_url", url, "filename", filename));
    }

    /** The stored file named by the last segment of url, if it was uploaded by owner. */
    String uploadedName(String url, String owner) throws Fail {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (!owner.equals(pendingUploads.get(name)) || !media.containsKey(name))
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "The file was not uploaded");
        return name;
    }

    /** PUT stores an upload announced by PROFILEPIC_UPLOAD; GET serves it back. */
    Object media(Req r) throws Fail {
        String name = r.path.substring(1);
        if (r.method.equals("PUT")) {
            String type = r.header("Content-Type");
            media.put(name, new Raw(200, type == null ? "application/octet-stream" : type, r.body));
            log("stored upload %s (%d bytes)", name, r.body.length);
            return ok(map());
        }
        Raw m = media.get(name);
        if (m == null) throw new Fail(404, 404, "Not found");
        return m;
    }

    Object profilePicAcknowledge(Req r) throws Fail {
        Profile p = ownProfile(r);
        String ppic = r.need("ppic");
        uploadedName(ppic, p.id);
        removeMedia(p.pic);
        p.pic = ppic;
        log("profile %s picture is now %s", p.id, ppic);
        return ok(map("Profile", p.json()));
    }

    Object profilePicRemove(Req r) throws Fail {
        Profile p = ownProfile(r);
        removeMedia(p.pic);
        p.pic = "";
        log("profile %s picture removed", p.id);
        return ok(map("Profile", p.json()));
    }

    void removeMedia(String url) {
        if (url == null || url.isEmpty()) return;
        String name = url.substring(url.lastIndexOf('/') + 1);
        media.remove(name);
        pendingUploads.remove(name);
    }

    Object deleteProfile(Req r) throws Fail {
        Profile p = ownProfile(r);
        profiles.remove(p.id);
        removeMedia(p.pic);
        log("profile %s \"%s\" deleted", p.id, p.name);
        return ok(map("pid", p.id));
    }

    List<Profile> profilesOf(String aid) {
        List<Profile> list = new ArrayList<>();
        for (Profile p : profiles.values()) if (p.aid.equals(aid)) list.add(p);
        list.sort((x, y) -> x.id.compareTo(y.id));
        return list;
    }

    // ------------------------------------------------------------------ devices and events

    /** A push token before sign-in (REGISTER_ORPHAN_TOKEN); a known one answers code 3700. */
    Object registerDeviceToken(Req r) throws Fail {
        String dtkn = r.need("dtkn");
        if (deviceTokens.putIfAbsent(dtkn, "") != null)
            throw new Fail(HTTP_BAD_REQUEST, TOKEN_ALREADY_REGISTERED, "Token is already registered");
        log("push token registered for a %s device (app %s)", r.s("dtyp"), r.s("vrsn"));
        return ok(map("dtkn", dtkn));
    }

    /** The push token now belongs to the signed-in account (LINK_AID_WITH_TOKEN). */
    Object linkDeviceToken(Req r) throws Fail {
        Account a = auth(r);
        deviceTokens.put(r.need("dtkn"), a.id);
        log("push token linked to account %s", a.id);
        return ok(map("aid", a.id));
    }

    /** Events the app reports and nothing reads back: notification opened/dismissed, session log lines. */
    Object event(Req r, String what) throws Fail {
        if (!what.equals("session")) auth(r);
        log("%s: %s", what, r.p.entrySet().stream().filter(e -> !e.getKey().equals("tokn")).collect(Collectors.toList()));
        return ok(map());
    }

    // ------------------------------------------------------------------ interests

    Object fetchInterests(Req r) throws Fail {
        Account a = auth(r);
        int start = Math.max(0, parseInt(r.s("start"), 0)), ipp = Math.max(1, parseInt(r.s("ipp"), 50));
        List<Map<String, Object>> page = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, String> e : interestCatalogue.entrySet())
            if (i++ >= start && page.size() < ipp) page.add(map("_id", e.getKey(), "name", e.getValue()));
        return ok(map("interests", page, "user_interests", new ArrayList<>(a.interests)));
    }

    /** The body's list (whatever its key) holds the chosen interest ids. */
    Object submitInterests(Req r) throws Fail {
        Account a = auth(r);
        List<String> chosen = null;
        for (Object v : r.p.values())
            if (v instanceof List) {
                chosen = new ArrayList<>();
                for (Object o : (List<?>) v) chosen.add(String.valueOf(o));
            }
        if (chosen == null || !interestCatalogue.keySet().containsAll(chosen))
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Unknown interests");
        a.interests = chosen;
        log("account %s interests: %s", a.id, chosen);
        return ok(map("user_interests", chosen));
    }

    // ------------------------------------------------------------------ groups

    Object createGroup(Req r) throws Fail {
        Profile p = ownProfile(r);
        if (p.role != 1) throw new Fail(HTTP_NOT_TEACHER, HTTP_NOT_TEACHER, "Only teachers can create groups");
        Group g = new Group();
        g.id = newId();
        g.name = r.need("name");
        g.twoWay = "1".equals(r.s("gtyp"));
        g.visibility = parseInt(r.s("vsbl"), 1);
        if (r.s("j_promo_url") != null) g.promo = r.s("j_promo_url");
        g.price = r.s("price");
        if (r.p.get("popup") instanceof Map) g.popup = PluginCalls.popup(g, (Map<?, ?>) r.p.get("popup"));
        do {
            g.code = Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
        } while (g.code.length() != 6 || groupByCode(g.code) != null); // integer group_code_max_length
        g.members.put(p.id, 1);
        groups.put(g.id, g);
        log("group %s \"%s\" code %s created by profile %s (%s)", g.id, g.name, g.code, p.id, g.twoWay ? "two-way" : "admins only");
        return ok(map("Group", g.json(), "GroupMember", g.memberJson(p.id)));
    }

    Group groupByCode(String code) {
        for (Group g : groups.values()) if (g.code.equalsIgnoreCase(code.trim())) return g;
        return null;
    }

    synchronized Object joinGroup(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = groupByCode(r.need("code"));
        if (g == null) throw new Fail(HTTP_BAD_REQUEST, GROUP_CODE_NOT_FOUND, "No group with this code");
        Integer type = g.members.get(p.id);
        if (type != null && type == 3) throw new Fail(HTTP_BANNED, BANNED_IN_GROUP, "You are banned from this group");
        if (type != null && type != 4) throw new Fail(HTTP_BAD_REQUEST, ALREADY_A_MEMBER, "Already a member");
        g.members.put(p.id, 2);
        GroupCalls.added(this, g, p);
        log("profile %s \"%s\" joined group %s \"%s\"", p.id, p.name, g.id, g.name);
        Map<String, Object> answer = GroupCalls.joinAnswer(g, p);
        if (g.popup != null) answer.put("Popup", g.popup);
        answer.put("gpldata", pluginList(g, p)); // ServerInterface.moveToCorrectActivityAfterJoining caches it as the plugin list
        return ok(answer);
    }

    /** A shared group link names the group by code, or by sec (its id). */
    Object groupShareDetail(Req r) throws Fail {
        Group g = r.s("code") != null ? groupByCode(r.s("code")) : groups.get(String.valueOf(r.s("sec")));
        if (g == null) throw new Fail(HTTP_BAD_REQUEST, GROUP_CODE_NOT_FOUND, "No group with this code");
        return ok(map("Group", g.json(), "ispaid", false, "data_id", g.id, "data_name", g.name));
    }

    /** A shared link to content (sec): a plugin (course, quiz, video), a quiz topic or a video chapter, with its group. */
    Object contentShareDetail(Req r) throws Fail {
        String sec = r.need("sec");
        for (Group g : groups.values())
            for (Map<String, Object> pl : g.plugins) {
                List<Map<String, Object>> items = new ArrayList<>(List.of(map("id", pl.get("_id"), "name", pl.get("name"))));
                items.addAll(topics(pl));
                items.addAll(chapters(pl));
                for (Map<String, Object> item : items)
                    if (sec.equals(item.get("id")))
                        return ok(map("Group", g.json(), "pluginId", pl.get("_id"), "ispaid", pl.get("isp"),
                                "data_id", sec, "data_name", item.get("name")));
            }
        throw new Fail(HTTP_BAD_REQUEST, GROUP_CODE_NOT_FOUND, "Nothing is shared under this link");
    }

    Group memberGroup(Profile p, String gid) throws Fail {
        Group g = groups.get(String.valueOf(gid));
        Integer type = g == null ? null : g.members.get(p.id);
        if (type != null && type == BANNED) throw new Fail(HTTP_NOT_FOUND, BANNED_IN_GROUP, "You are banned from this group");
        if (type == null || type > MEMBER) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Not a member of this group");
        return g;
    }

    Group adminGroup(Profile p, String gid) throws Fail {
        Group g = memberGroup(p, gid);
        if (g.members.get(p.id) != ADMIN) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Only admins can do this");
        return g;
    }

    /** Eleven (ipp) messages older than tim, newest first, with their senders' profiles. */
    Object fetchMessages(Req r) throws Fail {
        Group g = memberGroup(ownProfile(r), r.s("g_id"));
        long before = "-".equals(r.s("tim")) ? Long.MAX_VALUE : (long) Double.parseDouble(r.need("tim"));
        int ipp = Math.max(1, parseInt(r.s("ipp"), 11));
        List<Map<String, Object>> page = new ArrayList<>();
        Map<String, Object> senders = new LinkedHashMap<>();
        synchronized (g) {
            for (int i = g.messages.size() - 1; i >= 0 && page.size() < ipp; i--) {
                Map<String, Object> m = g.messages.get(i);
                if (((Number) m.get("tim")).longValue() >= before || m.get("mid").equals(r.s("m_id"))) continue;
                page.add(m);
                Profile sender = profiles.get(String.valueOf(m.get("pid")));
                if (sender != null) senders.put(sender.id, sender.json());
            }
        }
        return ok(map("messages", page, "profiles", new ArrayList<>(senders.values())));
    }

    /** Members (banned ones too, for the admins' unban), their profiles, the group and the caller's own type. */
    Object listMembers(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        GroupCalls.checkSubscription(g, p);
        int start = Math.max(0, parseInt(r.s("start"), 0)), ipp = Math.max(1, parseInt(r.s("ipp"), 9));
        boolean admin = g.members.get(p.id) == ADMIN;
        List<Map<String, Object>> members = new ArrayList<>(), profs = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        g.members.forEach((pid, type) -> {
            if (type <= BANNED && profiles.containsKey(pid)) listed.add(pid);
        });
        for (String pid : listed.subList(Math.min(start, listed.size()), Math.min(start + ipp, listed.size()))) {
            members.add(g.memberJson(pid));
            Map<String, Object> json = profiles.get(pid).json();
            if (admin) json.put("m", encryptedPhone(pid, accounts.get(profiles.get(pid).aid).phone)); // admins see the numbers
            profs.add(json);
        }
        return ok(map("total", listed.size(), "members", members, "profiles", profs, "group", g.json(), "mtyp", g.members.get(p.id)));
    }

    /** A member's number as the app's ExternalProfileView reads it: AES/CBC under SHA-256 of the profile id and salt, IV first, Base64. */
    static String encryptedPhone(String pid, String phone) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] key = MessageDigest.getInstance("SHA-256").digest((pid + "PHONE_KEY_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
            byte[] out = c.doFinal(phone.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + out.length);
            System.arraycopy(out, 0, all, 16, out.length);
            return java.util.Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A notice in the group's chat (content type 5). Its "actn" {t, d} lets each app apply the change
     * (GroupMessageHandler.notificationProcessor); it goes to the members' sockets and to the extra profiles.
     */
    void notice(Group g, Profile actor, String text, Integer t, Map<String, Object> d, String... extra) {
        Map<String, Object> m = map("mid", newId(), "gid", g.id, "pid", actor.id, "pnam", actor.name, "body", text, "type", 5, "pi", 0);
        if (t != null) m.put("actn", map("t", t, "d", d));
        synchronized (g) {
            g.addMessage(m);
        }
        Map<String, Object> event = new LinkedHashMap<>(m);
        event.put("r", actor.role);
        event.put("mt", g.members.getOrDefault(actor.id, DELETED));
        Set<String> to = new LinkedHashSet<>(g.active());
        to.addAll(Arrays.asList(extra));
        emit(to, "g_m", event, null);
        log("notice in %s \"%s\": %s", g.id, g.name, text);
    }

    /** An admin (admin_id) changes member p_id from one of the types in from to type to. */
    synchronized Object memberAction(Req r, String verb, int t, int to, Integer... from) throws Fail {
        Profile admin = ownProfile(r, "admin_id");
        Group g = adminGroup(admin, r.s("g_id"));
        GroupCalls.checkAppVersion(accounts.get(admin.aid));
        Profile target = profiles.get(r.need("p_id"));
        Integer type = target == null ? null : g.members.get(target.id);
        if (type == null || !Arrays.asList(from).contains(type))
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Not possible for this member");
        g.members.put(target.id, to);
        notice(g, admin, admin.name + " " + String.format(verb, target.name), t, map("gid", g.id, "pid", target.id), target.id);
        return ok(map("GroupMember", g.memberJson(target.id)));
    }

    /** The last admin to leave hands the group to the longest-standing member. */
    synchronized Object leaveGroup(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        notice(g, p, p.name + " left", 6, map("gid", g.id, "pid", p.id));
        boolean wasAdmin = g.members.put(p.id, DELETED) == ADMIN;
        if (wasAdmin && !g.members.containsValue(ADMIN) && !g.active().isEmpty()) {
            Profile heir = profiles.get(g.active().get(0));
            g.members.put(heir.id, ADMIN);
            notice(g, heir, heir.name + " is now an admin", 4, map("gid", g.id, "pid", heir.id));
        }
        return ok(map("GroupMember", g.memberJson(p.id)));
    }

    /** Only an admin (else code 1200) may delete a group, once no one else is in it (else 6700). */
    synchronized Object deleteGroup(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        if (g.members.get(p.id) != ADMIN) throw new Fail(HTTP_BAD_REQUEST, NOT_GROUP_ADMIN, "Only admins can delete a group");
        if (g.active().size() > 1) throw new Fail(HTTP_BAD_REQUEST, MEMBERS_EXIST, "Remove the members first");
        for (String pid : g.active()) notice(g, p, p.name + " deleted the group", 16, map("gid", g.id, "pid", pid));
        groups.remove(g.id);
        removeMedia(g.pic);
        log("group %s \"%s\" deleted by %s", g.id, g.name, p.name);
        return ok(map("gid", g.id));
    }

    /** gtyp "true": everyone may write; "false": admins only. */
    synchronized Object changeGroupType(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = adminGroup(p, r.s("g_id"));
        boolean twoWay = Boolean.parseBoolean(r.need("gtyp"));
        if (twoWay == g.twoWay) throw new Fail(HTTP_BAD_REQUEST, twoWay ? GROUP_IS_TWO_WAY : GROUP_IS_ONE_WAY, "The group already is so");
        g.twoWay = twoWay;
        // The apps recognise the change by these exact texts (GroupMessageHandler compares them with its strings).
        notice(g, p, strings.get(twoWay ? "message_one_way_to_two_way" : "message_two_way_to_one_way"), null, null);
        return ok(map("Group", g.json()));
    }

    /** vsbl as at creation: 2 public (explore and search list it), 1 hidden. */
    Object changeGroupVisibility(Req r) throws Fail {
        Group g = adminGroup(ownProfile(r), r.s("g_id"));
        g.visibility = parseInt(r.need("vsbl"), g.visibility);
        return ok(map("Group", g.json()));
    }

    Object groupPicUploadUrl(Req r) throws Fail {
        Group g = adminGroup(ownProfile(r), r.s("g_id"));
        return uploadUrl("g:" + g.id, g.id + System.currentTimeMillis() + ".jpg");
    }

    Object groupPicAcknowledge(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = adminGroup(p, r.s("g_id"));
        String gpic = r.need("gpic");
        uploadedName(gpic, "g:" + g.id);
        if (!gpic.equals(g.pic)) removeMedia(g.pic);
        g.pic = gpic;
        notice(g, p, p.name + " changed the group picture", 2, map("gid", g.id, "gpic", gpic));
        return ok(map("Group", g.json()));
    }

    Object groupPicRemove(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = adminGroup(p, r.s("g_id"));
        removeMedia(g.pic);
        g.pic = "";
        notice(g, p, p.name + " removed the group picture", 3, map("gid", g.id));
        return ok(map("Group", g.json()));
    }

    // ------------------------------------------------------------------ explore, search, sharing

    /** Public groups (vsbl 2) the account is not in, biggest first. */
    List<Group> publicGroups(Account a) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values())
            if (g.visibility == 2 && profilesOf(a.id).stream().noneMatch(p -> g.active().contains(p.id))) list.add(g);
        list.sort((x, y) -> y.active().size() - x.active().size());
        return list;
    }

    static <T> List<T> page(List<T> list, Req r, int ipp) {
        int start = Math.max(0, parseInt(r.s("start"), 0));
        ipp = Math.max(1, parseInt(r.s("ipp"), ipp));
        return list.subList(Math.min(start, list.size()), Math.min(start + ipp, list.size()));
    }

    /**
     * Explore home (model/explore/Explore): a row of the biggest public groups, then all of them in a
     * grid, whose header's "more" (shown when a section names its next) opens them page by page.
     */
    Object explore(Req r) throws Fail {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Group g : publicGroups(auth(r))) all.add(g.card());
        return ok(map("final", map("sections", List.of(
                map("name", "Popular groups", "horizontal", true, "data", all.subList(0, Math.min(10, all.size()))),
                map("name", "Featured groups", "next", "grp_featured_a_m", "horizontal", false, "data", all.subList(0, Math.min(20, all.size())))))));
    }

    /** "See more" of an explore section: one page of public groups. */
    Object trend(Req r) throws Fail {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : page(publicGroups(auth(r)), r, 20)) list.add(g.card());
        return ok(map("final", list));
    }

    /** Public groups whose name or code contains q_uery. */
    Object search(Req r) throws Fail {
        String q = r.need("q_uery").toLowerCase();
        List<Group> found = new ArrayList<>();
        for (Group g : publicGroups(auth(r)))
            if (g.name.toLowerCase().contains(q) || g.code.equalsIgnoreCase(q)) found.add(g);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : page(found, r, 20)) list.add(g.card());
        return ok(map("results", map("groups", list, "total", found.size())));
    }

    /** A /j/{code} link (SplashScreenActivity.parseDeepLink type 2) with the group. */
    Object shareLink(Req r) throws Fail {
        Group g = memberGroup(ownProfile(r), r.s("g_id"));
        return ok(map("share_url", SHARE_LINK_BASE + "/j/" + g.code, "group", g.json()));
    }

    // ------------------------------------------------------------------ chat extras

    /** The group and stored message of a message id. */
    Object[] findMessage(String mid) throws Fail {
        for (Group g : groups.values())
            synchronized (g) {
                for (Map<String, Object> m : g.messages) if (m.get("mid").equals(mid)) return new Object[]{g, m};
            }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such message");
    }

    /** Who has seen a message (the app's SeenListActivity), paged by skip and ipp. */
    Object seenList(Req r) throws Fail {
        Profile p = ownProfile(r);
        Object[] found = findMessage(r.need("m_id"));
        Group g = memberGroup(p, ((Group) found[0]).id);
        List<String> seenBy = new ArrayList<>(g.seen.getOrDefault(r.s("m_id"), Set.of()));
        int skip = Math.max(0, parseInt(r.s("skip"), 0)), ipp = Math.max(1, parseInt(r.s("ipp"), 20));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String pid : seenBy.subList(Math.min(skip, seenBy.size()), Math.min(skip + ipp, seenBy.size()))) {
            Profile s = profiles.get(pid);
            if (s != null) list.add(map("pid", s.id, "nam", s.name, "cnam", s.childName, "role", s.role,
                    "mtyp", g.members.getOrDefault(pid, DELETED), "ppic", s.pic));
        }
        return ok(map("total_seens", seenBy.size(), "list", list));
    }

    /** The sender (or an admin) deletes a message: its body is replaced and the other apps are told ("extra" t 19). */
    Object deleteMessage(Req r) throws Fail {
        Profile p = ownProfile(r);
        Object[] found = findMessage(r.need("m_id"));
        Group g = memberGroup(p, ((Group) found[0]).id);
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) found[1];
        if (!p.id.equals(m.get("pid")) && g.members.get(p.id) != ADMIN)
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Only the sender or an admin can delete a message");
        String body = "**Message Removed**"; // the apps' text for a removed message (GroupChatNewFragment.isMessageNotSelectable)
        synchronized (g) {
            m.put("body", body);
            m.put("type", 1);
            m.remove("fob");
        }
        log("message %s in %s deleted by %s", m.get("mid"), g.id, p.name);
        emit(g.active(), "extra", map("mid", newId(), "pid", p.id, "gid", g.id,
                "actn", map("t", "19", "d", map("mid", m.get("mid"), "nbody", body, "ntype", "1"))), null);
        return ok(map("mid", m.get("mid"), "body", body));
    }

    /** Upload slot for a chat image, audio (mode) or document, named by a fresh id and the file_type. */
    Object chatUploadUrl(Req r) throws Fail {
        Group g = memberGroup(ownProfile(r), r.s("g_id"));
        String ext = r.s("file_type") == null ? "bin" : r.s("file_type").replaceAll("[^A-Za-z0-9]", "");
        return uploadUrl("c:" + g.id, newId() + "." + ext);
    }

    /** A readable URL for a chat file of the caller's group (here the file's own address). */
    Object chatViewUrl(Req r) throws Fail {
        Group g = memberGroup(ownProfile(r), r.s("g_id"));
        String url = r.need("m_url");
        uploadedName(url, "c:" + g.id);
        return ok(map("signed_url", url));
    }

    /** Sends an event to every connected socket of the accounts owning these profiles. */
    void emit(Collection<String> pids, String event, Object data, SocketIOClient except) {
        Set<String> aids = new HashSet<>();
        for (String pid : pids) {
            Profile p = profiles.get(pid);
            if (p != null) aids.add(p.aid);
        }
        for (Map.Entry<SocketIOClient, String> e : sockets.entrySet())
            if (e.getKey() != except && aids.contains(e.getValue())) e.getKey().sendEvent(event, data);
    }

    // ------------------------------------------------------------------ plugins

    /** The plugin kinds an admin can add (model/plugin/PluginType); 4 is created directly (PluginTemplatesActivity). */
    static final List<Map<String, Object>> PLUGIN_TYPES = List.of(
            map("type", 1, "name", "Video lectures", "cat", "video", "pluginFixedDescription", "Recorded lectures by chapter"),
            map("type", 2, "name", "Quiz", "cat", "quiz", "pluginFixedDescription", "Tests by topic"),
            map("type", 3, "name", "Course", "cat", "course", "pluginFixedDescription", "A course with chapters and assignments"),
            map("type", 4, "name", "Doubts feed", "cat", "feed", "pluginFixedDescription", "Questions and answers of the group"),
            map("type", 5, "name", "Web page", "cat", "web", "pluginFixedDescription", "A page the group's members open"));

    /** An admin adds a plugin (body: CreatePluginRequest); the members' apps are told by a "plg" event. */
    synchronized Object createPlugin(Req r) throws Fail {
        Profile p = ownProfile(r, "pid");
        Group g = adminGroup(p, r.s("gid"));
        int type = parseInt(r.s("type"), 0);
        Map<String, Object> kind = PLUGIN_TYPES.stream().filter(t -> t.get("type").equals(type)).findFirst()
                .orElseThrow(() -> new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Unknown plugin type"));
        List<Map<String, Object>> packages = new ArrayList<>();
        if (r.p.get("packages") instanceof List)
            for (Object o : (List<?>) r.p.get("packages")) {
                Map<String, Object> pkg = new LinkedHashMap<>();
                ((Map<?, ?>) o).forEach((k, v) -> pkg.put(String.valueOf(k), v));
                pkg.put("_id", newId());
                packages.add(pkg);
            }
        boolean paid = Boolean.parseBoolean(r.s("isp"));
        if (paid && packages.isEmpty()) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "A paid plugin needs packages");
        Map<String, Object> pl = map("_id", newId(), "name", r.s("name") == null ? kind.get("name") : r.s("name"),
                "desc", r.s("desc") == null ? "" : r.s("desc"), "logo", r.s("logo"), "showcase", r.s("showcase"),
                "catg", type, "isp", paid, "packages", packages, "pstatus", 1);
        g.plugins.add(pl);
        log("plugin %s \"%s\" (%s) added to group %s by %s", pl.get("_id"), pl.get("name"), kind.get("cat"), g.id, p.name);
        emit(g.active(), "plg", map("gid", g.id, "id", pl.get("_id"), "state", 1), null);
        return ok(map("Plugin", pluginListItem(pl)));
    }

    /** A plugin as the admins' plugin list shows it (model/plugin/Plugin). */
    static Map<String, Object> pluginListItem(Map<String, Object> pl) {
        boolean active = (int) pl.get("pstatus") == 1;
        return map("_id", pl.get("_id"), "catg", pl.get("catg"), "catg_v", PLUGIN_TYPES.get((int) pl.get("catg") - 1).get("name"),
                "isp", pl.get("isp"), "name", pl.get("name"), "pstatus", pl.get("pstatus"), "pstatus_v", active ? "Active" : "Inactive",
                "thumb_url", pl.get("logo"));
    }

    /** A plugin as the group screen reads it (GroupChatActivityNew.parsePluginListJSON). */
    static Map<String, Object> groupPlugin(Map<String, Object> pl) {
        List<Map<String, Object>> pkgs = new ArrayList<>();
        for (Object o : (List<?>) pl.get("packages")) {
            Map<?, ?> k = (Map<?, ?>) o;
            pkgs.add(map("_id", k.get("_id"), "name", k.get("package_name"), "desc", "", "price", k.get("package_price"),
                    "d_unit", k.get("duration_unit"), "d_base", k.get("duration_base"), "lifetime", k.get("duration_unit") == null));
        }
        Map<String, Object> item = map("_id", pl.get("_id"), "name", pl.get("name"), "desc", pl.get("desc"), "thumb", pl.get("logo"),
                "scase", pl.get("showcase"), "home", "http://" + HOST + ":" + HTTP_PORT + "/plugins/" + pl.get("_id"), "cat_name", PLUGIN_TYPES.get((int) pl.get("catg") - 1).get("cat"), "catg", pl.get("catg"),
                "paid", pl.get("isp"), "sub", !(boolean) pl.get("isp"), "pkgs", pkgs, "promos", List.of(), "ccdc_dis", false);
        if ((int) pl.get("catg") == 5) item.put("c_url", "http://" + HOST + ":" + HTTP_PORT + PluginCalls.PAGES + pl.get("_id")); // a web plugin's page (PluginCalls.page)
        return item;
    }

    /** The admins' list; with no plugins yet, only the kinds, under a non-200 success (the app's SpecialSuccess). */
    Object adminPluginList(Req r) throws Fail {
        Group g = adminGroup(ownProfile(r), r.s("g_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pl : g.plugins) list.add(pluginListItem(pl));
        if (list.isEmpty()) return reply(HTTP_NOT_FOUND, ok(map("pluginTypes", PLUGIN_TYPES)));
        return ok(map("pluginTypes", PLUGIN_TYPES, "plugins", list));
    }

    /**
     * The active plugins of a group, for its members (ServerInterface.silentGroupPluginCall caches "data"), with
     * each one's packages by plugin id (PaymentModeSelect re-reads prices there), and the courses of its
     * course plugins with their packages by course id (CourseCalls). A join sends the same as its "gpldata".
     */
    Object groupPluginList(Req r) throws Fail {
        Profile p = ownProfile(r);
        return ok(pluginList(memberGroup(p, r.s("g_id")), p));
    }

    Map<String, Object> pluginList(Group g, Profile p) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> packages = new LinkedHashMap<>();
        for (Map<String, Object> pl : g.plugins)
            if ((int) pl.get("pstatus") == 1) {
                list.add(groupPlugin(pl));
                packages.put((String) pl.get("_id"), pl.get("packages"));
            }
        return map("plugins", list, "packages", packages, "courses", courseCalls.coursesFor(g, p.id), "coursepackages", CourseCalls.coursePackages(g));
    }

    Map<String, Object> plugin(Group g, String plId) throws Fail {
        for (Map<String, Object> pl : g.plugins) if (pl.get("_id").equals(plId)) return pl;
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such plugin");
    }

    Object pluginIdentifier(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        String uid = userIdent(p, plugin(g, r.s("pl_id")));
        identities.put(uid, new String[]{p.id, g.id, r.s("pl_id")});
        return ok(map("u_idnt", uid));
    }

    /** The groups of the account's profiles that have plugins (UpgradePluginCallJob). */
    Object upgradePlugins(Req r) throws Fail {
        Account a = auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : groups.values())
            if (!g.plugins.isEmpty() && profilesOf(a.id).stream().anyMatch(p -> g.active().contains(p.id))) list.add(map("_id", g.id));
        return ok(map("groups", list));
    }

    /** Subscription packages of a group: the stand-in has no paid groups. */
    Object groupPackages(Req r) throws Fail {
        Profile p = ownProfile(r);
        return ok(GroupCalls.packages(memberGroup(p, r.s("g_id")), p, map()));
    }

    // ------------------------------------------------------------------ plugin services: quiz, courses

    /** The profile's stable user identifier within a plugin (u_idnt). */
    static String userIdent(Profile p, Map<String, Object> pl) {
        return sha512(p.id + "/" + pl.get("_id")).substring(0, 24);
    }

    /**
     * Registers the profile with a plugin's service (model/video/VideoRegister): its user id there and a
     * plugin access token. A paid plugin answers 250 (subscription required) to all but the admins, 299 to one whose
     * subscription ran out (expireSubscription).
     */
    Object registerSingleShot(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        Map<String, Object> pl = plugin(g, r.s("pl_id"));
        if ((boolean) pl.get("isp") && g.members.get(p.id) != ADMIN) {
            log("%s is not subscribed to paid plugin %s", p.name, pl.get("name"));
            if (g.lapsed.contains(p.id)) return reply(299, map("success", true, "code", 299, "message", "Subscription expired"));
            return reply(250, map("success", true, "code", 250, "message", "Subscription required"));
        }
        String token = newToken(), uid = userIdent(p, pl);
        pluginTokens.put(token, new String[]{p.id, g.id, (String) pl.get("_id")});
        return ok(map("id", uid, "srvId", pl.get("_id"), "mIdentifier", uid, "accessToken", token, "gid", g.id));
    }

    /** Account token (header) plus the plugin token (tokn) and user id from registerSingleShot; else 498. */
    Object[] pluginCall(Req r, boolean admin) throws Fail {
        Account a = auth(r);
        String[] t = pluginTokens.get(String.valueOf(r.s("tokn")));
        Profile p = t == null ? null : profiles.get(t[0]);
        if (p == null || !p.aid.equals(a.id) || !t[1].equals(r.s("g_id")) || !t[2].equals(r.s("pl_id")))
            throw new Fail(HTTP_TOKEN_EXPIRED, HTTP_TOKEN_EXPIRED, "Expired plugin token");
        Group g = admin ? adminGroup(p, t[1]) : memberGroup(p, t[1]);
        Map<String, Object> pl = plugin(g, t[2]);
        String uid = r.s("user_id") != null ? r.s("user_id") : r.s("u_id");
        if (uid != null && !uid.equals(userIdent(p, pl))) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Wrong user id");
        return new Object[]{p, g, pl};
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> topics(Map<String, Object> pl) {
        return (List<Map<String, Object>>) pl.computeIfAbsent("topics", k -> new ArrayList<>());
    }

    /** Quiz topics (model/quiz/QuizTopic, not under "data"), paged by first/ipp; admins (u_id) get them all. */
    @SuppressWarnings("unchecked")
    Object quizTopics(Req r, boolean admin) throws Fail {
        Object[] c = pluginCall(r, admin);
        Group g = (Group) c[1];
        Map<String, Object> pl = (Map<String, Object>) c[2];
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : topics(pl)) {
            List<?> tests = (List<?>) t.get("tests");
            list.add(map("id", t.get("id"), "name", t.get("name"), "pluginId", pl.get("_id"), "time", t.get("time"),
                    "totalNumTests", tests.size(), "totalAttempts", 0, "totalSubmits", 0));
        }
        boolean isAdmin = g.members.get(((Profile) c[0]).id) == ADMIN;
        if (list.isEmpty() && !admin) throw new Fail(900, isAdmin ? 1101 : 900, "No quiz yet"); // QuizTopicsFragment's no-content codes
        if (!admin) {
            int first = Math.max(0, parseInt(r.s("first"), 0)), ipp = Math.max(1, parseInt(r.s("ipp"), 50));
            list = list.subList(Math.min(first, list.size()), Math.min(first + ipp, list.size()));
        }
        return map("success", true, "pluginId", pl.get("_id"),
                "quiz", map("categories", list, "isAdmin", isAdmin));
    }

    @SuppressWarnings("unchecked")
    synchronized Object quizAddTopic(Req r) throws Fail {
        Object[] c = pluginCall(r, true);
        Map<String, Object> pl = (Map<String, Object>) c[2];
        String name = r.need("nm");
        for (Map<String, Object> t : topics(pl))
            if (name.equalsIgnoreCase((String) t.get("name"))) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Topic exists");
        Map<String, Object> t = map("id", newId(), "name", name, "desc", r.s("desc"), "time", System.currentTimeMillis(), "tests", new ArrayList<>());
        topics(pl).add(t);
        log("quiz topic \"%s\" added to plugin %s", name, pl.get("name"));
        return ok(map("category", map("id", t.get("id"), "name", name)));
    }

    /** The tests of a quiz topic (model/quiz/QuizTest), paged by start/ipp. */
    @SuppressWarnings("unchecked")
    Object quizTests(Req r) throws Fail {
        Map<String, Object> pl = (Map<String, Object>) pluginCall(r, false)[2];
        for (Map<String, Object> t : topics(pl))
            if (t.get("id").equals(r.s("catg_id"))) {
                List<Map<String, Object>> tests = new ArrayList<>();
                for (Object o : page((List<?>) t.get("tests"), r, 20))
                    tests.add(map("id", ((Map<?, ?>) o).get("id"), "name", ((Map<?, ?>) o).get("name"), "catgId", t.get("id"), "categoryName", t.get("name")));
                return ok(map("tests", tests));
            }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such topic");
    }

    /** Video service step 1 (user/register): the user named by a plugin identifier (PLUGIN_IDENTIFIER). */
    Object videoRegister(Req r) throws Fail {
        Account a = auth(r);
        String[] who = identities.get(String.valueOf(r.s("user_idnt")));
        if (who == null || !profiles.containsKey(who[0]) || !profiles.get(who[0]).aid.equals(a.id))
            throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Unknown user identifier");
        return ok(map("id", r.s("user_idnt"), "srvId", who[2], "mIdentifier", r.s("user_idnt"), "gid", who[1]));
    }

    /** Video service step 2 (user/init): a plugin token, or HTTP 350 when a paid plugin is not subscribed (399 once it ran out). */
    Object videoInit(Req r) throws Fail {
        Account a = auth(r);
        String[] who = identities.get(String.valueOf(r.s("user_idnt")));
        Profile p = who == null ? null : profiles.get(who[0]);
        if (p == null || !p.aid.equals(a.id) || !who[1].equals(r.s("g_id")) || !who[2].equals(r.s("srv_id")))
            throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Unknown user identifier");
        Group g = memberGroup(p, who[1]);
        if ((boolean) plugin(g, who[2]).get("isp") && g.members.get(p.id) != ADMIN)
            throw g.lapsed.contains(p.id) ? new Fail(399, 399, "Subscription expired") : new Fail(350, 350, "Subscription required");
        String token = newToken();
        pluginTokens.put(token, who);
        return ok(map("id", r.s("user_idnt"), "srvId", who[2], "accessToken", token, "gid", who[1]));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> chapters(Map<String, Object> pl) {
        return (List<Map<String, Object>>) pl.computeIfAbsent("chapters", k -> new ArrayList<>());
    }

    /** The chapters of a video plugin (model/video/Tutorials); st 1 once the user opened one; none: HTTP 900. */
    @SuppressWarnings("unchecked")
    Object videoChapters(Req r) throws Fail {
        Object[] c = pluginCall(r, false);
        Map<String, Object> pl = (Map<String, Object>) c[2];
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> ch : chapters(pl))
            items.add(map("st", ((Set<?>) ch.get("opened")).contains(((Profile) c[0]).id) ? 1 : 0, "chapter", map("id", ch.get("id"), "name", ch.get("name"))));
        if (items.isEmpty()) throw new Fail(900, 900, "No videos yet"); // VideoListFragment's empty result
        return map("success", true, "pluginId", pl.get("_id"), "data", map("items", items));
    }

    /** Admins add (nm), rename (cpt_id, nm) or delete (cpt_id) chapters; members mark one opened (chap_id). */
    @SuppressWarnings("unchecked")
    synchronized Object videoChapter(Req r, String action) throws Fail {
        Object[] c = pluginCall(r, !action.equals("open"));
        List<Map<String, Object>> list = chapters((Map<String, Object>) c[2]);
        if (action.equals("add")) {
            Map<String, Object> ch = map("id", newId(), "name", r.need("nm"), "opened", new HashSet<String>());
            list.add(ch);
            return ok(map("chapter", map("id", ch.get("id"), "name", ch.get("name"))));
        }
        String id = r.s("cpt_id") != null ? r.s("cpt_id") : r.s("chap_id");
        for (Map<String, Object> ch : list)
            if (ch.get("id").equals(id)) {
                if (action.equals("edit")) ch.put("name", r.need("nm"));
                else if (action.equals("delete")) list.remove(ch);
                else ((Set<String>) ch.get("opened")).add(((Profile) c[0]).id);
                return ok(map("chapter", map("id", ch.get("id"), "name", ch.get("name"))));
            }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such chapter");
    }

    /**
     * The profile's courses (model/mycourses/MyCourseResponse): the course plugins of its groups with the done share of
     * each (as its content counts it), those started and not finished to resume, and the combos (makeCombo) of any of them.
     */
    Object myCourses(Req r) throws Fail {
        Profile p = ownProfile(r, "pid");
        List<Map<String, Object>> courses = new ArrayList<>(), groupList = new ArrayList<>(), resume = new ArrayList<>(), combos = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.active().contains(p.id)) continue;
            boolean any = false;
            for (Map<String, Object> pl : g.plugins)
                if ((int) pl.get("catg") == 3 && (int) pl.get("pstatus") == 1) {
                    int completion = courseCalls.completion(p.id, (String) pl.get("_id"));
                    courses.add(map("id", pl.get("_id"), "name", pl.get("name"), "crsThumbUrl", pl.get("logo"), "duration", "",
                            "gids", List.of(g.id), "courseCompletion", completion, "nenl", g.active().size()));
                    if (completion < 100 && !courseCalls.progress.getOrDefault(p.id + "/" + pl.get("_id"), Map.of()).isEmpty())
                        resume.add(courses.get(courses.size() - 1));
                    any = true;
                }
            if (any) groupList.add(map("id", g.id, "name", g.name, "code", g.code, "act", true));
        }
        for (Map<String, Object> combo : courseCalls.combos)
            if (courses.stream().anyMatch(c -> ((List<?>) combo.get("childCourses")).contains(c.get("id")))) combos.add(combo);
        return ok(map("resumeCourse", map("cid", resume.isEmpty() ? null : resume.get(0).get("id"), "course", resume),
                "courses", courses, "comboCourses", combos, "groups", groupList));
    }

    /** A group's question feed (model/feed/FeedData), newest first; filter picks the feeds of the list asked for. */
    Object feedList(Req r, String kind) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        List<Map<String, Object>> chosen = new ArrayList<>();
        Map<String, Object> profs = new LinkedHashMap<>(), follows = new LinkedHashMap<>();
        synchronized (g) {
            for (int i = g.feeds.size() - 1; i >= 0; i--) {
                Map<String, Object> f = g.feeds.get(i);
                Set<?> followers = (Set<?>) f.get("followers");
                boolean keep = kind.equals("all") || (kind.equals("unanswered") && answers(f).isEmpty())
                        || (kind.equals("followed") && followers.contains(p.id))
                        || (kind.equals("tag") && ((List<?>) f.get("tags")).stream().anyMatch(t -> ((Map<?, ?>) t).get("id").equals(r.s("tg_id"))))
                        || (kind.equals("one") && f.get("id").equals(r.s("f_id")))
                        || (kind.equals("bookmarked") && answers(f).stream().anyMatch(a -> feedCalls.selfBookmarks(p).containsKey(a.get("id"))));
                if (keep) chosen.add(f);
            }
        }
        List<Map<String, Object>> feeds = new ArrayList<>();
        Map<String, Object> top = new LinkedHashMap<>(), votes = new LinkedHashMap<>();
        for (Map<String, Object> f : page(chosen, r, 10)) {
            Map<String, Object> json = new LinkedHashMap<>(f);
            json.put("follows", ((Set<?>) json.remove("followers")).size());
            json.put("noOfComments", ((List<?>) json.remove("answers")).size());
            feeds.add(json);
            List<Map<String, Object>> answers = answers(f);
            answers.stream().max((x, y) -> ((Set<?>) x.get("upVoters")).size() - ((Set<?>) y.get("upVoters")).size())
                    .ifPresent(a -> top.put((String) f.get("id"), answerJson(a)));
            // the app counts a key as done (FeedStore), so only what the caller did is listed
            answers.stream().filter(a -> ((Set<?>) a.get("upVoters")).contains(p.id)).forEach(a -> votes.put((String) a.get("id"), true));
            if (((Set<?>) f.get("followers")).contains(p.id)) follows.put((String) f.get("id"), true);
            Profile author = profiles.get(String.valueOf(f.get("profileId")));
            if (author != null) profs.put(author.id, map("id", author.id, "name", author.name, "profilePic", author.pic));
        }
        return ok(map("feeds", feeds, "comments", top, "bookmarkedAnswers", map(), "profiles", profs, "selfFollows", follows,
                "selfBookmarks", feedCalls.selfBookmarks(p), "selfUpVotes", votes, "self", map("id", p.id, "name", p.name, "profileImage", p.pic),
                "admin", g.members.get(p.id) == ADMIN));
    }

    /** A member asks a question (body: FeedPostRequest with tag names); the author follows it. */
    Object postQuestion(Req r) throws Fail {
        Profile p = ownProfile(r, "pid");
        Group g = memberGroup(p, r.s("gid"));
        String text = r.need("text");
        List<Map<String, Object>> tags = new ArrayList<>();
        if (r.p.get("tags") instanceof List)
            for (Object name : (List<?>) r.p.get("tags"))
                tags.add(map("id", sha512(g.id + "/" + String.valueOf(name).toLowerCase()).substring(0, 24), "tag", String.valueOf(name)));
        long now = System.currentTimeMillis();
        Map<String, Object> f = map("id", newId(), "profileId", p.id, "text", text,
                "image", r.p.get("image") instanceof List ? r.p.get("image") : List.of(), "tags", tags, "creationTime", now,
                "timeString", timeString(now),
                "followers", new LinkedHashSet<>(List.of(p.id)), "answers", new ArrayList<>());
        synchronized (g) {
            g.feeds.add(f);
        }
        log("question %s in group %s by %s: %s", f.get("id"), g.id, p.name, text);
        return ok(map("id", f.get("id"), "tags", tags));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> answers(Map<String, Object> feed) {
        return (List<Map<String, Object>>) feed.get("answers");
    }

    static Map<String, Object> answerJson(Map<String, Object> a) {
        Map<String, Object> json = new LinkedHashMap<>(a);
        json.put("upVote", ((Set<?>) json.remove("upVoters")).size());
        return json;
    }

    /** The caller's profile, the group and the question named by f_id (or feedId in a JSON body, pid/gid there). */
    Object[] question(Req r) throws Fail {
        Profile p = ownProfile(r, r.s("p_id") != null ? "p_id" : "pid");
        Group g = memberGroup(p, r.s("g_id") != null ? r.s("g_id") : r.s("gid"));
        String fid = r.s("f_id") != null ? r.s("f_id") : r.s("feedId");
        synchronized (g) {
            for (Map<String, Object> f : g.feeds) if (f.get("id").equals(fid)) return new Object[]{p, g, f};
        }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such question");
    }

    /** The answers to a question (model/feed/AnswerData "comments"), most up-voted first. */
    @SuppressWarnings("unchecked")
    Object feedAnswers(Req r) throws Fail {
        Object[] q = question(r);
        Profile p = (Profile) q[0];
        List<Map<String, Object>> sorted = new ArrayList<>(answers((Map<String, Object>) q[2]));
        sorted.sort((x, y) -> ((Set<?>) y.get("upVoters")).size() - ((Set<?>) x.get("upVoters")).size());
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> profs = new LinkedHashMap<>(), votes = new LinkedHashMap<>();
        for (Map<String, Object> a : page(sorted, r, 10)) {
            list.add(answerJson(a));
            if (((Set<?>) a.get("upVoters")).contains(p.id)) votes.put((String) a.get("id"), true);
            Profile author = profiles.get(String.valueOf(a.get("profileId")));
            if (author != null) profs.put(author.id, map("id", author.id, "name", author.name, "profilePic", author.pic));
        }
        return ok(map("comments", list, "profiles", profs, "selfUpvotes", votes,
                "self", map("id", p.id, "name", p.name, "profileImage", p.pic), "admin", ((Group) q[1]).members.get(p.id) == ADMIN));
    }

    /** A member answers a question (body: FeedPostRequest with feedId); the answerer follows it. */
    @SuppressWarnings("unchecked")
    Object postAnswer(Req r) throws Fail {
        Object[] q = question(r);
        Profile p = (Profile) q[0];
        Map<String, Object> f = (Map<String, Object>) q[2];
        long now = System.currentTimeMillis();
        Map<String, Object> a = map("id", newId(), "feedId", f.get("id"), "profileId", p.id, "text", r.need("text"),
                "image", r.p.get("image") instanceof List ? r.p.get("image") : List.of(), "time", now,
                "timeString", timeString(now),
                "noOfComments", 0, "upVoters", new LinkedHashSet<String>());
        synchronized (q[1]) {
            answers(f).add(a);
            ((Set<String>) f.get("followers")).add(p.id);
        }
        log("answer %s to question %s by %s", a.get("id"), f.get("id"), p.name);
        return ok(map("id", a.get("id"), "tags", f.get("tags")));
    }

    /** Follow / unfollow a question; up- / down-vote (withdraw) or delete one of its answers (cm_id). */
    @SuppressWarnings("unchecked")
    Object feedAction(Req r, String action) throws Fail {
        Object[] q = question(r);
        Profile p = (Profile) q[0];
        Map<String, Object> f = (Map<String, Object>) q[2];
        synchronized (q[1]) {
            if (action.equals("follow")) ((Set<String>) f.get("followers")).add(p.id);
            else if (action.equals("unfollow")) ((Set<String>) f.get("followers")).remove(p.id);
            else {
                Map<String, Object> a = answers(f).stream().filter(x -> x.get("id").equals(r.s("cm_id"))).findFirst()
                        .orElseThrow(() -> new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such answer"));
                if (action.equals("upvote")) ((Set<String>) a.get("upVoters")).add(p.id);
                else if (action.equals("downvote")) ((Set<String>) a.get("upVoters")).remove(p.id);
                else if (p.id.equals(a.get("profileId")) || ((Group) q[1]).members.get(p.id) == ADMIN) answers(f).remove(a);
                else throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Only the author or an admin can delete it");
            }
        }
        return ok(map("f_id", f.get("id"), "cm_id", r.s("cm_id")));
    }

    /** The author or an admin deletes a question (f_id). */
    Object deleteQuestion(Req r) throws Fail {
        Profile p = ownProfile(r);
        Group g = memberGroup(p, r.s("g_id"));
        synchronized (g) {
            for (Map<String, Object> f : g.feeds)
                if (f.get("id").equals(r.s("f_id"))) {
                    if (!p.id.equals(f.get("profileId")) && g.members.get(p.id) != ADMIN)
                        throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Only the author or an admin can delete it");
                    g.feeds.remove(f);
                    return ok(map("id", f.get("id")));
                }
        }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such question");
    }

    // ------------------------------------------------------------------ payments (orders only: nothing is ever paid here)

    /**
     * Creates an order for a plugin package (pl_id, pkg_id), a course's (crs_id, pkg_id) or a fee (fee_id) and
     * answers with Razorpay (gtwy 2) parameters. A package's price comes from the plugin, not the client.
     */
    synchronized Object initiateTransaction(Req r) throws Fail {
        String[] who = identities.get(String.valueOf(r.header("x-access-idnt"))); // a fee is asked with the plugin user identifier
        Profile p = who != null ? profiles.get(who[0]) : ownProfile(r);
        Account a = accounts.get(p.aid);
        Group g = memberGroup(p, r.s("g_id"));
        String amount = r.s("famt") != null ? r.s("famt") : r.s("f_amt");
        String plId = r.s("pl_id") != null ? r.s("pl_id") : r.s("crs_id"); // a course is its course plugin
        if (plId != null && r.s("pkg_id") != null) {
            for (Object o : (List<?>) plugin(g, plId).get("packages"))
                if (r.s("pkg_id").equals(((Map<?, ?>) o).get("_id"))) amount = String.valueOf(((Map<?, ?>) o).get("package_price"));
            if (r.s("cpn_code") != null) amount = discounted(r.s("cpn_code"), amount);
        }
        if (amount == null || !amount.matches("\\d+(\\.\\d+)?")) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "No amount");
        String orderId = "ORD" + System.currentTimeMillis() + RANDOM.nextInt(1000);
        Map<String, Object> what = new HashMap<>(r.p);
        what.keySet().removeAll(List.of("tokn", "p_id", "g_id", "tamt", "famt", "f_amt", "a_amt", "p_mode"));
        Map<String, Object> order = map("_id", orderId, "pid", p.id, "gid", g.id, "for", what, "amount", amount,
                "mode", r.s("p_mode"), "status", "created", "tim", System.currentTimeMillis());
        orders.put(orderId, order);
        log("order %s: %s pays %s for %s (awaiting the gateway)", orderId, p.name, amount, what);
        boolean paytm = "PTMW".equals(r.s("p_mode")); // the PayTM wallet is Paytm's (gtwy 1), every other mode Razorpay's (gtwy 2)
        Map<String, Object> params = map("EMAIL", "", "MOBILE_NO", a.phone, "ORDER_ID", orderId,
                "TXN_AMOUNT", paytm ? amount : String.valueOf(Math.round(Double.parseDouble(amount) * 100))); // Paytm in rupees, Razorpay in paise
        if (paytm) params.putAll(map("MID", "BELRAV00000000000000", "CUST_ID", p.id, "CHANNEL_ID", "WAP", "INDUSTRY_TYPE_ID", "Retail",
                "WEBSITE", "APPSTAGING", "THEME", "merchant"));
        return ok(map("gtwy", paytm ? "1" : "2", "order_id", orderId, "params", params));
    }

    /** Razorpay's payment id for an order: the stand-in cannot confirm it with the gateway, so the order stays unpaid. */
    Object linkRazorpay(Req r) throws Fail {
        auth(r);
        Map<String, Object> order = orders.get(r.need("trxn_id"));
        if (order == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such order");
        order.put("status", "unconfirmed");
        order.put("rzp_id", r.s("rzp_id"));
        log("order %s: payment %s not confirmed by any gateway, order stays unpaid", order.get("_id"), r.s("rzp_id"));
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "The payment could not be confirmed");
    }

    /** Promo codes: percent off, and whether the offer has run out (HTTP 398, code 13000). */
    static final Map<String, Integer> COUPONS = Map.of("SAVE10", 10, "NEWYEAR", 20);
    static final Set<String> EXPIRED_COUPONS = Set.of("NEWYEAR");

    /** Prices a promo code on the amount: the initial (iamt) and final (famt) amounts; unknown codes are invalid (400). */
    Object coupon(Req r) throws Fail {
        auth(r);
        return ok(map("iamt", r.s("amt"), "famt", discounted(r.s("cpn_code"), r.need("amt"))));
    }

    static String discounted(String coupon, String amount) throws Fail {
        String code = String.valueOf(coupon).trim().toUpperCase();
        if (!COUPONS.containsKey(code)) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Invalid coupon code " + coupon);
        if (EXPIRED_COUPONS.contains(code)) throw new Fail(398, 13000, "The coupon " + code + " has expired");
        return String.valueOf(Math.round(Double.parseDouble(amount) * (100 - COUPONS.get(code))) / 100.0);
    }

    /** The in-app wallet: no credit is ever given here, so it is empty. */
    Object walletDetails(Req r) throws Fail {
        Account a = auth(r);
        return ok(map("bal", "0", "ref_code", a.id.substring(0, 8).toUpperCase(), "req_in_cash", "0",
                "ref_prm_msg", "Invite friends with your code"));
    }

    /** Before a package is paid (PluginPackageSelectActivity): the empty wallet covers none of it, so all is left to pay. */
    Object walletUse(Req r) throws Fail {
        auth(r);
        log("wallet covers 0 of %s for package %s: the rest goes to the payment gateway", r.s("amt"), r.s("pkg_id"));
        return ok(map("bal", "0", "used", "0", "due", r.s("amt")));
    }

    Object walletPay(Req r) throws Fail {
        auth(r);
        log("wallet payment of %s refused: the balance is 0", r.s("amt"));
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Insufficient wallet balance");
    }

    static Raw reply(int http, Object body) {
        try {
            return new Raw(http, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ socket.io

    void onSocketConnect(SocketIOClient client) {
        HandshakeData h = client.getHandshakeData();
        String aid = h.getSingleUrlParam("aid"), token = h.getSingleUrlParam("tokn"), ah = h.getSingleUrlParam("ah");
        Account a = aid == null ? null : accounts.get(aid);
        Session s = token == null ? null : sessions.get(token);
        String error = null;
        if (a == null || ah == null || !ah.equalsIgnoreCase(sha512(a.id))) error = "Invalid Account";
        else if (s == null || !s.aid.equals(aid) || System.currentTimeMillis() > s.expiry) error = "Expired Token";
        if (error != null) {
            // Like a Socket.IO middleware refusing the connection: an error packet, then disconnect.
            log("socket refused for account %s: %s", aid, error);
            Packet packet = new Packet(PacketType.MESSAGE);
            packet.setSubType(PacketType.ERROR);
            packet.setData(error);
            packet.setNsp("");
            client.send(packet);
            client.disconnect();
            return;
        }
        sockets.put(client, aid);
        log("socket connected for account %s", aid);
    }

    void onInit(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String aid = sockets.get(client);
        if (aid == null || !aid.equals(String.valueOf(data.get("aid")))) {
            log("init refused: %s", data);
            return;
        }
        log("init from account %s (client %s, version %s)", aid, data.get("cl"), data.get("ver"));
        if (ack.isAckRequested()) ack.sendAckData(map("success", true, "tim", System.currentTimeMillis()));
    }

    /** A group message: stored, acknowledged (error, result) and passed to the group's other sockets. */
    void onGroupMessage(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        Map<String, Object> result = map("success", false);
        try {
            Profile p = profiles.get(String.valueOf(data.get("pid")));
            if (data.get("mid") == null || data.get("body") == null) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "No mid or body");
            if (p == null || !p.aid.equals(sockets.get(client))) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Not your profile");
            Group g = memberGroup(p, String.valueOf(data.get("gid")));
            int type = g.members.get(p.id);
            if (!g.twoWay && type != 1) throw new Fail(HTTP_BAD_REQUEST, GROUP_IS_ONE_WAY, "Only admins can write in this group");
            Map<String, Object> m = map("mid", data.get("mid"), "gid", g.id, "pid", p.id, "pnam", p.name, "body", data.get("body"),
                    "type", data.get("type"), "pi", data.get("pi") == null ? 0 : data.get("pi"));
            if (data.get("fob") != null) m.put("fob", data.get("fob"));
            synchronized (g) {
                for (Map<String, Object> old : g.messages)
                    if (old.get("mid").equals(m.get("mid"))) {
                        if (!old.get("pid").equals(p.id)) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Duplicate message");
                        // The app resends its unsent messages after init: one it already delivered is acknowledged again.
                        if (ack.isAckRequested()) ack.sendAckData(null, map("success", true, "mid", old.get("mid"), "tim", old.get("tim")));
                        return;
                    }
                g.addMessage(m);
            }
            log("chat %s \"%s\" <- %s: %s", g.id, g.name, p.name, m.get("body"));
            Map<String, Object> event = new LinkedHashMap<>(m);
            event.put("r", p.role);
            event.put("mt", type);
            emit(g.active(), "g_m", event, client);
            result = map("success", true, "mid", m.get("mid"), "tim", m.get("tim"));
        } catch (Fail f) {
            log("g_m refused: %s", f.getMessage());
            result.put("message", f.getMessage());
        }
        if (ack.isAckRequested()) ack.sendAckData(null, result);
    }

    /** A member saw a message: counted once per profile, and the sender's and admins' apps get the count (ad_seen). */
    void onSeen(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        try {
            Profile p = profiles.get(String.valueOf(data.get("pid")));
            if (p == null || !p.aid.equals(sockets.get(client))) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Not your profile");
            Group g = memberGroup(p, String.valueOf(data.get("gid")));
            String mid = String.valueOf(data.get("mid"));
            Object[] found = findMessage(mid);
            if (found[0] != g) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "Message of another group");
            String sender = String.valueOf(((Map<?, ?>) found[1]).get("pid"));
            int count;
            synchronized (g) {
                Set<String> seenBy = g.seen.computeIfAbsent(mid, k -> new LinkedHashSet<>());
                if (!p.id.equals(sender)) seenBy.add(p.id);
                count = seenBy.size();
            }
            List<String> to = new ArrayList<>(List.of(sender));
            g.members.forEach((pid, type) -> {
                if (type == ADMIN) to.add(pid);
            });
            emit(to, "ad_seen", map("mid", mid, "count", count), null);
            if (ack.isAckRequested()) ack.sendAckData(map("success", true, "mid", mid));
        } catch (Fail f) {
            log("seen refused: %s", f.getMessage());
            if (ack.isAckRequested()) ack.sendAckData(map("success", false, "message", f.getMessage()));
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        Object reply;
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.headers = ex.getRequestHeaders();
            r.body = readAll(ex.getRequestBody());
            parseParams(r, ex.getRequestURI().getRawQuery());
            Handler h = routes.get(r.path);
            for (Map.Entry<String, Handler> e : prefixes.entrySet())
                if (h == null && r.path.startsWith(e.getKey())) h = e.getValue();
            if (h == null && pendingUploads.containsKey(r.path.substring(1))) h = this::media;
            if (h == null) throw new Fail(404, 404, "No such call " + r.path);
            if (failing.remove(r.path)) throw new Fail(500, NOT_FOUND_600, "Server busy");
            reply = h.handle(r);
            log("%s %s (%s) -> 200", r.method, r.path, callName(r));
        } catch (Fail f) {
            log("%s %s (%s) -> HTTP %d code %d: %s", r.method, r.path, callName(r), f.http, f.code, f.getMessage());
            reply = new Raw(f.http, "application/json", JSON.writeValueAsBytes(map("success", false, "code", f.code, "message", f.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Raw(500, "application/json", JSON.writeValueAsBytes(map("success", false, "code", NOT_FOUND_600, "message", String.valueOf(e))));
        }
        Raw raw = reply instanceof Raw ? (Raw) reply : new Raw(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    String callName(Req r) {
        for (String prefix : prefixes.keySet()) if (r.path.startsWith(prefix)) return prefix + "*";
        return routeNames.getOrDefault(r.path, pendingUploads.containsKey(r.path.substring(1)) ? "upload" : "unknown");
    }

    /** Query string, then a form or JSON body; the first of repeated keys wins. */
    static void parseParams(Req r, String rawQuery) throws IOException {
        parseForm(r.p, rawQuery);
        String type = r.header("Content-Type");
        if (type == null || r.body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) parseForm(r.p, new String(r.body, StandardCharsets.UTF_8));
        else if (type.startsWith("application/json")) {
            Object json = JSON.readValue(r.body, Object.class);
            if (json instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) r.p.putIfAbsent(String.valueOf(e.getKey()), e.getValue());
        }
    }

    static void parseForm(Map<String, Object> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ start / stop

    public static StubServer start(File resValuesDir) throws Exception {
        StubServer server = new StubServer(readStrings(resValuesDir));
        server.routes();
        server.http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        server.http.createContext("/", server::serve);
        server.httpThreads = Executors.newCachedThreadPool();
        server.http.setExecutor(server.httpThreads);
        server.http.start();

        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(SOCKET_PORT);
        config.setTransports(Transport.WEBSOCKET, Transport.POLLING);
        config.getSocketConfig().setReuseAddress(true);
        server.io = new SocketIOServer(config);
        server.io.addConnectListener(server::onSocketConnect);
        server.io.addDisconnectListener(c -> server.sockets.remove(c));
        server.io.addEventListener("init", Map.class, server::onInit);
        server.io.addEventListener("g_m", Map.class, server::onGroupMessage);
        server.io.addEventListener("gm_ack", Map.class, (c, d, a) -> log("delivered: %s", d));
        server.io.addEventListener("seen", Map.class, server::onSeen);
        for (String event : new String[]{"gm_ackc", "ad_seen_ack", "plg_ack"})
            server.io.addEventListener(event, Map.class, (c, d, a) -> log("%s: %s", event, d));
        server.io.addEventListener("plg_ack", Map.class, (c, d, a) -> server.pluginAcks.add(d));
        server.io.start();
        log("serving %d calls on http://%s:%d, Socket.IO on %s:%d", server.routes.size(), HOST, HTTP_PORT, HOST, SOCKET_PORT);
        return server;
    }

    public void stop() {
        if (io != null) io.stop();
        if (http != null) http.stop(0);
        if (httpThreads != null) httpThreads.shutdownNow();
        log("stopped");
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "src/main/res/values"));
        Thread.currentThread().join(); // runs until killed
    }

    /** Every &lt;string&gt; in dir/*.xml by name, with aapt's quoting and escapes undone. */
    static Map<String, String> readStrings(File dir) throws Exception {
        Map<String, String> result = new HashMap<>();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) throw new IOException("No resource folder " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                String v = e.getTextContent().trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                result.put(e.getAttribute("name"), v.replaceAll("\\\\(.)", "$1"));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ small helpers

    static Map<String, Object> ok(Map<String, Object> data) {
        return map("success", true, "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** How the feed shows when something was written, e.g. "18 Dec 2026, 11:42". */
    static String timeString(long millis) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm").format(new Date(millis));
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** 24 hex digits, like the ids the app stores. */
    static String newId() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String sha512(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void log(String format, Object... args) {
        System.out.println("[stub-server] " + String.format(format, args));
    }
}
