package com.rentevio.stub.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Everything the gateway keeps: JSON objects by kind and id, kept in insertion order. Relations
 * (follows, likes, subscriptions...) are objects too, with the id "a|b" and members a, b, time.
 * With a data directory the whole store is written to store.json after each call.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, LinkedHashMap<String, JsonObject>> kinds = new TreeMap<>();
    private final File file;
    private long seq;

    Store(File dataDir) {
        this.file = dataDir == null ? null : new File(dataDir, "store.json");
    }

    /** Reads store.json when there is one; false when the store starts empty. */
    boolean load() throws IOException {
        if (file == null || !file.isFile()) return false;
        JsonObject root = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        seq = J.num(root, "seq");
        JsonObject all = J.obj(root, "kinds");
        for (String kind : all.keySet()) {
            for (JsonElement e : all.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                put(kind, o.remove("_key").getAsString(), o);
            }
        }
        return true;
    }

    void save() {
        if (file == null) return;
        JsonObject all = new JsonObject();
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : kinds.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : k.getValue().entrySet()) {
                JsonObject o = e.getValue().deepCopy();
                o.addProperty("_key", e.getKey());
                list.add(o);
            }
            all.add(k.getKey(), J.array(list));
        }
        JsonObject root = J.of("seq", seq, "kinds", all);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /** A new 24-hex id, time first, so ids sort by creation. */
    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    /** The next number of a counter (pids and the like). */
    long next(String counter, long start) {
        JsonObject c = get("counter", counter);
        long n = c == null ? start : J.num(c, "n") + 1;
        put("counter", counter, J.of("n", n));
        return n;
    }

    private LinkedHashMap<String, JsonObject> kind(String kind) {
        return kinds.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    JsonObject get(String kind, String id) {
        return id == null ? null : kind(kind).get(id);
    }

    /** The object, or an ApiError with the given code. */
    JsonObject need(String kind, String id, int code, String message) {
        JsonObject o = get(kind, id);
        if (o == null) throw new ApiError(code, message);
        return o;
    }

    JsonObject put(String kind, String id, JsonObject o) {
        kind(kind).put(id, o);
        return o;
    }

    JsonObject remove(String kind, String id) {
        return kind(kind).remove(id);
    }

    /** All objects of a kind, oldest first. */
    List<JsonObject> all(String kind) {
        return new ArrayList<>(kind(kind).values());
    }

    List<JsonObject> find(String kind, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : kind(kind).values()) if (p.test(o)) out.add(o);
        return out;
    }

    /** Newest first. */
    static List<JsonObject> reversed(List<JsonObject> list) {
        Collections.reverse(list);
        return list;
    }

    // --- relations: kind "follow" with a = follower, b = followed, and so on ---

    static String key(String a, String b) {
        return a + "|" + b;
    }

    JsonObject link(String kind, String a, String b) {
        JsonObject l = get(kind, key(a, b));
        if (l == null) {
            l = put(kind, key(a, b), J.of("id", newId(), "a", a, "b", b, "time", System.currentTimeMillis()));
        }
        return l;
    }

    boolean unlink(String kind, String a, String b) {
        return remove(kind, key(a, b)) != null;
    }

    boolean linked(String kind, String a, String b) {
        return a != null && b != null && get(kind, key(a, b)) != null;
    }

    /** Links made by a, newest first. */
    List<JsonObject> from(String kind, String a) {
        return reversed(find(kind, l -> J.str(l, "a").equals(a)));
    }

    /** Links made to b, newest first. */
    List<JsonObject> to(String kind, String b) {
        return reversed(find(kind, l -> J.str(l, "b").equals(b)));
    }

    int countTo(String kind, String b) {
        return find(kind, l -> J.str(l, "b").equals(b)).size();
    }

    int countFrom(String kind, String a) {
        return find(kind, l -> J.str(l, "a").equals(a)).size();
    }
}
