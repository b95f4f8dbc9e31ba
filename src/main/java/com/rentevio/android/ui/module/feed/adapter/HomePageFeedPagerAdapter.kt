/*
 * Builds each home tab's page when the pager asks for it, checking the tab in a fixed order: TV,
 * club, notice type, tag type, sub-tabs, then a plain feed list. The first match wins, so a tab
 * flagged both TV and club gets a TV list. Each page copies the adapter's provider reference at
 * build time, so a setter called later affects only pages built after it.
 */
package com.rentevio.android.ui.module.feed.adapter

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.club.view.ClubNoticeListView
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.FeedViewPagerView
import com.rentevio.android.ui.module.island.view.UserTagsView
import com.rentevio.android.ui.module.tv.view.TVListView

/**
 * One page per home tab, chosen by the tab's type: the TV list, the voice-chat rooms, the notices,
 * the user's islands, a feed pager when the tab has sub-tabs, or else a feed list. Each page gets
 * the data provider of its kind, as set when the page is built.
 */
class HomePageFeedPagerAdapter : BasePagerAdapter<AppConfig.HomepageTab>() {

    /**
     * Each provider may stay null; a page built then receives null.
     */
    private var dataProvider4FeedList: FeedListView.DataProvider? = null
    private var dataProvider4TVList: TVListView.DataProvider? = null
    private var dataProvider4ClubList: ClubRoomListView.DataProvider? = null
    private var dataProvider4ClubNoticeList: ClubNoticeListView.DataProvider? = null
    private var dataProvider4UserTagsView: UserTagsView.DataProvider? = null

    fun setDataProvider4FeedList(dataProvider: FeedListView.DataProvider?) {
        dataProvider4FeedList = dataProvider
    }

    fun setDataProvider4TVList(dataProvider: TVListView.DataProvider?) {
        dataProvider4TVList = dataProvider
    }

    fun setDataProvider4ClubList(dataProvider: ClubRoomListView.DataProvider?) {
        dataProvider4ClubList = dataProvider
    }

    fun setDataProvider4ClubNoticeList(dataProvider: ClubNoticeListView.DataProvider?) {
        dataProvider4ClubNoticeList = dataProvider
    }

    fun setDataProvider4UserTagsView(dataProvider: UserTagsView.DataProvider?) {
        dataProvider4UserTagsView = dataProvider
    }

    override fun itemView(container: ViewGroup, position: Int, data: AppConfig.HomepageTab): View {
        val context = container.context
        // One source label per tab: a fixed prefix joined with the tab's name, handed to every
        // page kind.
        val from = "首页-${data.name}"
        return when {
            data.isTV -> TVListView(context).apply {
                params = TVListView.Params().also {
                    it.scene = TVListView.Params.SCENE_HOME_PAGE
                    it.from = from
                }
                dataProvider = dataProvider4TVList
            }
            data.isClub -> ClubRoomListView(context).apply {
                params = ClubRoomListView.Params().also {
                    it.scene = ClubRoomListView.Params.SCENE_LIST
                    it.from = from
                }
                dataProvider = dataProvider4ClubList
            }
            // Notice tabs ask for the recommend mode and take the label as from4GIO.
            data.type == AppConfig.HomepageTab.TYPE_CLUB_NOTICE -> ClubNoticeListView(context).apply {
                params = ClubNoticeListView.Params().also {
                    it.isHomePage = true
                    it.mode = "recommend"
                    it.from4GIO = from
                }
                dataProvider = dataProvider4ClubNoticeList
            }
            data.type == AppConfig.HomepageTab.TYPE_TAG -> UserTagsView(context).apply {
                params = UserTagsView.Params().also {
                    it.isHomePage = true
                    it.from = from
                }
                dataProvider = dataProvider4UserTagsView
            }
            // A tab with sub-tabs gets a nested pager instead of a single feed list.
            data.subtab.isNotEmpty() -> FeedViewPagerView(context).apply {
                // Qualified with this@ because inside apply the pager's own dataProvider4FeedList
                // shadows the adapter's; the nested lists get the adapter's feed provider.
                dataProvider4FeedList = this@HomePageFeedPagerAdapter.dataProvider4FeedList
                dataProvider = object : FeedViewPagerView.DataProvider() {
                    override fun loadTabs(callback: (ArrayList<FeedViewPagerView.Tab>) -> Unit) {
                        // Each loadTabs call builds one Tab per sub-tab, in order, each carrying
                        // the parent tab: three sub-tabs give three Tabs.
                        callback(ArrayList(data.subtab.map { subTab ->
                            FeedViewPagerView.Tab().also {
                                it.scene = FeedViewPagerView.Tab.SCENE_HOME_PAGE
                                it.from = from
                                it.homepageTab = data
                                it.homepageTabSubTab = subTab
                            }
                        }))
                    }
                }
            }
            else -> FeedListView(context).apply {
                // Scoped to this tab through homepageTab, so the list knows which tab it serves.
                params = FeedListView.Params().also {
                    it.scene = FeedListView.Params.SCENE_HOME_PAGE
                    it.homepageTab = data
                    it.from = from
                }
                dataProvider = dataProvider4FeedList
            }
        }
    }
}
