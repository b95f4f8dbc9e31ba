package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * TV videos (from seed.json) with play auth, favourites, attitudes (likes "v" / danmaku "d"),
 * danmaku and the comment threads built from them.
 */
final class Tv {
    private static final String ZERO_ID = "000000000000000000000000";

    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Tv(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        r.get("v1/ivideo/videos", true, c -> {
            if (!c.q("id").isEmpty()) return video(videoRecord(c.q("id")), c.uid);
            List<JsonObject> list = filtered(c.q("island_id"), c.q("creator_id"), c.q("bigger"));
            return videoArray(page(list, c), c.uid);
        });
        r.get("v1/ivideo/play_auth", true, c -> {
            JsonObject v = null;
            for (JsonObject o : store.all("video")) if (J.str(o, "vid").equals(c.needQ("vid")) || J.str(o, "id").equals(c.q("vid"))) v = o;
            if (v == null) throw new ApiError(ApiError.NO_ITEM, "视频不存在");
            v.addProperty("play_count", J.num(v, "play_count") + 1);
            String auth = Store.GSON.toJson(J.of("vid", J.str(v, "vid"), "url", J.str(v, "video_url"),
                    "expire_time", System.currentTimeMillis() + 3600_000L));
            return J.of("auth", Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        });
        r.get("v1/ivideo/video_favourite", true, c -> {
            String uid = c.q("user_id_of_fav").isEmpty() ? c.uid : c.q("user_id_of_fav");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : store.from("videofav", uid)) {
                JsonObject v = store.get("video", J.str(l, "b"));
                if (v != null) list.add(v);
            }
            return videoArray(Page.at(list, c.qInt("offset", 0), c.qInt("count", 20), "id").items, c.uid);
        });
        r.post("v1/ivideo/video_favourite", true, c -> {
            store.link("videofav", c.uid, J.str(videoRecord(c.need("video_id")), "id"));
            return new JsonObject();
        });
        r.delete("v1/ivideo/video_favourite", true, c -> {
            store.unlink("videofav", c.uid, c.needQ("video_id"));
            return new JsonObject();
        });
        r.get("v1/ivideo/videos_count", true, c -> {
            if (!c.q("fav_user").isEmpty()) return J.of("count", store.countFrom("videofav", c.q("fav_user")));
            return J.of("count", filtered(c.q("island_id"), c.q("creator_id"), "").size());
        });
        r.get("v1/ivideo/video_favourite_users", true, c -> {
            List<JsonObject> links = store.to("videofav", c.needQ("video_id"));
            JsonArray out = new JsonArray();
            for (JsonObject l : Page.at(links, c.qInt("offset", 0), c.qInt("count", 20), "id").items) {
                out.add(views.creator(J.str(l, "a"), c.uid));
            }
            return out;
        });

        r.get("v1/ivideo/danmu", true, c -> {
            String videoId = c.needQ("video_id");
            String group = group(c.q("group_id"));
            List<JsonObject> list = store.find("danmu", d -> J.str(d, "video_id").equals(videoId)
                    && (group.isEmpty() || J.str(d, "group_id").equals(group)));
            list.sort((a, b) -> Long.compare(J.num(a, "play_time"), J.num(b, "play_time")));
            JsonArray out = new JsonArray();
            for (JsonObject d : page(list, c)) out.add(danmu(d, c.uid, false));
            return out;
        });
        r.post("v1/ivideo/danmu", true, c -> {
            String videoId = J.str(videoRecord(c.need("video_id")), "id");
            String content = c.need("content");
            String parentId = c.b("parent_id");
            String groupId = "";
            String replyTo = "";
            if (!parentId.isEmpty() && !parentId.equals(ZERO_ID)) {
                JsonObject parent = store.need("danmu", parentId, ApiError.NO_ITEM, "评论不存在");
                groupId = J.str(parent, "group_id").isEmpty() ? parentId : J.str(parent, "group_id");
                replyTo = J.str(parent, "uid");
            } else {
                parentId = "";
            }
            String id = store.newId();
            JsonObject d = J.of("id", id, "video_id", videoId, "parent_id", parentId, "group_id", groupId, "reply_uid", replyTo,
                    "uid", c.uid, "content", content, "play_time", J.num(c.obj(), "play_time"),
                    "created_at", System.currentTimeMillis(), "at_users", J.arr(c.obj(), "at_users").deepCopy());
            store.put("danmu", id, d);
            if (!replyTo.isEmpty()) gw.social.notify(replyTo, c.uid, "reply:" + id, "回复了你的弹幕", "", content, "");
            return danmu(d, c.uid, false);
        });
        r.delete("v1/ivideo/danmu", true, c -> {
            JsonObject d = store.need("danmu", c.needQ("id"), ApiError.NO_ITEM, "弹幕不存在");
            if (!J.str(d, "uid").equals(c.uid)) throw new ApiError(ApiError.FORBIDDEN, "只能删除自己的弹幕");
            d.addProperty("delete_at", System.currentTimeMillis());
            d.addProperty("content", "");
            return new JsonObject();
        });
        r.get("v1/ivideo/comments", true, c -> {
            String videoId = c.needQ("video_id");
            String group = group(c.q("group_id"));
            List<JsonObject> list = store.find("danmu", d -> J.str(d, "video_id").equals(videoId) && J.str(d, "group_id").equals(group));
            if (group.isEmpty()) Store.reversed(list);
            JsonArray out = new JsonArray();
            for (JsonObject d : page(list, c)) out.add(danmu(d, c.uid, group.isEmpty()));
            return out;
        });

        r.post("v1/ivideo/attitudes", true, c -> {
            String target = attitudeTarget(c.need("type"), c.need("id"));
            long direction = Long.signum(J.num(c.obj(), "direction"));
            if (direction == 0) store.unlink("attitude", c.uid, target);
            else store.link("attitude", c.uid, target).addProperty("direction", direction);
            return new JsonObject();
        });
        r.delete("v1/ivideo/attitudes", true, c -> {
            String target = c.needQ("type") + ":" + c.needQ("id");
            JsonObject l = store.get("attitude", Store.key(c.uid, target));
            if (l != null && J.num(l, "direction") == (c.qInt("direction", 1) < 0 ? -1 : 1)) store.unlink("attitude", c.uid, target);
            return new JsonObject();
        });
        r.get("v1/ivideo/attitudes", true, c -> {
            String target = c.needQ("type") + ":" + c.needQ("id");
            List<JsonObject> likes = store.find("attitude", l -> J.str(l, "b").equals(target) && J.num(l, "direction") == 1);
            JsonArray out = new JsonArray();
            for (JsonObject l : Page.at(Store.reversed(likes), c.qInt("offset", 0), c.qInt("count", 20), "id").items) {
                out.add(views.creator(J.str(l, "a"), c.uid));
            }
            return out;
        });
    }

    private JsonObject videoRecord(String id) {
        return store.need("video", id, ApiError.NO_ITEM, "视频不存在");
    }

    private static String group(String g) {
        return g.equals(ZERO_ID) ? "" : g;
    }

    /** "v:<video id>" or "d:<danmaku id>", checked to exist. */
    private String attitudeTarget(String type, String id) {
        if (type.equals("v")) videoRecord(id);
        else if (type.equals("d")) store.need("danmu", id, ApiError.NO_ITEM, "弹幕不存在");
        else throw new ApiError(ApiError.BAD_PARAMS, "type 应为 v 或 d");
        return type + ":" + id;
    }

    /** The videos not deleted, newest first; bigger "1" or "0" keeps only the big or the other ones, "" all. */
    private List<JsonObject> filtered(String island, String creator, String bigger) {
        List<JsonObject> list = store.find("video", v -> (island.isEmpty() || J.str(J.obj(v, "island"), "id").equals(island))
                && (creator.isEmpty() || J.str(J.obj(v, "creator"), "id").equals(creator))
                && (bigger.isEmpty() || String.valueOf(J.num(v, "bigger")).equals(bigger)) && J.num(v, "deleted_at") == 0);
        list.sort((a, b) -> Long.compare(J.num(b, "created_at"), J.num(a, "created_at")));
        return list;
    }

    /** A page by the "last" id when given, else by offset. */
    private static List<JsonObject> page(List<JsonObject> list, Call c) {
        if (!c.q("last").isEmpty()) return Page.of(list, c.q("last"), c.qInt("count", 20), "id").items;
        return Page.at(list, c.qInt("offset", 0), c.qInt("count", 20), "id").items;
    }

    private int attitudes(String target, int direction) {
        return store.find("attitude", l -> J.str(l, "b").equals(target) && J.num(l, "direction") == direction).size();
    }

    private int attitudeOf(String uid, String target) {
        JsonObject l = store.get("attitude", Store.key(uid, target));
        return l == null ? 0 : (int) J.num(l, "direction");
    }

    private JsonObject video(JsonObject v, String viewer) {
        String id = J.str(v, "id");
        JsonObject o = v.deepCopy();
        o.add("creator", views.creator(J.str(J.obj(v, "creator"), "id"), viewer));
        o.addProperty("like_count", attitudes("v:" + id, 1));
        o.addProperty("dislike_count", attitudes("v:" + id, -1));
        o.addProperty("danmu_count", store.find("danmu", d -> J.str(d, "video_id").equals(id)).size());
        o.addProperty("attitude", attitudeOf(viewer, "v:" + id));
        o.addProperty("favoured", store.linked("videofav", viewer, id));
        return o;
    }

    private JsonArray videoArray(List<JsonObject> videos, String viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject v : videos) a.add(video(v, viewer));
        return a;
    }

    /** An IslandTvDanmuModel; top-level ones can carry their first replies. */
    private JsonObject danmu(JsonObject d, String viewer, boolean withReplies) {
        String id = J.str(d, "id");
        String replyUid = J.str(d, "reply_uid");
        List<JsonObject> replies = J.str(d, "group_id").isEmpty()
                ? store.find("danmu", x -> J.str(x, "group_id").equals(id)) : new ArrayList<>();
        JsonArray first = new JsonArray();
        if (withReplies) for (JsonObject x : replies.subList(0, Math.min(2, replies.size()))) first.add(danmu(x, viewer, false));
        JsonElement at = J.arr(d, "at_users").deepCopy();
        return J.of("content", J.str(d, "content"), "delete_at", J.num(d, "delete_at"), "created_at", J.num(d, "created_at"),
                "creator", views.creator(J.str(d, "uid"), viewer), "group_id", J.str(d, "group_id"), "id", id,
                "like_count", attitudes("d:" + id, 1), "parent_id", J.str(d, "parent_id"), "play_time", J.num(d, "play_time"),
                "replies", first, "reply_count", replies.size(), "attitude", attitudeOf(viewer, "d:" + id),
                "reply_to", J.of("id", replyUid, "name", views.nickname(replyUid)), "video_id", J.str(d, "video_id"),
                "at_users", at);
    }
}
