/*
 * The plugin editor's calls (PluginEditActivity): a plugin's detail, its name/description and images,
 * activation (status 1 Active, 2 Inactive), deletion and its paid packages; the course catalogue
 * (CatalogueActivity); and a group's popup (model/PopUpResponse), given with the group when it is
 * created (as the backend's console would set it), sent on joining and read when the group opens.
 * Wired from StubServer.routes() by PluginCalls.routes(this); the plugins live in each group's list.
 */
package com.belravan.unnayan.stubserver;

import static com.belravan.unnayan.stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PluginCalls {

    static final int ACTIVE = 1, INACTIVE = 2;

    final StubServer s;

    PluginCalls(StubServer s) {
        this.s = s;
    }

    static void routes(StubServer s) {
        PluginCalls c = new PluginCalls(s);
        s.on("FETCH_SINGLE_PLUGIN_DETAIL", r -> detail(c.edited(r)));
        s.on("UPDATE_PLUGIN_STATIC_FIELDS", c::updateStatic);
        s.on("ACTIVATE_FREE_PLUGIN", r -> c.setStatus(r, ACTIVE));
        s.on("DEACTIVATE_FREE_PLUGIN", r -> c.setStatus(r, INACTIVE));
        s.on("DELETE_PLUGIN", c::delete);
        s.on("DELETE_PAID_PACKAGE", c::deletePackage);
        s.on("UPDATE_PAID_PACKAGES", c::updatePackages);
        s.on("EXPLORE_NEW_CATALOGUE", c::catalogue);
        s.onPath("/popup/rd", c::readPopup);
        s.prefixes.put(PAGES, c::page);
    }

    static final String PAGES = "/plugin-page/"; // a web plugin's page (c_url of StubServer.groupPlugin)

    /** A web plugin's page, as CourseWebActivity shows it before the member goes on: its name, group, description and price. */
    Object page(Req r) throws Fail {
        String id = r.path.substring(PAGES.length());
        for (Group g : s.groups.values())
            for (Map<String, Object> pl : g.plugins)
                if (pl.get("_id").equals(id)) {
                    StringBuilder html = new StringBuilder("<html><body><h1>" + pl.get("name") + "</h1><p>In " + g.name + "</p><p>" + pl.get("desc") + "</p>");
                    for (Object o : (List<?>) pl.get("packages"))
                        html.append("<p>").append(((Map<?, ?>) o).get("package_name")).append(": Rs ").append(((Map<?, ?>) o).get("package_price")).append("</p>");
                    if (!(boolean) pl.get("isp")) html.append("<p>Free</p>");
                    return new Raw(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
        throw new Fail(404, 404, "No such plugin");
    }

    static Map<String, Object> popup(Group g, Map<?, ?> given) {
        return map("_id", newId(), "gid", g.id, "title", given.get("title"), "text", given.get("text"),
                "image", given.get("image") == null ? "" : given.get("image"), "fr", 1);
    }

    /** The popup pp_id of a member's group; none (404) once the group has no such popup. */
    Object readPopup(Req r) throws Fail {
        Group g = s.memberGroup(s.ownProfile(r), r.s("g_id"));
        if (g.popup == null || !g.popup.get("_id").equals(r.s("pp_id"))) throw new Fail(HTTP_NOT_FOUND, NOT_FOUND_600, "No such popup");
        return ok(g.popup);
    }

    /** The catalogue's courses (model/ExploreNew/Course), fixed, with the skills they teach. */
    static final List<Map<String, Object>> CATALOGUE = List.of(
            course("Physics for class 9", "physics-9", "6 weeks (3 hrs/week)", false, "Physics", "Problem solving", "Science"),
            course("Spoken English", "spoken-english", "4 weeks", true, "English", "Communication"),
            course("Python basics", "python-basics", "8 weeks (2 hrs/week)", true, "Programming", "Problem solving"));

    static Map<String, Object> course(String name, String tag, String duration, boolean free, String... skills) {
        return map("name", name, "uTag", tag, "duration", duration, "free", free, "skills", List.of(skills),
                "crsThumbUrl", "http://" + HOST + ":" + HTTP_PORT + "/catalogue/" + tag + ".png", "rtg", "4.5", "nrtg", 40, "nenl", 120);
    }

    Object catalogue(Req r) throws Fail {
        s.auth(r);
        java.util.Set<Object> skills = new java.util.TreeSet<>();
        for (Map<String, Object> c : CATALOGUE) skills.addAll((List<?>) c.get("skills"));
        return ok(map("courses", CATALOGUE, "skills", new ArrayList<>(skills)));
    }

    /** The group (admin's) and plugin a request of the editor names: {group, plugin}. */
    Object[] edited(Req r) throws Fail {
        Group g = s.adminGroup(s.ownProfile(r), r.s("g_id"));
        return new Object[]{g, s.plugin(g, r.s("pl_id"))};
    }

    @SuppressWarnings("unchecked")
    static Object detail(Object[] e) {
        Map<String, Object> pl = (Map<String, Object>) e[1];
        Map<String, Object> item = pluginListItem(pl);
        item.put("desc", pl.get("desc"));
        item.put("showcase_url", pl.get("showcase"));
        item.put("packages", pl.get("packages"));
        return ok(map("Plugin", item));
    }

    @SuppressWarnings("unchecked")
    synchronized Object updateStatic(Req r) throws Fail {
        Object[] e = edited(r);
        Map<String, Object> pl = (Map<String, Object>) e[1];
        pl.put("name", r.need("nm"));
        pl.put("desc", r.s("dsc") == null ? "" : r.s("dsc"));
        if (r.s("t_url") != null) pl.put("logo", r.s("t_url"));
        if (r.s("s_url") != null) pl.put("showcase", r.s("s_url"));
        log("plugin %s renamed \"%s\"", pl.get("_id"), pl.get("name"));
        return ok(map());
    }

    /** The members' apps are told by a "plg" event, as when a plugin is added. */
    @SuppressWarnings("unchecked")
    synchronized Object setStatus(Req r, int status) throws Fail {
        Object[] e = edited(r);
        Group g = (Group) e[0];
        Map<String, Object> pl = (Map<String, Object>) e[1];
        pl.put("pstatus", status);
        log("plugin %s of group %s %s", pl.get("_id"), g.id, status == ACTIVE ? "activated" : "deactivated");
        s.emit(g.active(), "plg", map("gid", g.id, "id", pl.get("_id"), "state", status), null);
        return ok(map());
    }

    synchronized Object delete(Req r) throws Fail {
        Object[] e = edited(r);
        Group g = (Group) e[0];
        g.plugins.remove(e[1]);
        log("plugin %s removed from group %s", r.s("pl_id"), g.id);
        s.emit(g.active(), "plg", map("gid", g.id, "id", r.s("pl_id"), "state", 0), null);
        return ok(map());
    }

    /** A paid plugin that is not active (status 2) keeps its packages: its subscribers hold them. */
    @SuppressWarnings("unchecked")
    synchronized Object deletePackage(Req r) throws Fail {
        Map<String, Object> pl = (Map<String, Object>) edited(r)[1];
        if ((int) pl.get("pstatus") != ACTIVE) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Packages of this plugin cannot be removed");
        if (!((List<Map<String, Object>>) pl.get("packages")).removeIf(k -> k.get("_id").equals(r.s("pkg_id"))))
            throw new Fail(HTTP_BAD_REQUEST, NOT_FOUND_600, "No such package");
        return ok(map());
    }

    /** The full list of packages (body: UpdatePackageRequest); new ones get an id; the plugin's detail comes back. */
    @SuppressWarnings("unchecked")
    synchronized Object updatePackages(Req r) throws Fail {
        Object[] e = edited(r);
        Map<String, Object> pl = (Map<String, Object>) e[1];
        if (!(r.p.get("packages") instanceof List)) throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Missing packages");
        List<Map<String, Object>> packages = new ArrayList<>();
        for (Object o : (List<?>) r.p.get("packages")) {
            Map<String, Object> pkg = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> pkg.put(String.valueOf(k), v));
            for (String key : new String[]{"package_name", "package_price", "duration_unit"})
                if (pkg.get(key) == null || String.valueOf(pkg.get(key)).trim().isEmpty())
                    throw new Fail(HTTP_BAD_REQUEST, INVALID_PARAMETERS, "Missing " + key);
            pkg.putIfAbsent("_id", newId());
            packages.add(pkg);
        }
        pl.put("packages", packages);
        log("plugin %s has %d packages", pl.get("_id"), packages.size());
        return detail(e);
    }
}
