package com.rentevio.stub.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend gateway (the real one can't be had here): an HTTPS server on
 * 127.0.0.1 answering the paths of GatewayService in BaseResponse4Gateway's shape, a gRPC server
 * (gw.simpleCall with the same handlers, gw.streamCall pushing events) on the next port, and a
 * plain HTTP file server for the upload URLs it hands out. It checks form/multipart signatures the
 * way SignInterceptor4Gateway makes them and the Uid/Token headers, and answers only from what it
 * keeps (and from seed.json for content the app cannot create). Captchas go to log().
 */
public final class GatewayServer {
    static final String KEYSTORE = "gateway.p12";
    static final char[] KEYSTORE_PASSWORD = "gateway-stand-in".toCharArray();

    final Store store;
    final JsonObject seed;
    final Router router = new Router();
    final Views views;
    final Accounts accounts;
    final Social social;
    final Feeds feeds;
    final Clubs clubs;
    final Shop shop;
    private final String key;
    private final String delimiter;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private boolean echo;
    private HttpsServer https;
    private HttpServer filesServer;
    private ExecutorService executor;
    private GrpcGateway grpc;
    private int filesPort;

    public GatewayServer(File dataDir, String key, String delimiter) {
        this.key = key;
        this.delimiter = delimiter;
        this.store = new Store(dataDir);
        try {
            this.seed = Store.GSON.fromJson(new String(readResource("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
            if (!store.load()) plantSeed();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("placeholder_images").entrySet()) {
                servePicture(e.getKey(), e.getValue().getAsString(), 96, 96);
            }
        } catch (IOException e) {
            throw new IllegalStateException("gateway stand-in cannot read its data", e);
        }
        views = new Views(this);
        accounts = new Accounts(this);
        social = new Social(this);
        feeds = new Feeds(this);
        clubs = new Clubs(this);
        shop = new Shop(this);
        accounts.routes(router);
        social.routes(router);
        feeds.routes(router);
        clubs.routes(router);
        new Tv(this).routes(router);
        shop.routes(router);
        new Misc(this).routes(router);
    }

    /** Starts HTTPS on httpsPort (0: any), gRPC on httpsPort + 1 (0: any) and the file server. */
    public int start(int httpsPort) {
        try {
            KeyStore ks = keyStore();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            executor = Executors.newCachedThreadPool();

            filesServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            filesServer.createContext("/", this::serveFile);
            filesServer.setExecutor(executor);
            filesServer.start();
            filesPort = filesServer.getAddress().getPort();

            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::serve);
            https.setExecutor(executor);
            https.start();
            int port = https.getAddress().getPort();

            grpc = new GrpcGateway(this, kmf);
            grpc.start(httpsPort == 0 ? 0 : port + 1);
            log("started https " + port + " grpc " + grpc.port() + " files " + filesPort);
            return port;
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("gateway stand-in cannot start", e);
        }
    }

    public void stop() {
        if (grpc != null) grpc.stop();
        if (https != null) https.stop(0);
        if (filesServer != null) filesServer.stop(0);
        if (executor != null) executor.shutdownNow();
        grpc = null;
        https = null;
        filesServer = null;
        executor = null;
    }

    /** Marks an order paid and gives the buyer what it bought; orders are never paid otherwise. */
    public void markOrderPaid(String orderId) {
        synchronized (store) {
            shop.markPaid(orderId);
            store.save();
        }
    }

    /** The log lines so far; a captcha shows as "captcha <mobile> <code>". */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The port of gw.simpleCall / gw.streamCall, once started. */
    public int grpcPort() {
        return grpc == null ? -1 : grpc.port();
    }

    /**
     * Usage: GatewayServer [port [key [delimiter [dataDir]]]]; defaults from the system properties
     * gateway.port (18443), gateway.key, gateway.delimiter ("&") and gateway.data (none: in memory).
     */
    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gateway.port", "18443"));
        String key = args.length > 1 ? args[1] : System.getProperty("gateway.key", "");
        String delimiter = args.length > 2 ? args[2] : System.getProperty("gateway.delimiter", "&");
        String data = args.length > 3 ? args[3] : System.getProperty("gateway.data", "");
        GatewayServer server = new GatewayServer(data.isEmpty() ? null : new File(data), key, delimiter);
        server.echo = true;
        int bound = server.start(port);
        System.out.println("gateway https://127.0.0.1:" + bound + "/ grpc 127.0.0.1:" + server.grpcPort());
        System.out.println(bound);
    }

    // --- shared by the handlers ---

    void log(String line) {
        log.add(line);
        if (echo) System.out.println(line);
    }

    /** Sends a streamCall event to a user's open streams (dropped when none is open). */
    void push(String uid, String messageType, String data) {
        GrpcGateway g = grpc;
        if (g != null) g.push(uid, messageType, data);
    }

    String filesBase() {
        return "http://127.0.0.1:" + filesPort + "/files/";
    }

    /**
     * Serves a plain placeholder picture, a PNG of one colour, at filesBase() + name; returns its
     * size in bytes.
     */
    int servePicture(String name, String color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(name, out.toByteArray());
        return out.size();
    }

    String uploadBase() {
        return "http://127.0.0.1:" + filesPort + "/upload/";
    }

    /** The TLS key: it also decrypts the mobile numbers the app RSA-encrypts with its public key. */
    PrivateKey privateKey() {
        try {
            return (PrivateKey) keyStore().getKey("gateway", KEYSTORE_PASSWORD);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers one gateway call (from HTTPS or gRPC) as the JSON text of its envelope. uidHeader and
     * tokenHeader are the Uid and Token headers.
     */
    String dispatch(String method, String path, Map<String, String> query, JsonElement body,
                    String uidHeader, String tokenHeader) {
        synchronized (store) {
            Router.Route route = router.find(method, path);
            if (route == null) {
                return envelope(false, null, new ApiError(ApiError.NOT_FOUND, "not found: " + method + " " + path));
            }
            try {
                String uid = accounts.loginOf(uidHeader, tokenHeader);
                if (route.login && uid.isEmpty()) throw new ApiError(ApiError.LOGIN, "登录已失效，请重新登录");
                JsonElement data = route.handler.handle(new Call(method, path, query, body, uid));
                store.save();
                return envelope(route.base, data == null ? new JsonObject() : data, null);
            } catch (ApiError e) {
                return envelope(route.base, null, e);
            } catch (RuntimeException e) {
                log("error " + method + " " + path + ": " + e);
                return envelope(route.base, null, new ApiError(500, "服务器错误: " + e));
            }
        }
    }

    static String envelope(boolean base, JsonElement data, ApiError error) {
        JsonObject o = new JsonObject();
        if (base) {
            o.addProperty("code", error == null ? 0 : error.code);
            o.addProperty("desc", error == null ? "" : error.getMessage());
            if (data != null) o.add("data", data);
        } else if (error == null) {
            o.addProperty("ok", 1);
            o.add("data", data);
        } else {
            o.addProperty("ok", 0);
            o.add("error", J.of("code", error.code, "message", error.getMessage()));
        }
        return Store.GSON.toJson(o);
    }

    // --- signatures, as SignInterceptor4Gateway makes them ---

    /** Form body: the sorted pairs each followed by the delimiter, then "key=" + key. */
    boolean formSignOk(TreeMap<String, String> params) {
        String sign = params.remove("sign");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append(delimiter);
        }
        s.append("key=").append(key);
        return md5(s.toString()).equals(sign);
    }

    /** Multipart body (file parts left out): sorted pairs joined by the delimiter, then delimiter + "key=" + key. */
    boolean multipartSignOk(TreeMap<String, String> params) {
        String sign = params.remove("sign");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (s.length() > 0) s.append(delimiter);
            s.append(e.getKey()).append('=').append(e.getValue());
        }
        s.append(delimiter).append("key=").append(key);
        return md5(s.toString()).equals(sign);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- HTTPS ---

    private void serve(HttpExchange ex) throws IOException {
        String answer;
        String contentType = "application/json; charset=utf-8";
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Map<String, String> query = parsePairs(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            JsonElement body = JsonNull.INSTANCE;
            boolean signOk = true;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                TreeMap<String, String> form = parsePairs(new String(raw, StandardCharsets.UTF_8));
                body = Store.GSON.toJsonTree(form);
                if (method.equals("POST")) signOk = formSignOk(form);
            } else if (type.startsWith("multipart/form-data")) {
                TreeMap<String, String> parts = Multipart.fields(raw, type);
                body = Store.GSON.toJsonTree(parts);
                if (method.equals("POST")) signOk = multipartSignOk(parts);
            } else if (raw.length > 0) {
                body = parseJson(new String(raw, StandardCharsets.UTF_8));
            }
            // The app's own web pages (BrowserActivity): plain HTML with their titles from the seed.
            String title = path.startsWith("web/") ? J.str(J.obj(seed, "web_pages"), path.substring(4)) : "";
            if (!title.isEmpty()) {
                contentType = "text/html; charset=utf-8";
                answer = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>";
            } else if (!signOk) {
                log("refused " + method + " " + path + ": bad sign");
                answer = envelope(false, null, new ApiError(ApiError.BAD_SIGN, "签名错误"));
            } else if (body == null) {
                answer = envelope(false, null, new ApiError(ApiError.BAD_PARAMS, "请求体不是 JSON"));
            } else {
                answer = dispatch(method, path, query, body,
                        ex.getRequestHeaders().getFirst("Uid"), ex.getRequestHeaders().getFirst("Token"));
            }
        } catch (RuntimeException e) {
            answer = envelope(false, null, new ApiError(500, "服务器错误: " + e));
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON text to a tree; null when it is not JSON. */
    static JsonElement parseJson(String text) {
        if (text.trim().isEmpty()) return JsonNull.INSTANCE;
        try {
            JsonElement e = Store.GSON.fromJson(text, JsonElement.class);
            return e == null ? JsonNull.INSTANCE : e;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** a=1&b=2 (URL-encoded) to a sorted map; a repeated key keeps its last value. */
    static TreeMap<String, String> parsePairs(String raw) {
        TreeMap<String, String> out = new TreeMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    // --- the file server behind upload_url / download_url ---

    private void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        byte[] out = new byte[0];
        if (ex.getRequestMethod().equalsIgnoreCase("PUT") && path.startsWith("/upload/")) {
            files.put(path.substring("/upload/".length()), ex.getRequestBody().readAllBytes());
            status = 200;
        } else if (ex.getRequestMethod().equalsIgnoreCase("GET") && path.startsWith("/files/")
                && files.containsKey(path.substring("/files/".length()))) {
            out = files.get(path.substring("/files/".length()));
            status = 200;
        } else {
            status = 404;
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // --- data shipped with the stand-in ---

    private KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new ByteArrayInputStream(readResource(KEYSTORE))) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        return ks;
    }

    /**
     * A file shipped next to these sources: from the class path when the folder is a resource
     * root, else from stubs/gateway/com/rentevio/stub/gateway/ under the working directory (or
     * under the gateway.stub.dir property).
     */
    static byte[] readResource(String name) throws IOException {
        InputStream in = GatewayServer.class.getResourceAsStream(name);
        if (in == null) {
            String dir = System.getProperty("gateway.stub.dir", "stubs/gateway");
            File f = new File(dir, "com/rentevio/stub/gateway/" + name);
            if (!f.isFile()) throw new IOException("missing " + name + " (looked on the class path and at " + f + ")");
            in = new FileInputStream(f);
        }
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    /** A fresh store starts with the seed's users (TV creators), islands and TV videos. */
    private void plantSeed() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            store.put("user", J.str(u, "uid"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            store.put("tag", J.str(t, "id"), t);
        }
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            store.put("video", J.str(v, "id"), v);
        }
        store.save();
    }
}
