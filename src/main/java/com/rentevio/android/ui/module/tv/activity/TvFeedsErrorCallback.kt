/*
 * Turns a failed related-feeds load into an unsuccessful response with no feeds and hands it to
 * the list view's callback.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

internal class TvFeedsErrorCallback(private val callback: (TVListView.LoadDataResponse) -> Unit) : ((Throwable) -> Unit) {
    override fun invoke(e: Throwable) {
        callback(
                TVListView.LoadDataResponse().also {
                    it.feeds = null
                    it.success = false
                    // Order matters: the no-network check runs first, then any other network error
                    // maps to the socket error, and every remaining error to the server error.
                    it.emptyParams = if (e.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if (e.isNetworkError()) EmptyView.Params.genSocketError() else EmptyView.Params.genServerError()
                }
        )
    }
}
