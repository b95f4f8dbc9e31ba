package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NIM IM SDK's UserService: keeps the user info each account sets for itself
 * while logged in, or that the app's backend sets for it (ImServer.setUserInfo), and hands it to
 * everyone.
 */
public interface UserService {
    /** The stored info of the account, or null if none was set. */
    NimUserInfo getUserInfo(String account);

    /** The stored infos of those accounts that set any. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);

    /** Sets fields of the logged-in account's info (values are kept as their toString()). */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
