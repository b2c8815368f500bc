/*
 * Group calls beside StubServer's own group handlers: the admin's rename (name and description),
 * the app version an admin's member actions need (code 2400 below it), and paid groups: a group
 * created with a price (as the backend's console would set it) asks its members to subscribe, with
 * a showcase page, one package and HTTP 250 on its member list until they have. Wired from
 * StubServer.routes() by GroupCalls.routes(this).
 */
package com.belravan.unnayan.stubserver;

import static com.belravan.unnayan.stubserver.StubServer.*;

import java.util.List;
import java.util.Map;

class GroupCalls {

    /** ErrorConstants.MOBILE_APP_VERSION_TOO_LOW, and the oldest app version that may manage members. */
    static final int APP_VERSION_TOO_LOW = 2400;
    static final String MIN_ADMIN_APP_VERSION = "1.5";

    static void routes(StubServer s) {
        s.on("GROUP_UPDATE_NAME_DESC", r -> rename(s, r));
    }

    /** gnam and desc; the members' apps rename the group on the notice's action 1 {gid, gnam}. */
    static Object rename(StubServer s, Req r) throws Fail {
        Profile p = s.ownProfile(r);
        Group g = s.adminGroup(p, r.s("g_id"));
        g.name = r.need("gnam");
        g.desc = r.s("desc") == null ? "" : r.s("desc");
        s.notice(g, p, p.name + " renamed the group to " + g.name, 1, map("gid", g.id, "gnam", g.name));
        return ok(map("Group", g.json()));
    }

    /** The joiner's own devices add the group (notice action 11 {gid, pid, gnam, ...}); it stays out of the group's history. */
    static void added(StubServer s, Group g, Profile p) {
        s.emit(List.of(p.id), "g_m", map("mid", newId(), "gid", g.id, "pid", p.id, "pnam", p.name, "body", p.name + " joined",
                "type", 5, "tim", System.currentTimeMillis(), "pi", 0, "r", p.role, "mt", MEMBER, "actn", map("t", 11, "d", map("gid", g.id,
                        "pid", p.id, "gnam", g.name, "gpic", g.pic, "gcod", g.code, "act", true, "plgn", !g.plugins.isEmpty(), "gtyp", g.twoWay, "mtyp", MEMBER))), null);
    }

    /** Refuses an admin's member action when the account signed in with an app older than the minimum. */
    static void checkAppVersion(Account a) throws Fail {
        if (a.appVersion == null) return; // a client that names no version is taken as current
        String[] have = a.appVersion.split("\\."), need = MIN_ADMIN_APP_VERSION.split("\\.");
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length ? parseInt(have[i], 0) : 0, n = parseInt(need[i], 0);
            if (h != n) {
                if (h < n) throw new Fail(HTTP_BAD_REQUEST, APP_VERSION_TOO_LOW, "Update the app to manage members");
                return;
            }
        }
    }

    /** HTTPStatusCodes.PAID_GROUP_SUBSCRIPTION_REQUIRED. */
    static final int SUBSCRIPTION_REQUIRED = 250;

    static boolean unpaid(Group g, Profile p) {
        return g.price != null && g.members.get(p.id) != ADMIN && !g.subscribers.contains(p.id);
    }

    /** What a join answers: a paid group the profile has not subscribed to carries its showcase and packages. */
    static Map<String, Object> joinAnswer(Group g, Profile p) {
        Map<String, Object> answer = map("Group", g.json(), "GroupMember", g.memberJson(p.id), "ispaid", false);
        return g.price == null ? answer : packages(g, p, answer);
    }

    static Map<String, Object> packages(Group g, Profile p, Map<String, Object> answer) {
        Map<String, Object> group = g.json();
        group.put("showcase_url", g.price == null ? "" : "http://" + HOST + ":" + HTTP_PORT + "/showcase/" + g.id);
        group.put("promo_url", List.of());
        answer.put("Group", group);
        answer.put("ispaid", g.price != null);
        answer.put("v_subr", g.subscribers.contains(p.id));
        if (g.price != null)
            answer.put("packs", List.of(map("_id", g.id + "_pack", "package_name", g.name + " for a year", "package_desc",
                    "Everything in " + g.name, "package_price", g.price, "duration_unit", "year", "duration_base", "1", "plugin_id", g.id)));
        return answer;
    }

    /** HTTPStatusCodes.PAID_GROUP_SUBSCRIPTION_EXPIRED. */
    static final int SUBSCRIPTION_EXPIRED = 299;

    /** The member list of a paid group answers 250 to a member who has not subscribed, 299 to one whose subscription ran out. */
    static void checkSubscription(Group g, Profile p) throws Fail {
        if (g.lapsed.contains(p.id)) throw new Fail(SUBSCRIPTION_EXPIRED, SUBSCRIPTION_EXPIRED, "Subscription expired");
        if (unpaid(g, p)) throw new Fail(SUBSCRIPTION_REQUIRED, SUBSCRIPTION_REQUIRED, "Subscription required");
    }
}
