/*
 * Builds a failed FeedListView.LoadDataResponse from a thrown error and passes it to the callback,
 * with no feeds and the request params echoed back. It matches GetFeedsFailure except for the
 * retry listener: the empty state here gets a FeedsRetryClickB bound to the UserView.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

class GetFeedsFailureAlt(private val callback: (FeedListView.LoadDataResponse) -> Unit,
                      private val params: FeedListView.Params,
                      private val view: UserView): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(FeedListView.LoadDataResponse().apply {
            this.sourceParams = params
            this.feeds = null
            this.success = false
            // The no-network test runs before the general network test, so it wins when both
            // match. Every unrecognised error shows the server-error parameters.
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
                this.clickListener = FeedsRetryClickB(view)
            }
        })
    }
}
