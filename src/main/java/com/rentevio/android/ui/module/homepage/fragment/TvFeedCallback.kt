package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.data.model.IslandTvFeedModel

/**
 * Passes the [IslandTvFeedModel] object of a TV feed to [callback].
 */
internal class TvFeedCallback(private val callback: (IslandTvFeedModel?) -> Unit) : (IslandTvFeedModel?) -> Unit {
    /**
     * The model is forwarded unchanged, including null.
     */
    override fun invoke(p1: IslandTvFeedModel?) {
        callback(p1)
    }

}
