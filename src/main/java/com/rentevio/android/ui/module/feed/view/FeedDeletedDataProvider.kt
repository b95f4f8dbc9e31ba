/*
 * Hands unfavoriting of a deleted feed item to the list view's data provider, then drops that
 * item's row from the linear adapter.
 */
package com.rentevio.android.ui.module.feed.view

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.module.feed.view.internal.item.FeedDeletedView

class FeedDeletedDataProvider(private val feedListView: FeedListView) : FeedDeletedView.DataProvider() {

    override fun cancelFavorite(feed: Feed, position: Int) {
        // The row is removed only when the callback passes true, and a null dataProvider skips the
        // whole step.
        feedListView.dataProvider?.cancelFavorite(feed) { isFavorite ->
            if (isFavorite) {
                feedListView.feedLinearAdapter.remove(position)
            }
        }
    }
}
