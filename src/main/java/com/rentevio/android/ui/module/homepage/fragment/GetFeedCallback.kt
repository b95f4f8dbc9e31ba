package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Feed

/**
 * Calls [callback] with received [Feed] object.
 *
 * @param callback Notify callback.
 */
internal class GetFeedCallback(private val callback: (Feed?) -> Unit) : (Feed?) -> Unit {
    /**
     * The feed is forwarded unchanged, including null, so callers must handle null.
     */
    override fun invoke(p1: Feed?) {
        callback(p1)
    }
}
