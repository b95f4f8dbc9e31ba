/*
 * Shows a club feed as one vertical recycler list built from section adapters chained in a vlayout
 * DelegateAdapter: recommended notices, relationship rooms, recommended rooms, category headers, a
 * paged notice list and two footer rows. A pull-to-refresh or onResume calls loadData, which asks
 * the injected DataProvider for the first page and fills every section. When a next cursor comes
 * back, loadData chains into loadMoreData, and later pages are fetched as scrolling nears the end.
 * The flags isRefreshIng, isLoadMoreIng and isNoMoreData and the counter loadGeneration are shared
 * by both loaders to gate new requests and drop stale answers. EventBus events patch already
 * loaded items in place.
 */
package com.rentevio.android.ui.module.club.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.club.view.internal.listview.CategoryAdapter
import com.rentevio.android.ui.module.club.view.internal.listview.ClubRecommendNoticesAdapter
import com.rentevio.android.ui.module.club.view.internal.listview.ClubRecommendNoticesTopAdapter
import com.rentevio.android.ui.module.club.view.internal.listview.ClubRoomAdapter
import com.rentevio.android.ui.module.club.view.internal.listview.ClubRoomByIslanderEmptyAdapter
import com.rentevio.android.ui.module.club.view.internal.listview.item.ClubRoomView
import com.rentevio.android.ui.module.club.view.internal.noticelist.ClubNoticeListAdapter
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

/**
 * Needs dataProvider set before the first loadData, because every load goes through it and does
 * nothing when it is null.
 */
class ClubRoomListView constructor(context: Context, attrs: AttributeSet? = null)
    : BaseView(context, attrs) {

    /**
     * Supplies page data and handles join taps; both room adapters call back into it through their
     * ClubRoomView.DataProvider objects.
     */
    var dataProvider: DataProvider? = null
    /**
     * Set by every loadData call, even one skipped because a refresh is pending, so refresh()
     * without force becomes a no-op after the first load.
     */
    private var alreadyLoaded = false
    val isAlreadyLoaded
        get() = alreadyLoaded

    // 公共模块
    private val virtualLayoutManager by lazy { VirtualLayoutManager(context).apply { setRecycleOffset(300) } }
    /**
     * Shared with the RecyclerView in init; keeps up to 20 spare views for each of the two item
     * view types named here.
     */
    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(R.id.view_club_room_item, 20)
            setMaxRecycledViews(R.id.view_club_notices_item, 20)
        }
    }
    /**
     * The true flag keeps the sub-adapters' own item view types, so rows of the same type can be
     * reused across sections through the shared pool.
     */
    private val delegateAdapter by lazy { DelegateAdapter(virtualLayoutManager, true) }

    // 模块：全部动态顶部推荐
    private val clubRecommendNoticesTopAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(0), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(0))
        ClubRecommendNoticesTopAdapter(helper)
    }
    // 模块：全部动态顶部推荐
    private val clubRecommendNoticesAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(0), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(0))
        ClubRecommendNoticesAdapter(helper)
    }
    // 模块：我接近的群列表空
    private val clubRoomByIslanderEmptyAdapter by lazy {
        // No margin here, unlike the surrounding sections, so the empty hint spans the full width.
        val helper = LinearLayoutHelper()
        ClubRoomByIslanderEmptyAdapter(helper)
    }
    // 模块：我接近的群列表
    private val islanderClubRoomAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(16), 0)
        helper.setDividerHeight(ScreenUtils.dpToPx(16))
        ClubRoomAdapter(helper).apply {
            // Evaluated once, when init first touches this lazy adapter, so it uses from of the
            // default Params; the joinRoom override below reads params.from at call time instead.
            areaType = "${params.from}-关系链区域"
            // Forwards a join tap to the outer dataProvider with a relationship-area label; if
            // dataProvider is null the tap is dropped.
            dataProvider4ClubRoomView = (object : ClubRoomView.DataProvider() {
                override fun joinRoom(clubRoom: ClubRoom) {
                    dataProvider?.joinRoom(clubRoom, "${params.from}-关系链区域")
                }
        })}
    }
    // 模块：推荐分组列表
    private val recommendCategoryAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(24))
        CategoryAdapter(helper)
    }
    // 模块：推荐群列表
    private val recommendClubRoomAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(16), 0, ScreenUtils.dpToPx(16), 0)
        helper.setDividerHeight(ScreenUtils.dpToPx(16))
        ClubRoomAdapter(helper).apply {
            areaType = "${params.from}-平台推荐区域"
            dataProvider4ClubRoomView = (object : ClubRoomView.DataProvider() {
                override fun joinRoom(clubRoom: ClubRoom) {
                    dataProvider?.joinRoom(clubRoom, "${params.from}-平台推荐区域")
                }
        })}
    }
    // 模块：动态分类列表
    private val clubNoticeCategoryAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(24))
        CategoryAdapter(helper)
    }
    // 模块：动态列表
    private val clubNoticeListAdapter by lazy {
        val helper = LinearLayoutHelper()
        helper.setMargin(ScreenUtils.dpToPx(16), 0, ScreenUtils.dpToPx(16), 0)
        helper.setDividerHeight(ScreenUtils.dpToPx(16))
        ClubNoticeListAdapter(helper).apply {
            // Tags every notice row built by this adapter with the scene club_room_list.
            params = ClubNoticeListAdapter.Params().apply { scene = "club_room_list" }
        }
    }
    // 模块：上拉加载中
    private val loadingMoreAdapter by lazy { LoadingMoreAdapter(LinearLayoutHelper()) }
    // 模块：没有更多了
    private val endNoMoreAdapter by lazy { EndNoMoreAdapter(LinearLayoutHelper()) }

    /**
     * True from the start of loadData until its callback runs; blocks overlapping refreshes.
     */
    private var isRefreshIng : Boolean = false
    /**
     * Guards loadMoreData so scroll events that fire while a page is pending do not start
     * duplicates.
     */
    private var isLoadMoreIng : Boolean = false
    /**
     * Starts true so scrolling cannot page before the first refresh has returned a next cursor.
     */
    private var isNoMoreData : Boolean = true
    /**
     * Bumped by every loadData; a load-more compares it with the value it captured to know whether
     * a newer refresh has replaced its results.
     */
    private var loadGeneration : Int = 0

    /**
     * Assigning new Params also hands them to the relationship room adapter and adds a
     * BottomItemDecoration of 55f to the list, once per assignment.
     */
    var params : Params = Params()
        set(value) {
            field = value
            islanderClubRoomAdapter.params = value
            findViewById<RecyclerView4App>(R.id.recycler_view)?.addItemDecoration(BottomItemDecoration(55f))
        }

    /**
     * 初始化
     */
    init {
        // Inflates the shared layout into this view, which supplies view_refresh, recycler_view
        // and view_empty used below.
        LayoutInflater.from(context).inflate(R.layout.view_general_list, this, true)

        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.let {
            it.setEnableRefresh(true)
            // Paging is driven by the scroll listener below, not by the refresh layout's own
            // pull-up load.
            it.setEnableLoadMore(false)
            it.setOnRefreshListener { loadData() }
        }

        findViewById<RecyclerView4App>(R.id.recycler_view)?.let{
            it.layoutManager = virtualLayoutManager
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastItemVisiblePosition = virtualLayoutManager.findLastVisibleItemPosition()
                    // Counts items from the last visible one to the end, e.g. 30 items with
                    // position 27 visible gives 3; the isAutoLoadMore extension decides whether
                    // that is close enough to page.
                    val lastItem = virtualLayoutManager.itemCount - lastItemVisiblePosition
                    if (lastItem.isAutoLoadMore()) {
                        loadMoreData()
                    }
                }
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            })
            it.setRecycledViewPool(recycledViewPool)
            it.adapter = delegateAdapter
        }
        // The order of addAdapter calls fixes the vertical order of sections, from recommended
        // notices at the top to the two footers at the bottom.
        delegateAdapter.addAdapter(clubRecommendNoticesTopAdapter)
        delegateAdapter.addAdapter(clubRecommendNoticesAdapter)
        delegateAdapter.addAdapter(clubRoomByIslanderEmptyAdapter)
        delegateAdapter.addAdapter(islanderClubRoomAdapter)
        delegateAdapter.addAdapter(recommendCategoryAdapter)
        delegateAdapter.addAdapter(recommendClubRoomAdapter)
        delegateAdapter.addAdapter(clubNoticeCategoryAdapter)
        delegateAdapter.addAdapter(clubNoticeListAdapter)
        // Both footers start with null data and are switched on by the load callbacks.
        loadingMoreAdapter.setSingleData(null)
        delegateAdapter.addAdapter(loadingMoreAdapter)
        endNoMoreAdapter.setSingleData(null)
        delegateAdapter.addAdapter(endNoMoreAdapter)
        isNoMoreData = true
    }

    /**
     * Reloads on every resume, not just the first; a pending refresh makes the call return early.
     */
    override fun onResume() {
        loadData()
    }

    /**
     * 刷新数据
     */
    fun refresh(forceRefresh: Boolean = false) {
        // Without force, only the first call after construction does anything.
        if (!forceRefresh && alreadyLoaded) return
        // Waits 200 ms on the main thread, then jumps to the top and starts the refresh layout's
        // auto refresh, whose listener calls loadData.
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
        }
    }

    /**
     * 滚动到顶部
     */
    fun scrollTop() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
        }
    }

    /**
     * 加载数据
     */
    fun loadData() {
        alreadyLoaded = true
        if (isRefreshIng) return
        isRefreshIng = true

        // Clears the cursor so the provider returns the first page.
        params.lastId = ""
        // A refresh supersedes any load-more still in flight, and none starts until it answers.
        loadGeneration++
        isLoadMoreIng = false
        isNoMoreData = true
        dataProvider?.apply {
            loadData(params) { response ->
                val notices = response.clubRecommendNotices
                // The top header gets an empty string when there are recommended notices and null
                // otherwise, following the list it labels.
                clubRecommendNoticesTopAdapter.setSingleData(if (notices.isNullOrEmpty()) null else "")
                clubRecommendNoticesAdapter.setSingleData(if (notices.isNullOrEmpty()) null else notices)

                // Null lists are replaced with empty ones so the isEmpty checks below work on
                // every response.
                val recommendRooms = response.clubRecommendRooms ?: ArrayList()
                islanderClubRoomAdapter.setData(recommendRooms)

                val clubRooms = response.clubRooms?.data ?: ArrayList()
                // Empty hint for the relationship area: only in the list scene on the personal
                // tab, when there are no relationship rooms but there are recommended rooms.
                clubRoomByIslanderEmptyAdapter.setSingleData(
                    if (params.isSceneList && params.tab?.isPersonal() == true && recommendRooms.isEmpty() && clubRooms.isNotEmpty()) "" else null
                )
                // Recommended-rooms header: same scene and tab, and only when both room lists are
                // non-empty.
                recommendCategoryAdapter.setSingleData(
                    if (params.isSceneList && params.tab?.isPersonal() == true && recommendRooms.isNotEmpty() && clubRooms.isNotEmpty()) "" else null
                )
                recommendClubRoomAdapter.setData(clubRooms)

                val clubNotices = response.clubNotices?.data ?: ArrayList()
                // Notice header: same scene and tab, shown when notices exist and at least one
                // room list is non-empty.
                clubNoticeCategoryAdapter.setSingleData(
                    if (params.isSceneList && params.tab?.isPersonal() == true && (clubRooms.isNotEmpty() || recommendRooms.isNotEmpty()) && clubNotices.isNotEmpty()) "" else null
                )
                clubNoticeListAdapter.setData(clubNotices)

                // With all three lists empty, the relationship hint is cleared again so only the
                // page-level EmptyView shows, built from the response's emptyParams.
                if (islanderClubRoomAdapter.itemCount == 0 && recommendClubRoomAdapter.itemCount == 0 && clubNoticeListAdapter.itemCount == 0) {
                    clubRoomByIslanderEmptyAdapter.setSingleData(null)
                    findViewById<EmptyView>(R.id.view_empty)?.show(response.emptyParams)
                } else {
                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                }

                findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
                // Cleared before the paging decision so a later refresh can start while the
                // chained load-more is pending.
                isRefreshIng = false

                // A missing cursor counts as an empty string, so null and empty both end paging.
                val lastId = (response.clubNotices?.next) ?: ""
                if (lastId.isNotEmpty() && clubNotices.isNotEmpty()) { // 有下一页、有数据
                    params.lastId = lastId
                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                    // Fetches the second page at once rather than waiting for a scroll; e.g. next
                    // "x" with 20 notices sets lastId to "x" and isNoMoreData to false, so
                    // loadMoreData passes its guard.
                    loadMoreData()
                } else {
                    loadingMoreAdapter.setSingleData(null)
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                }
            }
        }
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        // Returns early while a page is pending or while no cursor is known, including the whole
        // time a refresh is pending.
        if (isLoadMoreIng || isNoMoreData) return
        isLoadMoreIng = true
        // Captured before the request; the callback returns at once if a refresh has bumped
        // loadGeneration since, so older rows are not appended to a new first page.
        val generation = loadGeneration
        dataProvider?.apply {
            loadData(params) { response ->
                if (generation != loadGeneration) return@loadData
                val clubNotices = response.clubNotices?.data ?: ArrayList()
                // Appends the new page to the end of the notice list; params.lastId, sent with the
                // request, selects which page it is.
                clubNoticeListAdapter.addDataRangeChanged(clubNotices)

                if (islanderClubRoomAdapter.itemCount == 0 && recommendClubRoomAdapter.itemCount == 0 && clubNoticeListAdapter.itemCount == 0) {
                    clubRoomByIslanderEmptyAdapter.setSingleData(null)
                    findViewById<EmptyView>(R.id.view_empty)?.show(response.emptyParams)
                } else {
                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                }

                // The cursor is only advanced when the response reports success.
                if (response.isSuccess) {
                    val lastId = (response.clubNotices?.next) ?: ""
                    if (lastId.isNotEmpty() && clubNotices.isNotEmpty()) { // 有下一页、有数据
                        params.lastId = lastId
                        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                        endNoMoreAdapter.setSingleData(null)
                        isNoMoreData = false
                    } else {
                        loadingMoreAdapter.setSingleData(null)
                        // Reaching the end swaps the loading row for the end footer, showing the
                        // provider's endText.
                        endNoMoreAdapter.setSingleData(response.endText)
                        isNoMoreData = true
                    }
                } else {
                    // A failed page leaves lastId unchanged and keeps isNoMoreData false, so the
                    // next qualifying scroll retries the same page.
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                }

                // Released last, after the flags above are set, so a new load-more sees the
                // updated isNoMoreData.
                isLoadMoreIng = false
            }
        }
    }

    /**
     * EventBus 触发
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        // Each branch reads only the first element of the event's object array and returns if it
        // has the wrong type.
        when (eventModel.eventCode) {
            EventCode.UpdateClubRoom -> {
                // An empty or missing payload gives null and the branch ends.
                val data = (eventModel.`object` ?: arrayOf()).let {
                    if (it.isNotEmpty()) {
                        if (it[0] !is ClubRoom) return
                        it[0] as ClubRoom
                    } else {
                        null
                    }
                } ?: return
                // Both room sections are searched, each stopping at its first id match; only name
                // and background are copied into the existing item, which is then redrawn.
                for (i in 0 until islanderClubRoomAdapter.itemCount) {
                    val d = islanderClubRoomAdapter.getItem(i)
                    if (data.id == d.id) {
                        d.name = data.name
                        d.background = data.background
                        islanderClubRoomAdapter.notifyItemChanged(i)
                        break
                    }
                }
                for (i in 0 until recommendClubRoomAdapter.itemCount) {
                    val d = recommendClubRoomAdapter.getItem(i)
                    if (data.id == d.id) {
                        d.name = data.name
                        d.background = data.background
                        recommendClubRoomAdapter.notifyItemChanged(i)
                        break
                    }
                }
            }
            EventCode.UpdateClubNotice -> {
                // The notice is deep-copied so list items do not share the instance carried by the
                // event.
                val data = (eventModel.`object` ?: arrayOf()).let {
                    if (it.isNotEmpty()) {
                        if (it[0] !is ClubNotice) return
                        (it[0] as ClubNotice).getDeepCopy()
                    } else {
                        null
                    }
                } ?: return
                // The recommended-notices adapter gets the same copy and handles matching itself.
                clubRecommendNoticesAdapter.update(data)
                for (i in 0 until clubNoticeListAdapter.itemCount) {
                    val d = clubNoticeListAdapter.getItem(i)
                    if (data.id == d.id) {
                        // Called on the copy with the item it replaces, before the swap, so the
                        // copy can take values from the item already in the list.
                        data.copyCustomVariable(d)
                        clubNoticeListAdapter.replace(i, data)
                        break
                    }
                }
            }
            EventCode.DeleteClubNotice -> {
                // With no payload the id falls back to an empty string, which still reaches the
                // recommended adapter's delete below.
                val data = (eventModel.`object` ?: arrayOf()).let {
                    if (it.isNotEmpty()) {
                        if (it[0] !is String) return
                        it[0] as String
                    } else {
                        ""
                    }
                }
                clubRecommendNoticesAdapter.delete(data)
                for (i in 0 until clubNoticeListAdapter.itemCount) {
                    val d = clubNoticeListAdapter.getItem(i)
                    // Only the first notice with this id is removed.
                    if (data == d.id) {
                        clubNoticeListAdapter.remove(i)
                        break
                    }
                }
            }
            EventCode.RefreshFeedTalkCountCut -> {
                // An empty payload or empty id ends the branch, so no comment count changes.
                val data = (eventModel.`object` ?: arrayOf()).let {
                    if (it.isNotEmpty()) {
                        if (it[0] !is String) return
                        it[0] as String
                    } else {
                        ""
                    }
                }.let { if (it.isEmpty()) return else it }
                // Unlike the update and delete branches this loop does not stop at a match: every
                // notice with the id is decremented by one and redrawn.
                for (i in 0 until clubNoticeListAdapter.itemCount) {
                    val d = clubNoticeListAdapter.getItem(i)
                    if (data == d.id) {
                        d.comment_count -= 1
                        clubNoticeListAdapter.notifyItemChanged(i)
                    }
                }
            }
            EventCode.RefreshFeedTalkCountAdd -> {
                val data = (eventModel.`object` ?: arrayOf()).let {
                    if (it.isNotEmpty()) {
                        if (it[0] !is String) return
                        it[0] as String
                    } else {
                        ""
                    }
                }.let { if (it.isEmpty()) return else it }
                // Every notice with the id gains one comment and is redrawn.
                for (i in 0 until clubNoticeListAdapter.itemCount) {
                    val d = clubNoticeListAdapter.getItem(i)
                    if (data == d.id) {
                        d.comment_count += 1
                        clubNoticeListAdapter.notifyItemChanged(i)
                    }
                }
            }
            else -> { }
        }
    }

    /**
     * 禁止滚动
     */
    fun setCanScroll(canScroll: Boolean) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.setCanScroll(canScroll)
    }

    /**
     * 禁止拖动 Refresh 事件
     */
    fun setCanRefresh(canRefresh: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(canRefresh)
    }

    /**
     * 数据注入
     */
    abstract class DataProvider {
        /**
         * Must call callback with the result for both the first page and later pages; the view
         * reads lastId from params to tell which page is requested.
         */
        abstract fun loadData(params: Params, callback: (LoadDataResponse) -> Unit)
        /**
         * Receives the room and an area label built from params.from and the section name.
         */
        abstract fun joinRoom(clubRoom: ClubRoom, clubAreaType: String)
    }

    /**
     * 对象：Tab选项卡
     */
    class Tab : Serializable {
        var name: String = ""
        /**
         * Defaults to -1, which matches none of the three type constants, so every is* check is
         * false.
         */
        var type: Int = -1

        companion object {
            const val TYPE_PERSONAL = 0
            const val TYPE_TIMELINE = 1
            const val TYPE_HOT = 2
        }
        fun isPersonal() = (this@Tab.type == TYPE_PERSONAL)
        fun isTimeline() = (this@Tab.type == TYPE_TIMELINE)
        fun isHot() = (this@Tab.type == TYPE_HOT)
    }

    /**
     * 对象：参数
     */
    class Params : Serializable {
        var tab: Tab? = null
        var lastId: String = ""
        /**
         * Page size handed to the provider with each request; the view itself never reads it.
         */
        var count: Int = 20
        var scene: String = ""
        /**
         * Prefix for the area labels passed to joinRoom and for the room adapters' areaType.
         */
        var from: String = "其他"

        companion object {
            const val SCENE_LIST = "list"
            const val SCENE_TAG = "tag"
        }
        /**
         * Only the list scene shows the section headers and the relationship empty hint in
         * loadData.
         */
        val isSceneList
            get() = (scene == SCENE_LIST)
        val isSceneTag
            get() = (scene == SCENE_TAG)
    }

    /**
     * 对象：响应
     */
    class LoadDataResponse : LoadDataResponseFields(), Serializable {
        /**
         * Filled by the provider; any of the four may be null, which loadData treats as empty.
         */
        var clubRecommendNotices : ArrayList<ClubNotice>? = null
        var clubRecommendRooms : ArrayList<ClubRoom>? = null
        var clubRooms : ClubRooms? = null
        /**
         * Carries both the notice page in data and the next-page cursor in next.
         */
        var clubNotices : ClubNotices? = null
    }
}
