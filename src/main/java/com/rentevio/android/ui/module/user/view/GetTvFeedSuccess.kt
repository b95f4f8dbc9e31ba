/*
 * Forwards the IslandTvFeedModel, which may be null, to the callback unchanged.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.data.model.IslandTvFeedModel

class GetTvFeedSuccess(private val callback: (IslandTvFeedModel?) -> Unit): (IslandTvFeedModel?) -> Unit {
    override fun invoke(p1: IslandTvFeedModel?) {
        callback(p1)
    }

}
