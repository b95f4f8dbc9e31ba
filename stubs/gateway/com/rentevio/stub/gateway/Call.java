package com.rentevio.stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

/** One gateway call, from HTTPS or gRPC: path, query, body and the caller's login. */
final class Call {
    final String method;
    final String path;
    final Map<String, String> query;
    /** The JSON body, a form turned into an object of strings, or JsonNull. */
    final JsonElement body;
    /** The logged-in caller, or "" when the Uid/Token headers name no live login. */
    final String uid;

    Call(String method, String path, Map<String, String> query, JsonElement body, String uid) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.uid = uid;
    }

    /** A query parameter, "" when absent. */
    String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v;
    }

    int qInt(String name, int fallback) {
        try {
            return Integer.parseInt(q(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    JsonObject obj() {
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    JsonArray array() {
        return body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
    }

    /** A body member as a string, "" when absent. */
    String b(String name) {
        return J.str(obj(), name);
    }

    /** A body member that must be present and not empty. */
    String need(String name) {
        String v = b(name);
        if (v.isEmpty()) throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 " + name);
        return v;
    }

    /** A query parameter that must be present and not empty. */
    String needQ(String name) {
        String v = q(name);
        if (v.isEmpty()) throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 " + name);
        return v;
    }

    boolean loggedIn() {
        return !uid.isEmpty();
    }
}
