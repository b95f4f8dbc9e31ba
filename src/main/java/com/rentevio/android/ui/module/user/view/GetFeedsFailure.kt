/*
 * Builds a failed FeedListView.LoadDataResponse from a thrown error and hands it to the callback.
 * The response has no feeds, and it echoes the request params. The kind of error picks which
 * empty-state parameters are shown. Those parameters get a FeedsRetryClickA listener that is bound
 * to the UserView.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

class GetFeedsFailure(private val callback: (FeedListView.LoadDataResponse) -> Unit,
                      private val params: FeedListView.Params,
                      private val view: UserView): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(FeedListView.LoadDataResponse().apply {
            this.sourceParams = params
            this.feeds = null
            this.success = false
            // The checks run in order. An error that passes both network tests shows the
            // no-network state, because that test comes first. Any other error falls through to
            // the server-error state.
            this.emptyParams = when {
                p1.isNoNetworkError() -> {
                    EmptyView.Params.genNoNetwork()
                }
                p1.isNetworkError() -> {
                    EmptyView.Params.genSocketError()
                }
                else -> {
                    EmptyView.Params.genServerError()
                }
            }.apply {
                this.clickListener = FeedsRetryClickA(view)
            }
        })
    }
}
