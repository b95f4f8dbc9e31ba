/*
 * Turns any error into a null Feed, so callers handle a failure the same way as missing data.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.http.response.model.Feed

class GetFeedFailure(private val callback: (Feed?) -> Unit): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(null)
    }
}
