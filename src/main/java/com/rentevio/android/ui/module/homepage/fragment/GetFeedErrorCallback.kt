package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Feed

/**
 * Calls [callback] with null.
 *
 * @param callback Notify callback, will be notified with null.
 */
internal class GetFeedErrorCallback(private val callback: (Feed?) -> Unit) : (Throwable) -> Unit {
    /**
     * The throwable is dropped, so callers see the same null as an empty successful result.
     */
    override fun invoke(p1: Throwable) {
        callback(null)
    }
}
