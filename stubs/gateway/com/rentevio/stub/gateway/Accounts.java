package com.rentevio.stub.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.impl.ImServer;
import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;

/**
 * Captchas, registration, logins and tokens, the caller's own account (profile, mobile, password,
 * username, identity checks, settings, device info, emoticons); the IM account's name and avatar,
 * kept in the IM stand-in (ImServer) as the backend keeps them with the IM service.
 */
final class Accounts {
    private static final long CAPTCHA_MS = 10 * 60 * 1000L;
    private static final long TOKEN_MS = 30L * 24 * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final GatewayServer gw;
    private final Store store;
    private final Views views;

    Accounts(GatewayServer gw) {
        this.gw = gw;
        this.store = gw.store;
        this.views = gw.views;
    }

    void routes(Router r) {
        r.get("v2/login/captcha", false, c -> {
            issueCaptcha(mobile(c.needQ("mobile")), c.q("country_code"));
            return new JsonObject();
        });
        r.get("v2/login/userstatus", false, this::userStatus);
        r.post("v2/login/register", false, this::register);
        r.post("v2/login/login", false, this::login);
        r.put("v1/login/logout", true, c -> {
            store.find("token", t -> J.str(t, "uid").equals(c.uid)).forEach(t -> store.remove("token", J.str(t, "token")));
            return new JsonObject();
        });

        r.get("v1/user/profile", true, c -> {
            String uid = c.q("uid").isEmpty() ? c.uid : c.q("uid");
            views.user(uid);
            return views.profile(uid, c.uid);
        });
        r.get("v1/user/profile_by_pid", true, c -> {
            String pid = c.needQ("pid");
            List<JsonObject> found = store.find("user", u -> J.str(u, "pid").equals(pid) || J.str(u, "username").equals(pid));
            if (found.isEmpty()) throw new ApiError(ApiError.NO_ITEM, "用户不存在");
            return views.profile(J.str(found.get(0), "uid"), c.uid);
        });
        r.put("v1/user/profile", true, c -> {
            JsonObject info = J.child(views.user(c.uid), "info");
            J.merge(info, c.obj());
            imUserInfo(c.uid);
            return new JsonObject();
        });
        r.post("v1/user/profiles", true, c -> views.profiles(J.strings(J.arr(c.obj(), "targets")), c.uid));
        r.put("v1/user/level_by_app", true, c -> {
            String target = c.b("target_uid").isEmpty() ? c.uid : c.b("target_uid");
            J.child(views.user(target), "info").addProperty("level", J.num(c.obj(), "level"));
            return new JsonObject();
        });
        r.post("v1/user/captcha", true, c -> {
            issueCaptcha(mobile(c.need("mobile")), c.b("country_code"));
            return new JsonObject();
        });
        r.put("v1/user/mobile", true, c -> {
            checkIdentToken(c.uid, c.b("token"));
            String mobile = mobile(c.need("mobile"));
            String cc = cc(c.b("country_code"));
            checkCaptcha(mobile, cc, c.b("captcha"));
            JsonObject owner = byMobile(mobile, cc);
            if (owner != null && !J.str(owner, "uid").equals(c.uid)) throw new ApiError(ApiError.TAKEN, "该手机号已被使用");
            JsonObject u = views.user(c.uid);
            u.addProperty("mobile", mobile);
            u.addProperty("country_code", cc);
            return new JsonObject();
        });
        r.put("v1/user/password", true, c -> {
            checkIdentToken(c.uid, c.b("token"));
            views.user(c.uid).addProperty("password", c.need("password"));
            return new JsonObject();
        });
        r.put("v1/user/username", true, c -> {
            String name = c.need("username");
            if (!store.find("user", u -> J.str(u, "username").equals(name) && !J.str(u, "uid").equals(c.uid)).isEmpty()) {
                throw new ApiError(ApiError.TAKEN, "该号码已被使用");
            }
            views.user(c.uid).addProperty("username", name);
            return new JsonObject();
        });
        r.post("v1/user/ident_auth_captcha", true, c -> {
            String mobile = ownMobile(c.uid, c.need("mobile"), c.b("country_code"));
            issueCaptcha(mobile, c.b("country_code"));
            return new JsonObject();
        });
        r.post("v1/user/ident_auth", true, this::identAuth);

        r.get("v1/user/settings", true, c -> settings(views.user(c.uid)));
        r.put("v1/user/settings", true, c -> {
            JsonObject s = settings(views.user(c.uid));
            for (String k : new String[]{"notifications", "club"}) {
                JsonElement e = c.obj().get(k);
                if (e != null && e.isJsonObject()) J.merge(J.child(s, k), e.getAsJsonObject());
            }
            views.user(c.uid).add("settings", s);
            return new JsonObject();
        });

        r.add("PUT", "v1/user/device_info", true, true, c -> {
            JsonObject d = store.get("device", c.uid);
            String loginType = d == null ? "" : J.str(d, "loginType");
            store.put("device", c.uid, J.of("userId", c.uid, "loginType", loginType, "ip", "127.0.0.1",
                    "createTime", System.currentTimeMillis(), "deviceInfo", c.b("deviceInfo")));
            return new JsonObject();
        });
        r.add("GET", "v1/user/device_info", true, true, c -> {
            String target = c.q("targetUserId").isEmpty() ? c.uid : c.q("targetUserId");
            return store.need("device", target, ApiError.NO_ITEM, "没有设备信息").deepCopy();
        });

        r.post("v1/user/emoticon", true, c -> {
            JsonObject o = c.obj();
            String id = c.need("emoticon");
            JsonObject e = J.of("emoticon", id, "digest", J.str(o, "digest"), "imageDigest", J.str(o, "imageDigest"),
                    "width", J.num(o, "width"), "height", J.num(o, "height"), "size", J.num(o, "size"),
                    "format", J.str(o, "format"), "color", J.num(o, "color"), "uid", c.uid);
            store.put("emoticon", Store.key(c.uid, id), e);
            return e;
        });
        r.get("v1/user/emoticon", true, c -> J.array(Store.reversed(store.find("emoticon", e -> J.str(e, "uid").equals(c.uid)))));
        r.delete("v1/user/emoticon", true, c -> {
            for (String id : c.q("emoticonList").split(",")) store.remove("emoticon", Store.key(c.uid, id.trim()));
            return new JsonObject();
        });
    }

    /** The uid a Uid/Token pair is logged in as, or "". */
    String loginOf(String uidHeader, String token) {
        if (token == null || token.isEmpty()) return "";
        JsonObject t = store.get("token", token);
        if (t == null || J.num(t, "expire") < System.currentTimeMillis()) return "";
        String uid = J.str(t, "uid");
        if (uidHeader != null && !uidHeader.isEmpty() && !uidHeader.equals(uid)) return "";
        JsonObject u = store.get("user", uid);
        if (u == null) return "";
        u.addProperty("last_active", System.currentTimeMillis());
        return uid;
    }

    // --- mobiles and captchas ---

    /**
     * The app RSA-encrypts mobiles (CryptoUtils.encryptWithRSA); with the stand-in's public key in
     * CryptoUtils they decrypt with its TLS key. A plain number is taken as it is.
     */
    String mobile(String raw) {
        String s = raw.trim();
        if (s.matches("[0-9+\\- ]{3,20}")) return s;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, gw.privateKey());
            return new String(cipher.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new ApiError(ApiError.BAD_PARAMS, "手机号无法识别");
        }
    }

    static String cc(String countryCode) {
        String s = countryCode == null ? "" : countryCode.replace("+", "").trim();
        return s.isEmpty() ? "86" : s;
    }

    private void issueCaptcha(String mobile, String countryCode) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        store.put("captcha", cc(countryCode) + " " + mobile, J.of("code", code, "time", System.currentTimeMillis()));
        gw.log("captcha " + mobile + " " + code);
    }

    private void checkCaptcha(String mobile, String countryCode, String code) {
        String id = cc(countryCode) + " " + mobile;
        JsonObject c = store.get("captcha", id);
        if (c == null || !J.str(c, "code").equals(code) || J.num(c, "time") + CAPTCHA_MS < System.currentTimeMillis()) {
            throw new ApiError(ApiError.BAD_CAPTCHA, "验证码错误");
        }
        store.remove("captcha", id);
    }

    private JsonObject byMobile(String mobile, String countryCode) {
        String cc = cc(countryCode);
        for (JsonObject u : store.all("user")) {
            if (J.str(u, "mobile").equals(mobile) && cc(J.str(u, "country_code")).equals(cc)) return u;
        }
        return null;
    }

    private JsonObject byOpenId(String type, String openId) {
        if (openId.isEmpty()) return null;
        for (JsonObject u : store.all("user")) if (J.str(J.obj(u, "open_ids"), type).equals(openId)) return u;
        return null;
    }

    private String ownMobile(String uid, String rawMobile, String countryCode) {
        String mobile = mobile(rawMobile);
        JsonObject u = views.user(uid);
        if (!J.str(u, "mobile").equals(mobile) || !cc(J.str(u, "country_code")).equals(cc(countryCode))) {
            throw new ApiError(ApiError.BAD_PARAMS, "不是当前账号绑定的手机号");
        }
        return mobile;
    }

    // --- register and login ---

    private JsonElement userStatus(Call c) {
        String type = c.q("type").isEmpty() ? "mobile" : c.q("type");
        JsonObject u = type.equals("mobile") ? byMobile(mobile(c.needQ("mobile")), c.q("country_code"))
                : byOpenId(type, c.q("open_id"));
        if (u == null) throw new ApiError(ApiError.USER_NOT_EXIST, "用户不存在");
        return new JsonObject();
    }

    private JsonElement register(Call c) {
        JsonObject b = c.obj();
        if (J.str(b, "verify_type").equals("aliyun_getmobile")) {
            throw new ApiError(ApiError.UNSUPPORTED, "本机号码校验不可用，请用短信验证码");
        }
        String mobile = mobile(c.need("mobile"));
        String cc = cc(J.str(b, "country_code"));
        if (byMobile(mobile, cc) != null) throw new ApiError(ApiError.TAKEN, "该手机号已注册");
        checkCaptcha(mobile, cc, J.str(b, "captcha"));
        String uid = store.newId();
        long now = System.currentTimeMillis();
        JsonObject u = J.of("uid", uid, "pid", String.valueOf(store.next("pid", 100001)), "username", "",
                "mobile", mobile, "country_code", cc, "password", J.str(b, "password"),
                "create_time", now, "last_active", now, "status", 1, "energy", 0,
                "info", J.of("nickname", "", "gender", 0), "identity", J.of("identity", 1),
                "vip", J.of("vip_info", new JsonObject()), "topFeedId", "");
        JsonObject third = J.obj(b, "third_login");
        if (!J.str(third, "open_id").isEmpty()) {
            u.add("open_ids", J.of(J.str(third, "type"), J.str(third, "open_id")));
        }
        store.put("user", uid, u);
        // A new account starts with the seed's stickers.
        for (JsonElement e : J.arr(gw.seed, "emoticons")) {
            JsonObject s = e.getAsJsonObject();
            String name = "seed/" + J.str(s, "digest") + ".png";
            int width = (int) J.num(s, "width");
            int height = (int) J.num(s, "height");
            int size = gw.servePicture(name, J.str(s, "color"), width, height);
            String url = gw.filesBase() + name;
            store.put("emoticon", Store.key(uid, url), J.of("emoticon", url, "digest", J.str(s, "digest"),
                    "imageDigest", J.str(s, "digest"), "width", width, "height", height, "size", size,
                    "format", "png", "color", Color.decode(J.str(s, "color")).getRGB(), "uid", uid));
        }
        gw.log("registered " + uid + " " + mobile);
        return issueLogin(uid, "register");
    }

    private JsonElement login(Call c) {
        JsonObject b = c.obj();
        String type = J.str(b, "login_type");
        JsonObject args = J.obj(b, type);
        JsonObject u;
        switch (type) {
            case "passwd": {
                u = byMobile(mobile(J.str(args, "mobile")), J.str(args, "country_code"));
                if (u == null) throw new ApiError(ApiError.USER_NOT_EXIST, "用户不存在");
                if (J.str(u, "password").isEmpty() || !J.str(u, "password").equals(J.str(args, "password"))) {
                    throw new ApiError(ApiError.BAD_PASSWORD, "密码错误");
                }
                break;
            }
            case "sms": {
                String mobile = mobile(J.str(args, "mobile"));
                u = byMobile(mobile, J.str(args, "country_code"));
                if (u == null) throw new ApiError(ApiError.USER_NOT_EXIST, "用户不存在");
                checkCaptcha(mobile, J.str(args, "country_code"), J.str(args, "captcha"));
                break;
            }
            case "wechat":
            case "qq": {
                u = byOpenId(type, J.str(args, "open_id"));
                if (u == null) throw new ApiError(ApiError.USER_NOT_EXIST, "用户不存在");
                break;
            }
            default:
                throw new ApiError(ApiError.UNSUPPORTED, "不支持的登录方式: " + type);
        }
        return issueLogin(J.str(u, "uid"), type);
    }

    /** A new token for uid, answered as the app's User model. */
    private JsonObject issueLogin(String uid, String loginType) {
        String token = randomHex(16);
        long expire = System.currentTimeMillis() + TOKEN_MS;
        store.put("token", token, J.of("token", token, "uid", uid, "expire", expire));
        JsonObject d = store.get("device", uid);
        if (d != null) d.addProperty("loginType", loginType);
        else store.put("device", uid, J.of("userId", uid, "loginType", loginType, "ip", "127.0.0.1",
                "createTime", System.currentTimeMillis(), "deviceInfo", ""));
        imUserInfo(uid);
        return J.of("token", token, "uid", uid, "expire_time", String.valueOf(expire), "secret", randomHex(8),
                "yunxin", J.of("accid", uid, "token", randomHex(8)));
    }

    /**
     * As the backend keeps the IM account (yunxin accid, the uid) in step with the profile through
     * the IM service's server API: writes its nickname and avatar into the IM stand-in.
     */
    private void imUserInfo(String uid) {
        JsonObject info = J.obj(views.user(uid), "info");
        ImServer.get().setUserInfo(uid, J.str(info, "nickname"), J.str(info, "avatar"));
    }

    // --- identity checks before changing mobile or password ---

    private JsonElement identAuth(Call c) {
        JsonObject b = c.obj();
        String type = J.str(b, "auth_type");
        JsonObject args = J.obj(b, type);
        String mobile = ownMobile(c.uid, J.str(args, "mobile"), J.str(args, "country_code"));
        if (type.equals("sms")) {
            checkCaptcha(mobile, J.str(args, "country_code"), J.str(args, "captcha"));
        } else if (type.equals("passwd")) {
            if (!J.str(views.user(c.uid), "password").equals(J.str(args, "password"))) {
                throw new ApiError(ApiError.BAD_PASSWORD, "密码错误");
            }
        } else {
            throw new ApiError(ApiError.BAD_PARAMS, "auth_type 应为 sms 或 passwd");
        }
        String token = randomHex(16);
        long expire = System.currentTimeMillis() + CAPTCHA_MS;
        store.put("ident", token, J.of("uid", c.uid, "expire", expire));
        return J.of("token", token, "expire_at", expire);
    }

    private void checkIdentToken(String uid, String token) {
        JsonObject t = store.remove("ident", token);
        if (t == null || !J.str(t, "uid").equals(uid) || J.num(t, "expire") < System.currentTimeMillis()) {
            throw new ApiError(ApiError.FORBIDDEN, "身份验证已失效，请重新验证");
        }
    }

    /** The user's settings, defaults filled in (everyone may message and invite). */
    static JsonObject settings(JsonObject u) {
        JsonObject s = J.obj(u, "settings").deepCopy();
        JsonObject dm = J.child(J.child(s, "notifications"), "direct_message");
        if (!dm.has("allow_sender")) dm.addProperty("allow_sender", 1);
        if (!dm.has("energy_limit")) dm.addProperty("energy_limit", 0);
        JsonObject club = J.child(s, "club");
        if (!club.has("inviter")) club.addProperty("inviter", 1);
        return s;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
