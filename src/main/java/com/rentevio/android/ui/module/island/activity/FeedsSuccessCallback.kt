/*
 * Packs one page of feeds into a successful FeedListView.LoadDataResponse for the callback. The
 * response carries the list params, the page's data and its next cursor, and its empty view text
 * is chosen by the selected tab.
 */
package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

class FeedsSuccessCallback(
    private val callback: (FeedListView.LoadDataResponse) -> Unit,
    private val listParams: FeedListView.Params,
    private val selectedTab: Tag.Tab
) : (FeedsByNext?) -> Unit {
    override fun invoke(next: FeedsByNext?) {
        callback.invoke(FeedListView.LoadDataResponse().apply {
            this.sourceParams = listParams
            // A null page gives null feeds, not an empty list.
            this.feeds = next?.data
            // Both a null page and a null next cursor fall back to the empty string, so lastId is
            // never null.
            this.lastId = next?.next ?: ""
            this.success = true
            // Only the newest tab gets the invite-to-post empty text; newest-reply, hottest and
            // featured show the plain empty view.
            this.emptyParams = when {
                selectedTab.isNewest() -> EmptyView.Params.genEmpty()
                    .apply { errorText = "岛上空空如也\n快来成为第一个发布的岛民吧" }
                selectedTab.isNewestReply() -> EmptyView.Params.genEmpty()
                selectedTab.isHottest() -> EmptyView.Params.genEmpty()
                selectedTab.isFeatured() -> EmptyView.Params.genEmpty()
                else -> EmptyView.Params.genEmpty()
            }
        })
    }
}
