/*
 * Turns a failed feed load into a failed FeedListView.LoadDataResponse. The response echoes the
 * request params, carries no feeds, and holds an empty view chosen by the kind of error, with a
 * retry that calls the fragment's onPageChange(true).
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

internal class FeedsErrorCallback(private val callback: (FeedListView.LoadDataResponse) -> Unit, private val params: FeedListView.Params, private val fragment: HomePageFragment) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        val r = FeedListView.LoadDataResponse()
        r.sourceParams = params
        r.feeds = null
        r.isSuccess = false

        // Create empty parameters.
        val emptyParams = if (e.isNoNetworkError()) {
            // No-network is tested before the wider network check, so an error that matches both
            // gets the no-network view.
            EmptyView.Params.genNoNetwork()
        } else if (e.isNetworkError()) {
            EmptyView.Params.genSocketError()
        } else {
            EmptyView.Params.genServerError()
        }
        emptyParams.clickListener = FeedsRetryAction(fragment)
        r.emptyParams = emptyParams

        callback(r)
    }

}
