/*
 * Wraps a FeedsByNext page as a successful LoadDataResponse with the plain empty state. Before
 * that, it may hide the UserView's island title. The title is hidden only when islandName and
 * lastId are both null or empty and the page has no items.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

class GetFeedsSuccess(private val islandName: String?,
                      private val lastId: String?,
                      private val view: UserView,
                      private val callback: (FeedListView.LoadDataResponse) -> Unit,
                      private val params: FeedListView.Params): (FeedsByNext?) -> Unit {
    override fun invoke(p1: FeedsByNext?) {
        val result = p1?.data

        //没有动态的时候要把头部隐藏掉
        if (islandName.isNullOrEmpty() && lastId.isNullOrEmpty() && (result == null || result.isEmpty())) {
            view.islandTitleView.visibility = View.GONE
        }

        callback(FeedListView.LoadDataResponse().apply {
            this.sourceParams = params
            this.feeds = result
            // A null page or a null next gives an empty lastId.
            this.lastId = p1?.next ?: ""
            this.success = true
            this.emptyParams = EmptyView.Params.genEmpty()
        })
    }
}
