/*
 * Reports a TV list load failure to the callback as a failed TVListView.LoadDataResponse with null
 * feeds and an empty view chosen by error type. Clicking that view calls
 * IslandActivity.onPageChange(true) through TvFeedsErrorClick.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

class TvFeedsErrorCallback(
    private val callback: (TVListView.LoadDataResponse) -> Unit,
    private val island: IslandActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        callback.invoke(TVListView.LoadDataResponse().apply {
            this.feeds = null
            this.success = false
            // No-network is tested first, then other network errors, and anything else falls to
            // the server error view.
            this.emptyParams = when {
                error.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                error.isNetworkError() -> EmptyView.Params.genSocketError()
                else -> EmptyView.Params.genServerError()
            }.apply { clickListener = TvFeedsErrorClick(island) }
        })
    }

}
