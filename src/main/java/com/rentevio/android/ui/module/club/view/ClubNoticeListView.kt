/*
 * Shows a pull-to-refresh list of club notices in two phases: first a "follow" feed, then, once
 * that feed runs out, a "recommend" feed. Both feeds are paged by lastId through a DataProvider
 * that the host sets. loadData resets the state and asks for the first follow page. Its callback
 * then calls loadMoreData, which scrolling near the bottom also drives. Six sub-adapters share one
 * DelegateAdapter, and the order they are added in is their order on screen. The flags,
 * loadMoreToken and dataUUID keep stale or overlapping replies from changing the list, and
 * EventBus events edit or remove items by id.
 */
package com.rentevio.android.ui.module.club.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.club.view.internal.listview.CategoryAdapter
import com.rentevio.android.ui.module.club.view.internal.noticelist.ClubNoticeList4FollowEmptyAdapter
import com.rentevio.android.ui.module.club.view.internal.noticelist.ClubNoticeListAdapter
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.io.Serializable
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubNoticeListView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    private val virtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }

    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            // Keeps up to 30 recycled holders for the view type keyed by this id, so scrolling
            // long notice lists reuses views instead of inflating new ones.
            setMaxRecycledViews(R.id.view_club_notices_item, 30)
        }
    }

    private val delegateAdapter by lazy {
        // The true argument lets views of the same type be reused across the sub-adapters, which
        // the shared recycledViewPool relies on.
        DelegateAdapter(virtualLayoutManager, true)
    }

    private val clubNoticeList4FollowEmptyAdapter by lazy {
        ClubNoticeList4FollowEmptyAdapter(LinearLayoutHelper().apply {
            setMargin(0, ScreenUtils.dpToPx(16), 0, 0)
        })
    }

    /**
     * The follow and recommend lists use separate adapters with identical layout, so each keeps
     * its own items and the follow items stay above the category header and recommend items.
     */
    private val clubNoticeList4FollowAdapter by lazy {
        ClubNoticeListAdapter(LinearLayoutHelper().apply {
            setMargin(ScreenUtils.dpToPx(16), 0, ScreenUtils.dpToPx(16), 0)
            setDividerHeight(ScreenUtils.dpToPx(20))
        }).apply {
            params = ClubNoticeListAdapter.Params().apply {
                scene = "general_list"  // 列表样式
            }
        }
    }

    private val recommendCategoryAdapter by lazy {
        CategoryAdapter(LinearLayoutHelper().apply {
            setMargin(ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(24))
        })
    }

    private val clubNoticeList4RecommendAdapter by lazy {
        ClubNoticeListAdapter(LinearLayoutHelper().apply {
            setMargin(ScreenUtils.dpToPx(16), 0, ScreenUtils.dpToPx(16), 0)
            setDividerHeight(ScreenUtils.dpToPx(20))
        }).apply {
            params = ClubNoticeListAdapter.Params().apply {
                scene = "general_list"  // 列表样式
            }
        }
    }

    private val loadingMoreAdapter by lazy {
        LoadingMoreAdapter(LinearLayoutHelper())
    }

    private val endNoMoreAdapter by lazy {
        EndNoMoreAdapter(LinearLayoutHelper())
    }

    /**
     * Set by the first loadData; refresh() without force returns early once this is true.
     */
    private var alreadyLoaded = false
    val isAlreadyLoaded get() = alreadyLoaded

    private var isRefreshIng = false  // 是否正在刷新
    private var isLoadMoreIng = false  // 是否正在加载更多
    /**
     * Starts true so no load-more can run before a refresh reply has set up paging.
     */
    private var isNoMoreData = true  // 是否没有更多数据
    /**
     * Bumped by every loadData and loadMoreData; a load-more reply whose captured token no longer
     * matches is discarded.
     */
    private var loadMoreToken = 0  // 当前加载更多请求标识

    var dataProvider: DataProvider? = null
    /**
     * The dataUUID of the params that the shown list belongs to; replies that carry another UUID
     * are dropped.
     */
    var dataUUID = ""
    var params = Params()
        set(value) {
            // Assigning params also adds a BottomItemDecoration to the list: 54 when isHomePage,
            // otherwise 0.
            field = value
            findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                addItemDecoration(BottomItemDecoration(if (value.isHomePage) 54f else 0f))  // 首页时列表下边距 54
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_club_notice_list, this, true)
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.apply {
            setEnableRefresh(true)
            // Paging is driven by the scroll listener below rather than by the refresh layout's
            // own load-more.
            setEnableLoadMore(false)
            setOnRefreshListener {
                loadData()
            }
        }
        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
            layoutManager = virtualLayoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The floating date bar follows the first visible row. It shows only when that
                    // row is a notice holder and position 0 is not fully visible, so at the very
                    // top the in-list date is used instead.
                    val holder = recyclerView.findViewHolderForAdapterPosition(virtualLayoutManager.findFirstVisibleItemPosition())
                    val findFirstCompletelyVisibleItemPosition = virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val findLastVisibleItemPosition = virtualLayoutManager.findLastVisibleItemPosition()
                    if (holder is ClubNoticeListAdapter.ViewHolder) {
                        this@ClubNoticeListView.findViewById<LinearLayout>(R.id.layout_date_float).visibility = if (findFirstCompletelyVisibleItemPosition != 0) View.VISIBLE else View.GONE
                        val clubNotice = holder.clubNotice
                        this@ClubNoticeListView.findViewById<TextView>(R.id.tv_date_float)?.text = clubNotice?.time4List
                        // Week day is wrapped in full-width parentheses; a null notice yields the
                        // text "null" inside them.
                        this@ClubNoticeListView.findViewById<TextView>(R.id.tv_week_day_float)?.text = "（${clubNotice?.time4WeekDay}）"
                    } else {
                        this@ClubNoticeListView.findViewById<LinearLayout>(R.id.layout_date_float).visibility = View.GONE
                    }
                    // 滚动监听加载更多数据
                    findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                        // Only checked while isCanScroll is true. The distance from the last
                        // visible item to the end goes to isAutoLoadMore, and repeat calls are
                        // harmless because loadMoreData guards itself.
                        if (isCanScroll) {
                            // 接近底部时进行加载更多
                            if ((virtualLayoutManager.itemCount - findLastVisibleItemPosition).isAutoLoadMore()) {
                                loadMoreData()
                            }
                        }
                    }
                }
            })
            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
        }
        // 参与排序
        delegateAdapter.addAdapter(clubNoticeList4FollowEmptyAdapter)
        // The order of these addAdapter calls is the display order: follow-empty hint, follow
        // list, recommend header, recommend list, loading footer, end footer.
        delegateAdapter.addAdapter(clubNoticeList4FollowAdapter)
        delegateAdapter.addAdapter(recommendCategoryAdapter)
        delegateAdapter.addAdapter(clubNoticeList4RecommendAdapter)
        delegateAdapter.addAdapter(loadingMoreAdapter)
        delegateAdapter.addAdapter(endNoMoreAdapter)
    }

    /**
     * 刷新
     * @param forceRefresh true：强制刷新
     */
    fun refresh(forceRefresh: Boolean = false) {
        // Without force, a view that has loaded once keeps its data.
        if (!forceRefresh && alreadyLoaded) {
            return
        }
        val thisView = this
        // Runs on the main thread: scrolls to the top and starts the refresh animation, whose
        // listener calls loadData.
        GlobalScope.launch(Dispatchers.Main) {
            // 滚动到最上方
            findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                scrollToPosition(0)
            }
            // 进入刷新状态
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
            // 重置数据（否则用的还是第一次的数据）
            if (alreadyLoaded && thisView.params.dataUUID != dataUUID) {
                // When params carries a new dataUUID, loadData is also called directly after 500
                // ms. If the listener has already started a load for that UUID, loadData returns
                // at its guard.
                delay(500)
                loadData()
            }
        }
    }

    /**
     * 加载数据
     */
    fun loadData() {
        alreadyLoaded = true
        // A second refresh for the same dataUUID is ignored, but a new dataUUID starts over. The
        // older reply is then dropped by the UUID check in the callback. If dataProvider is null,
        // isRefreshIng stays true and later calls for the same UUID return here.
        if (isRefreshIng && params.dataUUID == dataUUID) return
        isRefreshIng = true
        // A refresh supersedes any load-more still in flight; its reply is ignored, and none
        // starts until this refresh answers.
        loadMoreToken++
        isLoadMoreIng = false
        // Blocks scroll-triggered load-more until this refresh's reply decides whether there is
        // more.
        isNoMoreData = true
        dataUUID = params.dataUUID
        // A refresh always asks for the first follow page: mode follow, empty lastId.
        params.mode = "follow"
        params.lastId = ""
        dataProvider?.loadData(params.getDeepCopy()) {
            val responseParams = it.sourceParams ?: return@loadData
            // Drops replies that lack sourceParams or belong to params that were replaced while
            // the request was pending.
            if (responseParams.dataUUID != dataUUID) return@loadData  // 避免数据已变更，接口缓慢，重新赋值错乱
            val data = it.data
            // The refresh reply replaces the whole list. The follow items are set, the recommend
            // section is emptied, and the recommend section is refilled only through loadMoreData.
            clubNoticeList4FollowEmptyAdapter.setSingleData(null)
            clubNoticeList4FollowAdapter.run {
                // true marks a first page; appended follow pages pass false in loadMoreData.
                updateShowTimeItem(true, data)
                setData(data)
            }
            recommendCategoryAdapter.setSingleData(null)
            clubNoticeList4RecommendAdapter.setSingleData(null)
            isRefreshIng = false
            // On success the refresh spinner is left running; the chained loadMoreData reply
            // finishes it.
            if (it.isSuccess) {
                // 存在更多数据
                if (it.lastId.isNotEmpty() && !data.isNullOrEmpty()) {
                    params.lastId = it.lastId
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                }  // 无更多数据，切换为推荐
                else {
                    params.mode = "recommend"
                    params.lastId = ""
                    loadingMoreAdapter.setSingleData(null)
                }
                findViewById<EmptyView>(R.id.view_empty)?.hide()
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
                // Chains straight into the next request so that a refresh shows at least two
                // pages, or follow plus recommend.
                loadMoreData()  // 进行下一个接口请求
            } else {
                // On failure the spinner stops, both footers are cleared, the page-level empty
                // view shows, and paging stays off until the next refresh.
                findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
                loadingMoreAdapter.setSingleData(null)
                endNoMoreAdapter.setSingleData(null)
                findViewById<EmptyView>(R.id.view_empty)?.show(it.emptyParams)
                isNoMoreData = true
            }
        }
    }

    /**
     * 加载更多
     */
    fun loadMoreData() {
        if (isLoadMoreIng) return
        // Returns while a request is pending or after the feed has ended; a failed reply
        // re-enables paging.
        if (isNoMoreData) return
        isLoadMoreIng = true
        // loadData also increments the counter. For example, load-more token 5 is pending, a
        // refresh bumps it to 6 and its chained load-more takes 7, so the reply for 5 is ignored
        // here.
        val token = ++loadMoreToken
        // Sends params itself, so mode and lastId are the values left by the previous reply.
        dataProvider?.loadData(params) {
            if (token != loadMoreToken) return@loadData
            isLoadMoreIng = false
            // A reply without sourceParams still frees isLoadMoreIng, so the next scroll can
            // retry.
            val responseParams = it.sourceParams ?: return@loadData
            if (responseParams.dataUUID != dataUUID) return@loadData  // 避免数据已变更，接口缓慢，重新赋值错乱
            val data = it.data
            if (responseParams.isFollow) {
                // Follow pages are appended with the first-page flag off.
                clubNoticeList4FollowAdapter.updateShowTimeItem(false, data)
                clubNoticeList4FollowAdapter.addDataRangeChanged(data)
            } else {
                // Replies in any mode other than follow or recommend change nothing beyond
                // clearing isLoadMoreIng.
                if (!responseParams.isRecommend) return@loadData
                // The follow-empty hint gets a non-null value only when the follow list has no
                // items, and null otherwise.
                clubNoticeList4FollowEmptyAdapter.setSingleData(if (clubNoticeList4FollowAdapter.itemCount == 0) "" else null)
                // The first-page flag is true only when the recommend list was empty before this
                // append.
                clubNoticeList4RecommendAdapter.updateShowTimeItem(clubNoticeList4RecommendAdapter.itemCount == 0, data)
                clubNoticeList4RecommendAdapter.addDataRangeChanged(data)
                // The category header gets a non-null value only once the recommend list has
                // items.
                recommendCategoryAdapter.setSingleData(if (clubNoticeList4RecommendAdapter.itemCount == 0) null else "")
            }
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.apply {
                if (isRefreshing) {
                    finishRefresh()
                }
            }
            // On success the cursor moves on, or the follow feed hands over to recommend. On
            // failure the loading footer stays and isNoMoreData is false, so the next scroll
            // retries with the same params.
            if (it.isSuccess) {
                // 存在更多数据
                if (it.lastId.isNotEmpty() && !data.isNullOrEmpty()) {
                    params.lastId = it.lastId
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                } // 无更多数据，切换为推荐
                else if (responseParams.isFollow) {
                    // An exhausted follow feed switches to recommend but does not request at once;
                    // the first recommend page waits for the next scroll near the bottom.
                    params.mode = "recommend"
                    params.lastId = ""
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                } else {
                    // The recommend feed has ended. If both lists are empty, the full-page empty
                    // view replaces the follow-empty hint; otherwise the end footer shows endText.
                    loadingMoreAdapter.setSingleData(null)
                    // 关注和推荐都没有数据，显示页面空视图
                    if (clubNoticeList4FollowAdapter.itemCount == 0 && clubNoticeList4RecommendAdapter.itemCount == 0) {
                        clubNoticeList4FollowEmptyAdapter.setSingleData(null)
                        findViewById<EmptyView>(R.id.view_empty)?.show(it.emptyParams)
                    } else {
                        endNoMoreAdapter.setSingleData(it.endText)
                    }
                    isNoMoreData = true
                }
            } else {
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }
        }
    }

    /**
     * EventBus 事件接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        // A null payload becomes an empty array, so the branches below see no arguments.
        val thisObject = eventModel.getObject() ?: arrayOf<Any>()
        when (eventModel.eventCode) {
            // 更新 - 小鱼微官网信息
            EventCode.UpdateClubNotice -> {
                // A missing or non-ClubNotice first argument returns without changes. The
                // getDeepCopy result is what gets stored.
                val clubNotice = (thisObject.firstOrNull() ?: return).let {
                    if (it !is ClubNotice) {
                        return  // 处理异常
                    }
                    it
                }.getDeepCopy()
                // 更新 - 关注
                clubNoticeList4FollowAdapter.apply {
                    // In each list only the first item with that id is replaced, after
                    // copyCustomVariable(item) has been called on the new notice.
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (clubNotice.id == item.id) {
                            clubNotice.copyCustomVariable(item)
                            replace(index, clubNotice)
                            break
                        }
                    }
                }
                // 更新 - 推荐
                clubNoticeList4RecommendAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (clubNotice.id == item.id) {
                            clubNotice.copyCustomVariable(item)
                            replace(index, clubNotice)
                            break
                        }
                    }
                }
            }
            // 删除 - 小鱼微官网信息
            EventCode.DeleteClubNotice -> {
                // A non-String first argument returns. With no arguments removeId is "", so only
                // an item whose id is "" is removed. In each list only the first match is removed.
                val removeId = if (thisObject.isNotEmpty()) (thisObject[0] as? String ?: return) else ""
                // 删除 - 关注
                clubNoticeList4FollowAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (removeId == item.id) {
                            remove(index)
                            break
                        }
                    }
                }
                // 删除 - 推荐
                clubNoticeList4RecommendAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (removeId == item.id) {
                            remove(index)
                            break
                        }
                    }
                }
            }
            // 刷新 - 小鱼微官网评论数 -1
            EventCode.RefreshFeedTalkCountCut -> {
                // An empty or missing id does nothing. Every item with the id in either list is
                // changed by one, without a break, and each changed row is notified.
                val updateId = if (thisObject.isNotEmpty()) thisObject[0] as? String ?: return else ""
                if (updateId.isEmpty()) return
                // 更新 - 关注
                clubNoticeList4FollowAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (updateId == item.id) {
                            item.comment_count--
                            notifyItemChanged(index)
                        }
                    }
                }
                // 更新 - 推荐
                clubNoticeList4RecommendAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (updateId == item.id) {
                            item.comment_count--
                            notifyItemChanged(index)
                        }
                    }
                }
            }
            // 刷新 - 小鱼微官网评论数 +1
            EventCode.RefreshFeedTalkCountAdd -> {
                val updateId = if (thisObject.isNotEmpty()) thisObject[0] as? String ?: return else ""
                if (updateId.isEmpty()) return
                // 更新 - 关注
                clubNoticeList4FollowAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (updateId == item.id) {
                            item.comment_count++
                            notifyItemChanged(index)
                        }
                    }
                }
                // 更新 - 推荐
                clubNoticeList4RecommendAdapter.apply {
                    for (index in 0 until itemCount) {
                        val item = getItem(index)
                        if (updateId == item.id) {
                            item.comment_count++
                            notifyItemChanged(index)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 页面销毁
     */
    override fun onDestroy() {
        // 筛选 - 顶部 Banner
        for (i in 0 until delegateAdapter.itemCount) {
            (findViewById<RecyclerView4App>(R.id.recycler_view)?.findViewHolderForAdapterPosition(i) as? BannersAdapter.ViewHolder)?.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Request state sent to the DataProvider, and returned to this view as sourceParams.
     */
    class Params : Serializable {
        var isHomePage: Boolean = false // 是否为「小鱼微官网首页」（是则底部需要条件一个导航条的高度）
        /**
         * "follow" or "recommend"; isFollow and isRecommend compare against these exact strings.
         */
        var mode: String = ""
        /**
         * Paging cursor from the previous reply; empty asks for the first page.
         */
        var lastId: String = ""
        var from4GIO: String = ""
        /**
         * Each new Params gets a random UUID, so assigning a fresh Params makes pending replies
         * stale.
         */
        var dataUUID: String = UUID.randomUUID().toString() // 数据交互唯一标识

        val isFollow get() = (mode == "follow")
        val isRecommend get() = (mode == "recommend")

    }

    /**
     * Reply from the DataProvider. sourceParams must echo the request's params, because replies
     * without it, or with another dataUUID, are dropped.
     */
    class LoadDataResponse : LoadDataResponseFields(), Serializable {
        var data: ArrayList<ClubNotice>? = null
        /**
         * A non-empty lastId together with non-empty data means another page exists.
         */
        var lastId: String = ""
        var sourceParams: Params? = null
    }

    /**
     * Implemented by the host. The callback updates views directly, and a request that never calls
     * it leaves the refresh or load-more flag set.
     */
    abstract class DataProvider {
        abstract fun loadData(params: Params, callback: (response: LoadDataResponse) -> Unit)
    }

}
