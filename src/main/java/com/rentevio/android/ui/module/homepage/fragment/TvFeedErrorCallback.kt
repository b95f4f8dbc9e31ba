/*
 * Maps any TV feed load error to a null result, so callers see the failure as an absent feed.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.data.model.IslandTvFeedModel

/**
 * Notifies callback with null.
 */
internal class TvFeedErrorCallback(private val callback: (IslandTvFeedModel?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(null)
    }

}
