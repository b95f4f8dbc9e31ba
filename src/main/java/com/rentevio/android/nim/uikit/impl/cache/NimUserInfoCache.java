/*
 * Reads IM user info through the SDK's UserService. getUserInfo answers at once from what the
 * service holds. getUserInfoFromRemote asks the server about one account and turns the list-based
 * reply into a single-user RequestCallback. The class keeps no cache of its own, and one shared
 * instance serves every caller.
 */
package com.rentevio.android.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

/** Users' IM info (name, avatar, extension), read from the IM service's user service. */
public final class NimUserInfoCache {

    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();

    private NimUserInfoCache() {
    }

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    /** The info the service holds for the account, or null. */
    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    /** Fetches the account's info; an account without info fails with 404. */
    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        // A one-element list lets the batch fetch serve a single account.
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        // The checks run in order. An exception comes before the code, a non-200
                        // code becomes onFailed with that code, and a 200 with a null or empty
                        // list becomes 404. Otherwise the first element is the account's info.
                        if (exception != null) {
                            callback.onException(exception);
                        } else if (code != 200) {
                            callback.onFailed(code);
                        } else if (result == null || result.isEmpty()) {
                            callback.onFailed(404);
                        } else {
                            callback.onSuccess(result.get(0));
                        }
                    }
                });
    }
}
