package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** Part of the NIM IM SDK stand-in: a call's settled result, handed to the callback when it is set. */
final class DoneFuture<T> implements InvocationFuture<T> {

    static final int SUCCESS = 200;

    private final int code;
    private final T result;

    private DoneFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    static <T> DoneFuture<T> success(T result) {
        return new DoneFuture<>(SUCCESS, result);
    }

    static <T> DoneFuture<T> failed(int code) {
        return new DoneFuture<>(code, null);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == SUCCESS) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
