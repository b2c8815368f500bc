/*
 * The video service's topic calls (a chapter's videos: list, add, edit, delete, opened, still
 * available) and the previous-year papers server (PREVIOUS_YEAR_SERVER_HOST: boards, papers and
 * sample papers by board, and the PDF files behind their links). Wired from StubServer.routes() by
 * VideoPaperCalls.routes(this); a chapter's topics are kept in the chapter's map.
 */
package com.belravan.unnayan.stubserver;

import static com.belravan.unnayan.stubserver.StubServer.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class VideoPaperCalls {

    /** Boards (model/selectBoard/BoardModel): id, short name, full name. */
    static final String[][] BOARDS = {{"cbse", "CBSE", "Central Board of Secondary Education"},
            {"icse", "ICSE", "Indian Certificate of Secondary Education"}};
    static final String PAPERS = "/papers/";

    final StubServer s;

    VideoPaperCalls(StubServer s) {
        this.s = s;
    }

    static void routes(StubServer s) {
        VideoPaperCalls v = new VideoPaperCalls(s);
        s.onPath("/topic/ad", r -> v.topic(r, "add"));
        s.onPath("/topic/ed", r -> v.topic(r, "edit"));
        s.onPath("/topic/dl", r -> v.topic(r, "delete"));
        s.onPath("/userchaptertopic/open", r -> v.topic(r, "open"));
        s.onPath("/userchaptertopic/g_tpc", v::topics);
        s.onPath("/userchaptertopic/g_rsc_vl", v::available);
        s.onPath("/api/usa/boardNames", v::boards);
        s.prefixes.put("/api/usa/prevYearPapers/", r -> v.papers(r, "Question paper"));
        s.prefixes.put("/api/usa/samplePapers/", r -> v.papers(r, "Sample paper"));
        s.prefixes.put(PAPERS, v::pdf);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> topicsOf(Map<String, Object> chapter) {
        return (List<Map<String, Object>>) chapter.computeIfAbsent("topics", k -> new ArrayList<>());
    }

    static Map<String, Object> chapter(Map<String, Object> pl, String id) throws Fail {
        for (Map<String, Object> ch : chapters(pl)) if (ch.get("id").equals(id)) return ch;
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such chapter");
    }

    /** Admins add (cpt_id, nm, v_url, p_url, desc), edit (+ tpc_id) or delete topics; members mark one opened (chap_id, tpc_id). */
    @SuppressWarnings("unchecked")
    synchronized Object topic(Req r, String action) throws Fail {
        Object[] c = s.pluginCall(r, !action.equals("open"));
        Map<String, Object> ch = chapter((Map<String, Object>) c[2], r.s("cpt_id") != null ? r.s("cpt_id") : r.s("chap_id"));
        List<Map<String, Object>> list = topicsOf(ch);
        Map<String, Object> t = null;
        if (action.equals("add")) {
            t = map("id", newId(), "chapId", ch.get("id"), "opened", new HashSet<String>());
            list.add(t);
        } else {
            for (Map<String, Object> each : list) if (each.get("id").equals(r.s("tpc_id"))) t = each;
            if (t == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such topic");
        }
        if (action.equals("add") || action.equals("edit")) {
            t.put("name", r.need("nm"));
            t.put("videoUrl", r.need("v_url"));
            t.put("pdfUrl", r.s("p_url"));
            t.put("desc", r.s("desc"));
            log("video topic \"%s\" (%s) %sed in chapter %s", t.get("name"), t.get("videoUrl"), action.equals("add") ? "add" : "edit", ch.get("name"));
        } else if (action.equals("delete")) list.remove(t);
        else ((Set<String>) t.get("opened")).add(((Profile) c[0]).id);
        return ok(map("topic", json(t, ch)));
    }

    static Map<String, Object> json(Map<String, Object> t, Map<String, Object> ch) {
        return map("id", t.get("id"), "name", t.get("name"), "desc", t.get("desc"), "videoUrl", t.get("videoUrl"),
                "pdfUrl", t.get("pdfUrl"), "chapId", ch.get("id"), "topicName", ch.get("name"));
    }

    /** The videos of a chapter (model/video/VideoTopics: data.topics[].tpc), oldest first. */
    @SuppressWarnings("unchecked")
    Object topics(Req r) throws Fail {
        Object[] c = s.pluginCall(r, false);
        Map<String, Object> ch = chapter((Map<String, Object>) c[2], r.s("chap_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : topicsOf(ch)) list.add(map("tpc", json(t, ch)));
        return ok(map("topics", list));
    }

    /** Whether a shared video (g_id: the group's id or code, chap_id, tpc_id, pl_id) still exists. */
    Object available(Req r) throws Fail {
        s.auth(r);
        for (Group g : s.groups.values())
            if (g.id.equals(r.s("g_id")) || g.code.equals(r.s("g_id")))
                for (Map<String, Object> pl : g.plugins)
                    if (pl.get("_id").equals(r.s("pl_id")))
                        for (Map<String, Object> ch : chapters(pl))
                            if (ch.get("id").equals(r.s("chap_id")))
                                for (Map<String, Object> t : topicsOf(ch))
                                    if (t.get("id").equals(r.s("tpc_id"))) return ok(map("topic", json(t, ch)));
        throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "This video is no longer available");
    }

    Object boards(Req r) throws Fail {
        s.auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] b : BOARDS) list.add(map("id", b[0], "name", b[1], "fullName", b[2]));
        return map("success", true, "data", list);
    }

    /** Papers of the board named by the path's last part, by subject, each a PDF link on this server. */
    Object papers(Req r, String kind) throws Fail {
        s.auth(r);
        String board = r.path.substring(r.path.lastIndexOf('/') + 1);
        String name = null;
        for (String[] b : BOARDS) if (b[0].equals(board)) name = b[1];
        if (name == null) throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such board");
        String base = "http://" + HOST + ":" + HTTP_PORT + PAPERS + board + "-" + kind.toLowerCase().replace(' ', '-') + "-";
        List<Map<String, Object>> list = new ArrayList<>();
        for (String subject : new String[]{"Mathematics", "Science"}) {
            List<Map<String, Object>> files = new ArrayList<>();
            for (String year : new String[]{"2019", "2018"})
                files.add(map("downUrl", base + subject.toLowerCase() + "-" + year + ".pdf"));
            list.add(map("head", subject, "data", files));
        }
        return map("success", true, "data", list);
    }

    /** A one-page PDF naming the paper. */
    Object pdf(Req r) throws Fail {
        String file = r.path.substring(PAPERS.length());
        if (!file.matches("[a-z]+-(question|sample)-paper-[a-z]+-\\d{4}\\.pdf")) throw new Fail(HTTP_NOT_FOUND, HTTP_NOT_FOUND, "No such paper");
        String text = "BT /F1 18 Tf 72 720 Td (" + file + ") Tj ET";
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + text.length() + ">>stream\n" + text + "\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return new Raw(200, "application/pdf", pdf.getBytes(StandardCharsets.ISO_8859_1));
    }
}
