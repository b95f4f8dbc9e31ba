/*
 * Builds a failed TVListView.LoadDataResponse with no feeds and passes it to the callback. It
 * chooses the empty-state parameters by the kind of error. Unlike the feed failure handlers, it
 * sets no source params. Its retry listener is a TvFeedsRetryClick bound to the UserView.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView

class GetTvFeedsFailure(private val callback: (TVListView.LoadDataResponse) -> Unit,
                        private val view: UserView): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(TVListView.LoadDataResponse().apply {
            this.feeds = null
            this.success = false
            // No-network is tested before general network errors. All remaining errors show the
            // server-error state.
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
                this.clickListener = TvFeedsRetryClick(view)
            }
        })
    }
}
