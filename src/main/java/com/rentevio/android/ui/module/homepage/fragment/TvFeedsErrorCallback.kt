/*
 * Turns a TV feed load failure into a failed TVListView.LoadDataResponse with no feeds. Its empty
 * view is picked by the kind of error, and its retry calls onPageChange(true).
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

/**
 * Passes a failed TVListView.LoadDataResponse object to the callback when loading TV feeds fails.
 */
internal class TvFeedsErrorCallback(private val callback: (TVListView.LoadDataResponse) -> Unit, private val fragment: HomePageFragment) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        val r = TVListView.LoadDataResponse()
        r.feeds = null
        r.isSuccess = false

        // No-network is checked first, so an error that is also a network error shows the
        // no-network view; any other error gets the server-error view.
        val params = if (e.isNoNetworkError()) {
            EmptyView.Params.genNoNetwork()
        } else if (e.isNetworkError()) {
            EmptyView.Params.genSocketError()
        } else {
            EmptyView.Params.genServerError()
        }
        params.clickListener = TvRetryAction(fragment)
        r.emptyParams = params

        callback(r)
    }

}
