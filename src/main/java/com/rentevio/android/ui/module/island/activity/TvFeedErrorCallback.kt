/*
 * On any load failure, drops the error and reports null to the wrapped IslandTvFeedModel callback.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.data.model.IslandTvFeedModel

class TvFeedErrorCallback(
    private val callback: (IslandTvFeedModel?) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(null)
    }
}
