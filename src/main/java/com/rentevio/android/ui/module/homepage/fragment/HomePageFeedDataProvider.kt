/*
 * Routes feed list loads through the home page fragment by the kind of params. Recommend lists
 * fetch island hot items first and then feeds. The first page of a follow-tag list fetches the
 * user's tags first and then feeds. All other cases load feeds directly. Single-feed and
 * recommended-tag lookups are forwarded to the fragment.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.feed.view.FeedListView

class HomePageFeedDataProvider(private val fragment: HomePageFragment) : FeedListView.DataProvider() {

    override fun loadData(params: FeedListView.Params, callback: (FeedListView.LoadDataResponse) -> Unit) {
        when {
            params.isHomePageRecommend() -> {
                // Two-step load: HomePageRecommendLoadCallback receives the island hot result and
                // only then asks getFeeds for the page.
                fragment.islandHot(params = params, callback = HomePageRecommendLoadCallback(fragment = fragment, params = params, callback = callback))
            }
            params.isHomePageFollowTag() -> {
                when {
                    // Only a first page, where lastId is null or empty, fetches the user's tags.
                    // Later pages pass followedTags as null explicitly.
                    params.lastId.isNullOrEmpty() -> {
                        fragment.userTags(from = params.from, callback = HomePageFollowTagLoadCallback(fragment = fragment, params = params, callback = callback))
                    }
                    else -> {
                        fragment.getFeeds(params = params, followedTags = null, callback = callback)
                    }
                }
            }
            else ->
                fragment.getFeeds(params = params, callback = callback)
        }
    }

    override fun getFeed(feedId: String, callback: (Feed?) -> Unit) {
        fragment.getFeed(feedId = feedId, callback = callback)
    }

    override fun recommendTags(params: FeedListView.Params, callback: (ArrayList<Tag>) -> Unit) {
        // A null tag list from the fragment reaches the caller as an empty list, so this callback
        // never sees null.
        fragment.recommendTags(from = params.from) { callback(it ?: arrayListOf()) }
    }
}
