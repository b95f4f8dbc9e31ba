/*
 * Forwards a loaded Feed, or null, straight to the wrapped callback without changing it.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.http.response.model.Feed

class FeedSuccessCallback(
    private val callback: (Feed?) -> Unit,
) : (Feed?) -> Unit {
    override fun invoke(feed: Feed?) {
        callback.invoke(feed)
    }
}
