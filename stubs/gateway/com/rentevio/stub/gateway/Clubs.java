package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;

/**
 * Club rooms (members, roles, mics, talk requests and invitations, pushed to the members as
 * club.room.events), the personal club space, and club notices (announced talks with speakers,
 * applications and subscriptions).
 */
final class Clubs {
    private static final int TALKING_OFF = 1;

    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Clubs(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        roomListRoutes(r);
        roomRoutes(r);
        spaceRoutes(r);
        noticeRoutes(r);
    }

    // --- room lists ---

    private void roomListRoutes(Router r) {
        // The rooms where someone the viewer follows talks; the room list shows the others.
        r.get("v1/club/recommend_rooms", true, c -> roomArray(withFollowed(byCrowd(store.all("room")), c.uid), c.uid));
        r.get("v1/club/recommends", true, c -> {
            List<JsonObject> all = byCrowd(store.all("room"));
            List<JsonObject> recommend = withFollowed(all, c.uid);
            return J.of("recommend", roomArray(recommend, c.uid), "room", roomArray(all, c.uid),
                    "recommend_count", recommend.size(), "room_count", all.size(), "total_room_count", all.size());
        });
        r.get("v1/club/recommend_invite", true, c -> {
            String roomId = c.needQ("id");
            views.roomRecord(roomId);
            String k = c.q("keyword").trim().toLowerCase();
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject l : store.from("follow", c.uid)) {
                String uid = J.str(l, "b");
                if (views.member(roomId, uid) == null && views.nickname(uid).toLowerCase().contains(k)) users.add(J.of("uid", uid));
            }
            Page p = Page.of(users, c.q("next"), 20, "uid");
            JsonArray data = new JsonArray();
            for (JsonObject u : p.items) data.add(views.profile(J.str(u, "uid"), c.uid, false));
            return J.of("next", p.next, "data", data);
        });
        r.get("v1/club/rooms", true, c -> {
            List<JsonObject> rooms = Store.reversed(store.all("room"));
            rooms.removeAll(withFollowed(rooms, c.uid));
            return roomPage(rooms, c);
        });
        r.get("v1/club/tag_rooms", true, c -> {
            String tag = c.needQ("tag");
            JsonObject t = store.get("tag", tag) != null ? store.get("tag", tag) : views.tagByName(tag);
            JsonPrimitive id = new JsonPrimitive(t == null ? "" : J.str(t, "id"));
            return roomPage(Store.reversed(store.find("room", room -> J.arr(room, "tags").contains(id))), c);
        });
        r.get("v1/club/timeline_rooms", true, c -> roomPage(withFollowed(Store.reversed(store.all("room")), c.uid), c));
    }

    private List<JsonObject> byCrowd(List<JsonObject> rooms) {
        rooms.sort((a, b) -> Integer.compare(members(J.str(b, "id")).size(), members(J.str(a, "id")).size()));
        return rooms;
    }

    /** Rooms where someone the viewer follows is talking. */
    private List<JsonObject> withFollowed(List<JsonObject> rooms, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject room : rooms) {
            for (JsonObject m : members(J.str(room, "id"))) {
                if (!J.str(m, "role").equals("listener") && store.linked("follow", viewer, J.str(m, "b"))) {
                    out.add(room);
                    break;
                }
            }
        }
        return out;
    }

    private JsonArray roomArray(List<JsonObject> rooms, String viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject room : rooms) a.add(views.room(room, viewer, false));
        return a;
    }

    private JsonObject roomPage(List<JsonObject> rooms, Call c) {
        Page p = Page.of(rooms, c.q("next"), 20, "id");
        return J.of("next", p.next, "data", roomArray(p.items, c.uid));
    }

    // --- one room ---

    private void roomRoutes(Router r) {
        r.get("v1/club/room", true, c -> views.room(views.roomRecord(c.needQ("id")), c.uid, true));
        r.post("v1/club/room", true, this::createRoom);
        r.put("v1/club/room", true, c -> {
            JsonObject room = hostRoom(c.need("id"), c.uid);
            String id = J.str(room, "id");
            if (c.obj().has("name") && !c.obj().get("name").isJsonNull()) {
                room.addProperty("name", c.b("name"));
                event(id, everyone(id), "event_room_info_change", c.uid, "", "");
            }
            if (c.obj().has("request_talk_disable") && !c.obj().get("request_talk_disable").isJsonNull()) {
                long disable = J.num(c.obj(), "request_talk_disable");
                room.addProperty("request_talk_disable", disable);
                event(id, everyone(id), disable == 1 ? "event_room_request_talk_able_close" : "event_room_request_talk_able_open", c.uid, "", "");
            }
            return new JsonObject();
        });
        r.put("v1/club/background", true, c -> {
            String id = c.need("room_id");
            JsonObject room = views.roomRecord(id);
            JsonObject m = views.member(id, c.uid);
            if (m == null || J.str(m, "role").equals("listener")) throw new ApiError(ApiError.FORBIDDEN, "只有主持人和发言人可以更换背景");
            room.add("background", J.of("url", c.b("url"), "desc", "", "sharer", c.uid, "type", J.num(c.obj(), "type")));
            event(id, everyone(id), "event_room_info_change", c.uid, "", "");
            return new JsonObject();
        });
        r.delete("v1/club/room", true, c -> {
            JsonObject room = hostRoom(c.needQ("id"), c.uid);
            close(J.str(room, "id"), c.uid);
            return new JsonObject();
        });
        r.put("v1/club/role", true, c -> {
            String id = c.need("id");
            hostRoom(id, c.uid);
            String target = c.need("uid");
            String role = c.need("role");
            if (!role.equals("host") && !role.equals("speaker") && !role.equals("listener")) {
                throw new ApiError(ApiError.BAD_PARAMS, "未知角色 " + role);
            }
            setRole(id, target, role, c.uid);
            return new JsonObject();
        });
        r.post("v1/club/room_warning_msg", true, c -> {
            String id = c.need("id");
            views.roomRecord(id);
            String text = c.b("type").equals("1") ? "房间名称涉嫌违规，请修改" : "房间内有不当言论，请注意文明发言";
            event(id, everyone(id), "event_room_warning_msg", c.uid, "", text);
            return new JsonObject();
        });
        r.post("v1/club/room_tip", true, c -> {
            String id = c.need("room_id");
            views.roomRecord(id);
            String type = c.b("type").equals("warning") ? "event_room_warning_msg" : "event_room_normal_msg";
            event(id, everyone(id), type, c.uid, "", c.b("context"));
            return new JsonObject();
        });
        r.post("v1/club/join_room", true, c -> join(c.need("id"), c.uid));
        r.post("v1/club/refresh_token", true, c -> {
            String id = c.need("id");
            views.roomRecord(id);
            JsonObject m = views.member(id, c.uid);
            if (m == null) throw new ApiError(ApiError.ROOM_GONE, "你已不在这个房间");
            return token(m);
        });
        r.put("v1/club/room_ext_score", true, c -> {
            hostRoom(c.need("id"), c.uid).addProperty("ext_score", J.num(c.obj(), "ext_score"));
            return new JsonObject();
        });
        r.post("v1/club/leave_room", true, c -> {
            leave(c.need("id"), c.uid);
            return new JsonObject();
        });
        r.put("v1/club/talking", true, c -> {
            String id = c.need("id");
            String target = c.b("uid").isEmpty() ? c.uid : c.b("uid");
            JsonObject m = needMember(id, target);
            long talking = J.num(c.obj(), "talking");
            if (!target.equals(c.uid)) {
                hostRoom(id, c.uid);
                if (talking != TALKING_OFF) throw new ApiError(ApiError.FORBIDDEN, "只能关闭别人的麦克风");
                event(id, List.of(target), "event_mic_stop", c.uid, target, "");
            }
            m.addProperty("talking", talking);
            event(id, everyone(id), talking == TALKING_OFF ? "event_mic_close" : "event_mic_open", target, "", "");
            return new JsonObject();
        });
        r.post("v1/club/invite_user", true, c -> {
            String id = c.need("id");
            needMember(id, c.uid);
            String target = c.need("uid");
            JsonObject club = J.obj(Accounts.settings(views.user(target)), "club");
            if (J.num(club, "inviter") == 2 && !store.linked("follow", target, c.uid)) {
                throw new ApiError(ApiError.FORBIDDEN, "对方只接受TA关注的人的邀请");
            }
            if (store.linked("block", target, c.uid)) throw new ApiError(ApiError.FORBIDDEN, "对方已将你拉黑");
            event(id, List.of(target), "event_invite_room", c.uid, target, "");
            return new JsonObject();
        });
        r.post("v1/club/invite_talking", true, c -> {
            String id = c.need("id");
            hostRoom(id, c.uid);
            String target = c.need("uid");
            needMember(id, target);
            store.link("talkinvite", id, target);
            event(id, List.of(target), "event_invite_talking", c.uid, target, "");
            return new JsonObject();
        });
        r.put("v1/club/invite_talking", true, c -> {
            String id = c.need("id");
            JsonObject m = needMember(id, c.uid);
            if (!store.unlink("talkinvite", id, c.uid)) throw new ApiError(ApiError.FORBIDDEN, "没有待处理的上麦邀请");
            if (J.num(c.obj(), "opinion") == 1 && J.str(m, "role").equals("listener")) setRole(id, c.uid, "speaker", c.uid);
            return token(m);
        });
        r.put("v1/club/kick_user", true, c -> {
            String id = c.need("id");
            JsonObject room = hostRoom(id, c.uid);
            String target = c.need("uid");
            if (target.equals(J.str(room, "creator"))) throw new ApiError(ApiError.FORBIDDEN, "不能移出房主");
            needMember(id, target);
            event(id, List.of(target), "event_kick_user", c.uid, target, "");
            removeMember(id, target);
            event(id, everyone(id), "event_room_user_leave", target, "", "");
            return new JsonObject();
        });
        r.post("v1/club/request_talk", true, c -> {
            String id = c.need("id");
            JsonObject room = views.roomRecord(id);
            JsonObject m = needMember(id, c.uid);
            if (J.num(room, "request_talk_disable") == 1) throw new ApiError(ApiError.FORBIDDEN, "房间已关闭申请发言");
            store.link("talkrequest", id, c.uid);
            event(id, hosts(id), "event_request_talk", c.uid, "", "");
            JsonObject t = token(m);
            t.addProperty("status", 1);
            return t;
        });
        r.put("v1/club/request_talk", true, c -> {
            String id = c.need("id");
            hostRoom(id, c.uid);
            String target = c.need("uid");
            if (!store.unlink("talkrequest", id, target)) throw new ApiError(ApiError.NO_ITEM, "申请已取消");
            if (J.num(c.obj(), "opinion") == 1 && views.member(id, target) != null) {
                setRole(id, target, "speaker", c.uid);
                event(id, List.of(target), "event_role_change_speaker", c.uid, target, "");
            }
            return new JsonObject();
        });
        r.delete("v1/club/request_talk", true, c -> {
            store.unlink("talkrequest", c.needQ("id"), c.uid);
            return new JsonObject();
        });
        r.get("v1/club/request_talks", true, c -> {
            String id = c.needQ("id");
            views.roomRecord(id);
            JsonArray out = new JsonArray();
            for (JsonObject l : store.find("talkrequest", l -> J.str(l, "a").equals(id))) {
                if (views.member(id, J.str(l, "b")) != null) out.add(views.roomUser(id, J.str(l, "b"), c.uid));
            }
            return out;
        });
        r.post("v1/club/respect", true, c -> {
            String id = c.need("id");
            JsonObject room = views.roomRecord(id);
            String target = c.need("target");
            needMember(id, target);
            room.addProperty("score", J.num(room, "score") + 1);
            event(id, everyone(id), "event_speaker_respect", c.uid, target, "");
            return new JsonObject();
        });
        r.post("v1/club/bot_task", true, c -> {
            JsonObject room = hostRoom(c.need("room_id"), c.uid);
            JsonObject bots = c.obj().deepCopy();
            bots.remove("room_id");
            room.add("bot_task", bots);
            return new JsonObject();
        });
    }

    private JsonElement createRoom(Call c) {
        JsonObject b = c.obj();
        String name = c.need("name").trim();
        String noticeId = J.str(b, "notice_id");
        JsonObject notice = null;
        if (J.str(b, "caller").equals("notice") && !noticeId.isEmpty()) {
            notice = noticeRecord(noticeId);
            if (!isSpeaker(notice, c.uid)) throw new ApiError(ApiError.FORBIDDEN, "只有发言人可以开启这场语聊");
        }
        JsonObject current = views.roomOf(c.uid);
        if (current != null) leave(J.str(current, "id"), c.uid);
        String id = store.newId();
        JsonObject room = J.of("id", id, "name", name, "intro", J.str(b, "intro"), "creator", c.uid,
                "background_color", "", "background", J.of("url", "", "desc", "", "sharer", "", "type", 1),
                "tags", gw.feeds.tagIds(J.arr(b, "tags"), c.uid), "type", J.num(b, "type"), "request_talk_disable", 0,
                "create_time", System.currentTimeMillis(), "score", 0, "ext_score", 0, "notice_id", notice == null ? "" : noticeId);
        store.put("room", id, room);
        if (notice != null) notice.addProperty("room_id", id);
        JsonObject m = addMember(id, c.uid, "host");
        gw.log("room " + id + " opened by " + c.uid);
        JsonObject out = token(m);
        out.addProperty("id", id);
        out.addProperty("name", name);
        out.addProperty("intro", J.str(b, "intro"));
        return out;
    }

    private JsonObject join(String id, String uid) {
        JsonObject room = views.roomRecord(id);
        JsonObject m = views.member(id, uid);
        if (m == null) {
            JsonObject current = views.roomOf(uid);
            if (current != null) leave(J.str(current, "id"), uid);
            JsonObject notice = store.get("notice", J.str(room, "notice_id"));
            boolean talks = J.str(room, "creator").equals(uid) || (notice != null && isSpeaker(notice, uid));
            String role = J.str(room, "creator").equals(uid) ? "host" : talks ? "speaker" : "listener";
            m = addMember(id, uid, role);
            event(id, others(id, uid), "event_room_user_join", uid, "", "");
        }
        return token(m);
    }

    private void leave(String id, String uid) {
        if (store.get("room", id) == null || views.member(id, uid) == null) return;
        removeMember(id, uid);
        if (members(id).isEmpty()) {
            close(id, uid);
        } else {
            event(id, everyone(id), "event_room_user_leave", uid, "", "");
        }
    }

    private void close(String id, String by) {
        JsonObject room = views.roomRecord(id);
        event(id, everyone(id), "event_close_room", by, "", "");
        for (JsonObject m : members(id)) store.remove("member", Store.key(id, J.str(m, "b")));
        store.find("talkrequest", l -> J.str(l, "a").equals(id)).forEach(l -> store.unlink("talkrequest", id, J.str(l, "b")));
        store.remove("room", id);
        JsonObject notice = store.get("notice", J.str(room, "notice_id"));
        if (notice != null) notice.addProperty("is_end", true);
        gw.log("room " + id + " closed");
    }

    private JsonObject addMember(String id, String uid, String role) {
        JsonObject m = store.link("member", id, uid);
        m.addProperty("role", role);
        m.addProperty("talking", TALKING_OFF);
        m.addProperty("token", Accounts.randomHex(12));
        m.addProperty("rtm_token", Accounts.randomHex(12));
        return m;
    }

    private void removeMember(String id, String uid) {
        store.unlink("member", id, uid);
        store.unlink("talkrequest", id, uid);
        store.unlink("talkinvite", id, uid);
    }

    private void setRole(String id, String target, String role, String by) {
        JsonObject m = needMember(id, target);
        m.addProperty("role", role);
        if (role.equals("listener")) m.addProperty("talking", TALKING_OFF);
        store.unlink("talkrequest", id, target);
        event(id, List.of(target), "event_role_change", by, target, role);
        event(id, others(id, target), "event_room_user_change", by, target, role);
    }

    private static JsonObject token(JsonObject member) {
        return J.of("token", J.str(member, "token"), "rtm_token", J.str(member, "rtm_token"), "role", J.str(member, "role"));
    }

    private JsonObject hostRoom(String id, String uid) {
        JsonObject room = views.roomRecord(id);
        JsonObject m = views.member(id, uid);
        if (m == null || !J.str(m, "role").equals("host")) throw new ApiError(ApiError.FORBIDDEN, "只有主持人可以这样做");
        return room;
    }

    private JsonObject needMember(String id, String uid) {
        views.roomRecord(id);
        JsonObject m = views.member(id, uid);
        if (m == null) throw new ApiError(ApiError.BAD_PARAMS, "该用户不在房间内");
        return m;
    }

    private List<JsonObject> members(String id) {
        return store.find("member", m -> J.str(m, "a").equals(id));
    }

    private List<String> everyone(String id) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : members(id)) out.add(J.str(m, "b"));
        return out;
    }

    private List<String> others(String id, String uid) {
        List<String> out = everyone(id);
        out.remove(uid);
        return out;
    }

    private List<String> hosts(String id) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : members(id)) if (J.str(m, "role").equals("host")) out.add(J.str(m, "b"));
        return out;
    }

    /** Pushes a club.room.events message (the app's Message model) to each of the users. */
    private void event(String roomId, List<String> uids, String type, String from, String to, String content) {
        JsonObject room = store.get("room", roomId);
        JsonObject message = J.of("message_id", store.newId(), "refresh", 1, "message_type", type, "content", content,
                "from", eventUser(from), "to", eventUser(to), "room_id", roomId,
                "room_name", room == null ? "" : J.str(room, "name"), "data", "", "ts", System.currentTimeMillis());
        String json = Store.GSON.toJson(message);
        for (String uid : uids) gw.push(uid, "club.room.events", json);
    }

    private JsonObject eventUser(String uid) {
        if (uid.isEmpty()) return J.of("uid", "", "nickname", "", "avatar", "", "pid", "");
        return J.of("uid", uid, "nickname", views.nickname(uid), "avatar", views.avatar(uid),
                "pid", J.str(store.get("user", uid), "pid"));
    }

    // --- the personal club space ---

    private void spaceRoutes(Router r) {
        r.get("v1/club/space", true, c -> {
            JsonArray friends = new JsonArray();
            for (String f : views.friendsOf(c.uid)) friends.add(spaceStatus(f, c.uid));
            return J.of("id", c.uid, "friends", friends);
        });
        r.get("v1/club/space_status", true, c -> spaceStatus(c.uid, c.uid));
        r.put("v1/club/space_now", true, c -> {
            JsonObject s = space(c.uid);
            s.addProperty("wording", c.b("wording"));
            s.addProperty("icon", c.b("icon"));
            return new JsonObject();
        });
        r.post("v1/club/join_space", true, c -> {
            JsonObject s = space(c.uid);
            s.addProperty("online_status", 1);
            s.addProperty("last_connect", System.currentTimeMillis());
            if (J.str(s, "token").isEmpty()) {
                s.addProperty("token", Accounts.randomHex(12));
                s.addProperty("rtm_token", Accounts.randomHex(12));
            }
            return J.of("id", c.uid, "token", J.str(s, "token"), "rtm_token", J.str(s, "rtm_token"));
        });
        r.post("v1/club/leave_space", true, c -> {
            space(c.uid).addProperty("online_status", 0);
            return new JsonObject();
        });
    }

    private JsonObject space(String uid) {
        JsonObject s = store.get("space", uid);
        return s != null ? s : store.put("space", uid, J.of("uid", uid, "icon", "", "wording", "", "online_status", 0,
                "link_status", 0, "last_connect", 0));
    }

    private JsonObject spaceStatus(String uid, String viewer) {
        JsonObject s = space(uid);
        JsonObject room = views.roomOf(uid);
        JsonObject o = J.of("icon", J.str(s, "icon"), "online_status", J.num(s, "online_status"),
                "link_status", J.num(s, "link_status"), "wording", J.str(s, "wording"),
                "last_active", J.num(views.user(uid), "last_active"), "last_connect", J.num(s, "last_connect"),
                "profile", views.profile(uid, viewer, false));
        if (room != null) o.add("in_room", views.room(room, viewer, false));
        return o;
    }

    // --- club notices ---

    private void noticeRoutes(Router r) {
        r.post("v2/club-notice/notice", true, this::createNotice);
        r.put("v1/club-notice/notice", true, c -> {
            JsonObject n = sponsorNotice(c.need("id"), c.uid);
            fillNotice(n, c.obj(), c.uid);
            return new JsonObject();
        });
        r.get("v1/club-notice/notices", true, c -> {
            Page p = Page.of(noticesFor(c.q("mode"), c.uid), c.q("next"), 20, "id");
            return J.of("next", p.next, "data", noticeArray(p.items, c.uid));
        });
        r.get("v1/club-notice/recommend_notices", true, c -> {
            List<JsonObject> list = noticesFor(c.q("mode").isEmpty() ? "recommend" : c.q("mode"), c.uid);
            return J.of("mode", c.q("mode"), "notices", noticeArray(list.subList(0, Math.min(5, list.size())), c.uid));
        });
        r.get("v1/club-notice/notice", true, c -> notice(noticeRecord(c.needQ("id")), c.uid));
        r.delete("v1/club-notice/notice", true, c -> {
            JsonObject n = sponsorNotice(c.needQ("id"), c.uid);
            store.remove("notice", J.str(n, "id"));
            store.remove("feed", J.str(n, "feed_id"));
            return new JsonObject();
        });
        r.get("v1/club-notice/check_notice", true, c -> {
            JsonObject n = noticeRecord(c.needQ("id"));
            boolean open = !J.bool(n, "is_end") && store.get("room", J.str(n, "room_id")) == null;
            return new JsonPrimitive(open && isSpeaker(n, c.uid));
        });
        r.post("v1/club-notice/apply_speaker", true, c -> {
            JsonObject n = noticeRecord(c.need("id"));
            String id = J.str(n, "id");
            if (J.num(n, "allow_apply") != 1) throw new ApiError(ApiError.FORBIDDEN, "这场语聊不接受申请");
            if (isSpeaker(n, c.uid)) throw new ApiError(ApiError.BAD_PARAMS, "你已是发言人");
            JsonObject a = store.link("apply", id, c.uid);
            a.addProperty("text", c.b("text"));
            gw.social.notify(J.str(n, "sponsor"), c.uid, "apply:" + id, "申请成为「" + J.str(n, "name") + "」的发言人", "", c.b("text"), "");
            return new JsonObject();
        });
        r.put("v1/club-notice/apply_speaker", true, c -> {
            JsonObject n = sponsorNotice(c.need("id"), c.uid);
            String id = J.str(n, "id");
            String uid = c.need("uid");
            if (!store.unlink("apply", id, uid)) throw new ApiError(ApiError.NO_ITEM, "申请已取消");
            boolean pass = J.bool(c.obj(), "is_pass");
            if (pass) {
                JsonArray speakers = J.arr(n, "speakers");
                speakers.add(uid);
                n.add("speakers", speakers);
            }
            gw.social.notify(uid, c.uid, "apply-result:" + id + ":" + uid,
                    (pass ? "通过了你的发言申请：" : "没有通过你的发言申请：") + J.str(n, "name"), "", "", "");
            return new JsonObject();
        });
        r.delete("v1/club-notice/apply_speaker", true, c -> {
            store.unlink("apply", c.needQ("id"), c.uid);
            return new JsonObject();
        });
        r.get("v1/club-notice/apply_speakers", true, c -> {
            JsonObject n = sponsorNotice(c.needQ("id"), c.uid);
            Page p = Page.of(applies(J.str(n, "id")), c.q("next"), 20, "id");
            JsonArray data = new JsonArray();
            for (JsonObject a : p.items) {
                data.add(J.of("apply_time", J.num(a, "time"), "apply_text", J.str(a, "text"), "profile", views.profile(J.str(a, "b"), c.uid, false)));
            }
            return J.of("next", p.next, "data", data);
        });
        r.post("v1/club-notice/subscribe", true, c -> {
            JsonObject n = noticeRecord(c.need("id"));
            store.link("subscribe", c.uid, J.str(n, "id"));
            return new JsonObject();
        });
        r.delete("v1/club-notice/subscribe", true, c -> {
            store.unlink("subscribe", c.uid, c.needQ("id"));
            return new JsonObject();
        });
        r.get("v1/club-notice/subscribe_users", true, c -> {
            JsonObject n = noticeRecord(c.needQ("id"));
            List<JsonObject> subs = store.to("subscribe", J.str(n, "id"));
            Page p = Page.of(subs, c.q("next"), c.qInt("count", 20), "id");
            JsonArray list = new JsonArray();
            for (JsonObject l : p.items) {
                list.add(J.of("subscribe_time", J.num(l, "time"), "profile", views.profile(J.str(l, "a"), c.uid, false)));
            }
            return J.of("page", J.of("total", subs.size(), "next", p.next), "list", list);
        });
    }

    private List<JsonObject> applies(String noticeId) {
        return store.find("apply", a -> J.str(a, "a").equals(noticeId));
    }

    JsonObject noticeRecord(String id) {
        return store.need("notice", id, ApiError.NOTICE_GONE, "该动态已删除");
    }

    private JsonObject sponsorNotice(String id, String uid) {
        JsonObject n = noticeRecord(id);
        if (!J.str(n, "sponsor").equals(uid)) throw new ApiError(ApiError.FORBIDDEN, "只有发起人可以这样做");
        return n;
    }

    private static boolean isSpeaker(JsonObject n, String uid) {
        return J.str(n, "sponsor").equals(uid) || J.strings(J.arr(n, "speakers")).contains(uid);
    }

    private JsonElement createNotice(Call c) {
        String id = store.newId();
        JsonObject n = J.of("id", id, "sponsor", c.uid, "speakers", new JsonArray(), "status", 1, "state", 1,
                "is_end", false, "room_id", "", "poster", "", "create_time", System.currentTimeMillis());
        fillNotice(n, c.obj(), c.uid);
        if (J.str(n, "name").trim().isEmpty()) throw new ApiError(ApiError.BAD_PARAMS, "请填写语聊主题");
        store.put("notice", id, n);
        JsonObject feed = gw.feeds.createFeed(c.uid, J.of("text", J.str(n, "name"),
                "rich_media", J.of("type", "notice", "info", J.of("id", id)), "tags", J.arr(n, "tags").deepCopy()));
        n.addProperty("feed_id", J.str(feed, "id"));
        for (String s : J.strings(J.arr(n, "speakers"))) {
            gw.social.notify(s, c.uid, "speaker:" + id, "邀请你成为「" + J.str(n, "name") + "」的发言人", "", J.str(n, "intro"), "");
        }
        return notice(n, c.uid);
    }

    private void fillNotice(JsonObject n, JsonObject b, String uid) {
        if (b.has("name")) n.addProperty("name", J.str(b, "name"));
        if (b.has("intro")) n.addProperty("intro", J.str(b, "intro"));
        if (b.has("start_time")) n.addProperty("start_time", J.num(b, "start_time"));
        if (b.has("allow_apply")) n.addProperty("allow_apply", J.num(b, "allow_apply"));
        if (b.has("cover") && b.get("cover").isJsonObject()) n.add("cover", b.get("cover").deepCopy());
        if (b.has("tag")) {
            JsonArray tags = new JsonArray();
            if (!J.str(b, "tag").isEmpty()) tags.add(J.str(b, "tag"));
            n.add("tags", gw.feeds.tagIds(tags, uid));
        }
        if (b.has("speaker")) {
            JsonArray speakers = new JsonArray();
            for (String s : J.strings(J.arr(b, "speaker"))) {
                if (!s.equals(J.str(n, "sponsor")) && store.get("user", s) != null) speakers.add(s);
            }
            n.add("speakers", speakers);
        }
    }

    private List<JsonObject> noticesFor(String mode, String viewer) {
        List<JsonObject> list = store.find("notice", n -> {
            if (mode.equals("remind")) return store.linked("subscribe", viewer, J.str(n, "id"));
            if (J.bool(n, "is_end")) return false;
            switch (mode) {
                case "group":
                    return J.num(n, "allow_apply") == 1;
                case "follow":
                    if (store.linked("follow", viewer, J.str(n, "sponsor"))) return true;
                    for (String s : J.strings(J.arr(n, "speakers"))) if (store.linked("follow", viewer, s)) return true;
                    return false;
                default:
                    return true;
            }
        });
        list.sort((a, b) -> Long.compare(J.num(a, "start_time"), J.num(b, "start_time")));
        return list;
    }

    private JsonArray noticeArray(List<JsonObject> notices, String viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject n : notices) a.add(notice(n, viewer));
        return a;
    }

    /** A ClubNotice as viewer sees it; visit_status lists what the viewer may do with it. */
    JsonObject notice(JsonObject n, String viewer) {
        String id = J.str(n, "id");
        String sponsor = J.str(n, "sponsor");
        boolean ended = J.bool(n, "is_end");
        boolean roomOpen = store.get("room", J.str(n, "room_id")) != null;
        JsonArray speaker = new JsonArray();
        JsonObject host = views.profile(sponsor, viewer, false);
        host.addProperty("role", "host");
        speaker.add(host);
        for (String s : J.strings(J.arr(n, "speakers"))) {
            JsonObject p = views.profile(s, viewer, false);
            p.addProperty("role", "speaker");
            speaker.add(p);
        }
        JsonArray visit = new JsonArray();
        boolean isSpeaker = isSpeaker(n, viewer);
        if (sponsor.equals(viewer) && !ended) visit.add(1);
        if (!isSpeaker && !ended && J.num(n, "allow_apply") == 1) visit.add(store.linked("apply", id, viewer) ? 6 : 2);
        if (ended) visit.add(3);
        else if (roomOpen || isSpeaker) visit.add(4);
        if (sponsor.equals(viewer) && !ended && J.num(n, "allow_apply") == 1) visit.add(5);
        if (!sponsor.equals(viewer) && !ended) visit.add(store.linked("subscribe", viewer, id) ? 8 : 7);
        if (visit.size() == 0) visit.add(0);
        JsonObject cover = J.obj(n, "cover");
        return J.of("id", id, "name", J.str(n, "name"), "intro", J.str(n, "intro"), "start_time", J.num(n, "start_time"),
                "speaker", speaker, "tags", views.tags(J.arr(n, "tags"), viewer), "is_end", ended,
                "allow_apply", J.num(n, "allow_apply"), "poster", J.str(n, "poster"), "room_id", roomOpen ? J.str(n, "room_id") : "",
                "feed_id", J.str(n, "feed_id"), "cover", cover.size() == 0 ? J.of("color", "", "image", J.of("url", "", "width", 0, "height", 0)) : cover.deepCopy(),
                "visit_status", visit, "status", 1, "sponsor", sponsor, "state", 1,
                "subscribe_count", store.countTo("subscribe", id),
                "comment_count", gw.feeds.countComments("notice", id));
    }
}
