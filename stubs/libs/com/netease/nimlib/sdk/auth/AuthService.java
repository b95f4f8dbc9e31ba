package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

/**
 * Stand-in for the NIM IM SDK's AuthService. The in-memory service has no account server: any
 * non-empty account logs in (the token is not checked) and becomes the current account.
 */
public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
