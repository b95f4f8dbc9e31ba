/*
 * On any load error, discards the Throwable and passes null to the wrapped Feed callback.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.http.response.model.Feed

class FeedErrorCallback(
    private val callback: (Feed?) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(null)
    }
}
