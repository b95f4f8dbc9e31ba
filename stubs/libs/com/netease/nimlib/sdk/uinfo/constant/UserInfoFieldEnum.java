package com.netease.nimlib.sdk.uinfo.constant;

/** Stand-in for the NIM IM SDK's UserInfoFieldEnum: the user info fields UserService can set. */
public enum UserInfoFieldEnum {
    Name,
    AVATAR,
    EXTEND
}
