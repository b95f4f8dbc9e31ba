/*
 * Implements FeedListView.DataProvider by passing each request, with its params or ids and
 * callback unchanged, to the matching UserView method. The requests cover feed lists, favorite TV
 * box data, single feeds and favorite cancellation. No state is held here, so results reach the
 * list only through the callbacks that UserView invokes.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.internal.TvBoxAdapter

private class PagerFeedDataProvider(
    private val userView: UserView
) : FeedListView.DataProvider() {
    override fun loadData(params: FeedListView.Params, callback: (FeedListView.LoadDataResponse) -> Unit) {
        userView.getFeeds(params, callback)
    }

    override fun loadData4FavoriteTvBox(callback: (TvBoxAdapter.Data?) -> Unit) {
        userView.getFavoriteTvBox(callback)
    }

    override fun getFeed(feedId: String, callback: (Feed?) -> Unit) {
        userView.getFeed(feedId, callback)
    }

    override fun cancelFavorite(feed: Feed, callback: (Boolean) -> Unit) {
        userView.cancelFavoriteFeed(feed, callback)
    }
}
