package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns kept records into the JSON the app's response models read (UserProfile, Tag, ClubRoom,
 * Creator...), as seen by one viewer (relations, likes, follows).
 */
final class Views {
    private final Store store;

    Views(GatewayServer gw) {
        this.store = gw.store;
    }

    JsonObject user(String uid) {
        return store.need("user", uid, ApiError.NO_ITEM, "用户不存在");
    }

    String nickname(String uid) {
        JsonObject u = store.get("user", uid);
        return u == null ? "" : J.str(J.obj(u, "info"), "nickname");
    }

    String avatar(String uid) {
        JsonObject u = store.get("user", uid);
        return u == null ? "" : J.str(J.obj(u, "info"), "avatar");
    }

    /** -1 a blocks b, 1 a follows b, else 0. */
    int relation(String a, String b) {
        if (store.linked("block", a, b)) return -1;
        return store.linked("follow", a, b) ? 1 : 0;
    }

    boolean friends(String a, String b) {
        return store.linked("follow", a, b) && store.linked("follow", b, a);
    }

    List<String> friendsOf(String uid) {
        List<String> out = new ArrayList<>();
        for (JsonObject l : store.from("follow", uid)) {
            if (store.linked("follow", J.str(l, "b"), uid)) out.add(J.str(l, "b"));
        }
        return out;
    }

    /** The vip member with is_vip worked out from its expiry time. */
    JsonObject vip(JsonObject u) {
        JsonObject info = J.obj(J.obj(u, "vip"), "vip_info").deepCopy();
        long now = System.currentTimeMillis();
        long expire = Math.max(J.num(info, "expire_time"), J.num(info, "trial_expire_time"));
        info.addProperty("is_vip", expire > now ? 1 : 0);
        return J.of("vip_info", info);
    }

    boolean isVip(String uid) {
        JsonObject u = store.get("user", uid);
        return u != null && J.num(J.obj(vip(u), "vip_info"), "is_vip") == 1;
    }

    /** A UserProfile as viewer sees it. */
    JsonObject profile(String uid, String viewer) {
        return profile(uid, viewer, true);
    }

    JsonObject profile(String uid, String viewer, boolean full) {
        JsonObject u = store.get("user", uid);
        if (u == null) u = J.of("uid", uid, "status", 99);
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("pid", J.str(u, "pid"));
        p.addProperty("username", J.str(u, "username"));
        p.addProperty("mobile", uid.equals(viewer) ? J.str(u, "mobile") : "");
        p.addProperty("energy", J.num(u, "energy"));
        p.addProperty("status", u.has("status") ? J.num(u, "status") : 1);
        p.addProperty("reason", "");
        p.addProperty("create_time", J.num(u, "create_time"));
        p.addProperty("last_active", J.num(u, "last_active"));
        p.addProperty("fan_count", store.countTo("follow", uid));
        p.addProperty("follow_count", store.countFrom("follow", uid));
        p.addProperty("friend_count", friendsOf(uid).size());
        p.addProperty("island_friend_count", 0);
        p.addProperty("topFeedId", J.str(u, "topFeedId"));
        p.add("identity", u.has("identity") ? u.get("identity").deepCopy() : J.of("identity", 1));
        p.add("vip", vip(u));
        p.add("visitor", J.of("relation", relation(viewer, uid), "reverse_relation", relation(uid, viewer)));
        p.add("info", J.obj(u, "info").deepCopy());
        p.add("yunxin", J.of("accid", uid, "uid", uid));
        if (full) {
            // Whom of the viewer's follows also follow this user.
            JsonArray users = new JsonArray();
            int count = 0;
            for (JsonObject l : store.from("follow", viewer)) {
                String f = J.str(l, "b");
                if (!f.equals(uid) && store.linked("follow", f, uid)) {
                    if (count++ < 3) users.add(profile(f, viewer, false));
                }
            }
            p.add("followed", J.of("count", count, "users", users,
                    "wording", count == 0 ? "" : count + "位你关注的人也关注了TA"));
            JsonObject room = roomOf(uid);
            if (room != null) p.add("in_club_room", room(room, viewer, false));
        }
        return p;
    }

    JsonArray profiles(List<String> uids, String viewer) {
        JsonArray a = new JsonArray();
        for (String uid : uids) if (store.get("user", uid) != null) a.add(profile(uid, viewer));
        return a;
    }

    /** The TV models' Creator: avatar, id, name, background_color as ints, followed. */
    JsonObject creator(String uid, String viewer) {
        JsonObject info = J.obj(store.get("user", uid), "info");
        JsonArray colors = new JsonArray();
        for (String c : J.str(info, "background_color").split("-")) {
            try {
                colors.add(Long.parseLong(c.trim()));
            } catch (NumberFormatException ignored) {
                // not a colour
            }
        }
        return J.of("avatar", J.str(info, "avatar"), "id", uid, "name", J.str(info, "nickname"),
                "background_color", colors, "followed", store.linked("follow", viewer, uid));
    }

    /** The Passport of the island rank lists: id, nickname, avatar, gender, colours, IM account. */
    JsonObject passport(String uid) {
        JsonObject info = J.obj(store.get("user", uid), "info");
        return J.of("id", uid, "nickname", J.str(info, "nickname"), "avatar", J.str(info, "avatar"),
                "gender", J.num(info, "gender"), "backgroundColor", creator(uid, uid).get("background_color"),
                "yunxin", J.of("accid", uid));
    }

    // --- tags (islands) ---

    JsonObject tagRecord(String id) {
        return store.need("tag", id, ApiError.NO_ITEM, "岛屿不存在");
    }

    JsonObject tagByName(String name) {
        for (JsonObject t : store.all("tag")) if (J.str(t, "name").equals(name)) return t;
        return null;
    }

    /** A Tag as viewer sees it: follow and block marks, recent followers as its rank. */
    JsonObject tag(JsonObject t, String viewer) {
        JsonObject o = t.deepCopy();
        String id = J.str(t, "id");
        o.addProperty("follow", store.linked("tagfollow", viewer, id));
        o.addProperty("block", store.linked("tagblock", viewer, id));
        JsonArray rank = new JsonArray();
        for (JsonObject l : store.to("tagfollow", id)) {
            if (rank.size() == 3) break;
            rank.add(J.of("uid", J.str(l, "a"), "avatar", avatar(J.str(l, "a"))));
        }
        o.add("rank", rank);
        return o;
    }

    /** Tag views for a list of tag ids (unknown ids dropped). */
    JsonArray tags(JsonArray ids, String viewer) {
        JsonArray a = new JsonArray();
        for (String id : J.strings(ids)) {
            JsonObject t = store.get("tag", id);
            if (t != null) a.add(tag(t, viewer));
        }
        return a;
    }

    // --- club rooms ---

    JsonObject roomRecord(String id) {
        return store.need("room", id, ApiError.ROOM_GONE, "房间不存在或已关闭");
    }

    /** The room a user is in, or null. */
    JsonObject roomOf(String uid) {
        for (JsonObject m : store.find("member", m -> J.str(m, "b").equals(uid))) {
            JsonObject r = store.get("room", J.str(m, "a"));
            if (r != null) return r;
        }
        return null;
    }

    JsonObject member(String roomId, String uid) {
        return store.get("member", Store.key(roomId, uid));
    }

    /** A ClubRoomUserProfile: the profile with role, talking and volume. */
    JsonObject roomUser(String roomId, String uid, String viewer) {
        JsonObject p = profile(uid, viewer, false);
        JsonObject m = member(roomId, uid);
        p.addProperty("role", m == null ? "listener" : J.str(m, "role"));
        p.addProperty("talking", m == null ? 0 : J.num(m, "talking"));
        p.addProperty("volume", 0);
        return p;
    }

    /** A ClubRoom as viewer sees it; full adds the member lists. */
    JsonObject room(JsonObject r, String viewer, boolean full) {
        String id = J.str(r, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", J.str(r, "name"));
        o.addProperty("intro", J.str(r, "intro"));
        o.add("creator", roomUser(id, J.str(r, "creator"), viewer));
        o.addProperty("background_color", J.str(r, "background_color"));
        JsonObject bg = J.obj(r, "background").deepCopy();
        String sharer = J.str(bg, "sharer");
        bg.add("sharer", sharer.isEmpty() ? new JsonObject() : profile(sharer, viewer, false));
        o.add("background", bg);
        o.add("tags", tags(J.arr(r, "tags"), viewer));
        o.addProperty("score", J.num(r, "score"));
        o.addProperty("ext_score", J.num(r, "ext_score"));
        o.addProperty("type", J.num(r, "type"));
        o.addProperty("request_talk_disable", J.num(r, "request_talk_disable"));
        o.addProperty("create_time", J.num(r, "create_time"));
        JsonArray host = new JsonArray();
        JsonArray speaker = new JsonArray();
        JsonArray listener = new JsonArray();
        JsonArray recommend = new JsonArray();
        for (JsonObject m : store.find("member", m -> J.str(m, "a").equals(id))) {
            String uid = J.str(m, "b");
            String role = J.str(m, "role");
            JsonObject u = roomUser(id, uid, viewer);
            if (role.equals("host")) host.add(u);
            else if (role.equals("speaker")) speaker.add(u);
            else {
                listener.add(u);
                if (store.linked("follow", viewer, uid)) recommend.add(u);
            }
        }
        o.addProperty("user_count", host.size() + speaker.size() + listener.size());
        o.addProperty("discusser_count", host.size() + speaker.size());
        o.addProperty("speaker_count", speaker.size());
        if (full) {
            o.add("host", host);
            o.add("speaker", speaker);
            o.add("listener", listener);
            o.add("recommend", recommend);
        } else {
            // Lists show who is talking.
            JsonArray talking = new JsonArray();
            for (JsonElement e : host) talking.add(e);
            for (JsonElement e : speaker) talking.add(e);
            o.add("host", host);
            o.add("speaker", speaker);
            o.add("crowd", talking);
        }
        return o;
    }
}
