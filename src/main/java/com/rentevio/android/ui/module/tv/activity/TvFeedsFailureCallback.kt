/*
 * Converts a failed related-feeds request into an unsuccessful list response with null feeds and
 * passes it to the list view's callback.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

internal class TvFeedsFailureCallback(private val callback: (TVListView.LoadDataResponse) -> Unit) : ((Throwable) -> Unit) {
    override fun invoke(e: Throwable) {
        callback(
                TVListView.LoadDataResponse().also {
                    it.feeds = null
                    it.success = false
                    // The no-network test must come before the general network test, which would
                    // otherwise also catch offline errors and show the socket-error state.
                    it.emptyParams = if (e.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if (e.isNetworkError()) EmptyView.Params.genSocketError() else EmptyView.Params.genServerError()
                }
        )
    }
}
