/*
 * Turns a loaded feed page into a successful FeedListView.LoadDataResponse for the home page
 * lists. On the following tab, it first stores the first feed of a first page and clears the
 * unread mark on the tab strip. It then copies the feeds, hot islands, followed tags and next-page
 * cursor into the response and sets an end text for non-following lists. Last, it builds an empty
 * view whose button action depends on the list kind.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.R
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView

/**
 * Calls [callback] once feeds loaded in Feeds page.
 */
internal class FeedsLoadedCallback(
    private val tabType: Int,
    private val lastId: String?,
    private val fragment: HomePageFragment,
    private val callback: (FeedListView.LoadDataResponse) -> Unit,
    private val params: FeedListView.Params,
    private val islandHots: ArrayList<IslandHot>?,
    private val followedTags: ArrayList<Tag>?
) : (FeedsByNext?) -> Unit {
    override fun invoke(feedsByNext: FeedsByNext?) {
        val feeds = feedsByNext?.data

        // Following tab.
        if (tabType == 1) {
            // Save the first feed when the first page is loaded.
            if (lastId.isNullOrEmpty() && !feeds.isNullOrEmpty()) {
                // Only a first page, marked by a null or empty lastId, stores its first feed;
                // later pages skip this.
                DbUtils.instance.saveFollowingFirstFeed(feeds[0])
            }

            // Clear red dot.
            val count = fragment.pagerTitleAdapter.count
            // Only the first following tab with hasUnread is cleared and redrawn; the loop stops
            // there.
            for (i in 0 until count) {
                val homepageTab = fragment.pagerTitleAdapter.getItem(i) as AppConfig.HomepageTab
                if (homepageTab.isFollowing && homepageTab.hasUnread) {
                    homepageTab.hasUnread = false
                    fragment.pagerTitleAdapter.notifyItemChanged(i)
                    break
                }
            }
        }

        val r = FeedListView.LoadDataResponse()
        r.sourceParams = params
        r.feeds = feedsByNext?.data
        r.islandHots = islandHots
        r.followedTags = followedTags
        r.isSuccess = true
        // A missing next cursor becomes the empty string, not null.
        r.lastId = feedsByNext?.next ?: ""
        // Recommend, moment and every other non-following list get the same end text; the
        // following list gets none.
        when {
            params.isHomePageRecommend() -> {
                r.endText = "- 稍等片刻 -"
            }
            params.isHomePageMoment() -> {
                r.endText = "- 稍等片刻 -"
            }
            !params.isHomePageFollowing() -> {
                r.endText = "- 稍等片刻 -"
            }
            else -> {}
        }

        // The following list gets an empty state that points to find-friends. Every other list
        // starts from the server-error view and swaps its click action for a page refresh.
        val emptyParams = if (params.isHomePageFollowing()) {
            EmptyView.Params.genEmpty().apply {
                this.errorImageResId = R.drawable.image_empty_hello_islander
                this.errorText = "暂时还没有任何岛友分享\n关注岛友的内容将会出现在这里"
                btnText_1FFF91_border_1FFF91 = "去探索"
                clickListener = OpenFindFriendsAction(fragment)
            }
        } else {
            EmptyView.Params.genServerError().apply {
                when {
                    params.isHomePageRecommend() -> {
                        this.errorImageResId = R.drawable.image_empty
                        this.errorText = "暂无新的专属推荐内容\n先去别处逛逛"
                        clickListener = RecommendRefreshAction(fragment)
                    }

                    // Moment keeps the server-error image and text and only replaces the click
                    // action.
                    params.isHomePageMoment() ->{
                        clickListener = MomentRefreshAction(fragment)
                    }

                    !params.isHomePageFollowing() -> {
                        this.errorImageResId = R.drawable.image_empty
                        this.errorText = "该条目暂无新的专属推荐内容\n先去别处逛逛"
                        clickListener = OtherRefreshAction(fragment)
                    }
                }

            }
        }

        r.emptyParams = emptyParams
        callback(r)
    }

}
