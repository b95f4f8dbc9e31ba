package com.netease.nimlib.sdk.impl;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/** Part of the NIM IM SDK stand-in: the user info of an account, set by it or by the app's backend. */
final class UserInfoImpl implements NimUserInfo {

    private final String account;
    String name;
    String avatar;
    String extension;

    UserInfoImpl(String account) {
        this.account = account;
    }

    UserInfoImpl copy() {
        UserInfoImpl copy = new UserInfoImpl(account);
        copy.name = name;
        copy.avatar = avatar;
        copy.extension = extension;
        return copy;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getExtension() {
        return extension;
    }
}
