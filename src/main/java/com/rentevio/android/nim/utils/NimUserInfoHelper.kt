/*
 * Looks up a NIM account's user info in the local cache and falls back to a remote request,
 * delivering every result through a callback instead of a return value. The name, avatar and
 * extension helpers all go through getNimUserInfo and turn a missing record into an empty string
 * or null, so callers never see the remote error code.
 */
package com.rentevio.android.nim.utils

import com.rentevio.android.nim.uikit.impl.cache.NimUserInfoCache
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

object NimUserInfoHelper {
    // Uses the cached user info when present, otherwise fetches it remotely; failures yield null
    fun getNimUserInfo(account: String, callback: (acc: String, nimUserInfo: NimUserInfo?) -> Unit) {
        val nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(account)
        if (nimUserInfo != null) {
            // On a cache hit the callback runs synchronously, before getNimUserInfo returns.
            callback(account, nimUserInfo)
        } else {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, object : RequestCallback<NimUserInfo> {
                override fun onSuccess(param: NimUserInfo?) {
                    // A successful reply may still carry null, which is passed on unchanged.
                    callback(account, param)
                }
                override fun onFailed(code: Int) {
                    callback(account, null)
                }
                override fun onException(exception: Throwable?) {
                    callback(account, null)
                }
            })
        }
    }

    fun getName(account: String, callback: (acc: String, name: String) -> Unit) {
        // An unknown account or a record without a name gives "".
        getNimUserInfo(account) { acc, nimUserInfo -> callback(acc, nimUserInfo?.name?:"") }
    }

    fun getAvatar(account: String, callback: (acc: String, avatar: String) -> Unit) {
        getNimUserInfo(account) { acc, nimUserInfo -> callback(acc, nimUserInfo?.avatar?:"") }
    }

    fun getNimUserInfoExtension(account: String, callback: (acc: String, nimUserInfoExtension: NimUserInfoExtension?) -> Unit) {
        getNimUserInfo(account) { acc, nimUserInfo ->
            if (nimUserInfo == null) {
                callback(acc, null)
            } else {
                callback(acc, NimUserInfoExtension.fromJson(nimUserInfo.extension))
            }
        }
    }
}
