/*
 * Serves the feed, comment, like, favourite, report, island (tag) and island-rank routes by
 * registering handlers on the Router. Every handler reads its Call's query or body and works on
 * the shared Store of records and links (like, favorite, tagfollow, tagblock, block, follow);
 * Views renders the results and gw.social sends the notifications. The constructor copies gw.store
 * and gw.views, so both must already be set on the GatewayServer when Feeds is built. Feed lists
 * run through the same steps: they are read newest first with Store.reversed, filtered by visible,
 * paged by Page.of on "id", then rendered by feed(), which recomputes the like and comment counts
 * on each call. A deleted comment is kept with status 1 and empty text, and only status-0 comments
 * are counted.
 */
package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Feeds, comments, likes, favourites, reports, islands (tags), the island hot lists and rankings. */
final class Feeds {
    private static final String[] FEED_FIELDS = {"text", "at_users", "images", "rich_media", "music_link",
            "web_link", "video", "background", "location", "public_visible"};

    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Feeds(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        r.get("v2/feed/feeds", true, this::feeds);
        r.get("v1/feed/next", true, c -> {
            List<JsonObject> all = visible(Store.reversed(store.all("feed")), c.uid, true);
            return feedArray(Page.of(all, c.needQ("id"), c.qInt("count", 10), "id").items, c.uid);
        });
        r.get("v1/feed/feed", true, c -> feed(feedRecord(c.needQ("id")), c.uid));
        r.get("v1/feed/feed_ext", true, c -> {
            JsonObject f = feedRecord(c.needQ("id"));
            JsonObject ext = J.of("favorite", store.linked("favorite", c.uid, "feed:" + J.str(f, "id")) ? 1 : 0);
            if (J.str(f, "uid").equals(c.uid)) ext.addProperty("top_feed", isTop(f) ? 1 : 0);
            return ext;
        });
        r.get("v1/feed/fm", true, c -> {
            List<JsonObject> all = visible(Store.reversed(store.all("feed")), c.uid, true);
            if (all.isEmpty()) throw new ApiError(ApiError.NO_ITEM, "暂无内容");
            for (JsonObject f : all) if (f.has("music_link") && f.get("music_link").isJsonObject()) return feed(f, c.uid);
            return feed(all.get(0), c.uid);
        });
        r.post("v1/feed/feed", true, c -> feed(createFeed(c.uid, c.obj()), c.uid));
        r.delete("v1/feed/feed", true, c -> {
            JsonObject f = ownFeed(c);
            store.remove("feed", J.str(f, "id"));
            JsonObject u = views.user(c.uid);
            if (J.str(u, "topFeedId").equals(J.str(f, "id"))) u.addProperty("topFeedId", "");
            return new JsonObject();
        });
        r.post("v1/feed/top_feed", true, c -> {
            JsonObject f = feedRecord(c.need("id"));
            if (!J.str(f, "uid").equals(c.uid)) throw new ApiError(ApiError.FORBIDDEN, "只能置顶自己的动态");
            views.user(c.uid).addProperty("topFeedId", J.str(f, "id"));
            return new JsonObject();
        });
        r.delete("v1/feed/top_feed", true, c -> {
            JsonObject u = views.user(c.uid);
            if (J.str(u, "topFeedId").equals(c.q("id"))) u.addProperty("topFeedId", "");
            return new JsonObject();
        });

        r.get("v1/comment/comments", true, this::comments);
        r.get("v1/comment/comment", true, c -> comment(commentRecord(c.needQ("comment_id")), c.uid, true));
        r.post("v1/comment/comment", true, this::createComment);
        r.delete("v1/comment/comment", true, c -> {
            JsonObject cm = commentRecord(c.needQ("comment_id"));
            if (!J.str(cm, "uid").equals(c.uid) && !c.uid.equals(ownerOf(J.str(cm, "type"), J.str(cm, "type_id")))) {
                throw new ApiError(ApiError.FORBIDDEN, "不能删除别人的评论");
            }
            cm.addProperty("status", 1);
            cm.addProperty("text", "");
            return new JsonObject();
        });

        r.post("v1/like/like", true, c -> {
            String type = c.need("type");
            String id = c.need("type_id");
            String owner = ownerOf(type, id);
            if (!store.linked("like", c.uid, type + ":" + id)) {
                store.link("like", c.uid, type + ":" + id);
                if (type.equals("feed")) {
                    gw.social.notify(owner, c.uid, "like:" + type + ":" + id, "赞了你的动态", feedSchema(id, ""), textOf("feed", id), "");
                } else if (type.equals("comment")) {
                    gw.social.notify(owner, c.uid, "like:" + type + ":" + id, "赞了你的评论",
                            commentSchema(store.get("comment", id)), textOf("comment", id), "");
                }
            }
            return new JsonObject();
        });
        r.delete("v1/like/like", true, c -> {
            store.unlink("like", c.uid, c.needQ("type") + ":" + c.needQ("type_id"));
            return new JsonObject();
        });
        r.get("v1/like/users", true, c -> {
            List<JsonObject> links = store.to("like", c.needQ("type") + ":" + c.needQ("type_id"));
            JsonArray out = new JsonArray();
            for (JsonObject l : Page.of(links, c.q("last_id"), c.qInt("count", 20), "id").items) {
                JsonObject p = views.profile(J.str(l, "a"), c.uid, false);
                p.addProperty("id", J.str(l, "id"));
                out.add(p);
            }
            return out;
        });

        r.post("v1/favorite/favorite", true, c -> {
            String type = c.need("type");
            String id = c.need("type_id");
            ownerOf(type, id);
            boolean first = store.countFrom("favorite", c.uid) == 0;
            store.link("favorite", c.uid, type + ":" + id);
            return J.of("first", first);
        });
        r.delete("v1/favorite/favorite", true, c -> {
            store.unlink("favorite", c.uid, c.needQ("type") + ":" + c.needQ("type_id"));
            return new JsonObject();
        });
        r.get("v1/favorite/check", true, c -> {
            String uid = c.q("uid").isEmpty() ? c.uid : c.q("uid");
            String prefix = c.q("type").isEmpty() ? "" : c.q("type") + ":";
            return new JsonPrimitive(store.find("favorite", l -> J.str(l, "a").equals(uid) && J.str(l, "b").startsWith(prefix)).isEmpty() ? 0 : 1);
        });

        r.post("v1/report/report", true, c -> {
            String id = store.newId();
            JsonObject report = c.obj().deepCopy();
            report.addProperty("id", id);
            report.addProperty("uid", c.uid);
            report.addProperty("time", System.currentTimeMillis());
            store.put("report", id, report);
            gw.log("report " + c.uid + " " + J.str(report, "target_type") + " " + J.str(report, "target_id") + " " + J.str(report, "reason"));
            return new JsonObject();
        });

        tagRoutes(r);

        r.get("v1/island-hot/almanac", true, c -> gw.seed.get("island_hot_almanac").deepCopy());
        r.get("v1/island-hot/hot", true, c -> gw.seed.get("island_hot").deepCopy());
        r.get("v1/island-hot/rank", true, c -> islandRank(views.tagRecord(c.needQ("island_id"))));
        r.add("GET", "v2/island-hot/almanac", true, true, c -> gw.seed.get("island_almanac").deepCopy());
    }

    // --- island rank ---

    /**
     * An island's rankings as of now: users by the feeds they posted there (ugcRank), by the
     * comments and likes they gave its feeds (interactionRank), and its newest users, who first
     * posted there or followed it (newPassportList). Offsets compare with the ranking at the start
     * of the day, the rank's date.
     */
    private JsonObject islandRank(JsonObject tag) {
        String id = J.str(tag, "id");
        long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonPrimitive tagId = new JsonPrimitive(id);
        List<JsonObject> posts = new ArrayList<>();
        List<JsonObject> acts = new ArrayList<>();
        Map<String, Long> came = new LinkedHashMap<>();
        for (JsonObject f : store.find("feed", f -> J.arr(f, "tags").contains(tagId))) {
            String fid = J.str(f, "id");
            posts.add(J.of("uid", J.str(f, "uid"), "time", J.num(f, "create_time")));
            came.merge(J.str(f, "uid"), J.num(f, "create_time"), Math::min);
            for (JsonObject cm : store.find("comment", cm -> J.str(cm, "type").equals("feed")
                    && J.str(cm, "type_id").equals(fid) && J.num(cm, "status") == 0)) {
                acts.add(J.of("uid", J.str(cm, "uid"), "time", J.num(cm, "create_time")));
            }
            for (JsonObject l : store.to("like", "feed:" + fid)) acts.add(J.of("uid", J.str(l, "a"), "time", J.num(l, "time")));
        }
        for (JsonObject l : store.to("tagfollow", id)) came.merge(J.str(l, "a"), J.num(l, "time"), Math::min);
        List<Map.Entry<String, Long>> newest = new ArrayList<>(came.entrySet());
        newest.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        Map<String, Integer> feedCounts = counts(posts, Long.MAX_VALUE);
        JsonArray newcomers = new JsonArray();
        for (Map.Entry<String, Long> e : newest) {
            newcomers.add(J.of("passport", views.passport(e.getKey()),
                    "rank", J.of("score", feedCounts.getOrDefault(e.getKey(), 0), "offset", "")));
        }
        return J.of("id", id + "-" + day, "islandId", id, "title", J.str(tag, "name"), "rankDate", day,
                "ugcRank", ranked(posts, day), "interactionRank", ranked(acts, day), "newPassportList", newcomers);
    }

    /** Events ({uid, time}) before a time counted per user, most first (ties: who came first). */
    private static Map<String, Integer> counts(List<JsonObject> events, long before) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (JsonObject e : events) if (J.num(e, "time") < before) n.merge(J.str(e, "uid"), 1, Integer::sum);
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(n.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : sorted) out.put(e.getKey(), e.getValue());
        return out;
    }

    /** IslandRankPassportModels: score the count, offset the places gained since the day began ("" new). */
    private JsonArray ranked(List<JsonObject> events, long day) {
        List<String> before = new ArrayList<>(counts(events, day).keySet());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : counts(events, Long.MAX_VALUE).entrySet()) {
            int was = before.indexOf(e.getKey());
            int gained = was - out.size();
            String offset = was < 0 ? "" : gained > 0 ? "+" + gained : String.valueOf(gained);
            out.add(J.of("passport", views.passport(e.getKey()), "rank", J.of("score", e.getValue(), "offset", offset)));
        }
        return out;
    }

    // --- feeds ---

    JsonObject feedRecord(String id) {
        return store.need("feed", id, ApiError.FEED_GONE, "动态不存在或已删除");
    }

    private JsonObject ownFeed(Call c) {
        JsonObject f = feedRecord(c.needQ("id"));
        if (!J.str(f, "uid").equals(c.uid)) throw new ApiError(ApiError.FORBIDDEN, "只能删除自己的动态");
        return f;
    }

    private boolean isTop(JsonObject f) {
        JsonObject u = store.get("user", J.str(f, "uid"));
        return u != null && J.str(u, "topFeedId").equals(J.str(f, "id"));
    }

    /** Keeps the posted feed's content; the server sets id, author, times and tags. */
    JsonObject createFeed(String uid, JsonObject body) {
        JsonObject f = new JsonObject();
        for (String k : FEED_FIELDS) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) f.add(k, e.deepCopy());
        }
        boolean empty = J.str(f, "text").trim().isEmpty() && J.arr(f, "images").size() == 0
                && !f.has("video") && !f.has("music_link") && !f.has("web_link") && !J.obj(f, "rich_media").has("type");
        if (empty) throw new ApiError(ApiError.BAD_PARAMS, "动态内容不能为空");
        String id = store.newId();
        long now = System.currentTimeMillis();
        f.addProperty("id", id);
        f.addProperty("uid", uid);
        f.addProperty("create_time", now);
        f.addProperty("last_reply_time", now);
        f.add("tags", tagIds(J.arr(body, "tags"), uid));
        store.put("feed", id, f);
        for (String at : J.strings(J.arr(f, "at_users"))) {
            gw.social.notify(at, uid, "at:feed:" + id, "在动态中提到了你", feedSchema(id, ""), J.str(f, "text"), "");
        }
        return f;
    }

    /** Posted Tag objects (or names) to tag ids; a name no island has yet makes a new island. */
    JsonArray tagIds(JsonArray tags, String uid) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : tags) {
            // An object names its island by id (or by name when new); a string is an id or a name.
            JsonObject t = e.isJsonObject() ? e.getAsJsonObject() : J.of("id", e.getAsString(), "name", e.getAsString());
            String id = J.str(t, "id");
            if (id.isEmpty() || store.get("tag", id) == null) {
                String name = J.str(t, "name").trim();
                if (name.isEmpty()) continue;
                JsonObject existing = views.tagByName(name);
                id = J.str(existing == null ? createTag(name, uid) : existing, "id");
            }
            if (!ids.contains(new JsonPrimitive(id))) ids.add(id);
        }
        return ids;
    }

    JsonObject feed(JsonObject f, String viewer) {
        String id = J.str(f, "id");
        JsonObject o = f.deepCopy();
        o.add("creator", views.profile(J.str(f, "uid"), viewer, false));
        o.add("tags", views.tags(J.arr(f, "tags"), viewer));
        o.addProperty("like_count", store.countTo("like", "feed:" + id));
        o.addProperty("comment_count", countComments("feed", id));
        o.add("visitor", J.of("interact", store.linked("like", viewer, "feed:" + id) ? 1 : 0));
        o.addProperty("is_top", isTop(f) ? 1 : 0);
        JsonObject fav = store.get("favorite", Store.key(viewer, "feed:" + id));
        o.addProperty("favorite_time", fav == null ? 0 : J.num(fav, "time"));
        if (J.str(J.obj(f, "rich_media"), "type").equals("notice")) {
            JsonObject n = store.get("notice", J.str(J.obj(J.obj(f, "rich_media"), "info"), "id"));
            if (n != null) o.add("clubNotice", gw.clubs.notice(n, viewer));
        }
        return o;
    }

    private JsonArray feedArray(List<JsonObject> feeds, String viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject f : feeds) a.add(feed(f, viewer));
        return a;
    }

    /** Leaves out feeds of blocked (or blocking) users and, for shared lists, of blocked islands. */
    private List<JsonObject> visible(List<JsonObject> feeds, String viewer, boolean dropBlockedTags) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : feeds) {
            String author = J.str(f, "uid");
            if (store.linked("block", viewer, author) || store.linked("block", author, viewer)) continue;
            boolean blockedTag = false;
            if (dropBlockedTags) {
                for (String t : J.strings(J.arr(f, "tags"))) blockedTag |= store.linked("tagblock", viewer, t);
            }
            if (!blockedTag) out.add(f);
        }
        return out;
    }

    private JsonElement feeds(Call c) {
        String ref = c.q("ref");
        List<JsonObject> list;
        switch (ref) {
            case "user": {
                String target = c.q("user_target").isEmpty() ? c.uid : c.q("user_target");
                String tagName = c.q("user_tag");
                JsonObject tag = tagName.isEmpty() ? null : views.tagByName(tagName);
                list = visible(Store.reversed(store.find("feed", f -> J.str(f, "uid").equals(target)
                        && (tag == null || J.arr(f, "tags").contains(new JsonPrimitive(J.str(tag, "id")))))), c.uid, false);
                list.sort(Comparator.comparing(f -> isTop(f) ? 0 : 1));
                break;
            }
            case "fav": {
                String target = c.q("fav_target").isEmpty() ? c.uid : c.q("fav_target");
                list = new ArrayList<>();
                for (JsonObject l : store.from("favorite", target)) {
                    String b = J.str(l, "b");
                    JsonObject f = b.startsWith("feed:") ? store.get("feed", b.substring(5)) : null;
                    if (f != null) list.add(f);
                }
                list = visible(list, c.uid, false);
                break;
            }
            case "tag": {
                JsonObject tag = views.tagByName(c.q("tag_name"));
                if (tag == null) {
                    list = new ArrayList<>();
                    break;
                }
                JsonPrimitive tagId = new JsonPrimitive(J.str(tag, "id"));
                list = visible(Store.reversed(store.find("feed", f -> J.arr(f, "tags").contains(tagId))), c.uid, false);
                sortForTagTab(list, c.q("tag_tab"));
                break;
            }
            default: {
                String tab = c.q("home_tab");
                List<JsonObject> all = visible(Store.reversed(store.all("feed")), c.uid, true);
                list = new ArrayList<>();
                for (JsonObject f : all) {
                    String author = J.str(f, "uid");
                    if (tab.equals("1") && !author.equals(c.uid) && !store.linked("follow", c.uid, author)) continue;
                    if (tab.equals("4") && !followsATag(c.uid, f)) continue;
                    list.add(f);
                }
            }
        }
        Page p = Page.of(list, c.q("next"), c.qInt("count", 20), "id");
        return J.of("next", p.next, "data", feedArray(p.items, c.uid));
    }

    private boolean followsATag(String uid, JsonObject f) {
        for (String t : J.strings(J.arr(f, "tags"))) if (store.linked("tagfollow", uid, t)) return true;
        return false;
    }

    private void sortForTagTab(List<JsonObject> list, String tab) {
        switch (tab) {
            case "new_reply":
                list.sort((a, b) -> Long.compare(J.num(b, "last_reply_time"), J.num(a, "last_reply_time")));
                break;
            case "hot":
                list.sort((a, b) -> Integer.compare(heat(b), heat(a)));
                break;
            case "featured":
                list.removeIf(f -> J.num(f, "featured_time") == 0);
                list.sort((a, b) -> Long.compare(J.num(b, "featured_time"), J.num(a, "featured_time")));
                break;
            default:
                // newest first already
        }
    }

    private int heat(JsonObject f) {
        String id = J.str(f, "id");
        return store.countTo("like", "feed:" + id) + countComments("feed", id);
    }

    // --- comments ---

    JsonObject commentRecord(String id) {
        JsonObject c = store.need("comment", id, ApiError.NO_ITEM, "评论不存在");
        return c;
    }

    int countComments(String type, String typeId) {
        return store.find("comment", c -> J.str(c, "type").equals(type) && J.str(c, "type_id").equals(typeId)
                && J.num(c, "status") == 0).size();
    }

    /** Who owns the thing a like, favourite or comment is about (checks that it exists). */
    String ownerOf(String type, String id) {
        switch (type) {
            case "feed":
                return J.str(feedRecord(id), "uid");
            case "comment":
                return J.str(commentRecord(id), "uid");
            case "notice":
                return J.str(store.need("notice", id, ApiError.NOTICE_GONE, "该动态已删除"), "sponsor");
            case "tv": {
                JsonObject v = store.get("video", id);
                if (v != null) return J.str(J.obj(v, "creator"), "id");
                return J.str(store.need("danmu", id, ApiError.NO_ITEM, "内容不存在"), "uid");
            }
            default:
                throw new ApiError(ApiError.BAD_PARAMS, "未知类型 " + type);
        }
    }

    private String textOf(String kind, String id) {
        JsonObject o = store.get(kind, id);
        return o == null ? "" : J.str(o, "text");
    }

    private static String feedSchema(String feedId, String commentId) {
        return "rentevio://feed?feedId=" + feedId + (commentId.isEmpty() ? "" : "&commentId=" + commentId);
    }

    private static String commentSchema(JsonObject comment) {
        if (comment == null || !J.str(comment, "type").equals("feed")) return "";
        return feedSchema(J.str(comment, "type_id"), J.str(comment, "id"));
    }

    private JsonElement createComment(Call c) {
        JsonObject b = c.obj();
        String type = c.need("type");
        String typeId = c.need("type_id");
        String text = c.need("text");
        String owner = ownerOf(type, typeId);
        String parentId = J.str(b, "parent_id");
        String groupId = "";
        String replyTo = "";
        if (!parentId.isEmpty()) {
            JsonObject parent = commentRecord(parentId);
            groupId = J.str(parent, "group_id").isEmpty() ? parentId : J.str(parent, "group_id");
            replyTo = J.str(parent, "uid");
        }
        String id = store.newId();
        long now = System.currentTimeMillis();
        JsonObject cm = J.of("id", id, "type", type, "type_id", typeId, "group_id", groupId, "parent_id", parentId,
                "uid", c.uid, "reply_uid", replyTo, "text", text, "at_users", J.arr(b, "at_users").deepCopy(),
                "create_time", now, "update_time", now, "status", 0);
        store.put("comment", id, cm);
        if (type.equals("feed")) feedRecord(typeId).addProperty("last_reply_time", now);
        if (type.equals("notice")) {
            JsonObject n = store.get("notice", typeId);
            if (n != null) n.addProperty("comment_count", countComments("notice", typeId));
        }
        String schema = type.equals("feed") ? feedSchema(typeId, id) : "";
        if (!replyTo.isEmpty()) gw.social.notify(replyTo, c.uid, "reply:" + id, "回复了你的评论", schema, text, "");
        if (!owner.equals(replyTo)) gw.social.notify(owner, c.uid, "comment:" + type + ":" + typeId, "评论了你的" + (type.equals("feed") ? "动态" : "内容"), schema, text, "");
        for (String at : J.strings(J.arr(cm, "at_users"))) {
            gw.social.notify(at, c.uid, "at:comment:" + id, "在评论中提到了你", schema, text, "");
        }
        return comment(cm, c.uid, true);
    }

    private JsonElement comments(Call c) {
        String type = c.needQ("type");
        String typeId = c.needQ("type_id");
        String group = c.q("group_id");
        List<JsonObject> list = store.find("comment", cm -> J.str(cm, "type").equals(type)
                && J.str(cm, "type_id").equals(typeId) && J.str(cm, "group_id").equals(group));
        // Top-level comments newest first, replies in order.
        if (group.isEmpty()) Store.reversed(list);
        JsonArray out = new JsonArray();
        for (JsonObject cm : Page.of(list, c.q("last_id"), c.qInt("count", 20), "id").items) {
            out.add(comment(cm, c.uid, group.isEmpty()));
        }
        return out;
    }

    JsonObject comment(JsonObject cm, String viewer, boolean withReplies) {
        String id = J.str(cm, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type_id", J.str(cm, "type_id"));
        o.addProperty("type", J.str(cm, "type"));
        o.addProperty("group_id", J.str(cm, "group_id"));
        o.addProperty("parent_id", J.str(cm, "parent_id"));
        o.add("user", views.profile(J.str(cm, "uid"), viewer, false));
        String reply = J.str(cm, "reply_uid");
        o.add("reply_user", reply.isEmpty() ? new JsonObject() : views.profile(reply, viewer, false));
        o.add("content", J.of("text", J.str(cm, "text")));
        o.addProperty("create_time", J.num(cm, "create_time"));
        o.addProperty("update_time", J.num(cm, "update_time"));
        o.addProperty("status", J.num(cm, "status"));
        o.addProperty("like_count", store.countTo("like", "comment:" + id));
        o.addProperty("liked", store.linked("like", viewer, "comment:" + id));
        o.add("at_users", J.arr(cm, "at_users").deepCopy());
        List<JsonObject> replies = J.str(cm, "group_id").isEmpty()
                ? store.find("comment", r -> J.str(r, "group_id").equals(id)) : new ArrayList<>();
        o.addProperty("group_comment_count", replies.size());
        JsonArray data = new JsonArray();
        if (withReplies) {
            for (JsonObject r : replies) {
                if (data.size() == 3) break;
                data.add(comment(r, viewer, false));
            }
        }
        o.add("data", data);
        return o;
    }

    // --- islands (tags) ---

    private void tagRoutes(Router r) {
        r.post("v1/tag/tag", true, c -> {
            String name = c.need("name").trim();
            JsonObject t = views.tagByName(name);
            return views.tag(t == null ? createTag(name, c.uid) : t, c.uid);
        });
        r.get("v1/tag/check_tag", true, c -> {
            JsonObject t = views.tagByName(c.needQ("name").trim());
            return t == null ? J.of("id", "", "name", c.q("name").trim()) : views.tag(t, c.uid);
        });
        r.get("v1/tag/tag", true, c -> views.tag(views.tagRecord(c.needQ("tagId")), c.uid));
        r.get("v1/tag/search_tags", true, c -> {
            String name = c.q("name").trim().toLowerCase();
            List<JsonObject> found = filterTags(store.find("tag", t -> J.str(t, "name").toLowerCase().contains(name)), c.q("filter"));
            JsonArray out = new JsonArray();
            // A name no island has yet comes first, as a new island: a tag without id.
            if (c.q("lastId").isEmpty() && !name.isEmpty() && views.tagByName(c.q("name").trim()) == null) {
                out.add(J.of("id", "", "name", c.q("name").trim()));
            }
            out.addAll(tagArray(Page.of(found, c.q("lastId"), c.qInt("count", 20), "id").items, c.uid));
            return out;
        });
        r.get("v1/tag/recommend_tags", true, c -> {
            List<JsonObject> tags = store.find("tag", t -> !store.linked("tagblock", c.uid, J.str(t, "id")));
            tags.sort((a, b) -> Integer.compare(store.countTo("tagfollow", J.str(b, "id")), store.countTo("tagfollow", J.str(a, "id"))));
            return tagArray(tags.subList(0, Math.min(20, tags.size())), c.uid);
        });
        r.get("v1/tag/categorys", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : gw.seed.getAsJsonArray("tag_categories")) {
                JsonObject cat = e.getAsJsonObject();
                if (J.num(cat, "type") != c.qInt("type", 0)) continue;
                out.add(J.of("id", J.str(cat, "id"), "name", J.str(cat, "name"), "tags", views.tags(J.arr(cat, "tags"), c.uid)));
            }
            return out;
        });
        r.post("v1/user-tag/follow", true, c -> {
            for (String id : J.strings(J.arr(c.obj(), "tagIds"))) {
                views.tagRecord(id);
                store.link("tagfollow", c.uid, id);
            }
            return new JsonObject();
        });
        r.delete("v1/user-tag/follow", true, c -> {
            store.unlink("tagfollow", c.uid, c.needQ("tagId"));
            return new JsonObject();
        });
        r.post("v1/user-tag/block", true, c -> {
            String id = views.tagRecord(c.need("tagId")).get("id").getAsString();
            store.link("tagblock", c.uid, id);
            store.unlink("tagfollow", c.uid, id);
            return new JsonObject();
        });
        r.delete("v1/user-tag/block", true, c -> {
            store.unlink("tagblock", c.uid, c.needQ("tagId"));
            return new JsonObject();
        });
        r.get("v1/user-tag/block_tags", true, c -> linkedTags("tagblock", c.q("uid").isEmpty() ? c.uid : c.q("uid"), c.uid));
        r.get("v1/user-tag/tags", true, c -> {
            String uid = c.q("uid").isEmpty() ? c.uid : c.q("uid");
            if (!c.q("filter").equals("feed")) {
                List<JsonObject> tags = new ArrayList<>();
                for (JsonObject l : store.from("tagfollow", uid)) {
                    JsonObject t = store.get("tag", J.str(l, "b"));
                    if (t != null) tags.add(t);
                }
                return tagArray(filterTags(tags, c.q("filter")), c.uid);
            }
            List<JsonObject> tags = new ArrayList<>();
            for (String id : usedTags(uid)) tags.add(store.get("tag", id));
            return tagArray(tags, c.uid);
        });
        r.get("v1/user-tag/user_dna", true, c -> {
            String uid = c.q("uid").isEmpty() ? c.uid : c.q("uid");
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject l : store.from("tagfollow", uid)) ids.add(J.str(l, "b"));
            ids.addAll(usedTags(uid));
            List<String> names = new ArrayList<>();
            for (String id : ids) {
                JsonObject t = store.get("tag", id);
                if (t != null && names.size() < 6) names.add(J.str(t, "name"));
            }
            return J.of("dna", J.stringArray(names));
        });
    }

    JsonObject createTag(String name, String uid) {
        if (name.isEmpty()) throw new ApiError(ApiError.BAD_PARAMS, "岛名不能为空");
        String id = store.newId();
        JsonObject t = J.of("id", id, "name", name, "icon", "", "intro", "", "banner", "", "color", 0, "status", 1,
                "level", 0, "energy", 0, "activity", "0", "activityWord", "", "rankWord", "", "topFeedId", "",
                "wording", new JsonArray(), "tabs", gw.seed.get("default_tag_tabs").deepCopy(),
                "creator", uid, "create_time", System.currentTimeMillis());
        store.put("tag", id, t);
        return t;
    }

    /** "sensitive" leaves out islands marked sensitive in the seed. */
    private List<JsonObject> filterTags(List<JsonObject> tags, String filter) {
        if (filter.equals("sensitive")) tags.removeIf(t -> J.bool(t, "sensitive"));
        return tags;
    }

    private List<String> usedTags(String uid) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject f : Store.reversed(store.find("feed", f -> J.str(f, "uid").equals(uid)))) {
            for (String id : J.strings(J.arr(f, "tags"))) if (store.get("tag", id) != null) ids.add(id);
        }
        return new ArrayList<>(ids);
    }

    private JsonArray linkedTags(String kind, String uid, String viewer) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject l : store.from(kind, uid)) {
            JsonObject t = store.get("tag", J.str(l, "b"));
            if (t != null) tags.add(t);
        }
        return tagArray(tags, viewer);
    }

    private JsonArray tagArray(List<JsonObject> tags, String viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject t : tags) a.add(views.tag(t, viewer));
        return a;
    }
}
