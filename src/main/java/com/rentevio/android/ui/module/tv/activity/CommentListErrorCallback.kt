/*
 * Turns a failed comment-list load into an unsuccessful response with no comments and hands it to
 * the view's callback.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.common.EmptyView

internal class CommentListErrorCallback(private val callback: (CommentListView.LoadDataResponse) -> Unit) : ((Throwable) -> Unit) {
    override fun invoke(e: Throwable) {
        callback(
                CommentListView.LoadDataResponse().also {
                    it.comments = null
                    it.isSuccess = false
                    // No-network is checked before the wider network check, so an offline error
                    // gets the no-network empty state, any other network error the socket-error
                    // state, and everything else the server-error state.
                    it.emptyParams = if (e.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if (e.isNetworkError()) EmptyView.Params.genSocketError() else EmptyView.Params.genServerError()
                }
        )
    }
}
