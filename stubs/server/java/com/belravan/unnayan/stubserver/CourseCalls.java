/*
 * The course server (COURSE_FEATURE_API_SERVER_HOST): each course plugin of a group is one course
 * (its id is the plugin id) with the outline below; a member asks for a course token
 * (COURSE_AUTHENTICATION, 250 for a paid course not bought), reads the outline with the own
 * progress (GET_COURSE_CONTENT) and posts progress (POST_COURSE_*_STATUS) and in-video answers;
 * submits assignments and projects (text and/or a file uploaded like the app's other media), and
 * once every item is done graduates: details, certificate, and its shipping to a given address.
 * Wired from StubServer.routes() by CourseCalls.routes(this); the group plugin list carries the
 * courses and their packages (courses, coursepackages). A Vimeo lecture's video is asked of the
 * Vimeo API (VIMEO_API_BASE_URL, GET /videos/{id}), answered here with an HLS link to a course file.
 */
package com.belravan.unnayan.stubserver;

import static com.belravan.unnayan.stubserver.StubServer.*;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

class CourseCalls {

    static final int NOT_SUBSCRIBED = 250;
    /** Item states the course home shows (model/course/CourseChapterStatus): 2 opened, 4 done. */
    static final int OPENED = 2, DONE = 4;

    final StubServer s;
    final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // course token -> {profile id, course id}
    final Map<String, Map<String, Integer>> progress = new ConcurrentHashMap<>(); // profile/course -> item id -> state
    final Set<String> bought = ConcurrentHashMap.newKeySet(); // profile/course of paid courses bought outside the app
    final Map<String, Map<String, Object>> submissions = new ConcurrentHashMap<>(); // profile/course/item -> last text and file
    final Map<String, Map<String, Object>> graduations = new ConcurrentHashMap<>(); // profile/course -> posted details, delivery
    final List<Map<String, Object>> combos = new java.util.concurrent.CopyOnWriteArrayList<>(); // combo courses (StubServer.makeCombo)

    CourseCalls(StubServer s) {
        this.s = s;
    }

    static void routes(StubServer s) {
        CourseCalls c = new CourseCalls(s);
        s.courseCalls = c;
        s.on("COURSE_AUTHENTICATION", c::authenticate);
        s.on("GET_COURSE_CONTENT", c::content);
        s.on("POST_COURSE_CHAPTER_STATUS", r -> c.post(r, "cp_id", OPENED));
        s.on("POST_COURSE_LECTURE_STATUS", r -> c.post(r, "lc_id", DONE));
        s.on("POST_COURSE_PDF_STATUS", r -> c.post(r, "pd_id", DONE));
        s.on("POST_COURSE_LINK_STATUS", r -> c.post(r, "ln_id", DONE));
        s.on("POST_COURSE_CHAPTER_QUIZ_STATUS", r -> c.post(r, "qz_id", DONE));
        s.on("POST_COURSE_LECTURE_QUIZ_STATUS", r -> c.post(r, "qz_id", DONE));
        s.on("POST_COURSE_CHAPTER_ASSIGNMENT_STATUS", r -> c.post(r, "ag_id", OPENED));
        s.on("POST_COURSE_LECTURE_ASSIGNMENT_STATUS", r -> c.post(r, "ag_id", OPENED));
        s.on("COURSE_USER_RESPONSE_IVQ", c::ivqAnswer);
        s.on("COURSE_GET_ASSIGNMENT_DETAIL_URL", r -> c.submission(r, "ag_id"));
        s.on("COURSE_GET_PROJECT_DETAIL_URL", r -> c.submission(r, "pj_id"));
        s.on("COURSE_SUBMIT_ASSIGNMENT", r -> c.submit(r, "asgnId"));
        s.on("COURSE_SUBMIT_PROJECT", r -> c.submit(r, "projId"));
        s.on("COURSE_GET_MEDIA_UPLOAD_TOKEN", r -> s.uploadUrl("k:" + s.memberGroup(s.ownProfile(r), r.s("g_id")).id,
                r.need("nm").replaceAll("[^A-Za-z0-9._-]", "")));
        s.on("COURSE_GET_MEDIA_URL", c::mediaUrl);
        s.on("GET_GRADUATION_DETAIL", c::graduation);
        s.on("POST_GRADUATION_DETAIL", c::saveGraduation);
        s.on("APPLY_GRADUATION_CERTIFICATE", c::apply);
        s.on("GET_COURSE_CERTIFICATE_STATUS", c::certificate);
        s.on("SAVE_DELIVERY_PHONE", c::deliveryPhone);
        s.prefixes.put("/course/file/", c::file);
        s.prefixes.put("/videos/", c::vimeoVideo);
    }

    /** The courses of a group's course plugins as its plugin list carries them (model/course/Course, plid, sub). */
    static List<Map<String, Object>> courses(Group g) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pl : g.plugins)
            if ((int) pl.get("catg") == 3 && (int) pl.get("pstatus") == 1)
                list.add(map("id", pl.get("_id"), "plid", pl.get("_id"), "name", pl.get("name"), "courseImage", pl.get("logo"),
                        "courseWebUrl", "http://" + HOST + ":" + HTTP_PORT + "/course/file/" + pl.get("_id") + "/about.html",
                        "instructors", "Group admins", "ratings", "4.5", "noOfEnrollements", g.active().size(),
                        "iPaid", pl.get("isp"), "adaptive_course", false, "sub", !(boolean) pl.get("isp")));
        return list;
    }

    /** Packages by course id (PluginPaidPackage and model/course/CoursePackage: count unit, base d/w/m/y). */
    static Map<String, Object> coursePackages(Group g) {
        Map<String, Object> packages = new LinkedHashMap<>();
        for (Map<String, Object> c : courses(g)) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : (List<?>) g.plugins.stream().filter(pl -> pl.get("_id").equals(c.get("id"))).findFirst().get().get("packages")) {
                Map<?, ?> k = (Map<?, ?>) o;
                String unit = String.valueOf(k.get("duration_unit"));
                list.add(map("_id", k.get("_id"), "package_name", k.get("package_name"), "package_price", String.valueOf(k.get("package_price")),
                        "unit", String.valueOf(k.get("duration_base")), "base", unit.isEmpty() ? "m" : unit.substring(0, 1)));
            }
            packages.put((String) c.get("id"), list);
        }
        return packages;
    }

    /** The courses as a profile sees them: a paid course counts as subscribed once bought (StubServer.sellCourse). */
    List<Map<String, Object>> coursesFor(Group g, String profileId) {
        List<Map<String, Object>> list = courses(g);
        for (Map<String, Object> c : list) if (bought.contains(profileId + "/" + c.get("id"))) c.put("sub", true);
        return list;
    }

    /** A course token for a member of the course's group; 250 (no token) for a paid course not bought. */
    Object authenticate(Req r) throws Fail {
        Profile p = s.ownProfile(r);
        Group g = s.memberGroup(p, r.s("g_id"));
        Map<String, Object> course = null;
        for (Map<String, Object> c : coursesFor(g, p.id)) if (c.get("id").equals(r.s("crs_id"))) course = c;
        if (course == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such course");
        if (!(boolean) course.get("sub")) return reply(NOT_SUBSCRIBED, map("success", true, "message", "Not subscribed"));
        String token = newToken();
        tokens.put(token, new String[]{p.id, (String) course.get("id")});
        return ok(map("at", token));
    }

    /** The profile and course of a valid course token (header x-access-crs-token), else 498. */
    String[] courseAuth(Req r) throws Fail {
        String token = r.header("x-access-crs-token");
        String[] t = token == null ? null : tokens.get(token);
        if (t == null || !t[1].equals(r.s(r.s("crs_id") == null ? "crsId" : "crs_id"))) throw new Fail(HTTP_TOKEN_EXPIRED, HTTP_TOKEN_EXPIRED, "Expired Token");
        return t;
    }

    Map<String, Integer> progressOf(String[] t) {
        return progress.computeIfAbsent(t[0] + "/" + t[1], k -> new ConcurrentHashMap<>());
    }

    /** The outline (model/course/CourseContent) with the profile's states and the done share per chapter and overall. */
    @SuppressWarnings("unchecked")
    Object content(Req r) throws Fail {
        String[] t = courseAuth(r);
        Map<String, Integer> states = progressOf(t);
        Map<String, Object> data = outline(t[1]);
        Map<String, Object> status = new LinkedHashMap<>(), percentages = new LinkedHashMap<>();
        states.forEach((id, state) -> status.put(id, map("status", state)));
        int percentage = percentage(data, states, percentages);
        data.put("status", status);
        data.put("chapterPercentages", percentages);
        data.put("percentage", String.valueOf(percentage));
        Map<String, Object> grad = graduations.get(t[0] + "/" + t[1]);
        data.put("certificateEligible", percentage == 100);
        data.put("enableTracking", grad != null && grad.containsKey("assignDate"));
        data.put("certiOnly", grad == null || !hasAddress(grad));
        return ok(data);
    }

    /** The done share of an outline's items, overall and per chapter (into percentages). */
    @SuppressWarnings("unchecked")
    static int percentage(Map<String, Object> data, Map<String, Integer> states, Map<String, Object> percentages) {
        Map<String, Map<String, Object>> lectures = (Map<String, Map<String, Object>>) data.get("lectures");
        int done = 0, all = 0;
        for (Map<String, Object> chapter : (List<Map<String, Object>>) data.get("chapters")) {
            Set<String> items = new TreeSet<>((List<String>) chapter.get("lec"));
            items.addAll((List<String>) chapter.get("asgn"));
            items.addAll((List<String>) chapter.get("quiz"));
            for (String lec : (List<String>) chapter.get("lec")) {
                items.addAll((List<String>) lectures.get(lec).get("asgn"));
                items.addAll((List<String>) lectures.get(lec).get("quiz"));
            }
            int chapterDone = (int) items.stream().filter(id -> states.getOrDefault(id, 0) == DONE).count();
            percentages.put((String) chapter.get("id"), String.valueOf(chapterDone * 100 / items.size()));
            done += chapterDone;
            all += items.size();
        }
        return done * 100 / all;
    }

    /** A profile's done share of a course, as its content shows it (StubServer.myCourses). */
    int completion(String profileId, String courseId) {
        return percentage(outline(courseId), progress.getOrDefault(profileId + "/" + courseId, Map.of()), new LinkedHashMap<>());
    }

    /** One item's state (the id under key), never lowered. */
    Object post(Req r, String key, int state) throws Fail {
        String[] t = courseAuth(r);
        String id = r.need(key);
        progressOf(t).merge(id, state, Math::max);
        log("course %s: %s %s is now %d for %s", t[1], key, id, progressOf(t).get(id), t[0]);
        return ok(map());
    }

    /** The verdict on an in-video answer (qus_res: option ids, or the text for a free-text question). */
    @SuppressWarnings("unchecked")
    Object ivqAnswer(Req r) throws Fail {
        s.ownProfile(r);
        Map<String, Object> ivqs = (Map<String, Object>) lecture(r.need("lec_id")).get("ivqs");
        for (Map<String, Object> q : (List<Map<String, Object>>) ivqs.get("ques")) {
            if (!q.get("id").equals(r.s("qus_id"))) continue;
            Set<String> given = new TreeSet<>();
            for (String a : r.need("qus_res").replaceAll("^\\[|\\]$", "").split(","))
                given.add(a.trim().replaceAll("^\"|\"$", "").toLowerCase());
            List<String> answers = IVQ_ANSWERS.get(q.get("id"));
            String explanation = answers.get(answers.size() - 1);
            List<Map<String, Object>> correct = new ArrayList<>();
            Set<String> expected = new TreeSet<>();
            for (String a : answers.subList(0, answers.size() - 1)) {
                correct.add(map("text", a, "explanation", explanation));
                expected.add(a);
            }
            return ok(map("isCorrect", given.equals(expected), "correctAnswer", correct));
        }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such question");
    }

    /** The answers to the in-video questions (option ids or the text), and the explanation last. */
    static final Map<String, List<String>> IVQ_ANSWERS = Map.of("iq1", List.of("2", "Velocity is speed with a direction."),
            "iq2", List.of("1", "2", "Speed is distance over time."), "iq3", List.of("speed", "Distance over time is speed."));

    /** The last submission of an assignment or project (model/course/CourseProjectAssStatus), none before the first. */
    Object submission(Req r, String key) throws Fail {
        String[] t = courseAuth(r);
        Map<String, Object> last = submissions.get(t[0] + "/" + t[1] + "/" + r.need(key));
        return ok(last == null ? map() : map("data", map("data", last)));
    }

    /** Text and/or a file uploaded by the profile (CoursePostRequest); the item is then done. */
    Object submit(Req r, String key) throws Fail {
        String[] t = courseAuth(r);
        String id = r.need(key), text = r.s("text"), url = r.s("url");
        if ((text == null || text.trim().isEmpty()) && url == null) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Nothing submitted");
        if (url != null) s.uploadedName(url, "k:" + groupOf(t[1]));
        submissions.put(t[0] + "/" + t[1] + "/" + id, map("text", text, "file", url));
        progressOf(t).put(id, DONE);
        log("course %s: %s %s submitted by %s", t[1], key, id, t[0]);
        return ok(map());
    }

    /** A readable address (FeedMediaTokenBase) for a course file or a file uploaded in the caller's group. */
    Object mediaUrl(Req r) throws Fail {
        Group g = s.memberGroup(s.ownProfile(r), r.s("g_id"));
        String url = r.need("m_url");
        String name = url.contains("/course/file/") ? url.substring(url.lastIndexOf('/') + 1) : s.uploadedName(url, "k:" + g.id);
        return ok(map("signedUrl", url, "fileName", name));
    }

    String groupOf(String courseId) {
        for (Group g : s.groups.values())
            if (g.plugins.stream().anyMatch(pl -> pl.get("_id").equals(courseId))) return g.id;
        return null;
    }

    Map<String, Object> graduationOf(String[] t) {
        return graduations.computeIfAbsent(t[0] + "/" + t[1], k -> new ConcurrentHashMap<>());
    }

    /** The graduation answers so far (model/course/CourseGraduationStatus), the address and the certificate's keys. */
    @SuppressWarnings("unchecked")
    Object graduation(Req r) throws Fail {
        String[] t = courseAuth(r);
        Map<String, Object> g = graduationOf(t);
        Map<String, Object> details = new LinkedHashMap<>(), address = new LinkedHashMap<>();
        for (String k : List.of("email", "fdbk", "rtng", "idnt", "userImage", "adrs")) details.put(k, g.get(k));
        details.put("studentName", g.get("name"));
        details.put("alreadyNpsSelected", g.get("whats_wrong"));
        details.put("request_dispatch", true);
        for (String k : List.of("adrs1", "adrs2", "adrs_cty", "adrs_ste", "adrs_cnty", "adrs_p_code")) address.put(k, g.get(k));
        return ok(map("details", details, "address", address, "instructor", "Group admins",
                "whatWentWrongOptions", List.of("Too hard", "Too easy", "Too long", "Videos unclear"),
                "linkedKeys", map("certificationName", "Course certificate", "certificationLicenseNumber", t[0].substring(0, 8) + t[1].substring(0, 8),
                        "certificationDoesNotExpire", true, "certificationUrl", certificateUrl(t))));
    }

    /** Stores the answered steps (CourseGraduationRequest, or the address form of the track screen). */
    Object saveGraduation(Req r) throws Fail {
        String[] t = courseAuth(r);
        Map<String, Object> g = graduationOf(t);
        for (String k : List.of("email", "fdbk", "rtng", "idnt", "linked", "userImage", "whats_wrong", "adrs", "name",
                "adrs1", "adrs2", "adrs_cty", "adrs_ste", "adrs_cnty", "adrs_p_code"))
            if (r.p.get(k) != null) g.put(k, r.p.get(k));
        log("course %s: graduation details of %s are now %s", t[1], t[0], g);
        return ok(map());
    }

    String certificateUrl(String[] t) {
        return "http://" + HOST + ":" + HTTP_PORT + "/course/file/" + t[1] + "/certificate-" + t[0] + ".pdf";
    }

    /** Issues the certificate (its request date is kept: a given address then ships it) and answers its file. */
    Object apply(Req r) throws Fail {
        String[] t = courseAuth(r);
        graduationOf(t).putIfAbsent("assignDate", new SimpleDateFormat("dd MMM yyyy").format(new Date()));
        return ok(map("crtf_file", certificateUrl(t)));
    }

    /** Delivery of the printed certificate (model/certificate_status/CertificateStatus): 1 requested, 2 dispatched. */
    Object certificate(Req r) throws Fail {
        String[] t = courseAuth(r);
        Map<String, Object> g = graduationOf(t);
        Object number = g.getOrDefault("delvy_num", s.accounts.get(s.profiles.get(t[0]).aid).phone);
        return ok(map("number", number, "internalStatus", g.containsKey("courierName") ? 2 : 1, "assignDate", g.get("assignDate"),
                "dispatchDate", g.get("dispatchDate"), "deliveryDate", null, "courierName", g.get("courierName"), "trackingId", g.get("trackingId")));
    }

    /** The number the courier calls; only while the certificate waits for dispatch. */
    Object deliveryPhone(Req r) throws Fail {
        String[] t = courseAuth(r);
        String number = r.need("delvy_num");
        if (!number.matches("\\d{10}")) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Invalid phone number");
        graduationOf(t).put("delvy_num", number);
        return ok(map());
    }

    /** An address was given ("No" to shipping posts an empty one with adrs false). */
    static boolean hasAddress(Map<String, Object> g) {
        return g.get("adrs1") != null && !"false".equals(String.valueOf(g.get("adrs")));
    }

    /** The print shop hands the profile's requested certificates that have an address to the courier. */
    void dispatch(String profileId) {
        graduations.forEach((k, g) -> {
            if (k.startsWith(profileId + "/") && g.containsKey("assignDate") && hasAddress(g) && !g.containsKey("courierName")) {
                g.put("courierName", "Speed Post");
                g.put("trackingId", "SP" + Math.abs(k.hashCode()));
                g.put("dispatchDate", new SimpleDateFormat("dd MMM yyyy").format(new Date()));
            }
        });
    }

    /** Vimeo's video (com.vimeo.networking.model.Video) for the ids the course lectures link to. */
    @SuppressWarnings("unchecked")
    Object vimeoVideo(Req r) throws Fail {
        String id = r.path.substring("/videos/".length());
        for (Map<String, Object> l : ((Map<String, Map<String, Object>>) outline("").get("lectures")).values())
            if (("https://vimeo.com/" + id).equals(l.get("url")))
                return map("uri", r.path, "name", l.get("nm"), "play", map("hls", map("quality", "hls",
                        "link", "http://" + HOST + ":" + HTTP_PORT + "/course/file/vimeo/" + id + ".m3u8")));
        throw new Fail(404, 404, "No such video");
    }

    /** Files a course links to: its lecture notes (PDF), HLS playlists and pages. */
    Object file(Req r) {
        if (r.path.endsWith(".m3u8"))
            return new Raw(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
        if (r.path.endsWith(".pdf"))
            return new Raw(200, "application/pdf", "%PDF-1.4\n% Lecture notes\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, "text/html", "<html><body>Course page</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> lecture(String id) throws Fail {
        Map<String, Object> l = ((Map<String, Map<String, Object>>) outline("").get("lectures")).get(id);
        if (l == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such lecture");
        return l;
    }

    /**
     * Every course's outline: two chapters; a YouTube lecture with notes and in-video questions
     * (single, multiple, free text), a web lecture, an assignment and a quiz; a third lecture and a
     * Vimeo lecture; a project.
     */
    static Map<String, Object> outline(String courseId) {
        String files = "http://" + HOST + ":" + HTTP_PORT + "/course/file/" + courseId + "/";
        Map<String, Object> ivqs = map("cuetime", List.of(map("cueTime", 30), map("cueTime", 60), map("cueTime", 90)), "ques", List.of(
                map("id", "iq1", "text", "Which quantity has a direction?", "type", 0, "options", List.of(map("id", 1, "text", "Speed"),
                        map("id", 2, "text", "Velocity"))),
                map("id", "iq2", "text", "Which are units of speed?", "type", 1, "options", List.of(map("id", 1, "text", "m/s"),
                        map("id", 2, "text", "km/h"), map("id", 3, "text", "kg"))),
                map("id", "iq3", "text", "Name the slope of a distance-time graph.", "type", 2, "options", List.of())));
        Map<String, Object> lectures = new LinkedHashMap<>();
        lectures.put("lc1", map("id", "lc1", "nm", "Speed and velocity", "dsc", "How fast and in which direction.", "lectureType", 1,
                "url", "https://www.youtube.com/watch?v=speed01", "videoLength", "12:00", "lec", List.of(), "asgn", List.of(), "quiz", List.of(),
                "pdf", List.of("pd1"), "ivqs", ivqs));
        lectures.put("lc2", map("id", "lc2", "nm", "Graphs of motion", "dsc", "Reading distance-time graphs.", "lectureType", 2,
                "url", files + "graphs.html", "videoLength", "", "lec", List.of(), "asgn", List.of(), "quiz", List.of(), "pdf", List.of()));
        lectures.put("lc3", map("id", "lc3", "nm", "Newton's laws", "dsc", "Force and acceleration.", "lectureType", 1,
                "url", "https://www.youtube.com/watch?v=newton01", "videoLength", "15:00", "lec", List.of(), "asgn", List.of(), "quiz", List.of(),
                "pdf", List.of()));
        lectures.put("lc4", map("id", "lc4", "nm", "Momentum", "dsc", "Mass times velocity.", "lectureType", 1,
                "url", "https://vimeo.com/76979871", "videoLength", "10:00", "lec", List.of(), "asgn", List.of(), "quiz", List.of(),
                "pdf", List.of()));
        return map("chapters", List.of(
                        map("id", "ch1", "nm", "Motion in a line", "dsc", "", "lec", List.of("lc1", "lc2"), "asgn", List.of("as1"), "quiz", List.of("qz1"), "pdf", List.of()),
                        map("id", "ch2", "nm", "Forces", "dsc", "", "lec", List.of("lc3", "lc4"), "asgn", List.of(), "quiz", List.of(), "pdf", List.of())),
                "lectures", lectures,
                "assignments", map("as1", map("id", "as1", "nm", "Problem set 1", "dsc", "Solve the five problems.", "file", files + "problems.pdf")),
                "quizzes", map("qz1", map("id", "qz1", "nm", "Motion quiz", "dsc", "Ten questions on motion.", "plid", courseId, "testId", "t-" + courseId)),
                "others", map("pd1", map("nm", "Notes on speed", "typ", 1, "url", files + "speed.pdf")),
                "projects", List.of(map("id", "pj1", "nm", "Build a pendulum", "dsc", "Time its swing.")),
                "enableTracking", false, "certiOnly", false, "certificateEligible", false);
    }
}
