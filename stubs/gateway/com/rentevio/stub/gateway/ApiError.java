package com.rentevio.stub.gateway;

/** A refused call: answered as {"ok":0,"error":{"code":code,"message":message}}. */
final class ApiError extends RuntimeException {
    /** Missing or stale Uid/Token; the app's BaseResponse4Gateway.LOGIN_ERROR_CODE (relogin). */
    static final int LOGIN = 401;
    /** No such path on this gateway. */
    static final int NOT_FOUND = 404;
    /** A parameter is missing or malformed. */
    static final int BAD_PARAMS = 400;
    /** The caller may not do this (not the owner, not a host, blocked). */
    static final int FORBIDDEN = 403;
    /** No account for this mobile or third-party id (the app switches to registration on it). */
    static final int USER_NOT_EXIST = 4001;
    /** The form or multipart body's sign does not match. */
    static final int BAD_SIGN = 4002;
    /** Wrong or expired captcha. */
    static final int BAD_CAPTCHA = 4003;
    /** Wrong password. */
    static final int BAD_PASSWORD = 4004;
    /** The mobile or username is taken. */
    static final int TAKEN = 4005;
    /** A login method this gateway cannot check (operator one-tap). */
    static final int UNSUPPORTED = 4006;
    /** No such item (comment, tag, video, order...). */
    static final int NO_ITEM = 4040;
    /** The feed does not exist or was deleted (the app drops it and shows its deleted layer on it). */
    static final int FEED_GONE = 5003;
    /** The club room does not exist or was closed (the app leaves the room on it). */
    static final int ROOM_GONE = 14008;
    /** The club notice does not exist or was deleted (the app drops it on it). */
    static final int NOTICE_GONE = 15017;

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
