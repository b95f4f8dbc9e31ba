/*
 * Shows a pull-to-refresh feed list for several scenes (home tabs, user page, favorites, island,
 * share), built from one vlayout DelegateAdapter that stacks fixed sub-adapters: island calendar,
 * followed tags, TV box, linear feeds, tips, recommended tags, waterfall, gallery, then the
 * loading and end footers. The host sets params and dataProvider, then calls refresh or loadData.
 * loadData resets the paging fields in Params and replaces the first page. loadMoreData appends
 * further pages, dropping duplicates, with the cursor carried in those same fields. Replies are
 * matched by dataUUID and a generation counter, so stale ones are dropped. Scroll callbacks drive
 * read tracking, video autoplay, follow guidance and load-more, and EventBus events patch feeds in
 * place and refresh the bound holders.
 */
package com.rentevio.android.ui.module.feed.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.utils.GuideFollowHelper
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.module.feed.activity.FeedWatcherActivity
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherDecorationView
import com.rentevio.android.ui.module.feed.view.internal.FeedGalleryAdapter
import com.rentevio.android.ui.module.feed.view.internal.FeedLinearAdapter
import com.rentevio.android.ui.module.feed.view.internal.FeedWaterFallAdapter
import com.rentevio.android.ui.module.feed.view.internal.TvBoxAdapter
import com.rentevio.android.ui.module.feed.view.internal.item.FeedDeletedView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedGalleryView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedLinearView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedVideoView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedWaterFallView
import com.rentevio.android.ui.module.feed.view.islandCalendar.IslandCalendarAdapter
import com.rentevio.android.ui.module.island.view.UserFollowedTagHorizontalListAdapter
import com.rentevio.android.ui.module.island.view.internal.usertagsview.GeneralTipsAdapter
import com.rentevio.android.ui.module.island.view.internal.usertagsview.TagAdapter
import com.rentevio.android.ui.module.user.view.UserHorizontalList4RecommendAdapter
import com.rentevio.android.ui.module.user.view.UserList4RecommendAdapter
import com.rentevio.android.ui.module.user.view.UserView
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.io.Serializable
import java.util.UUID

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * List view whose state is shared by params, the paging flags and the sub-adapters. Every data
 * path ends in one of the three feed adapters, and which one is chosen each time from
 * params.islandTab.
 */
class FeedListView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    // 场景
    //    首页， Params, HomePage, $Tab
    //    用户页， Params, User, $UserProfile
    //    收藏页， Params, Favorite
    //    岛页， Params, Island
    //    分享列表， Params, Share
    abstract class DataProvider {

        /**
         * Default reports no TV box. loadData then passes null to tvBoxAdapter.setSingleData,
         * which leaves the box item empty.
         */
        open fun loadData4FavoriteTvBox(callback: (TvBoxAdapter.Data?) -> Unit) {
            callback.invoke(null)
        }

        /**
         * Default never invokes the callback, so recommendTagsAdapter keeps whatever data it
         * already had.
         */
        open fun recommendTags(params: Params, callback: (ArrayList<Tag>) -> Unit) {

        }

        /**
         * Receives a deep copy of params. The reply is applied only if response.sourceParams
         * carries the same dataUUID as that copy. The callback updates views directly.
         */
        abstract fun loadData(params: Params, callback: (LoadDataResponse) -> Unit)

        /**
         * Used only by addPushTopFeed. A null feed leaves topFeed null and inserts nothing.
         */
        abstract fun getFeed(feedId: String, callback: (feed: Feed?) -> Unit)

        /**
         * Default does nothing and never calls back.
         */
        open fun cancelFavorite(feed: Feed, callback: (Boolean) -> Unit) {

        }

    }

    /**
     * Scene and paging state for one list. Each request gets a deep copy (getDeepCopy), so the
     * provider cannot change this instance. Only loadData and loadMoreData advance lastId,
     * lastFeed, pageNumber and offset here.
     */
    class Params : Serializable {

        /**
         * The values of scene. Each is*() predicate below compares scene with one of them.
         */
        companion object {
            // 首页
            // 参数中需要包含
            //      FeedTab
            public const val SCENE_HOME_PAGE = "home_page"

            // 用户页
            // 参数中需要包含
            //      UserTab
            //      UserProfile
            public const val SCENE_USER = "user"

            // 首页，用户页，列表
            public const val SCENE_HOME_PAGE_USER = "home_page_user"

            // 首页，列表
            public const val SCENE_HOME_PAGE_FAVORITE = "home_page_favorite"

            // 收藏页，列表
            public const val SCENE_FAVORITE = "favorite"

            // 岛页
            public const val SCENE_ISLAND = "island"

            // 分享
            public const val SCENE_SHARE = "share"
        }

        // 场景
        var scene = ""

        // 首页
        var homepageTab: AppConfig.HomepageTab? = null
        /**
         * Second source for the home tab. The home predicates check homepageTab first, and use
         * feedTab's sub-tab only when feedTab.isHomePage() is true.
         */
        var feedTab: FeedViewPagerView.Tab? = null

        // 用户页
        var userTab: UserView.Tab? = null
        /**
         * guideFollow passes this profile's uid, or "" when it is null.
         */
        var userProfile: UserProfile? = null

        // 岛
        var tag: Tag? = null
        /**
         * When the scene is island and this tab is featured, isWaterFall or isGallery picks the
         * adapter that holds the feeds; otherwise the linear adapter is used.
         */
        var islandTab: Tag.Tab? = null

        /**
         * Random per Params instance. loadData copies it into the view's dataUUID, and replies
         * whose sourceParams.dataUUID differ are ignored. Assigning a new Params therefore lets
         * refresh reload even after an earlier load.
         */
        var dataUUID = UUID.randomUUID().toString()

        // 用于网络请求 根据分页 lastId
        // 当下标滑到最后一个时，就去取数据
        // 请求成功后，如果lastId为empty就不再取数据了
        var lastId = ""
        /**
         * Reset to 0 by loadData, then set to the size of the first page's list, including an
         * inserted top feed. Each successful load-more page adds its raw network count before
         * duplicates are filtered, so 20 + 20 gives 40 even if 3 of the second page were already
         * shown.
         */
        var offset: Int = 0
        /**
         * Last feed of the latest page. On load-more it keeps the previous value when the new page
         * is empty.
         */
        var lastFeed: Feed? = null
        /**
         * Is 1 for the first request and becomes 2 once a first page with a non-empty lastId
         * arrives. Each further successful page adds one.
         */
        var pageNumber = 1
        /**
         * Page size handed to the provider. This view never changes it.
         */
        var count = 20

        // 来源于哪里
        var from = "其他"

        /**
         * Each scene test is an exact string match on scene, so an empty scene matches none of
         * them.
         */
        fun isHomePage(): Boolean {
            return scene == SCENE_HOME_PAGE
        }

        // 首页的推荐
        fun isHomePageRecommend(): Boolean {
            if (!isHomePage()) {
                return false
            }
            if (homepageTab?.isRecommend() == true) {
                return true
            }
            if (feedTab?.isHomePage() == true && feedTab?.homepageTabSubTab?.isRecommend() == true) {
                return true
            }
            return false
        }

        /**
         * Same two-source rule as isHomePageRecommend, for the following tab. It decides whether
         * load-more waits for the very last item and whether showMedia shows the follow button.
         */
        fun isHomePageFollowing(): Boolean {
            if (!isHomePage()) {
                return false
            }
            if (homepageTab?.isFollowing() == true) {
                return true
            }
            if (feedTab?.isHomePage() == true && feedTab?.homepageTabSubTab?.isFollowing() == true) {
                return true
            }
            return false
        }

        // 首页的此刻
        fun isHomePageMoment(): Boolean {
            if (!isHomePage()) {
                return false
            }
            if (homepageTab?.isMoment() == true) {
                return true
            }
            if (feedTab?.isHomePage() == true && feedTab?.homepageTabSubTab?.isMoment() == true) {
                return true
            }
            return false
        }

        /**
         * Same two-source rule for the follow-tag tab. With an empty lastId it leads loadData to
         * show the tips and recommended tags instead of the empty view.
         */
        fun isHomePageFollowTag(): Boolean {
            if (!isHomePage()) {
                return false
            }
            if (homepageTab?.isFollowTag() == true) {
                return true
            }
            if (feedTab?.isHomePage() == true && feedTab?.homepageTabSubTab?.isFollowTag() == true) {
                return true
            }
            return false
        }

        fun isUser(): Boolean {
            return scene == SCENE_USER
        }

        fun isHomePageUser(): Boolean {
            return scene == SCENE_HOME_PAGE_USER
        }

        fun isFavorite(): Boolean {
            return scene == SCENE_FAVORITE
        }

        fun isHomePageFavorite(): Boolean {
            return scene == SCENE_HOME_PAGE_FAVORITE
        }

        fun isIsland(): Boolean {
            return scene == SCENE_ISLAND
        }

        fun isIslandNewest(): Boolean {
            // The island sub-tab checks also require scene to be island, so a stale islandTab in
            // another scene has no effect.
            return scene == SCENE_ISLAND && islandTab?.isNewest() == true
        }

        fun isIslandNewestReply(): Boolean {
            return scene == SCENE_ISLAND && islandTab?.isNewestReply() == true
        }

        fun isIslandHotest(): Boolean {
            return scene == SCENE_ISLAND && islandTab?.isHottest() == true
        }

        fun isIslandFeatured(): Boolean {
            return scene == SCENE_ISLAND && islandTab?.isFeatured() == true
        }

        /**
         * Share lists skip read tracking, autoplay and follow guidance.
         */
        fun isShare(): Boolean {
            return scene == SCENE_SHARE
        }
    }

    /**
     * The setter hands this same instance to the three feed adapters, so they see the paging
     * fields as they change.
     */
    var params: Params = Params()
        set(value) {
            field = value

            feedLinearAdapter.params = params
            feedWaterFallAdapter.params = params
            feedGalleryAdapter.params = params

            // For user, island and favorite scenes, the empty view is re-laid out wrapped,
            // centered horizontally and 80dp from the top.
            if (params.isHomePageUser() || params.isUser() ||
                params.isIsland() || params.isHomePageFavorite() || params.isFavorite()
            ) {
                val view_empty = findViewById<EmptyView>(R.id.view_empty)
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                layoutParams.topMargin = ScreenUtils.dpToPx(80)
                view_empty?.layoutParams = layoutParams
            }


            // Each assignment adds a BottomItemDecoration: 54f for the home, home-user and
            // home-favorite scenes, 44f otherwise.
            findViewById<RecyclerView4App>(R.id.recycler_view)?.let {
                it.addItemDecoration(
                    BottomItemDecoration(
                        if (params.isHomePage() || params.isHomePageUser() || params.isHomePageFavorite()
                        ) 54f else 44f
                    )
                )
            }
        }

    //// set ////
    private var alreadyLoaded = false
    /**
     * Becomes true at the start of the first loadData, whether or not that request succeeds.
     * refresh and deleteFeed both read it.
     */
    fun isAlreadyLoaded(): Boolean {
        return alreadyLoaded
    }

    /**
     * When null, loadData and loadMoreData still update their flags and paging fields but send no
     * request.
     */
    var dataProvider: DataProvider? = null

    // data
    private var currentPlayingPosition = -1
    /**
     * The dataUUID of the params at the latest loadData. A reply must carry it to be applied.
     */
    private var dataUUID = ""
    /**
     * Starts true, so loadMoreData does nothing until a first page arrives with a non-empty
     * lastId.
     */
    private var isNoMoreData = true
    /**
     * Allows only one load-more request at a time. loadData clears it to cancel a pending one.
     */
    private var isLoadMoreIng = false
    /**
     * Set while a first-page request is in flight. A second loadData for the same dataUUID is
     * ignored meanwhile.
     */
    private var isRefreshIng = false
    /**
     * Incremented by every loadData. loadMoreData captures it, and a reply arriving after a newer
     * loadData is discarded.
     */
    private var loadGeneration = 0

    // view
    private val virtualLayoutManager by lazy { VirtualLayoutManagerFactory(context)() }
    private val recycledViewPool by lazy { RecycledViewPoolFactory() }
    /**
     * Joins all sub-adapters into one position space. The lookups in this view walk
     * delegateAdapter.itemCount and then filter holders by type.
     */
    private val delegateAdapter by lazy { DelegateAdapter(virtualLayoutManager, true) }

    private val islandCalendarAdapter by lazy { IslandCalendarAdapterFactory() }
    private val userFollowedTagHorizontalListAdapter by lazy { UserFollowedTagHorizontalListAdapterFactory() }
    private val tvBoxAdapter by lazy { TvBoxAdapterFactory() }

    // FeedLinearAdapter的ViewHolder可以playVideo 必须放在一个adapter中
    // 这样才能确定scroll的时候 取到的是哪个position
    internal val feedLinearAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setDividerHeight(ScreenUtils.dpToPx(2))

        val adapter = FeedLinearAdapter(helper)
        adapter.dataProvider4FeedDeleted = FeedDeletedDataProvider(this)
        adapter.dataProvider4FeedLinear = FeedLinearDataProvider(this)
        adapter
    }

    private val generalTipsAdapter by lazy { GeneralTipsAdapterFactory() }
    /**
     * Internal so that other classes in the module can fill it.
     */
    internal val recommendTagsAdapter by lazy { RecommendTagsAdapterFactory() }

    // 支持外层实现下拉刷新
    internal var canRefresh = true

    /**
     * Does nothing when the value is unchanged.
     */
    fun setCanRefresh(canRefresh: Boolean) {
        if (this.canRefresh == canRefresh) {
            return
        }
        this.canRefresh = canRefresh
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(canRefresh)
    }

    private val feedWaterFallAdapter by lazy {
        // Two columns with a 10dp gap, margins of 10dp left, top and right, and none at the
        // bottom.
        val helper = StaggeredGridLayoutHelper(2, ScreenUtils.dpToPx(10))
        helper.setMargin(
            ScreenUtils.dpToPx(10),
            ScreenUtils.dpToPx(10),
            ScreenUtils.dpToPx(10),
            0
        )

        val adapter = FeedWaterFallAdapter(helper)
        adapter.dataProvider4FeedWaterFall = FeedWaterFallDataProvider(this)
        adapter
    }

    private val feedGalleryAdapter by lazy {
        // Three columns with a 1.5dp gap.
        val adapter = FeedGalleryAdapter(StaggeredGridLayoutHelper(3, ScreenUtils.dpToPx(1.5f)))
        adapter.dataProvider4FeedGallery = FeedGalleryDataProvider(this)
        adapter
    }

    private val loadingMoreAdapter by lazy { LoadingMoreAdapterFactory() }
    private val endNoMoreAdapter by lazy { EndNoMoreAdapterFactory() }

    init {
        // Inflates into this view, so every findViewById below searches the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_feed_list, this, true)

        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.let {
            it.setEnableRefresh(true)
            // Load-more comes from the scroll listener, not from the refresh layout. A pull only
            // calls loadData.
            it.setEnableLoadMore(false)  // 无需处理loadMore事务
            it.setOnRefreshListener {
                loadData()
            }
        }

        findViewById<RecyclerView4App>(R.id.recycler_view)?.let {
            it.layoutManager = virtualLayoutManager
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Autoplay and follow checks run only once scrolling stops, not on every frame.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        autoPlay()
                        guideFollow()
                    }
                }

                // Read tracking runs on every scroll event for all visible positions.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    tracking()

                    val holder = recyclerView.findViewHolderForAdapterPosition(
                        virtualLayoutManager.findFirstVisibleItemPosition()
                    )

                    val first =
                        virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val last = virtualLayoutManager.findLastVisibleItemPosition()

                    // In user scenes the floating timeline is hidden while item 0 is completely
                    // visible. Otherwise it shows the day and month of the linear feed at the
                    // first visible position.
                    if ((params.isHomePageUser() || params.isUser()) && holder != null
                        && holder is FeedLinearAdapter.ViewHolder
                    ) {
                        findViewById<LinearLayout>(R.id.layout_time_line_float)?.let {
                            it.visibility = if (first == 0) View.GONE else View.VISIBLE
                        }
                        findViewById<TextView>(R.id.tv_time_day_float)?.text =
                            holder.feed?.timeLineDay
                        findViewById<TextView>(R.id.tv_time_month_float)?.text =
                            holder.feed?.timeLineMonth
                    }

                    // loadmore
                    val recyclerView4App = it.findViewById<RecyclerView4App>(R.id.recycler_view)
                    if (null == recyclerView4App || !recyclerView4App.isCanScroll) {
                        return
                    }
                    // itemCount counts every sub-adapter, footers included. With 25 items and last
                    // = 24, 25 - 24 = 1, so load-more starts only at the final item. Other scenes
                    // leave the decision to isAutoLoadMore on the remaining count.
                    if (params.isHomePage() && !params.isHomePageFollowing()) {
                        // 首页非关注页，滑到最后一个时才加载更多
                        if (virtualLayoutManager.itemCount - last <= 1) {
                            loadMoreData()
                        }
                    } else {
                        if ((virtualLayoutManager.itemCount - last).isAutoLoadMore()) {
                            loadMoreData()
                        }
                    }
                }
            })
            // One view pool, from RecycledViewPoolFactory, serves every sub-adapter's view types.
            it.setRecycledViewPool(recycledViewPool)
            it.adapter = delegateAdapter
        }


        // 顺序不能乱
        delegateAdapter.addAdapter(islandCalendarAdapter)
        delegateAdapter.addAdapter(userFollowedTagHorizontalListAdapter)
        // Single-item adapters start with null data, so they show nothing until a response fills
        // them.
        tvBoxAdapter.setSingleData(null)
        delegateAdapter.addAdapter(tvBoxAdapter)
        delegateAdapter.addAdapter(feedLinearAdapter)
        delegateAdapter.addAdapter(generalTipsAdapter)
        delegateAdapter.addAdapter(recommendTagsAdapter)
        delegateAdapter.addAdapter(feedWaterFallAdapter)
        delegateAdapter.addAdapter(feedGalleryAdapter)
        loadingMoreAdapter.setSingleData(null)
        delegateAdapter.addAdapter(loadingMoreAdapter)
        endNoMoreAdapter.setSingleData(null)
        delegateAdapter.addAdapter(endNoMoreAdapter)

        //////// data ////////
        canRefresh = true
        currentPlayingPosition = -1
        dataUUID = ""
        isNoMoreData = true
    }

    /**
     * Read by the scroll listener: while scrolling is disabled, load-more is not triggered.
     */
    fun setCanScroll(canScroll: Boolean) {
        (findViewById<RecyclerView4App>(R.id.recycler_view))?.isCanScroll = canScroll
    }

    //// auto ////
    private var autoJob: Job? = null
    private var autoPlayJob: Job? = null
    /**
     * Does nothing when isCurrentShow() is false. Otherwise, after 1000 ms on the main thread, it
     * sets currentPlayingPosition to -1 so autoPlay treats its pick as a new video, then reports
     * reads and runs autoPlay.
     */
    private fun doAutoJob() {
        if (!isCurrentShow()) {
            return
        }
        autoJob?.cancel()
        autoJob = GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            currentPlayingPosition = -1
            tracking()
            autoPlay()
        }
    }

    /**
     * Synchronized on this view. It sends every position from first to last visible to
     * TrackingHelper.feedRead, including positions whose holder lookup returns null.
     */
    @Synchronized
    private fun tracking() {
        if (params.isShare()) {
            return
        }

        val recyclerView =
            findViewById<RecyclerView4App>(R.id.recycler_view) ?: return

        val start = virtualLayoutManager.findFirstVisibleItemPosition()
        val end = virtualLayoutManager.findLastVisibleItemPosition()

        for (position in start..end) {
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            TrackingHelper.feedRead(params, holder)
        }
    }

    /**
     * The holder currently playing. autoPlay compares it with the edge holders to decide whether
     * to keep playing.
     */
    private var currentPlayingViewHolder: FeedLinearAdapter.ViewHolder? = null
    /**
     * Needs holders for the first and last visible and the first and last completely visible
     * positions. If any of these four lookups returns null, it returns without changing playback.
     */
    private fun autoPlay() {
        if (params.isShare()) {
            return
        }

        val recyclerView =
            findViewById<RecyclerView4App>(R.id.recycler_view) ?: return

        // 如果第一个和最后一个view中有显示完整的，就选择完整中第一个进行播放

        // 第一个
        val holderFirst =
            recyclerView.findViewHolderForAdapterPosition(virtualLayoutManager.findFirstVisibleItemPosition())
        if (null == holderFirst) {
            return
        }
        val positionFirst =
            virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
        val holderFirstCompletelyVisible =
            recyclerView.findViewHolderForAdapterPosition(positionFirst)
        if (holderFirstCompletelyVisible == null) {
            return
        }

        // 最后一个
        val holderLast = recyclerView.findViewHolderForAdapterPosition(virtualLayoutManager.findLastVisibleItemPosition())
                ?: return
        val positionLast = virtualLayoutManager.findLastCompletelyVisibleItemPosition()
        val holderLastCompletelyVisible = recyclerView.findViewHolderForAdapterPosition(positionLast)
        if (holderLastCompletelyVisible == null) {
            return
        }

        // 释放第一个和最后一个，仍大部分可见时继续播放
        if (holderFirst == currentPlayingViewHolder && holderFirst is FeedLinearAdapter.ViewHolder) {
            val itemView = holderFirst.itemView
            val topInScreen = itemView.bottom - holderFirst.videoHeight - holderFirst.videoBottom
            if (topInScreen < 0 && abs(topInScreen) > holderFirst.videoHeight * 0.2f) {
                holderFirst.pauseVideo()
                currentPlayingPosition = -1
                currentPlayingViewHolder = null
            } else {
                return
            }
        }
        // Same 20% rule at the lower edge. With list height 1000, item bottom 1200 and videoBottom
        // 50, the value is 150, more than 80 for a 400px video, so playback pauses.
        if (holderLast == currentPlayingViewHolder && holderLast is FeedLinearAdapter.ViewHolder) {
            val itemView = holderLast.itemView
            val topInScreen = itemView.bottom - recyclerView.height - holderLast.videoBottom
            if (topInScreen > 0 && abs(topInScreen) > holderLast.videoHeight * 0.2f) {
                holderLast.pauseVideo()
                currentPlayingPosition = -1
                currentPlayingViewHolder = null
            } else {
                return
            }
        }

        // 播放完整显示中的第一个可播放视频
        for (position in positionFirst .. positionLast) {
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            if (null != holder && holder is FeedLinearAdapter.ViewHolder) {
                if (holder.playVideo()) {
                    if (position != currentPlayingPosition) {
                        if (null != currentPlayingViewHolder) {
                            currentPlayingViewHolder?.pauseVideo()
                        }
                        currentPlayingPosition = position
                        currentPlayingViewHolder = holder
                    }
                    return
                }
            }
        }

        // 全都没有可播放的
        if (null != currentPlayingViewHolder) {
            currentPlayingViewHolder?.pauseVideo()
            currentPlayingPosition = -1
            currentPlayingViewHolder = null
        }
    }

    @Synchronized
    private fun guideFollow() {
        if (params.isShare()) {
            return
        }

        val recyclerView =
            findViewById<RecyclerView4App>(R.id.recycler_view) ?: return

        val start = virtualLayoutManager.findFirstVisibleItemPosition()
        val end = virtualLayoutManager.findLastVisibleItemPosition()

        for (position in start..end) {
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            if (null != holder) {
                val view = holder.itemView
                val feed = view.getTag(R.id.view_tag_feed)
                if (null != feed) {
                    if (feed is Feed) {
                        if (params.isUser()) {
                            GuideFollowHelper.getInstance().checkUserProfile(
                                params.userProfile?.uid ?: "", feed.id
                            )
                        } else if (params.isIsland()) {
                            GuideFollowHelper.getInstance().checkTag(
                                params.tag?.id ?: "", feed.id
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Resumes only if the recorded position is still bound to a linear holder.
     */
    override fun onResume() {
        super.onResume()
        findViewById<RecyclerView4App>(R.id.recycler_view)?.let {
            val holder =
                it.findViewHolderForAdapterPosition(currentPlayingPosition)
            if (null != holder && holder is FeedLinearAdapter.ViewHolder) {
                holder.playVideo()
            }
        }
    }

    /**
     * Pauses the same holder that onResume would resume.
     */
    override fun onPause() {
        super.onPause()
        findViewById<RecyclerView4App>(R.id.recycler_view)?.let {
            val holder =
                it.findViewHolderForAdapterPosition(currentPlayingPosition)
            if (null != holder && holder is FeedLinearAdapter.ViewHolder) {
                holder.pauseVideo()
            }
        }
    }

    /**
     * Cancels autoPlayJob, then tears down the view tree. Any error there is swallowed, so
     * super.onDestroy always runs.
     */
    override fun onDestroy() {
        autoPlayJob?.cancel()

        // 垃圾回收
        try {
            gcVideo(findViewById<RecyclerView4App>(R.id.recycler_view))
        } catch (err: Throwable) {
        }

        super.onDestroy()
    }

    /**
     * Walks the tree depth-first. RecyclerView is tested before ViewGroup because it is also a
     * ViewGroup. It gets its children handled, then loses its adapter and scroll listeners. Other
     * groups are emptied after their children, and FeedVideoView leaves release playback.
     */
    private fun gcVideo(view: View?) {
        if (null == view) {
            return
        }
        if (view is RecyclerView) {
            for (index in 0 until view.childCount) {
                gcVideo(view.getChildAt(index))
            }
            try {
                view.adapter = null
            } catch (err: Throwable) {
            }
            try {
                view.clearOnScrollListeners()
            } catch (err: Throwable) {
            }
        } else if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                gcVideo(view.getChildAt(index))
            }
            try {
                view.removeAllViews()
            } catch (err: Throwable) {
            }
        } else if (view is FeedVideoView) {
            view.releasePlaying()
        }
    }

    //// top ////
    var topFeed: Feed? = null
    /**
     * Set false when a new top feed is fetched and true by the next loadData reply. The loadData
     * after that clears topFeed, so a pinned feed lasts one refresh cycle.
     */
    var isTopFeedShowed: Boolean = false

    /**
     * Removes the first network feed whose id equals the top feed's. It does nothing when there is
     * no top feed id or no list.
     */
    private fun removePushTopFeed(feedsFromNetwork: ArrayList<Feed>?) {
        val topFeedId = topFeed?.id
        if (topFeedId.isNullOrEmpty()) {
            return
        }
        if (null == feedsFromNetwork) {
            return
        }
        feedsFromNetwork.find { it.id == topFeedId }?.let {
            feedsFromNetwork.remove(it)
        }
    }

    /**
     * An empty id only clears topFeed and leaves the linear adapter as it is. The current id
     * returns without fetching. Any other id is fetched, tagged through handleFeeds, and its first
     * copy in the linear list is removed before it is inserted at 0.
     */
    private fun addPushTopFeed(feedId: String = "") {
        if (feedId.isEmpty()) {
            topFeed = null
            return
        }
        if (feedId == topFeed?.id) {
            // 不需要重新获取feed
            return
        }
        dataProvider?.getFeed(feedId) { feed ->
            feed?.let {
                val tmpList = arrayListOf(it)
                handleFeeds(tmpList)
            }
            topFeed = feed
            isTopFeedShowed = false
            for (index in 0 until feedLinearAdapter.itemCount) {
                if ((feedLinearAdapter.getItem(index) as Feed).id == feed?.id) {
                    // 置顶的Feed 先删掉
                    feedLinearAdapter.remove(index)
                    break
                }
            }
            // Runs even when getFeed returns null. In that case nothing is inserted and topFeed
            // becomes null.
            feedLinearAdapter.add(0, feed)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
            // autoRefresh leads, through the refresh listener set in init, to loadData, whose
            // reply applies the isTopFeedShowed logic.
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
        }
    }

    /**
     * A null view is ignored. Without layoutParams the container's default parameters apply.
     */
    fun addTopView(view: View?, layoutParams: LinearLayout.LayoutParams?=null) {
        if (null == view) {
            return
        }
        if (null == layoutParams) {
            findViewById<LinearLayout>(R.id.layout_top_views)?.addView(view)
        } else {
            findViewById<LinearLayout>(R.id.layout_top_views)?.addView(view, layoutParams)
        }
    }


    //// load data ////
    fun refresh(forceRefresh: Boolean = false, topFeedId: String = "") {
        addPushTopFeed(topFeedId)

        if (!forceRefresh && alreadyLoaded) {
            return
        }

        // After the first load, a call without forceRefresh does nothing beyond the top feed.
        // Otherwise, on the main thread, it scrolls to the top and starts a refresh animation,
        // which calls loadData through the listener.
        GlobalScope.launch(Dispatchers.Main) {
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)

            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()

            // 已经加载过了，通过场景切换 标签切换等进行刷新
            if (alreadyLoaded && params.dataUUID != dataUUID) {
                delay(500)
                loadData()
            }
        }
    }

    /**
     * Loads the first page. It drops any load-more in flight, blocks further load-more until the
     * reply, and records the dataUUID that replies must match.
     */
    fun loadData() {
        alreadyLoaded = true

        // A repeat call for the same uuid while one is in flight is ignored. A different uuid goes
        // ahead, and the older reply is then dropped by the uuid check.
        if (isRefreshIng && params.dataUUID == dataUUID) {
            return
        }
        isRefreshIng = true
        // A refresh supersedes any load-more still in flight, and none starts until it answers.
        loadGeneration++
        isLoadMoreIng = false
        isNoMoreData = true
        dataUUID = params.dataUUID

        // 仅仅有首页收藏和收藏页有此需求
        // 岛页，首页的岛，用户页，不显示
        if (params.isHomePageFavorite() || params.isFavorite()) {
            dataProvider?.loadData4FavoriteTvBox {
                tvBoxAdapter.setSingleData(it)
                if (null != it) {
                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                } else {
                    val feeds = getFeeds()
                    if (!feeds.isNullOrEmpty()) {
                        findViewById<EmptyView>(R.id.view_empty)?.hide()
                    }
                }
            }
        }

        // The paging fields are reset before the deep copy, so the provider always receives a
        // first-page request.
        params.lastFeed = null
        params.lastId = ""
        params.pageNumber = 1
        params.offset = 0

        // The copy keeps the provider from changing this view's params. The reply is applied
        // against the live params.
        dataProvider?.loadData(params.getDeepCopy()) { response ->

            // 1 必须dataUUID相同才更新
            if (response.sourceParams?.dataUUID != dataUUID) {
                return@loadData
            }

            // 2 岛列表
            val islandHots = response.islandHots
            // A null or empty list gives the calendar null data, which hides it.
            islandCalendarAdapter.setSingleData(if (islandHots.isNullOrEmpty()) null else islandHots)

            // 3 user_tags
            userFollowedTagHorizontalListAdapter.showData(response.followedTags)

            // 4 empty
            val topViewParams = response.emptyParams

            // 5. feeds
            val islandTab = params.islandTab
            // Same layout choice as getFeeds and loadMoreData: featured island tabs use waterfall
            // or gallery, and everything else uses the linear adapter.
            val isWaterFall =
                params.isIsland() && islandTab?.isFeatured() == true && islandTab.isWaterFall()
            val isGallery =
                params.isIsland() && islandTab?.isFeatured() == true && islandTab.isGallery()

            // 5.1 置顶feed
            val feedsFromNetwork = response.feeds ?: arrayListOf()

            handleFeeds(feedsFromNetwork)
            removePushTopFeed(feedsFromNetwork)
            // First reply after a new top feed: it is marked shown and inserted. Next reply:
            // topFeed is cleared before the insert, so it drops out of the list.
            if (isTopFeedShowed) {
                addPushTopFeed("")
            } else if (!topFeed?.id.isNullOrEmpty()) {
                // 首次添加顶部Feed
                isTopFeedShowed = true
            }
            topFeed?.let { feedsFromNetwork.add(0, it) }

            // Only the adapter matching the layout choice gets the page. setData replaces its
            // previous content.
            if (isWaterFall) {

                // 此处是loadData只加载第一页
                feedWaterFallAdapter.setData(feedsFromNetwork)
            } else if (isGallery) {

                // 此处是loadData只加载第一页
                feedGalleryAdapter.setData(feedsFromNetwork)
            } else {

                // 此处是loadData只加载第一页
                feedLinearAdapter.setData(feedsFromNetwork)
            }

            // 6. refresh view
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()

            // 延迟自动播放
            addJob(200) { autoPlay() }
            doAutoJob()

            // 7. 更新刷新状态
            isRefreshIng = false

            // 8. 更新加载更多的情况
            // 下次加载数据的依据
            val lastId = response.lastId
            // An empty lastId marks the last page. On the follow-tag tab, a successful reply shows
            // the tips item (non-null "") and asks for recommended tags instead of the empty view.
            if (lastId.isEmpty()) {
                if (response.isSuccess && params.isHomePageFollowTag()) {

                    // 取推荐标签
                    generalTipsAdapter.setSingleData("")
                    dataProvider?.recommendTags(params) {
                        recommendTagsAdapter.setData(it)
                    }
                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                } else {
                    // Outside that case, the empty view is shown whenever the TV box is absent.
                    // Lines below hide it again if the reply has an end view.
                    if (tvBoxAdapter.itemCount == 0) {
                        findViewById<EmptyView>(R.id.view_empty)?.show(topViewParams)
                    } else {
                        findViewById<EmptyView>(R.id.view_empty)?.hide()
                    }
                }
                loadingMoreAdapter.setSingleData(null)
                // The end footer text is shown only when the reply carries an end view. Otherwise
                // the footer is empty.
                endNoMoreAdapter.setEndView(response.endView)
                if (null != response.endView) {
                    endNoMoreAdapter.setSingleData(response.endText)
                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                } else {
                    endNoMoreAdapter.setSingleData(null)
                }
                isNoMoreData = true
            } else {
                // Example: 20 network feeds, one of them the top feed, become 19. Adding the top
                // feed back makes 20, so offset is 20 and pageNumber is 2.
                params.lastFeed = feedsFromNetwork.lastOrNull()
                params.lastId = lastId
                params.pageNumber += 1
                params.offset = feedsFromNetwork.size

                generalTipsAdapter.setSingleData(null)
                recommendTagsAdapter.setData(null)
                findViewById<EmptyView>(R.id.view_empty)?.hide()
                isNoMoreData = false
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)

                // Page two is requested at once except on the home recommend, moment and category
                // tabs. Those wait for the scroll listener.
                if (!params.isHomePage() || params.isHomePageFollowing() || params.isHomePageFollowTag()) {
                    loadMoreData()
                }
            }
        }
    }

    /**
     * Runs only when no load-more is pending and the last reply gave a next lastId. It records the
     * generation to check against on reply.
     */
    fun loadMoreData() {
        if (isLoadMoreIng || isNoMoreData) {
            return
        }
        isLoadMoreIng = true
        val generation = loadGeneration

        dataProvider?.loadData(params.getDeepCopy()) { response ->
            if (generation != loadGeneration) return@loadData
            // 1 必须dataUUID相同才更新
            if (response.sourceParams?.dataUUID != dataUUID) {
                isLoadMoreIng = false
                return@loadData
            }
            val feedsFromNetwork = response.feeds ?: arrayListOf()
            // Tags the page and removes a copy of the pinned feed, which already sits at index 0.
            handleFeeds(feedsFromNetwork)
            removePushTopFeed(feedsFromNetwork)

            // 2 empty
            val topViewParams = response.emptyParams

            // 3 feed
            val islandTab = params.islandTab
            val isWaterFall =
                params.isIsland() && islandTab?.isFeatured() == true && islandTab.isWaterFall()
            val isGallery =
                params.isIsland() && islandTab?.isFeatured() == true && islandTab.isGallery()

            // 3.1 过滤掉已在列表中的Feed
            val feeds = feedsFromNetwork.filter { tmp ->
                getFeeds().none { it.id == tmp.id }
            }

            if (isWaterFall) {
                // loadmore是增量数据
                feedWaterFallAdapter.addDataRangeChanged(feeds, 2)
            } else if (isGallery) {
                // loadmore是增量数据
                feedGalleryAdapter.addDataRangeChanged(feeds, 2)
            } else {
                // loadmore是增量数据
                feedLinearAdapter.addDataRangeChanged(feeds, 2)
            }

            // 4 empty
            if (feedLinearAdapter.itemCount == 0 && feedWaterFallAdapter.itemCount == 0 && feedGalleryAdapter.itemCount == 0) {
                findViewById<EmptyView>(R.id.view_empty)?.show(topViewParams)
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.hide()
            }

            // 5 refresh view
            if (response.isSuccess) {
                // 下次加载数据的依据
                val lastId = response.lastId
                if (lastId.isEmpty()) {
                    loadingMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                    endNoMoreAdapter.setEndView(response.endView)
                    endNoMoreAdapter.setSingleData(response.endText)
                } else {
                    params.lastFeed = feedsFromNetwork.lastOrNull() ?: params.lastFeed
                    params.lastId = lastId
                    params.pageNumber += 1
                    params.offset += feedsFromNetwork.size
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                }
            } else {
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }

            // 6 更新加载状态
            isLoadMoreIng = false
        }
    }

    /**
     * Sets from4Tracking on each feed. On home: "recommend", "now", "following", else "category:"
     * plus the tab type taken from homepageTab, then the sub-tab, then 0. Island gives "tag:" plus
     * the tag name, which prints as "null" when there is no tag. Other scenes leave the field
     * unchanged.
     */
    private fun handleFeeds(feedsFromNetwork: ArrayList<Feed>?) {
        feedsFromNetwork?.forEach { feed ->

            // 设置from4Tracking
            if (params.isHomePage()) {

                val feedTabValue = params.feedTab

                val tabType =
                    params.homepageTab?.type ?: feedTabValue?.homepageTabSubTab?.type ?: 0

                val isRecommend =
                    params.homepageTab?.isRecommend() == true || feedTabValue?.homepageTabSubTab?.isRecommend() == true
                val isMoment =
                    params.homepageTab?.isMoment() == true || feedTabValue?.homepageTabSubTab?.isMoment() == true
                val isFollowing =
                    params.homepageTab?.isFollowing() == true || feedTabValue?.homepageTabSubTab?.isFollowing() == true

                feed.from4Tracking = if (isRecommend) {
                    "recommend"
                } else if (isMoment) {
                    "now"
                } else if (isFollowing) {
                    "following"
                } else {
                    "category:${tabType}"
                }
            } else if (params.isIsland()) {
                feed.from4Tracking = "tag:${params.tag?.name}"
            }
        }
    }

    /**
     * Returns the data of whichever adapter the current params select. loadMoreData's filter and
     * deleteFeed depend on it.
     */
    fun getFeeds(): ArrayList<Feed> {
        val islandTab = params.islandTab
        val isWaterFall =
            params.isIsland() && islandTab?.isFeatured() == true && islandTab.isWaterFall()
        val isGallery =
            params.isIsland() && islandTab?.isFeatured() == true && islandTab.isGallery()
        return if (isWaterFall) {
            feedWaterFallAdapter.getData()
        } else if (isGallery) {
            feedGalleryAdapter.getData()
        } else {
            feedLinearAdapter.getData()
        }
    }


    //// event code ////
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.AllLike -> {

                // 刷新feed点赞后的数字
                val params = eventModel.getObject()
                val feed = params[1] as Feed
                refreshAllLoveAndAllNoLove(feed)
            }
            EventCode.AllUnLike -> {

                // 刷新feed点赞后的数字
                val params = eventModel.getObject()
                val feed = params[1] as Feed
                refreshAllLoveAndAllNoLove(feed)
            }
            EventCode.AllCancelLike -> {

                // 刷新feed取消点赞后的数字
                val params = eventModel.getObject()
                val feed = params[1] as Feed
                refreshAllLoveAndAllNoLove(feed)
            }
            EventCode.RefreshFeedTalkCountCut -> {

                // 刷新feed和clubNotice的评论数
                val params = eventModel.getObject()
                val id = params[0] as String
                refreshTalkCountAddOrCut(id, false)
            }
            EventCode.RefreshFeedTalkCountAdd -> {

                // 刷新feed和clubNotice的评论数
                val params = eventModel.getObject()
                val id = params[0] as String
                refreshTalkCountAddOrCut(id, true)
            }
            EventCode.MusicStatusChange -> {
                // Rebinds every linear item.
                feedLinearAdapter.notifyDataSetChanged()
            }
            EventCode.DeleteFeed -> {

                // 删除feed
                val params = eventModel.getObject()
                val feedId = params[0] as String
                deleteFeed(feedId)
            }
            EventCode.PassportFollowRefresh -> {

                // Missing or empty data means uid "" and isFollow false. A first value that is not
                // a String, or a second that is not a Boolean, aborts without change.
                val params = eventModel.getObject() ?: emptyArray<Any?>()
                val uid = if (params.isEmpty()) "" else params[0] as? String ?: return
                var isFollow = false
                if (params.size > 1) {
                    isFollow = params[1] as? Boolean ?: return
                }
                refreshUserFollow(uid, isFollow)
            }

            EventCode.FeedListDebug -> {

                // Reaches only bound holders, since findViewHolderForAdapterPosition returns null
                // for positions without one.
                for (index in 0 until delegateAdapter.itemCount) {
                    val holder =
                        findViewById<RecyclerView4App>(R.id.recycler_view)?.findViewHolderForAdapterPosition(
                            index
                        )
                    if (null != holder && holder is FeedLinearAdapter.ViewHolder) {
                        holder.refreshDebug()
                    }
                }
            }
            EventCode.UpdateClubNotice -> {

                // Only a non-null ClubNotice at index 0 gets past these checks. Null data, an
                // empty array or another type returns.
                val params = eventModel.getObject() ?: return
                val clubNotice = if (params.isEmpty()) {
                    null
                } else {
                    params[0] ?: return
                    if (params[0] !is ClubNotice) {
                        return
                    }
                    (params[0] as ClubNotice?)?.getDeepCopy()
                } ?: return

                // Every linear feed with a matching notice id receives the same deep copy, after
                // copyCustomVariable copies from the notice it replaces.
                for (index in 0 until feedLinearAdapter.itemCount) {
                    val feed =
                        feedLinearAdapter.getItem(index) as Feed
                    val clubNoticeInFeed = feed.clubNotice
                    if (clubNotice.id == clubNoticeInFeed.id) {
                        clubNotice.copyCustomVariable(clubNoticeInFeed)
                        feed.clubNotice = clubNotice
                    }
                }

                refreshPartByClubNoticeId(clubNotice.id)
            }
            EventCode.DeleteClubNotice -> {

                // A first value that is not a String aborts. Every matching notice is flagged
                // deleted before the bound holders are refreshed.
                val params = eventModel.getObject() ?: emptyArray<Any?>()
                val clubNoticeId = if (params.isEmpty()) {
                    ""
                } else {
                    if (params[0] !is String) {
                        return
                    }
                    params[0] as String
                }

                for (index in 0 until feedLinearAdapter.itemCount) {
                    val feed =
                        feedLinearAdapter.getItem(index) as Feed
                    val clubNotice = feed.clubNotice
                    if (clubNoticeId == clubNotice.id) {
                        clubNotice.isDeleted = true
                    }
                }

                refreshPartByClubNoticeId(clubNoticeId)
            }
            else -> {}
        }
    }

    /**
     * Copies the visitor state and like count into the first linear feed with that id, then
     * refreshes the bound holders showing it.
     */
    private fun refreshAllLoveAndAllNoLove(feed: Feed) {
        val id = feed.id
        for (index in 0 until feedLinearAdapter.itemCount) {
            val feedTmp =
                feedLinearAdapter.getItem(index) as Feed
            if (feedTmp.id == id) {
                feedTmp.visitor = feed.visitor
                feedTmp.like_count = feed.like_count
                break
            }
        }
        refreshPartByFeedId(id)
    }

    /**
     * Checks each linear feed's own id and its club notice id. Every match is changed by one, and
     * each match triggers its own holder refresh.
     */
    private fun refreshTalkCountAddOrCut(feedId: String, isAdd: Boolean) {
        for (index in 0 until feedLinearAdapter.itemCount) {
            val feedTmp =
                feedLinearAdapter.getItem(index) as Feed
            if (feedTmp.id == feedId) {
                if (isAdd) {
                    feedTmp.comment_count += 1
                } else {
                    feedTmp.comment_count -= 1
                }
                refreshPartByFeedId(feedId)
            } else if (feedTmp.clubNotice.id == feedId) {
                val clubNotice = feedTmp.clubNotice
                if (isAdd) {
                    clubNotice.comment_count += 1
                } else {
                    clubNotice.comment_count -= 1
                }
                refreshPartByClubNoticeId(feedId)
            }
        }
    }

    /**
     * Reloads only when the current tab is home following.
     */
    private fun refreshFollowFeedList() {
        if (params.isHomePageFollowing()) {
            loadData()
        }
    }

    /**
     * Removes the first linear feed with that id. It then announces the removal and marks the
     * items before and after the gap as changed.
     */
    private fun deleteFeed(feedId: String) {
        var index = -1
        for (i in 0 until feedLinearAdapter.itemCount) {
            if ((feedLinearAdapter.getItem(i) as Feed).id == feedId) {
                index = i
                break
            }
        }
        if (index != -1) {
            feedLinearAdapter.remove(index)
            feedLinearAdapter.notifyItemRemoved(index)
            if (index > 0)
                feedLinearAdapter.notifyItemChanged(index - 1)
            if (index < feedLinearAdapter.itemCount)
                feedLinearAdapter.notifyItemChanged(index)
        }

        // If no TV box and no feeds remain, a list that was already loaded reloads so the reply
        // can show the empty view. Otherwise the empty view is hidden.
        if (tvBoxAdapter.itemCount == 0) {
            if (getFeeds().isNullOrEmpty()) {
                // 重新加载以显示empty view
                if (isAlreadyLoaded()) {
                    loadData()
                }
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.hide()
            }
        } else {
            findViewById<EmptyView>(R.id.view_empty)?.hide()
        }
    }

    /**
     * Sets the creator relation to 1 or 0 on every linear feed by that uid, then refreshes the
     * matching bound holders.
     */
    private fun refreshUserFollow(uid: String, isFollow: Boolean) {
        for (index in 0 until feedLinearAdapter.itemCount) {
            val feed =
                feedLinearAdapter.getItem(index) as Feed
            if (feed.creator.uid == uid) {
                feed.creator.visitor.relation =
                    if (isFollow) 1 else 0
            }
        }
        refreshPartByUid(uid)
    }

    /**
     * Scans every global position, but only holders currently bound are found and refreshed.
     */
    private fun refreshPartByFeedId(feedId: String) {
        for (index in 0 until delegateAdapter.itemCount) {
            val holder =
                findViewById<RecyclerView4App>(R.id.recycler_view)?.findViewHolderForAdapterPosition(
                    index
                )
            if (null != holder && holder is FeedLinearAdapter.ViewHolder) {
                val feed = holder.feed
                if (feed?.id == feedId) {
                    holder.refreshPart()
                }
            }
        }
    }

    /**
     * Three holder types react to a uid: linear feeds by creator, the horizontal recommend list
     * (passed the uid itself), and recommend rows by their profile.
     */
    private fun refreshPartByUid(uid: String) {
        for (index in 0 until delegateAdapter.itemCount) {
            val holder =
                findViewById<RecyclerView4App>(R.id.recycler_view)?.findViewHolderForAdapterPosition(
                    index
                )
            if (null != holder) {
                if (holder is FeedLinearAdapter.ViewHolder) {
                    if (holder.feed?.creator?.uid == uid) {
                        holder.refreshPart()
                    }
                } else if (holder is UserHorizontalList4RecommendAdapter.ViewHolder) {
                    holder.refreshPart(uid)
                } else if (holder is UserList4RecommendAdapter.ViewHolder) {
                    if (holder.userProfile?.uid == uid) {
                        holder.refreshPart()
                    }
                }
            }
        }
    }

    /**
     * Refreshes the notice part of bound linear holders whose feed holds that notice id.
     */
    private fun refreshPartByClubNoticeId(clubNoticeId: String) {
        for (index in 0 until delegateAdapter.itemCount) {
            val holder =
                findViewById<RecyclerView4App>(R.id.recycler_view)?.findViewHolderForAdapterPosition(
                    index
                )
            if (null != holder && holder is FeedLinearAdapter.ViewHolder) {
                val feed = holder.feed
                if (feed?.clubNotice?.id == clubNoticeId) {
                    holder.refreshPart4ClubNotice()
                }
            }
        }
    }

    /**
     * Opens the viewer. On home it gets only the tapped feed; elsewhere it gets the active
     * adapter's whole list. The viewer receives a deep copy of params, and the follow button is
     * hidden on the following tab.
     */
    internal fun showMedia(
        feed: Feed,
        position: Int,
        params: Params,
        isDetail: Boolean,
        isTalk: Boolean
    ) {
        val feeds: ArrayList<Feed>
        if (params.isHomePage()) {
            feeds = arrayListOf(feed)
        } else {
            val islandTab = params.islandTab
            val isWaterFall =
                params.isIsland() && islandTab?.isFeatured() == true && islandTab.isWaterFall()
            val isGallery =
                params.isIsland() && islandTab?.isFeatured() == true && islandTab.isGallery()
            feeds = if (isWaterFall) {
                feedWaterFallAdapter.getData()
            } else if (isGallery) {
                feedGalleryAdapter.getData()
            } else {
                feedLinearAdapter.getData()
            }
        }
        val scourConfig = FeedWatcherActivity.FeedScourConfig()
        scourConfig.params4FeedList = params.getDeepCopy()
        val scourOptions = FeedWatcherDecorationView.Options()
        scourOptions.showFollow =
            !params.isHomePageFollowing()// 关注页不显示关注
        FeedWatcherActivity.newInstance(
            context,
            feeds,
            feed,
            position,
            null,
            isDetail,
            isTalk,
            scourConfig,
            scourOptions,
            params.from
        )
    }


    /**
     * Reply of DataProvider.loadData. sourceParams must echo the request's dataUUID, and an empty
     * lastId means no further page. A null feeds is treated as empty.
     */
    class LoadDataResponse : LoadDataResponseFields(), Serializable {
        var sourceParams: Params? = null

        var lastId: String = ""
        var feeds: ArrayList<Feed>? = arrayListOf()
        var followedTags: ArrayList<Tag>? = null
        var islandHots: ArrayList<IslandHot>? = null
        var endView: View? = null
    }


}
