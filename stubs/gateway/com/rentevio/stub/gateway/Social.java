package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;

/** Follows, blocks, user lists and search, direct-message checks, and notifications. */
final class Social {
    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Social(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        r.post("v1/user/follow", true, c -> {
            follow(c.uid, c.need("target"));
            return new JsonObject();
        });
        r.post("v1/user/follows", true, c -> {
            for (String t : J.strings(J.arr(c.obj(), "target"))) follow(c.uid, t);
            return new JsonObject();
        });
        r.delete("v1/user/follow", true, c -> {
            store.unlink("follow", c.uid, c.needQ("target"));
            return new JsonObject();
        });
        r.get("v1/user/follows", true, c -> relations(store.from("follow", target(c)), "b", 1, c.q("next"), c.qInt("limit", 20), c.uid));
        r.get("v1/user/fans", true, c -> relations(store.to("follow", target(c)), "a", 2, c.q("last_id"), c.qInt("limit", 20), c.uid));
        r.get("v1/user/friends", true, c -> relations(friendLinks(target(c)), "b", 3, c.q("last_id"), c.qInt("limit", 20), c.uid));
        r.get("v1/user/who_followed", true, c -> {
            List<JsonObject> links = store.to("follow", target(c));
            Page p = Page.of(links, c.q("next"), c.qInt("limit", 20), "id");
            return J.of("next", p.next, "data", relationArray(p.items, "a", 2, c.uid));
        });
        r.get("v1/user/acquainted_no_chart", true, c -> relationArray(friendLinks(c.uid), "b", 3, c.uid));
        r.get("v1/user/friend_by_time", true, c -> {
            List<JsonObject> friends = new ArrayList<>();
            for (String f : views.friendsOf(c.uid)) {
                if (matches(f, c.q("keyword"))) friends.add(views.user(f));
            }
            friends.sort((a, b) -> Long.compare(J.num(b, "last_active"), J.num(a, "last_active")));
            JsonArray out = new JsonArray();
            for (JsonObject u : friends) out.add(views.profile(J.str(u, "uid"), c.uid));
            return out;
        });
        r.get("v1/user/search_follow", true, c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject l : store.from("follow", c.uid)) {
                if (matches(J.str(l, "b"), c.q("keyword"))) found.add(views.user(J.str(l, "b")));
            }
            return profilePage(found, c);
        });
        r.get("v1/user/search_user", true, c -> {
            String keyword = c.q("keyword").trim();
            List<JsonObject> found = keyword.isEmpty() ? new ArrayList<>()
                    : store.find("user", u -> !J.str(u, "uid").equals(c.uid) && !store.linked("block", J.str(u, "uid"), c.uid)
                    && matches(J.str(u, "uid"), keyword));
            return profilePage(found, c);
        });
        r.get("v1/user/could_direct_message", true, c -> couldMessage(c.uid, c.needQ("target_uid")));

        r.post("v1/user/black", true, c -> {
            String target = c.need("target");
            views.user(target);
            store.link("block", c.uid, target);
            store.unlink("follow", c.uid, target);
            store.unlink("follow", target, c.uid);
            return new JsonObject();
        });
        r.delete("v1/user/black", true, c -> {
            store.unlink("block", c.uid, c.needQ("target"));
            return new JsonObject();
        });
        r.get("v1/user/blacks", true, c -> {
            String uid = c.q("uid").isEmpty() ? c.uid : c.q("uid");
            if (!uid.equals(c.uid)) throw new ApiError(ApiError.FORBIDDEN, "只能查看自己的黑名单");
            return relations(store.from("block", uid), "b", -1, c.q("last_id"), c.qInt("limit", 20), c.uid);
        });

        r.get("v1/notification/unread_count", true, c ->
                new JsonPrimitive(store.find("notification", n -> J.str(n, "to").equals(c.uid) && J.bool(n, "unread")).size()));
        r.get("v1/notification/notifications", true, c -> {
            List<JsonObject> mine = Store.reversed(store.find("notification", n -> J.str(n, "to").equals(c.uid)));
            Page p = Page.of(mine, c.q("last_id"), c.qInt("count", 20), "id");
            JsonArray out = new JsonArray();
            for (JsonObject n : p.items) {
                out.add(notificationView(n));
                n.addProperty("unread", false);
            }
            return out;
        });
        r.get("v1/notification/users", true, c -> {
            JsonObject n = store.need("notification", c.needQ("id"), ApiError.NO_ITEM, "通知不存在");
            List<JsonObject> users = new ArrayList<>();
            for (String uid : J.strings(J.arr(n, "from"))) users.add(J.of("uid", uid));
            Page p = Page.of(users, c.q("last_id"), c.qInt("count", 20), "uid");
            JsonArray out = new JsonArray();
            for (JsonObject u : p.items) out.add(views.profile(J.str(u, "uid"), c.uid));
            return out;
        });
        r.delete("v1/notification/notification", true, c -> {
            JsonObject n = store.get("notification", c.needQ("id"));
            if (n != null && J.str(n, "to").equals(c.uid)) store.remove("notification", c.q("id"));
            return new JsonObject();
        });
    }

    void follow(String uid, String target) {
        views.user(target);
        if (uid.equals(target)) throw new ApiError(ApiError.BAD_PARAMS, "不能关注自己");
        if (store.linked("block", target, uid) || store.linked("block", uid, target)) {
            throw new ApiError(ApiError.FORBIDDEN, "你们之间存在拉黑关系，无法关注");
        }
        if (!store.linked("follow", uid, target)) {
            store.link("follow", uid, target);
            notify(target, uid, "follow:" + uid, "关注了你", "rentevio://userProfile?uid=" + uid, "", "");
        }
    }

    private String target(Call c) {
        return c.q("target").isEmpty() ? c.uid : c.q("target");
    }

    private List<JsonObject> friendLinks(String uid) {
        return store.find("follow", l -> J.str(l, "a").equals(uid) && store.linked("follow", J.str(l, "b"), uid));
    }

    private boolean matches(String uid, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        JsonObject u = store.get("user", uid);
        String k = keyword.trim().toLowerCase();
        return u != null && (J.str(J.obj(u, "info"), "nickname").toLowerCase().contains(k)
                || J.str(u, "pid").equals(k) || J.str(u, "username").toLowerCase().equals(k));
    }

    private JsonObject profilePage(List<JsonObject> users, Call c) {
        Page p = Page.of(users, c.q("next"), 20, "uid");
        JsonArray data = new JsonArray();
        for (JsonObject u : p.items) data.add(views.profile(J.str(u, "uid"), c.uid));
        return J.of("next", p.next, "data", data);
    }

    /** UserRelation items: the link's id and time, and the profile of its "a" or "b" end. */
    private JsonArray relations(List<JsonObject> links, String end, int type, String cursor, int limit, String viewer) {
        return relationArray(Page.of(links, cursor, limit, "id").items, end, type, viewer);
    }

    private JsonArray relationArray(List<JsonObject> links, String end, int type, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject l : links) {
            out.add(J.of("id", J.str(l, "id"), "type", type, "update_time", J.num(l, "time"),
                    "profile", views.profile(J.str(l, end), viewer)));
        }
        return out;
    }

    private JsonObject couldMessage(String uid, String target) {
        views.user(target);
        if (store.linked("block", target, uid)) return J.of("result", false, "message", "对方已将你拉黑");
        if (store.linked("block", uid, target)) return J.of("result", false, "message", "你已将对方拉黑");
        JsonObject dm = J.obj(J.obj(Accounts.settings(views.user(target)), "notifications"), "direct_message");
        long allow = J.num(dm, "allow_sender");
        if (allow == 2 && !store.linked("follow", target, uid)) {
            return J.of("result", false, "message", "对方只接收TA关注的人的私信");
        }
        if (allow == 3 && J.num(views.user(uid), "energy") < J.num(dm, "energy_limit")) {
            return J.of("result", false, "message", "你的能量值不足，对方设置了私信门槛");
        }
        return J.of("result", true, "message", "");
    }

    /**
     * Adds a notification for "to" about something "from" did. Unread ones with the same key
     * (e.g. likes of one feed) gather their users into one.
     */
    void notify(String to, String from, String key, String action, String schema, String reference, String image) {
        if (to.isEmpty() || to.equals(from) || store.linked("block", to, from)) return;
        JsonObject n = null;
        for (JsonObject o : store.find("notification", o -> J.str(o, "to").equals(to) && J.str(o, "key").equals(key) && J.bool(o, "unread"))) {
            n = o;
        }
        if (n == null) {
            String id = store.newId();
            n = store.put("notification", id, J.of("id", id, "to", to, "key", key, "action", action,
                    "schema_uri", schema, "reference_text", reference, "image", image, "unread", true, "from", new JsonArray()));
        }
        JsonArray users = J.arr(n, "from");
        users.remove(new JsonPrimitive(from));
        users.add(from);
        n.add("from", users);
        n.addProperty("create_time", System.currentTimeMillis());
        // Newest on top.
        store.remove("notification", J.str(n, "id"));
        store.put("notification", J.str(n, "id"), n);
    }

    private JsonObject notificationView(JsonObject n) {
        List<String> from = J.strings(J.arr(n, "from"));
        String last = from.isEmpty() ? "" : from.get(from.size() - 1);
        String name = views.nickname(last);
        String text = name + (from.size() > 1 ? "等" + from.size() + "人" : "") + J.str(n, "action");
        JsonArray bold = new JsonArray();
        JsonArray range = new JsonArray();
        range.add(0);
        range.add(name.length());
        bold.add(range);
        JsonArray users = new JsonArray();
        for (int i = from.size() - 1; i >= 0 && users.size() < 3; i--) {
            users.add(J.of("uid", from.get(i), "avatar", views.avatar(from.get(i))));
        }
        JsonObject button = J.of("highlight", false, "text", "", "schema_uri", "");
        // Several users' avatars open the list of them (the app's notificationUserList route).
        String dots = from.size() > 1 ? "rentevio://notificationUserList?notificationId=" + J.str(n, "id") : "";
        return J.of("id", J.str(n, "id"), "dot_schema_uri", dots, "text", text, "image", J.str(n, "image"),
                "schema_uri", J.str(n, "schema_uri"), "button", button, "button_clicked", button.deepCopy(),
                "content", J.of("text", text, "bold", bold), "create_time", J.num(n, "create_time"),
                "reference_text", J.str(n, "reference_text"), "unread", J.bool(n, "unread"),
                "users", users, "user_count", from.size());
    }
}
