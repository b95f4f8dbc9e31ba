/*
 * Second step of a first follow-tag page load. It takes the user's tags, which may be null, and
 * requests feeds with them as followedTags, handing the list view's callback through unchanged.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.feed.view.FeedListView

internal class HomePageFollowTagLoadCallback(
        private val fragment: HomePageFragment,
        private val params: FeedListView.Params,
        private val callback: (FeedListView.LoadDataResponse) -> Unit
) : (ArrayList<Tag>?) -> Unit {

    override fun invoke(p1: ArrayList<Tag>?) {
        fragment.getFeeds(params, followedTags = p1, callback = callback)
    }
}
