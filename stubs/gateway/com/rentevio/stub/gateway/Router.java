package com.rentevio.stub.gateway;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;

/** The gateway's paths: "METHOD path" to a handler, whether it needs a login, and its envelope. */
final class Router {
    interface Handler {
        /** The answer's data; an ApiError refuses the call. */
        JsonElement handle(Call c);
    }

    static final class Route {
        final boolean login;
        /** Answers in the older {"code":0,"desc":"","data":..} envelope (BaseResponse). */
        final boolean base;
        final Handler handler;

        Route(boolean login, boolean base, Handler handler) {
            this.login = login;
            this.base = base;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    void get(String path, boolean login, Handler h) {
        add("GET", path, login, false, h);
    }

    void post(String path, boolean login, Handler h) {
        add("POST", path, login, false, h);
    }

    void put(String path, boolean login, Handler h) {
        add("PUT", path, login, false, h);
    }

    void delete(String path, boolean login, Handler h) {
        add("DELETE", path, login, false, h);
    }

    void add(String method, String path, boolean login, boolean base, Handler h) {
        routes.put(method + " " + path, new Route(login, base, h));
    }

    Route find(String method, String path) {
        return routes.get(method + " " + path);
    }
}
