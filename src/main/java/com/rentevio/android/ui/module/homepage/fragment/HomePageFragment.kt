/*
 * Hosts the home page as a ViewPager of tabs whose list comes from the app config, with a title
 * indicator kept in step with it. initViewData registers the presenters and requests the app
 * config. Its callback builds the tab list, fills both adapters in the same order, and then
 * selects a start tab after a delay. Each page view reaches data through provider objects that are
 * given this fragment, so they call its internal loader methods, which wrap the presenters. Page
 * selection refreshes the current page and moves resume/pause between the pages. Two busy flags
 * keep overlapping background checks from starting.
 */
package com.rentevio.android.ui.module.homepage.fragment

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.base.FloatingViewLayerActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.club.view.ClubNoticeListView
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.adapter.HomePageFeedPagerAdapter
import com.rentevio.android.ui.module.feed.adapter.HomePageFeedPagerTitleAdapter
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.FeedViewPagerView
import com.rentevio.android.ui.module.island.activity.IslandSearchActivity
import com.rentevio.android.ui.module.island.view.UserTagsView
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.mvp.AppConfigPresenter
import com.rentevio.android.ui.mvp.ClubNoticesPresenter
import com.rentevio.android.ui.mvp.ClubRoomsPresenter
import com.rentevio.android.ui.mvp.FeedPresenter
import com.rentevio.android.ui.mvp.FeedsPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.mvp.IslandHotPresenter
import com.rentevio.android.ui.mvp.RecommendTagsPresenter
import com.rentevio.android.ui.mvp.UserTagsPresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_home_page.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every page stays alive, so each lifecycle callback here is forwarded to all page views or to the
 * current one.
 */
class HomePageFragment : BaseFragment() {
    /**
     * Guards checkFeedPublish so only one publish check runs at a time; the request's finish
     * callback clears it.
     */
    private var isCheckFeedPublishIng = false
    /**
     * Set when checkFollowingHasUnread starts and cleared there on each early return; on the
     * remote path it is still set when the method returns, and the fragment is handed to that
     * callback.
     */
    internal var isCheckingFollowingHasUnread = false

    companion object {
        private const val KEY_PARAMS = "params"
        /**
         * Params goes into the arguments as a Serializable, so it is kept when Android recreates
         * the fragment from saved state.
         */
        fun newInstance(params: Params = Params()): HomePageFragment {
            val bundle = Bundle()
            bundle.putSerializable(KEY_PARAMS, params)
            val instance = HomePageFragment()
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * Never returns null: missing arguments, or a value of another type, give a fresh Params.
     */
    private fun getParams(): Params {
        val argument = arguments?.getSerializable(KEY_PARAMS)
        return if (argument is Params) argument else Params()
    }

    /**
     * Gives 0 while the synthetic view_pager is null, for example before the layout is inflated.
     */
    fun getCurrentPosition(): Int = view_pager?.currentItem ?: 0

    /**
     * Gives null when the position is past the title list, for example position 0 while tabs are
     * not loaded and count is 0.
     */
    private fun getCurrentTab(): AppConfig.HomepageTab? =
        if (getCurrentPosition() < pagerTitleAdapter.count) pagerTitleAdapter.getItem(
            getCurrentPosition()
        ) else null

    /**
     * There is one presenter per backend area, and all of them are handed to the base fragment in
     * initViewData.
     */
    private val appConfigPresenter = AppConfigPresenter()
    private val islandHotPresenter = IslandHotPresenter()
    private val feedPresenter = FeedPresenter()
    private val feedsPresenter = FeedsPresenter()
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val userTagsPresenter = UserTagsPresenter()
    private val recommendTagsPresenter = RecommendTagsPresenter()
    private val clubRoomsPresenter = ClubRoomsPresenter()
    private val clubNoticesPresenter = ClubNoticesPresenter()

    /**
     * Lazy, so the click listener is given the fully created fragment.
     */
    internal val pagerTitleAdapter: HomePageFeedPagerTitleAdapter by lazy {
        HomePageFeedPagerTitleAdapter().apply {
            setOnClickListener(HomePageTitleClickListener(this@HomePageFragment))
        }
    }

    /**
     * Each data provider gets this fragment and calls back into loaders such as getFeeds or
     * getClubRooms. The same tab list feeds this adapter and the title adapter, so position i
     * means the same tab in both.
     */
    private val pagerAdapter: HomePageFeedPagerAdapter by lazy {
        HomePageFeedPagerAdapter().apply {
            setDataProvider4FeedList(HomePageFeedDataProvider(this@HomePageFragment))
            setDataProvider4TVList(HomePageTvDataProvider(this@HomePageFragment))
            setDataProvider4ClubList(HomePageClubRoomDataProvider(this@HomePageFragment))
            setDataProvider4ClubNoticeList(HomePageClubNoticeDataProvider(this@HomePageFragment))
            setDataProvider4UserTagsView(HomePageUserTagsDataProvider(this@HomePageFragment))
        }
    }

    /**
     * Only the visible page is resumed, because page selection keeps the other pages paused.
     */
    override fun onResume() {
        super.onResume()
        DbHelper.setMainPageHomePage(true)
        checkFollowingHasUnread()
        growingIOListExposure()
        (pagerAdapter.getView(getCurrentPosition()) as? BaseView)?.onResume()
    }

    /**
     * Holds the distinct feed ids seen through BrowseFeed4HomePage events for as long as this
     * fragment instance lives.
     */
    private val browserFeedIds = ArrayList<String>()

    /**
     * Pauses every page, not just the current one, because the offscreen limit keeps all pages
     * alive.
     */
    override fun onPause() {
        super.onPause()
        for (i in 0 until pagerAdapter.count) {
            val view = pagerAdapter.getView(i)
            if (view is BaseView) {
                view.onPause()
            }
        }
    }

    /**
     * Page views are destroyed before super so that each one is torn down while the fragment view
     * still exists.
     */
    override fun onDestroyView() {
        for (i in 0 until pagerAdapter.count) {
            val view = pagerAdapter.getView(i)
            if (view is BaseView) {
                view.onDestroy()
            }
        }
        super.onDestroyView()
    }

    override fun layoutContentResID() = R.layout.fragment_home_page

    override fun initViewBindClick() {
        btn_fm?.click {
            FloatingViewLayerActivity.showFM(it.context)
        }
        // Search shows in debug builds or when the config does not close it; otherwise the button
        // is hidden.
        if ((AppUtils.isDebug() || !DbHelper.getAppConfig().isCloseSearch)) {
            btn_search?.click {
                IslandSearchActivity.newInstance(it.context, IslandSearchActivity.Params().apply {
                    isSearch = true
                    hint = "搜索"
                    from = "岛页"
                    tag_filter = "sensitive"
                })
            }
        } else {
            btn_search?.visibility = View.GONE
        }
        //初始化分类
        val commonNavigator = CommonNavigator(context)
        // The indicator reads titles from pagerTitleAdapter; ViewPagerHelper.bind keeps its scroll
        // and selection in step with view_pager.
        view_pager_title?.setNavigator(commonNavigator.apply { adapter = pagerTitleAdapter })
        ViewPagerHelper.bind(view_pager_title, view_pager)
        // On a selection, this refreshes the new page, logs its exposure and broadcasts the
        // current tab, which can be null. It then resumes the selected BaseView page and pauses
        // the rest.
        view_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageChange()
                growingIOListExposure()
                EventBus.getDefault().post(EventModel(EventCode.HomePageTabChange, getCurrentTab()))
                for (i in 0 until pagerAdapter.count) {
                    val view = pagerAdapter.getView(i)
                    if (view is BaseView) {
                        if (i == position) {
                            view.onResume()
                        } else {
                            view.onPause()
                        }
                    }
                }
            }
        })
        // The adapter is attached after the listener and is still empty; the tabs arrive later in
        // initCategories.
        view_pager?.adapter = pagerAdapter
    }

    override fun initViewData() {
        addPresenters(
            appConfigPresenter,
            islandHotPresenter,
            feedPresenter,
            feedsPresenter,
            iVideosGetVideosPresenter,
            userTagsPresenter,
            recommendTagsPresenter,
            clubRoomsPresenter,
            clubNoticesPresenter
        )
        // Tabs are only built in the app config callback, so the pager stays empty until that
        // request calls back.
        appconfig()
    }

    private fun appconfig() {
        appConfigPresenter.appconfig {
            initCategories()
        }
    }

    /**
     * 热门话题
     */
    internal fun islandHot(
        params: FeedListView.Params,
        callback: (ArrayList<IslandHot>?) -> Unit = IslandHotNoOpCallback
    ) {
        // Hot topics load only for the first page. Any load-more call, for example lastId "123",
        // gets null at once and no request is sent.
        if (!params.lastId.isNullOrEmpty()) {
            callback.invoke(null)
            return
        }
        islandHotPresenter.islandHot(
            IslandHotForwardCallback(callback),
            IslandHotErrorCallback(callback)
        )
    }

    /**
     * 根据id获得feed
     */
    internal fun getFeed(feedId: String?, callback: (Feed?) -> Unit) {
        // An empty or null id answers null at once and sends no request.
        if (feedId.isNullOrEmpty()) {
            callback.invoke(null)
        } else {
            feedPresenter.feed(feedId, GetFeedCallback(callback), GetFeedErrorCallback(callback))
        }
    }

    /**
     * 用户关注的话题
     */

    internal fun userTags(from: String, callback: (ArrayList<Tag>?) -> Unit = UserTagsNoOpCallback) {
        // An empty filter is sent; `from` goes to the success callback only.
        userTagsPresenter.userTags(
            filter = "",
            success = UserTagsFromCallback(callback, from),
            error = UserTagsErrorCallback(callback)
        )
    }

    /**
     * 推荐的话题
     */

    internal fun recommendTags(from: String, callback: (ArrayList<Tag>?) -> Unit = RecommendTagsNoOpCallback) {
        recommendTagsPresenter.recommendTags(
            RecommendTagsFromCallback(callback, from),
            RecommendTagsErrorCallback(callback)
        )
    }

    internal fun getFeeds(
        params: FeedListView.Params,
        islandHots: ArrayList<IslandHot>? = null,
        followedTags: ArrayList<Tag>? = null,
        callback: (FeedListView.LoadDataResponse) -> Unit
    ) {
        // The first non-null type wins. For example, with homepageTab null and the feedTab sub tab
        // of type 2, home_tab is "2". With both null it is "0".
        val type = params.homepageTab?.type ?: params.feedTab?.homepageTabSubTab?.type ?: 0
        // The success callback gets the resolved type, the paging cursor and any prefetched hot
        // topics and followed tags, so it can merge them into the first page.
        feedsPresenter.feeds(
            "home",
            count = params.count,
            next = params.lastId,
            home_tab = type.toString(),
            success = FeedsLoadedCallback(
                type, params.lastId, this, callback, params, islandHots, followedTags
            ),
            error = FeedsErrorCallback(callback, params, this)
        )
    }

    /**
     * If a check is already in flight, the call returns without ever calling its callback.
     * Otherwise it asks for one feed from the current user, and the finish hook clears the flag.
     */
    @Synchronized
    private fun checkFeedPublish(callback: (Boolean) -> Unit) {
        if (isCheckFeedPublishIng) {
            return
        }
        isCheckFeedPublishIng = true
        feedsPresenter.feeds("user", 1, "", user_target = AppToken.getInstance().uid, success = CheckFeedPublishCallback(callback), finish = {
            isCheckFeedPublishIng = false
        })
    }

    /**
     * Runs only while the guide is enabled in DbHelper and the id is non-empty. Ids are stored
     * without duplicates.
     */
    private fun guideCreateFeedDialog(feedId: String?) {
        //不需要展示引导弹窗
        if (!DbHelper.isGuideCreateFeedDialog()) {
            return
        }
        if (feedId.isNullOrEmpty()) {
            return
        }
        if (!browserFeedIds.contains(feedId)) {
            browserFeedIds.add(feedId)
        }
        // A check starts once more than five distinct ids are stored. For example, after ids a to
        // f the size is 6 and the check runs. From then on every browse event, even of a repeated
        // id, triggers it, subject to the in-flight guard.
        if (browserFeedIds.size > 5) {
            // `activity ?: return` leaves the whole method when the fragment is detached, so no
            // dialog callback is built.
            checkFeedPublish(GuideCreateFeedDialogCallback(activity ?: return))
        }
    }

    /**
     * 获得视频
     */
    internal fun getTvFeed(feedId: String?, callback: (IslandTvFeedModel?) -> Unit) {
        // Like getFeed, a missing id answers null without a request.
        if (feedId.isNullOrEmpty()) {
            callback.invoke(null)
            return
        }
        iVideosGetVideosPresenter.getVideosById(
            feedId,
            TvFeedCallback(callback),
            TvFeedErrorCallback(callback)
        )
    }

    /**
     * The cursor, count, offset and bigger come from the list params; the two empty strings are
     * passed as they stand.
     */
    internal fun getTvFeeds(params: TVListView.Params, response: (TVListView.LoadDataResponse) -> Unit) {
        iVideosGetVideosPresenter.getVideos(
            params.lastId,
            params.count,
            params.offset,
            params.bigger,
            "",
            "",
            TvFeedsCallback(response),
            TvFeedsErrorCallback(response, this)
        )
    }

    /**
     * 部落列表
     */
    internal fun getClubRooms(params: ClubRoomListView.Params, response: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // The first page chains two requests: recommended notices, then recommended rooms, and the
        // callback combines both. Later pages (non-empty lastId) fetch only more notices.
        if (params.lastId.isNullOrEmpty()) {
            clubRecommendNotices(params) {
                clubRecommendRooms(ClubRecommendRoomsLoadedCallback(this, params, response, it))
            }
        } else {
            clubNotices(params, GetClubRoomsCallback(response))
        }
    }

    /**
     * 部落推荐-通告
     */
    private fun clubRecommendNotices(params: ClubRoomListView.Params, callback: (ClubRecommendNotices?) -> Unit) {
        // Always asks with the mode "follow"; the source callback gets params so the result can be
        // tied to the request that produced it.
        clubNoticesPresenter.clubRecommendNotices(
            "follow",
            ClubRecommendNoticesSourceCallback(callback, params),
            ClubRecommendNoticesErrorCallback(callback)
        )
    }

    /**
     * 更多通告
     */
    internal fun clubNotices(params: ClubRoomListView.Params, callback: (ClubNotices?) -> Unit) {
        // An empty mode is sent with the list's lastId as the cursor.
        clubNoticesPresenter.clubNotices(
            "",
            params.lastId,
            ClubNoticesSourceCallback(callback, params),
            ClubNoticesErrorCallback(callback)
        )
    }

    /**
     * 更多通告
     */
    internal fun getClubNotices(params: ClubNoticeListView.Params, callback: (ClubNoticeListView.LoadDataResponse) -> Unit) {
        // The same empty-state params serve both branches, and tapping them force-refreshes the
        // current page.
        val mode = params.mode
        val emptyParams = EmptyView.Params.genEmpty().apply {
            errorText = "还没有通告"
            clickListener = {
                onPageChange(true)
            }
        }
        // With no mode, the call succeeds at once with an empty list state and sends no request.
        if (mode.isNullOrEmpty()) {
            callback.invoke(ClubNoticeListView.LoadDataResponse().apply {
                sourceParams = params
                isSuccess = true
                this.emptyParams = emptyParams
            })
        } else {
            clubNoticesPresenter.clubNotices(
                mode,
                params.lastId,
                ClubNoticesResponseCallback(callback, params, emptyParams),
                ClubNoticesErrorResponseCallback(callback, params, this)
            )
        }
    }

    /**
     * 推荐部落
     */
    private fun clubRecommendRooms(callback: (ArrayList<ClubRoom>?) -> Unit) {
        // Both callbacks go to the same consumer, which clubRecommendNotices' result chains into
        // in getClubRooms.
        clubRoomsPresenter.clubRecommendRooms(
            ClubRecommendRoomsCallback(callback),
            ClubRecommendRoomsErrorCallback(callback)
        )
    }

    /**
     * 我的部落
     */
    internal fun clubRooms(callback: (ClubRooms?) -> Unit) {
        // Success and error callbacks wrap the same consumer.
        clubRoomsPresenter.clubRooms(
            ClubRoomsCallback(callback),
            ClubRoomsErrorCallback(callback)
        )
    }

    /**
     * 部落接口异常处理
     */
    private fun handleError(error: Throwable, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // The error maps to an empty state. The no-network check runs first, so it wins over the
        // general network case; anything else counts as a server error. Tapping retries with a
        // forced refresh.
        callback.invoke(ClubRoomListView.LoadDataResponse().apply {
            isSuccess = false
            emptyParams = (if (error.isNoNetworkError()) {
                EmptyView.Params.genNoNetwork()
            } else if (error.isNetworkError()) {
                EmptyView.Params.genSocketError()
            } else {
                EmptyView.Params.genServerError()
            }).apply {
                clickListener = {
                    onPageChange(true)
                }
            }
        })
    }

    /**
     * EventBus delivers this on the main thread, so it can touch the pager and its views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.getEventCode()) {
            EventCode.BrowseFeed4HomePage -> {
                // A null payload or an empty one gives "", which guideCreateFeedDialog then
                // ignores. If the first element is not a String, eventReceive returns without
                // doing anything.
                val id = with(eventModel.getObject() ?: arrayOfNulls<Any>(0)) {
                    if (this.isEmpty()) {
                        ""
                    } else {
                        this[0] as? String ?: return
                    }
                }
                guideCreateFeedDialog(id)
            }
            // Force-refreshes every FeedListView page whose params mark it as the home following
            // list.
            EventCode.FeedList4Follow -> {
                for (i in 0 until pagerAdapter.count) {
                    (pagerAdapter.getView(i) as? FeedListView)?.apply {
                        if (params.isHomePageFollowing()) {
                            refresh(true)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Skipped while the position is past the tab list, for example before the tabs load. Otherwise
     * it logs the current tab name with a fixed prefix.
     */
    fun growingIOListExposure() {
        if (getCurrentPosition() >= pagerAdapter.count) {
            return
        }
        val name = pagerAdapter.getItem(getCurrentPosition()).name
        GrowingIOTrackHelper.list_exposure("首页-$name")
    }

    /**
     * 关注的页面是否存在未读
     */
    private fun checkFollowingHasUnread() {
        // The loop does not break, so if several tabs are marked following, the last one and its
        // index are used.
        var index = -1
        if (isCheckingFollowingHasUnread) {
            return
        }
        isCheckingFollowingHasUnread = true
        var followingTab: AppConfig.HomepageTab? = null
        for (i in 0 until pagerTitleAdapter.count) {
            val item = pagerTitleAdapter.getItem(i)
            if (item.isFollowing) { // 关注
                followingTab = item
                index = i
            }
        }
        if (followingTab == null) {
            isCheckingFollowingHasUnread = false
            return
        }
        // A tab already flagged unread needs no request, so the flag is cleared and the method
        // returns.
        if (followingTab.hasUnread) {
            // 已经有未读，不需要再次查
            isCheckingFollowingHasUnread = false
            return
        }
        // The stored first following feed is passed with the tab and its index, so the callback
        // can compare it with the remote first feed.
        val followingFirstFeed = DbUtils.getInstance().getFollowingFirstFeed()
        getRemoteFollowingFirstFeed(CheckFollowingUnreadCallback(followingFirstFeed, followingTab, this, index))
    }

    private fun getRemoteFollowingFirstFeed(callback: (Feed?) -> Unit) {
        // Fetches up to 20 home feeds with home_tab "1" and no cursor; success and error both wrap
        // the same consumer.
        feedsPresenter.feeds("home", 20, "", home_tab = "1", success = RemoteFirstFeedCallback(callback), error = RemoteFirstFeedErrorCallback(callback))
    }

    private fun isMainPageHomePageRecommend(): Boolean = DbHelper.isMainPageHomePageRecommend()

    /**
     * An empty config list is filled with six default tabs, where the tab of type 0 is marked
     * selected. Tabs without a name are then dropped.
     */
    private fun initCategories() {
        val homepageTabs = DbHelper.getAppConfig().homepageTabs
        if (homepageTabs.isNullOrEmpty()) {
            homepageTabs.add(AppConfig.HomepageTab().apply {
                name = "岛"
                selected = 0
                type = 9
            })
            homepageTabs.add(AppConfig.HomepageTab().apply {
                name = "岛友"
                selected = 0
                type = 1
            })
            homepageTabs.add(AppConfig.HomepageTab().apply {
                name = "环游"
                selected = 1
                type = 0
            })
            homepageTabs.add(AppConfig.HomepageTab().apply {
                name = "此刻"
                selected = 0
                type = 2
            })
            homepageTabs.add(AppConfig.HomepageTab().apply {
                name = "语聊"
                selected = 0
                type = 7
            })
            homepageTabs.add(AppConfig.HomepageTab().apply {
                name = "通告"
                selected = 0
                type = 8
            })
        }
        val tabs = ArrayList<AppConfig.HomepageTab>()
        homepageTabs.forEachIndexed { _, homepageTab ->
            if (!homepageTab.name.isNullOrEmpty()) {
                tabs.add(homepageTab)
            }
        }
        // The titles must be set before checkFollowingHasUnread, which scans the title adapter for
        // the following tab.
        pagerTitleAdapter.setData(tabs)
        checkFollowingHasUnread()
        pagerAdapter.setData(tabs)
        // The offscreen limit equals the tab count, so no page is ever destroyed while the pager
        // lives.
        view_pager?.offscreenPageLimit = tabs.size
        // The start tab is the first selected tab, or the first recommend tab when DbHelper asks
        // for it. With the defaults, the tab at index 2 is selected, so position is 2.
        var position = 0
        for (index in tabs.indices) {
            if (tabs[index].isSelected) {
                position = index
                break
            }
        }
        if (isMainPageHomePageRecommend()) {
            for (index in tabs.indices) {
                if (tabs[index].isRecommend) {
                    position = index
                    break
                }
            }
        }
        // ViewPager sends no selection event when the item does not change, so page 0 is refreshed
        // and logged here by hand.
        addJob(300) {
            view_pager?.currentItem = position
            if (getCurrentPosition() == 0) {
                onPageChange(true)
                growingIOListExposure()
            }
        }
        IslandApplication.getInstance().handleRecentVisit(1000)
    }

    /**
     * Out-of-range positions are ignored. Feed and TV lists also get topFeedId, and only
     * FeedViewPagerView gets subType.
     */
    internal fun onPageChange(forceRefresh: Boolean = false, topFeedId: String = "", subType: Int = -1) {
        if (getCurrentPosition() < 0 || getCurrentPosition() >= pagerAdapter.count) {
            return
        }
        pagerAdapter.getView(getCurrentPosition())?.apply{
            when (this) {
                is FeedListView -> refresh(forceRefresh, topFeedId)
                is TVListView -> refresh(forceRefresh, topFeedId)
                is ClubRoomListView -> refresh(forceRefresh)
                is ClubNoticeListView -> refresh(forceRefresh)
                is UserTagsView -> refresh(forceRefresh)
                is FeedViewPagerView -> refresh(forceRefresh, topFeedId, subType)
            }
        }
    }

    /**
     * Gives the following label only when the current tab is the following tab. A position out of
     * range gives the default label.
     */
    fun getCurrentPage(): String {
        if (getCurrentPosition() >= pagerAdapter.count) {
            return "环游"
        }
        return if (pagerAdapter.getItem(getCurrentPosition()).isFollowing) {
            "关注"
        } else {
            "环游"
        }
    }

    /**
     * subType 二级分类，与 AppConfig.HomepageTab 的 type 字段比较，用于精确定位
     * type 顶部分类
     * topFeedId 置顶feed的id
     */
    fun gotoPager(type: Int, subType: Int = 0, topFeedId: String) {
        // Tabs are first matched on subType; if none matches, the top-level type is used. A
        // subType of 0, the default, is not matched, so a plain call goes by type. Nothing
        // happens when neither matches.
        var position = -1
        for (i in 0 until pagerAdapter.count) {
            val tab = pagerAdapter.getItem(i)
            if (subType != 0 && tab.type == subType) {
                position = i
                break
            }
        }
        if (position < 0) { // 没有匹配的二级分类，定位一级分类
            for (i in 0 until pagerAdapter.count) {
                val tab = pagerAdapter.getItem(i)
                if (tab.type == type) {
                    position = i
                    break
                }
            }
        }
        // The jump has no animation and happens only when the position changes. The page is always
        // force-refreshed with topFeedId and subType. For example, type 1 with subType 0 picks the
        // first tab of type 1.
        if (position >= 0) {
            if (position != getCurrentPosition()) {
                view_pager?.setCurrentItem(position, false)
            }
            onPageChange(true, topFeedId, subType)
        }
    }

    /**
     * 只刷新当前 pager
     */
    fun refresh() {
        // Forces a reload of the visible page only; the other pages keep their data.
        onPageChange(true)
    }

    /**
     * Has no fields, but it must be Serializable because newInstance stores it with
     * putSerializable.
     */
    class Params : Serializable
}
