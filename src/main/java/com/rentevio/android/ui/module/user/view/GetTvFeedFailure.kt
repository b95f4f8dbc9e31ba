/*
 * Turns any error into a null model, so the callback sees a failure the same as no data.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.data.model.IslandTvFeedModel

class GetTvFeedFailure(private val callback: (IslandTvFeedModel?) -> Unit): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(null)
    }

}
