/*
 * The feed calls StubServer's own feed handlers leave out: replies (an answer's "discussions"),
 * edits, reply deletion, bookmarks, the bookmarked-answers list, feed media and notification reads.
 * Wired from StubServer.routes() by FeedCalls.routes(this); data in memory beside the group's feeds.
 */
package com.belravan.unnayan.stubserver;

import static com.belravan.unnayan.stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class FeedCalls {

    final StubServer s;
    final Map<String, List<Map<String, Object>>> replies = new ConcurrentHashMap<>(); // answer id -> replies, oldest first
    final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<>(); // profile id -> bookmarked answer ids

    FeedCalls(StubServer s) {
        this.s = s;
    }

    static void routes(StubServer s) {
        FeedCalls f = new FeedCalls(s);
        s.feedCalls = f;
        s.on("FEED_FETCH_COMMENTS", f::replies);
        s.on("FEED_POST_COMMENT", f::postReply);
        s.on("FEED_DELETE_REPLY", f::deleteReply);
        s.on("FEED_EDIT_QUESTION", f::editQuestion);
        s.on("FEED_EDIT_ANSWER", f::editAnswer);
        s.on("FEED_BOOKMARK_ANSWER", r -> f.bookmark(r, true));
        s.on("FEED_REMOVE_BOOKMARK_ANSWER", r -> f.bookmark(r, false));
        s.on("FEED_FETCH_ANSWER_BOOKMARK", f::bookmarkedAnswers);
        s.on("FEEDMEDIA_UPLOAD", r -> s.uploadUrl("f:" + s.memberGroup(s.ownProfile(r), r.s("g_id")).id,
                newId() + "." + (r.s("file_type") == null ? "bin" : r.s("file_type").replaceAll("[^A-Za-z0-9]", ""))));
        s.on("FEED_MEDIA_TOKEN", f::mediaToken);
        s.prefixes.put(s.strings.get("FEED_NOTIFICATION_READ_SPECIFIC"), f::notificationRead);
    }

    /** The answer (cm_id, or answerId in a JSON body) of the question named in the request. */
    @SuppressWarnings("unchecked")
    Map<String, Object> answer(Object[] q, Req r) throws Fail {
        String id = r.s("cm_id") != null ? r.s("cm_id") : r.s("answerId");
        for (Map<String, Object> a : answers((Map<String, Object>) q[2])) if (a.get("id").equals(id)) return a;
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such answer");
    }

    List<Map<String, Object>> repliesOf(Map<String, Object> answer) {
        return replies.computeIfAbsent((String) answer.get("id"), k -> new ArrayList<>());
    }

    /** An answer's replies (model/feed/CommentData), oldest first, 5 a page. */
    Object replies(Req r) throws Fail {
        Object[] q = s.question(r);
        Profile p = (Profile) q[0];
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> profs = new LinkedHashMap<>();
        for (Map<String, Object> d : page(repliesOf(answer(q, r)), r, 5)) {
            list.add(d);
            Profile author = s.profiles.get(String.valueOf(d.get("profileId")));
            if (author != null) profs.put(author.id, map("id", author.id, "name", author.name, "profilePic", author.pic));
        }
        return ok(map("discussions", list, "profiles", profs, "selfUpvotes", map(), "self", map("id", p.id, "name", p.name)));
    }

    /** A member replies to an answer (body: FeedPostRequest with feedId and answerId); answered as FeedReply. */
    Object postReply(Req r) throws Fail {
        Object[] q = s.question(r);
        Profile p = (Profile) q[0];
        Map<String, Object> a = answer(q, r);
        long now = System.currentTimeMillis();
        Map<String, Object> d = map("id", newId(), "feedId", a.get("feedId"), "answerId", a.get("id"), "profileId", p.id,
                "text", r.need("text"), "image", r.p.get("image") instanceof List ? r.p.get("image") : List.of(), "time", now,
                "timeString", timeString(now));
        synchronized (q[1]) {
            repliesOf(a).add(d);
            a.put("noOfComments", repliesOf(a).size());
        }
        log("reply %s to answer %s by %s", d.get("id"), a.get("id"), p.name);
        return ok(map("discussion", d));
    }

    /** The author or an admin deletes a reply (ds_id) of an answer (cm_id). */
    Object deleteReply(Req r) throws Fail {
        Object[] q = s.question(r);
        Map<String, Object> a = answer(q, r);
        synchronized (q[1]) {
            Map<String, Object> d = repliesOf(a).stream().filter(x -> x.get("id").equals(r.s("ds_id"))).findFirst()
                    .orElseThrow(() -> new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such reply"));
            mayChange((Profile) q[0], (Group) q[1], d, true);
            repliesOf(a).remove(d);
            a.put("noOfComments", repliesOf(a).size());
        }
        return ok(map("ds_id", r.s("ds_id")));
    }

    /** Editing an answer or a reply is the author's; editing a question and deleting are the author's or an admin's, as the app offers them. */
    static void mayChange(Profile p, Group g, Map<String, Object> item, boolean adminToo) throws Fail {
        if (!p.id.equals(item.get("profileId")) && !(adminToo && g.members.get(p.id) == ADMIN))
            throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, adminToo ? "Only the author or an admin can change it" : "Only the author can edit it");
    }

    /** The author or an admin edits a question (body: FeedPostRequest with feedId, text, image and tag names). */
    @SuppressWarnings("unchecked")
    Object editQuestion(Req r) throws Fail {
        Object[] q = s.question(r);
        Map<String, Object> f = (Map<String, Object>) q[2];
        String text = r.need("text");
        synchronized (q[1]) {
            mayChange((Profile) q[0], (Group) q[1], f, true);
            f.put("text", text);
            f.put("image", r.p.get("image") instanceof List ? r.p.get("image") : List.of());
            if (r.p.get("tags") instanceof List) f.put("tags", tags((Group) q[1], (List<?>) r.p.get("tags")));
        }
        return ok(map("id", f.get("id"), "tags", f.get("tags")));
    }

    static List<Map<String, Object>> tags(Group g, List<?> names) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Object name : names)
            tags.add(map("id", sha512(g.id + "/" + String.valueOf(name).toLowerCase()).substring(0, 24), "tag", String.valueOf(name)));
        return tags;
    }

    /** The author edits an answer, or a reply of it (body: FeedPostRequest with feedId and answerId). */
    @SuppressWarnings("unchecked")
    Object editAnswer(Req r) throws Fail {
        Object[] q = s.question(r);
        String id = r.need("answerId"), text = r.need("text");
        synchronized (q[1]) {
            for (Map<String, Object> a : answers((Map<String, Object>) q[2]))
                for (Map<String, Object> item : a.get("id").equals(id) ? List.of(a) : repliesOf(a))
                    if (item.get("id").equals(id)) {
                        mayChange((Profile) q[0], (Group) q[1], item, false);
                        item.put("text", text);
                        item.put("image", r.p.get("image") instanceof List ? r.p.get("image") : List.of());
                        return ok(map("id", id, "tags", ((Map<String, Object>) q[2]).get("tags")));
                    }
        }
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such answer");
    }

    /** Bookmarks (or removes the bookmark of) an answer, named by c_id. */
    Object bookmark(Req r, boolean add) throws Fail {
        Object[] q = s.question(r);
        r.p.putIfAbsent("cm_id", r.s("c_id"));
        Map<String, Object> a = answer(q, r);
        Set<String> mine = bookmarks.computeIfAbsent(((Profile) q[0]).id, k -> new LinkedHashSet<>());
        if (add) mine.add((String) a.get("id"));
        else mine.remove(a.get("id"));
        return ok(map("f_id", a.get("feedId"), "c_id", a.get("id")));
    }

    /** The caller's bookmarked answers of a group's feeds, as selfBookmarks (answer id -> true). */
    Map<String, Object> selfBookmarks(Profile p) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String id : bookmarks.getOrDefault(p.id, Set.of())) m.put(id, true);
        return m;
    }

    /** The questions with answers the caller bookmarked, each with those answers (bookmarkedAnswers). */
    @SuppressWarnings("unchecked")
    Object bookmarkedAnswers(Req r) throws Fail {
        Map<String, Object> reply = (Map<String, Object>) s.feedList(r, "bookmarked");
        Map<String, Object> data = (Map<String, Object>) reply.get("data");
        Profile p = s.ownProfile(r);
        Map<String, Object> marked = new LinkedHashMap<>();
        for (Map<String, Object> f : s.groups.get(r.s("g_id")).feeds)
            for (Map<String, Object> a : answers(f))
                if (bookmarks.getOrDefault(p.id, Set.of()).contains(a.get("id")))
                    ((List<Object>) marked.computeIfAbsent((String) f.get("id"), k -> new ArrayList<>())).add(answerJson(a));
        data.put("comments", null);
        data.put("bookmarkedAnswers", marked);
        return reply;
    }

    /** A tag's questions, with how many follow its questions (noOfFollowers) and whether the caller does (following). */
    @SuppressWarnings("unchecked")
    Object tagList(Req r) throws Fail {
        Map<String, Object> reply = (Map<String, Object>) s.feedList(r, "tag");
        Set<Object> followers = new LinkedHashSet<>();
        Group g = s.groups.get(r.s("g_id"));
        synchronized (g) {
            for (Map<String, Object> f : g.feeds)
                if (((List<?>) f.get("tags")).stream().anyMatch(t -> ((Map<?, ?>) t).get("id").equals(r.s("tg_id"))))
                    followers.addAll((Set<?>) f.get("followers"));
        }
        Map<String, Object> data = (Map<String, Object>) reply.get("data");
        data.put("noOfFollowers", followers.size());
        data.put("following", followers.contains(s.ownProfile(r).id));
        return reply;
    }

    /** A feed notification is read (FEED_NOTIFICATION_READ_SPECIFIC + route): its question (d_id, or one of its answers) as a feed list. */
    Object notificationRead(Req r) throws Fail {
        Profile p = s.ownProfile(r);
        for (Group g : s.groups.values())
            synchronized (g) {
                for (Map<String, Object> f : g.feeds)
                    if (f.get("id").equals(r.s("d_id")) || answers(f).stream().anyMatch(a -> a.get("id").equals(r.s("d_id")))) {
                        r.p.put("g_id", g.id);
                        r.p.put("f_id", f.get("id"));
                    }
            }
        if (r.s("f_id") == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such notification for " + p.name);
        return s.feedList(r, "one");
    }

    /** A readable address for a feed image of the caller's group (here the file's own address). */
    Object mediaToken(Req r) throws Fail {
        Group g = s.memberGroup(s.ownProfile(r), r.s("g_id"));
        String url = r.need("m_url");
        return ok(map("signedUrl", url, "fileName", s.uploadedName(url, "f:" + g.id)));
    }
}
