/*
 * Passes a loaded IslandTvFeedModel, or null, unchanged to the wrapped callback.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.data.model.IslandTvFeedModel

class TvFeedSuccessCallback(private val callback: (IslandTvFeedModel?) -> Unit) : (IslandTvFeedModel?) -> Unit {
    override fun invoke(model: IslandTvFeedModel?) {
        callback(model)
    }
}
