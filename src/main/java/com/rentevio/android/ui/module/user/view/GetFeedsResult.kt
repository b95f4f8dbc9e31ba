/*
 * Wraps a FeedsByNext page as a successful LoadDataResponse that carries the page data and its
 * next value as lastId. The empty-state parameters depend on whose profile the UserView shows. The
 * user's own profile gets the plain empty state with a custom message. Any other profile gets the
 * server-error state.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

class GetFeedsResult(private val callback: (FeedListView.LoadDataResponse) -> Unit,
                     private val params: FeedListView.Params,
                     private val view: UserView): (FeedsByNext?) -> Unit {
    override fun invoke(p1: FeedsByNext?) {
        callback(FeedListView.LoadDataResponse().apply {
            this.sourceParams = params
            this.feeds = p1?.data
            // A null page or a null next both give an empty lastId, not null.
            this.lastId = p1?.next ?: ""
            this.success = true
            this.emptyParams = if (view.getUserProfile().isMyself){
                EmptyView.Params.genEmpty().apply {
                    errorText = "收藏过的内容将会出现在这里"
                }
            }else{
                EmptyView.Params.genServerError()
            }
        })
    }
}
