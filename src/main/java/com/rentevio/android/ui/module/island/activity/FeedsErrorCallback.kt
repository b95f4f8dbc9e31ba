/*
 * Builds a failed FeedListView.LoadDataResponse from a load error and passes it to the callback.
 * The response has its feeds cleared and an empty view matched to the error. Clicking that view
 * reaches IslandActivity.onPageChange(true) through FeedsErrorClick.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

class FeedsErrorCallback(
    private val callback: (FeedListView.LoadDataResponse) -> Unit,
    private val listParams: FeedListView.Params,
    private val island: IslandActivity
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback.invoke(FeedListView.LoadDataResponse().apply {
            // Returns the list params given at construction along with the failure.
            this.sourceParams = listParams
            this.feeds = null
            this.success = false
            this.emptyParams = when {
                error.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                error.isNetworkError() -> EmptyView.Params.genSocketError()
                else -> EmptyView.Params.genServerError()
            }.apply { clickListener = FeedsErrorClick(island) }
        })
    }
}
