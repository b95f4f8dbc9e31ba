package com.netease.nimlib.sdk.uinfo.model;

/** Stand-in for the NIM IM SDK's NimUserInfo: an account's name, avatar and extension string. */
public interface NimUserInfo {
    String getAccount();

    String getName();

    String getAvatar();

    String getExtension();
}
