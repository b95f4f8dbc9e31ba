/*
 * Reports a failed first-feed request as a null feed and drops the error itself.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Feed

internal class RemoteFirstFeedErrorCallback(private val callback: (Feed?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(null)
    }

}
