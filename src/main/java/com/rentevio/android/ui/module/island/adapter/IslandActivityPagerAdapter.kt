/*
 * Builds the page view for each island tab in a pager. The page is a TV list, a club room list or
 * a feed list, chosen from the tab's type. Each page gets fresh Params with a scene and a source
 * label, and TV and feed pages also get the tab and the tag from the adapter's params. Each data
 * provider field is handed only to its matching page type. A field still null when a page is built
 * leaves that page with no provider.
 */
package com.rentevio.android.ui.module.island.adapter

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.tv.view.TVListView

class IslandActivityPagerAdapter : BasePagerAdapter<Tag.Tab>() {
    var params: IslandActivity.Params? = null
    var dataProvider4FeedList: FeedListView.DataProvider? = null
    var dataProvider4ClubList: ClubRoomListView.DataProvider? = null
    var dataProvider4TVList: TVListView.DataProvider? = null

    /**
     * The checks run in order, so a tab that is both TV and club becomes a TV page. Any tab
     * matching neither check falls through to a feed list.
     */
    override fun itemView(container: ViewGroup, position: Int, tab: Tag.Tab): View {
        return when {
            tab.isTV() -> TVListView(container.context).apply {
                this.params = TVListView.Params().apply {
                    this.scene = "island"
                    this.islandTab = tab
                    // If params is unset, the page gets a null tag rather than failing.
                    this.tag = this@IslandActivityPagerAdapter.params?.tag
                    this.from = "岛详-TV"
                }
                this.dataProvider = this@IslandActivityPagerAdapter.dataProvider4TVList
            }
            tab.isClub() -> ClubRoomListView(container.context).apply {
                this.params = ClubRoomListView.Params().apply {
                    // Club pages get neither the tab nor the tag, so every club tab is built with
                    // identical params.
                    this.scene = "tag"
                    this.from = "岛详-语聊"
                }
                this.dataProvider = this@IslandActivityPagerAdapter.dataProvider4ClubList
            }
            else -> FeedListView(container.context).apply {
                this.params = FeedListView.Params().apply {
                    this.scene = "island"
                    this.islandTab = tab
                    this.tag = this@IslandActivityPagerAdapter.params?.tag
                    // The first matching check wins, in the order newest, newest-reply, hottest,
                    // featured. Other tabs get a label built from the tab name, so two tabs with
                    // the same name share a label.
                    this.from = when {
                        tab.isNewest() -> "岛详-最新"
                        tab.isNewestReply() -> "岛详-回应"
                        tab.isHottest() -> "岛详-最热"
                        tab.isFeatured() -> "岛精选-${tab.name}"
                        else -> "岛详-${tab.name}"
                    }
                }
                this.dataProvider = this@IslandActivityPagerAdapter.dataProvider4FeedList
            }
        }
    }

}
