package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** App config and upgrade, banners, qualification, upload URLs, share links and tracking. */
final class Misc {
    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Misc(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        r.get("v1/app-config/appconfig", false, c -> {
            JsonObject config = gw.seed.getAsJsonObject("appconfig").deepCopy();
            // The avatars to pick are placeholder images of the file server, seeded by path.
            for (JsonElement category : J.arr(config, "defaultPassportAvatarCategories")) {
                JsonArray avatars = new JsonArray();
                for (JsonElement path : J.arr(category.getAsJsonObject(), "avatars")) avatars.add(gw.filesBase() + path.getAsString());
                category.getAsJsonObject().add("avatars", avatars);
            }
            return config;
        });
        r.get("v1/app-config/upgrade", false, c -> gw.seed.get("upgrade").deepCopy());
        r.get("v1/banner/banners", true, c -> {
            long now = System.currentTimeMillis();
            JsonArray out = new JsonArray();
            for (JsonElement e : gw.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                boolean kind = c.q("kind").isEmpty() || J.str(b, "kind").equals(c.q("kind"));
                boolean live = J.num(b, "start_time") <= now && (J.num(b, "end_time") == 0 || J.num(b, "end_time") > now);
                if (kind && live) out.add(b.deepCopy());
            }
            return out;
        });
        r.get("v1/quiz/qualification", true, c -> {
            JsonObject q = gw.seed.getAsJsonObject("qualification").deepCopy();
            q.addProperty("identity", J.num(J.obj(views.user(c.uid), "identity"), "identity"));
            return q;
        });

        r.post("v1/upload/sign_url", true, c -> signUrl(c.obj(), c.uid));
        r.post("v1/upload/sign_urls", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.array()) out.add(signUrl(e.getAsJsonObject(), c.uid));
            return out;
        });

        r.get("v1/share/share_profile", true, c -> {
            JsonObject u = views.user(c.needQ("target"));
            return J.of("url", J.str(gw.seed, "share_base") + "u/" + J.str(u, "pid"));
        });
        r.get("v1/share/share_club", true, c -> {
            JsonObject room = views.roomRecord(c.needQ("id"));
            return J.of("image", views.avatar(J.str(room, "creator")), "title", J.str(room, "name"),
                    "desc", J.str(room, "intro"), "url", J.str(gw.seed, "share_base") + "club/" + J.str(room, "id"));
        });
        r.add("GET", "v1/share/config", true, true, c -> {
            int type = c.qInt("type", 0);
            return J.of("type", type, "shareId", c.q("id"), "url", J.str(gw.seed, "share_base") + "s/" + type + "/" + c.q("id"));
        });

        r.post("v1/tracking/user_active", true, c -> {
            JsonObject e = c.obj().deepCopy();
            String id = store.newId();
            e.addProperty("uid", c.uid);
            e.addProperty("time", System.currentTimeMillis());
            store.put("tracking", id, e);
            return new JsonObject();
        });
        r.post("v1/tracking/user_meta", false, c -> {
            JsonObject meta = c.obj().deepCopy();
            String id = store.newId();
            meta.addProperty("uid", c.uid);
            store.put("user_meta", id, meta);
            return J.of("id", id);
        });
    }

    /** Where to PUT a file (the stand-in's file server) and where it can be read afterwards. */
    private JsonObject signUrl(JsonObject p, String uid) {
        String name = J.str(p, "name").isEmpty() ? store.newId() : J.str(p, "name");
        String category = J.str(p, "category").isEmpty() ? "image" : J.str(p, "category");
        String suffix = J.str(p, "suffix");
        String path = category + "/" + uid + "/" + name + (suffix.isEmpty() ? "" : "." + suffix);
        return J.of("name", name, "upload_url", gw.uploadBase() + path, "download_url", gw.filesBase() + path);
    }
}
