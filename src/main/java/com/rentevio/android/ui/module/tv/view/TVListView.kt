/*
 * Shows a pull-to-refresh, paged feed of TV items in one RecyclerView built from stacked vlayout
 * sub-adapters: an info header, a linear list, a two-column staggered grid, and loading and end
 * footers. A refresh goes through loadData, which asks the DataProvider for pages using the
 * shared, mutable Params cursor (lastId, offset, count, bigger). Scrolling near the end calls
 * loadMoreData, which appends feeds not already shown and advances that cursor. A pinned top feed
 * fetched with getFeed is placed at the head of the linear list and removed from each page. After
 * scrolling stops and after each refresh, autoPlay keeps at most one linear video playing;
 * lifecycle callbacks pause, resume and release it.
 */
package com.rentevio.android.ui.module.tv.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.module.tv.view.internal.TvInfoAdapter
import com.rentevio.android.ui.module.tv.view.internal.TvLinearAdapter
import com.rentevio.android.ui.module.tv.view.internal.TvWaterFallAdapter
import com.rentevio.android.ui.module.tv.view.internal.item.TvInfoView
import com.rentevio.android.ui.module.tv.view.internal.item.TvLinearView
import com.rentevio.android.ui.module.user.view.UserView
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import kotlin.math.abs
import kotlinx.android.synthetic.main.view_tv_list.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TVListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    /**
     * Set to false when a pinned feed is fetched and to true by the first refresh that shows it;
     * the refresh after that clears topFeed, so a pinned feed stays on top for one refresh cycle.
     */
    var isTopFeedShowed = false
    var topFeed = null as IslandTvFeedModel?
    var dataProvider = null as DataProvider?
    var params = Params()
        set(value) {
            field = value
            tvLinearAdapter.params = value
            tvWaterFallAdapter.params = value

            recycler_view?.addItemDecoration(
                BottomItemDecoration(
                    when {
                        // Home page, home page user and TV play scenes reserve 54f of bottom
                        // spacing; every other scene gets 0f.
                        value.isHomePage() || value.isHomePageUser() || value.isTVPlay() -> 54f
                        else -> 0f
                    }
                )
            )
        }

    private val virtualLayoutManager by lazy { VirtualLayoutManager(context).apply { setRecycleOffset(300) } }
    /**
     * Both caps are keyed by these ids used as view types, so up to 20 linear and 20 waterfall
     * holders are kept for reuse.
     */
    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(R.id.view_tv_linear, 20)
            setMaxRecycledViews(R.id.view_tv_water_fall, 20)
        }
    }
    private val delegateAdapter by lazy { DelegateAdapter(virtualLayoutManager, true) }
    private val tvInfoAdapter by lazy { TvInfoAdapter(LinearLayoutHelper()) }
    internal val tvLinearAdapter by lazy { TvLinearAdapter(LinearLayoutHelper()) }
    internal val tvWaterFallAdapter by lazy {
        // Two columns with a 10 dp gap.
        TvWaterFallAdapter(StaggeredGridLayoutHelper(2, ScreenUtils.dpToPx(10)))
    }

    internal val loadingMoreAdapter by lazy { LoadingMoreAdapter(LinearLayoutHelper()) }
    internal val endNoMoreAdapter by lazy { EndNoMoreAdapter(LinearLayoutHelper()) }

    /**
     * Load-more in the refresh layout stays off, because paging is driven by the scroll listener
     * below and not by the refresh layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_tv_list, this, true)

        view_refresh?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            setOnRefreshListener {
                loadData()
            }
        }

        recycler_view?.apply {
            layoutManager = virtualLayoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        autoPlay()
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The number of items after the last visible one is passed to isAutoLoadMore;
                    // loadMoreData ignores the call while a page is in flight or no more data is
                    // expected.
                    val lastVisibleItem = virtualLayoutManager.findLastVisibleItemPosition()
                    val totalItemCount = virtualLayoutManager.itemCount
                    if ((totalItemCount - lastVisibleItem).isAutoLoadMore()) {
                        loadMoreData()
                    }
                }
            })
            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
        }

        // Adding order fixes the vertical order: info header, linear list, waterfall grid, loading
        // footer, end footer. Both footers start with null data.
        delegateAdapter.apply {
            addAdapter(tvInfoAdapter)
            addAdapter(tvLinearAdapter)
            addAdapter(tvWaterFallAdapter)
            loadingMoreAdapter.setSingleData(null)
            addAdapter(loadingMoreAdapter)
            endNoMoreAdapter.setSingleData(null)
            addAdapter(endNoMoreAdapter)
        }
    }

    fun setCanScroll(canScroll: Boolean) {
        recycler_view?.setCanScroll(canScroll)
    }

    private var canRefresh = true
    /**
     * The value is remembered so that the collect refresh can apply it again after temporarily
     * enabled refreshing.
     */
    fun setCanRefresh(canRefresh: Boolean) {
        if (this.canRefresh == canRefresh) return
        this.canRefresh = canRefresh

        view_refresh?.setEnableRefresh(canRefresh)
    }

    /**
     * Favorite lists never autoplay. Any null holder lookup ends the pass, for example while no
     * item is laid out.
     */
    internal fun autoPlay() {
        if (params.isFavorite()) return

        val recyclerView = recycler_view ?: return

        val currentFirstItemPosition = virtualLayoutManager.findFirstVisibleItemPosition()
        val currentFirstItemViewHolder =
            recyclerView.findViewHolderForAdapterPosition(currentFirstItemPosition) ?: return

        val currentFirstCompletelyVisibleItemPosition =
            virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
        val currentFirstCompletelyVisibleItemViewHolder =
            recyclerView.findViewHolderForAdapterPosition(
                currentFirstCompletelyVisibleItemPosition
            ) ?: return

        val currentLastItemPosition = virtualLayoutManager.findLastVisibleItemPosition()
        val currentLastItemViewHolder =
            recyclerView.findViewHolderForAdapterPosition(currentLastItemPosition) ?: return

        val currentLastCompletelyVisibleItemPosition =
            virtualLayoutManager.findLastCompletelyVisibleItemPosition()
        val currentLastCompletelyVisibleItemViewHolder =
            recyclerView.findViewHolderForAdapterPosition(
                currentLastCompletelyVisibleItemPosition
            ) ?: return

        // Keeps the current video if it is still mostly visible at the top. With videoHeight 500,
        // itemView.bottom 300 and videoBottom 0, d is -200; 200 > 100 (20%), so the video is
        // paused and cleared, and the scan below picks a new one.
        if (currentFirstItemViewHolder == currentPlayingViewHolder) {
            if (currentFirstItemViewHolder is TvLinearAdapter.ViewHolder) {
                val itemView = currentFirstItemViewHolder.itemView
                val videoContainer = currentFirstItemViewHolder.videoHeight
                val videoTop = currentFirstItemViewHolder.videoTop
                val videoBottom = currentFirstItemViewHolder.videoBottom

                val d = (itemView.bottom - videoContainer - videoBottom)
                if (d < 0 && abs(d) > videoContainer * 0.2f) {
                    currentFirstItemViewHolder.pauseVideo()
                    currentPlayingPosition = -1
                    currentPlayingViewHolder = null
                } else {
                    return
                }
            }
        }
        // The same check at the bottom edge: with recycler height 1000, itemView.bottom 1300,
        // videoBottom 100 and videoHeight 500, d is 200 > 100, so the video is paused.
        if (currentLastItemViewHolder == currentPlayingViewHolder) {
            if (currentLastItemViewHolder is TvLinearAdapter.ViewHolder) {
                val itemView = currentLastItemViewHolder.itemView
                val videoContainer = currentLastItemViewHolder.videoHeight
                val videoTop = currentLastItemViewHolder.videoTop
                val videoBottom = currentLastItemViewHolder.videoBottom

                val d = (itemView.bottom - recyclerView.height - videoBottom)
                if (d > 0 && abs(d) > videoContainer * 0.2f) {
                    currentLastItemViewHolder.pauseVideo()
                    currentPlayingPosition = -1
                    currentPlayingViewHolder = null
                } else {
                    return
                }
            }
        }

        // Scans the fully visible items from the top. The first linear holder whose playVideo
        // returns true becomes the playing one, and the previous one is paused if its position
        // differs.
        if (currentFirstCompletelyVisibleItemPosition <= currentLastCompletelyVisibleItemPosition) {
            for (position in currentFirstCompletelyVisibleItemPosition..currentLastCompletelyVisibleItemPosition) {
                val e = recyclerView.findViewHolderForAdapterPosition(position)
                if (e is TvLinearAdapter.ViewHolder) {
                    if (e.playVideo()) {
                        if (position != currentPlayingPosition) {
                            currentPlayingViewHolder?.let {
                                if (it == currentPlayingViewHolder) {
                                    it.pauseVideo()
                                }
                            }
                            currentPlayingPosition = position
                            currentPlayingViewHolder = e
                        }
                        return
                    }
                }
            }
        }

        // No fully visible item started playing, so any remaining video is stopped and the state
        // is cleared.
        currentPlayingViewHolder?.let {
            if (it == currentPlayingViewHolder) {
                it.pauseVideo()
            }
            currentPlayingPosition = -1
            currentPlayingViewHolder = null
        }
    }

    /**
     * -1 means nothing is playing. The value is an adapter position, so it is only looked up again
     * while that position is still bound.
     */
    internal var currentPlayingPosition = -1
    private var currentPlayingViewHolder = null as TvLinearAdapter.ViewHolder?
    override fun onResume() {
        super.onResume()

        val recyclerView = recycler_view ?: return
        val currentPlayingVisibleViewHolder =
            recyclerView.findViewHolderForAdapterPosition(currentPlayingPosition) ?: return
        if (currentPlayingVisibleViewHolder is TvLinearAdapter.ViewHolder) {
            currentPlayingVisibleViewHolder.playVideo()
        }
    }

    override fun onPause() {
        super.onPause()

        val recyclerView = recycler_view ?: return
        val currentPlayingVisibleViewHolder =
            recyclerView.findViewHolderForAdapterPosition(currentPlayingPosition) ?: return
        if (currentPlayingVisibleViewHolder is TvLinearAdapter.ViewHolder) {
            currentPlayingVisibleViewHolder.pauseVideo()
        }
    }

    internal var autoPlayJob = null as Job?
    override fun onDestroy() {
        autoPlayJob?.cancel()
        try {
            gcVideo(recycler_view)
        } catch (e: Throwable) {
        }
        super.onDestroy()
    }

    /**
     * Depth first: children are released before their parent drops its adapter, scroll listeners
     * or child views. RecyclerView is tested before ViewGroup because it is one.
     */
    private fun gcVideo(view: View?) {
        view ?: return

        if (view is androidx.recyclerview.widget.RecyclerView) {
            val childCount = view.childCount
            repeat(childCount) {
                gcVideo(view.getChildAt(it))
            }

            try {
                view.adapter = null
            } catch (e: Throwable) {
            }

            try {
                view.clearOnScrollListeners()
            } catch (e: Throwable) {
            }
        } else if (view is ViewGroup) {
            val childCount = view.childCount
            repeat(childCount) {
                gcVideo(view.getChildAt(it))
            }

            try {
                view.removeAllViews()
            } catch (e: Throwable) {
            }
        } else if (view is TvLinearView) {
            view.releasePlaying()
        }
    }

    /**
     * Removes only the first entry with the pinned id. Returning right after remove ends the
     * forEach before it iterates the changed list again. A null or empty pinned id, or a null
     * list, leaves the list as is.
     */
    internal fun removePushTopFeed(feeds: ArrayList<IslandTvFeedModel>?) {
        val topFeedId = topFeed?.id
        if (topFeedId.isNullOrEmpty() || feeds == null) return

        feeds.forEach {
            if (it.id == topFeedId) {
                feeds.remove(it)
                return
            }
        }
    }

    /**
     * An empty id clears the pin. An id that is already pinned does nothing. A null fetch result
     * is ignored.
     */
    private fun addPushTopFeed(topFeedId: String = "") {
        if (topFeedId.isEmpty()) {
            topFeed = null
            return
        }
        if (topFeedId == topFeed?.id) return
        dataProvider?.getFeed(topFeedId) {
            if (it == null) return@getFeed
            topFeed = it
            isTopFeedShowed = false
            // 移除原有相同内容
            for (index in 0 until tvLinearAdapter.itemCount) {
                val item = tvLinearAdapter.getItem(index)
                if (item.id == it?.id) {
                    tvLinearAdapter.remove(index)
                    break
                }
            }

            // The pinned feed goes to the head of the linear list; autoRefresh below then runs
            // loadData, which keeps it there.
            tvLinearAdapter.add(0, it)

            recycler_view?.scrollToPosition(0)

            // 打开刷新
            view_refresh?.setEnableRefresh(true)

            // 刷新
            view_refresh?.autoRefresh()
        }
    }

    /**
     * A view that already has a parent cannot be added again, so it is skipped.
     */
    fun addInfoView(tvInfoView: TvInfoView?) {
        if (tvInfoView == null || tvInfoView.parent != null) return

        tvInfoAdapter.setSingleData(tvInfoView)
    }

    /**
     * The refresh is forced when either feed list is empty, even if the other has items. The 200
     * ms delay runs on the main thread before scrolling to the top and starting the refresh.
     */
    fun refresh(forceRefresh: Boolean = false, topFeedId: String = "") {
        addPushTopFeed(topFeedId = topFeedId)

        if (forceRefresh || tvLinearAdapter.itemCount <= 0 || tvWaterFallAdapter.itemCount <= 0) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(200)

                recycler_view?.scrollToPosition(0)

                view_refresh?.autoRefresh()
            }
        }
    }

    fun scrollTop() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            recycler_view?.scrollToPosition(0)
        }
    }

    internal var isRefreshIng = false
    /**
     * Starts true, so loadMoreData does nothing until a refresh has set up a next page.
     */
    internal var isNoMoreData = true
    private fun loadData() {
        if (isRefreshIng) return
        isRefreshIng = true
        // A refresh supersedes any load-more still in flight, and none starts until it answers.
        loadGeneration++
        isLoadMoreIng = false
        isNoMoreData = true

        // Collect lists make a single request of 20 items from the start of the list.
        if (params.isCollect) {
            params.lastId = ""
            params.count = 20
            params.offset = 0
            params.bigger = 0

            dataProvider?.loadData(params = params) {
                val feeds = it.feeds ?: arrayListOf()
                removePushTopFeed(feeds)

                val successFeeds = feeds

                val emptyParams = it.emptyParams

                // Favorite and other non-TV-play scenes fill the linear list; TV play fills the
                // grid. setData replaces the list.
                if (params.isFavorite()) {
                    tvLinearAdapter.setData(successFeeds)
                } else if (params.isTVPlay()) {
                    tvWaterFallAdapter.setData(successFeeds)
                } else {
                    tvLinearAdapter.setData(successFeeds)
                }
                view_refresh?.finishRefresh()
                // Refreshing may have been enabled by addPushTopFeed, so the caller's canRefresh
                // setting is applied again 200 ms later.
                addJob(200) {
                    view_refresh?.setEnableRefresh(canRefresh)
                }
                autoPlayJob?.cancel()
                // Autoplay waits one second for layout to settle. Position is reset to -1 so the
                // next video found is always treated as new.
                autoPlayJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(1000)
                    currentPlayingPosition = -1
                    autoPlay()
                }
                isRefreshIng = false

                // 处理空数据
                if (tvLinearAdapter.itemCount == 0 && tvWaterFallAdapter.itemCount == 0) {
                    view_empty?.show(emptyParams)
                    loadingMoreAdapter.setSingleData(null)
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                } else {
                    // 翻页
                    params.lastId = successFeeds.last().id
                    params.offset = params.offset + successFeeds.size

                    // 如果有数据，则关闭空数据的view
                    view_empty?.hide()

                    // 处理首次加载更多
                    if (tvLinearAdapter.itemCount == 0 && tvWaterFallAdapter.itemCount == 0) {
                        loadingMoreAdapter.setSingleData(null)
                        isNoMoreData = true
                        endNoMoreAdapter.setSingleData("- \u5c31\u5230\u8fd9 -")
                    } else {
                        // The cursor has been advanced, so the footer shows loading text and the
                        // next page is requested right away.
                        isNoMoreData = false
                        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                        endNoMoreAdapter.setSingleData(null)
                        loadMoreData()
                    }
                }
            }
            return
        }

        // 先置顶的加载下数据
        params.lastId = ""
        // The first, short request (count 5, bigger 1) replaces the scene's list. The pinned feed
        // is then put at its head. The second request resets the cursor and fetches a normal page
        // of 20.
        params.count = 5
        params.offset = 0
        params.bigger = 1

        dataProvider?.loadData(params = params) {
            val feeds = it.feeds ?: arrayListOf()
            // 是否追加置顶信息
            if (isTopFeedShowed) {
                // Called with no id, this clears topFeed, so a pin that was already shown is not
                // inserted again.
                addPushTopFeed()
            } else if (!topFeed?.id.isNullOrEmpty()) {
                isTopFeedShowed = true
            }

            // 移除列表数据中包含置顶的
            removePushTopFeed(feeds)
            topFeed?.let {
                feeds.add(0, it)
            }
            // 加载成功则刷新到UI
            if (params.isHomePageUser() || params.isUser()) {
                tvLinearAdapter.setData(feeds)
            } else if (params.isTVPlay()) {
                tvWaterFallAdapter.setData(feeds)
            } else {
                tvLinearAdapter.setData(feeds)
            }

            // 发起普通的加载数据
            params.lastId = ""
            params.count = 20
            params.offset = 0
            params.bigger = 0

            dataProvider?.loadData(params = params) {
                val feeds = it.feeds ?: arrayListOf()
                // 移除列表数据中包含置顶的
                removePushTopFeed(feeds)

                val successFeeds = feeds

                val emptyParams = it.emptyParams
                // 主页用户视频，个人视频仅刷新第一页
                if (params.isHomePageUser() || params.isUser()) {
                    tvLinearAdapter.addDataRangeChanged(successFeeds)
                } else if (params.isTVPlay()) {
                    tvWaterFallAdapter.addDataRangeChanged(successFeeds)
                } else {
                    // For other scenes, a combined total of 5 or fewer stays in one linear column.
                    // Example: 3 linear items plus 2 new ones gives 5, so they are appended. With
                    // 5 linear items plus 20 new ones (25), the 20 replace the grid instead.
                    if (successFeeds.size + tvLinearAdapter.itemCount <= 5) {    // 小于5个一排，大于5个2排
                        tvLinearAdapter.addDataRangeChanged(successFeeds)
                    } else {
                        tvWaterFallAdapter.setData(successFeeds)
                    }
                }
                view_refresh?.finishRefresh()
                autoPlayJob?.cancel()
                autoPlayJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(1000)
                    currentPlayingPosition = -1
                    autoPlay()
                }
                isRefreshIng = false

                // 处理空数据
                if (tvLinearAdapter.itemCount == 0 && tvWaterFallAdapter.itemCount == 0) {
                    view_empty?.show(emptyParams)
                    loadingMoreAdapter.setSingleData(null)
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                } else {
                    // 翻页
                    successFeeds.lastOrNull()?.let { last -> params.lastId = last.id }
                    params.offset = params.offset + successFeeds.size

                    // 如果有数据，则关闭空数据的view
                    view_empty?.hide()

                    // 处理首次加载更多
                    if (tvWaterFallAdapter.itemCount == 0) {
                        loadingMoreAdapter.setSingleData(null)
                        isNoMoreData = true
                        endNoMoreAdapter.setSingleData("- \u5c31\u5230\u8fd9 -")
                    } else {
                        isNoMoreData = false
                        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                        endNoMoreAdapter.setSingleData(null)
                        loadMoreData()
                    }
                }
            }
        }
    }

    private var isLoadMoreIng = false
    private var loadGeneration = 0
    /**
     * Uses the cursor left in params by the last successful load. The generation captured here
     * lets a response that arrives after a new refresh be dropped. isLoadMoreIng is not reset on
     * that path, because loadData has already cleared it.
     */
    internal fun loadMoreData() {
        if (isLoadMoreIng || isNoMoreData) return
        isLoadMoreIng = true
        val generation = loadGeneration

        dataProvider?.loadData(params = params) {
            if (generation != loadGeneration) return@loadData
            val feeds = it.feeds ?: arrayListOf()
            // 移除列表数据中包含置顶的
            removePushTopFeed(feeds)

            val successFeeds = feeds

            val emptyParams = it.emptyParams

            // User, home page user and favorite scenes append to the linear list; every other
            // scene appends to the grid. Items whose id is already in either list are skipped.
            if (params.isHomePageUser() || params.isUser() || params.isFavorite()) {
                val newFeeds = arrayListOf<IslandTvFeedModel>()
                newFeeds.addAll(successFeeds.filter { data ->
                    getTVFeeds().none { adapter ->
                        data.id == adapter.id
                    }
                })

                tvLinearAdapter.addDataRangeChanged(newFeeds)
            } else if (params.isTVPlay()) {
                val newFeeds = arrayListOf<IslandTvFeedModel>()
                newFeeds.addAll(successFeeds.filter { data ->
                    getTVFeeds().none { adapter ->
                        data.id == adapter.id
                    }
                })

                tvWaterFallAdapter.addDataRangeChanged(newFeeds)
            } else {
                val newFeeds = arrayListOf<IslandTvFeedModel>()
                newFeeds.addAll(successFeeds.filter { data ->
                    getTVFeeds().none { adapter ->
                        data.id == adapter.id
                    }
                })

                tvWaterFallAdapter.addDataRangeChanged(newFeeds)
            }

            // 处理空数据
            if (tvLinearAdapter.itemCount == 0 && tvWaterFallAdapter.itemCount == 0) {
                view_empty?.show(emptyParams)
            } else {
                // 如果有数据，则关闭空数据的view
                view_empty?.hide()
            }

            // 处理加载更多
            if (it.isSuccess) {
                // Only an empty successful page ends paging. The cursor moves by the raw page
                // size, before duplicates are removed: a page of 20 with 3 already shown appends
                // 17 but adds 20 to offset.
                if (successFeeds.isEmpty()) {
                    loadingMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                    endNoMoreAdapter.setSingleData("- \u5c31\u5230\u8fd9 -")
                } else {
                    // 翻页
                    params.lastId = successFeeds.last().id
                    params.offset = params.offset + successFeeds.size
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                }
            } else {
                // A failed request leaves isNoMoreData and the cursor unchanged, so the next
                // scroll near the end asks for the same page again.
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
            }
            isLoadMoreIng = false
        }
    }

    /**
     * Returns a new list with linear items first, then grid items. Changing it does not change the
     * adapters.
     */
    fun getTVFeeds(): ArrayList<IslandTvFeedModel> {
        val arrayList = arrayListOf<IslandTvFeedModel>()
        arrayList.addAll(tvLinearAdapter.data)
        arrayList.addAll(tvWaterFallAdapter.data)
        return arrayList
    }

    fun getTVFeedCount(): Int {
        return tvLinearAdapter.itemCount + tvWaterFallAdapter.itemCount
    }

    /**
     * Delivered on the main thread by EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.IslandTvMoreRefreshMainFeed -> {
                // The payload's first element is the updated feed. It replaces every entry with
                // the same id in both lists, and each match triggers a full notify.
                val newFeed = eventModel.getObject()[0] as IslandTvFeedModel

                tvLinearAdapter.data.apply {
                    for (i in 0 until size) {
                        if (get(i).id == newFeed.id) {
                            set(i, newFeed)
                            tvLinearAdapter.notifyDataSetChanged()
                        }
                    }
                }

                tvWaterFallAdapter.data.apply {
                    for (i in 0 until size) {
                        if (get(i).id == newFeed.id) {
                            set(i, newFeed)
                            tvWaterFallAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            EventCode.PassportFollowRefresh -> {
                // The payload holds a creator id and a follow flag. Matching feeds are changed in
                // place, and only those rows are notified.
                val userId = eventModel.getObject()[0] as String
                val isFollow = eventModel.getObject()[1] as Boolean

                for (i in 0 until tvLinearAdapter.itemCount) {
                    val feed = tvLinearAdapter.getItem(i)
                    if (feed.creator.id == userId) {
                        feed.creator.followed = isFollow
                        tvLinearAdapter.notifyItemChanged(i)
                    }
                }

                for (i in 0 until tvWaterFallAdapter.itemCount) {
                    val feed = tvWaterFallAdapter.getItem(i)
                    if (feed.creator.id == userId) {
                        feed.creator.followed = isFollow
                        tvWaterFallAdapter.notifyItemChanged(i)
                    }
                }
            }
            else -> {
            }
        }
    }


    class LoadDataResponse : LoadDataResponseFields(), Serializable {
        /**
         * The list may be null; every caller treats null as an empty page. isSuccess and
         * emptyParams come from LoadDataResponseFields.
         */
        var feeds = arrayListOf<IslandTvFeedModel>() as ArrayList<IslandTvFeedModel>?
    }

    /**
     * Callbacks from both methods change adapters and views directly. loadData receives the same
     * Params instance that this view keeps changing between requests.
     */
    abstract class DataProvider {
        abstract fun loadData(
            params: Params,
            callback: (response: LoadDataResponse) -> Unit
        )

        abstract fun getFeed(
            feedId: String,
            callback: (response: IslandTvFeedModel?) -> Unit
        )
    }

    /**
     * Serializable so it can be passed around whole. scene chooses routing and spacing; lastId,
     * offset, count and bigger form the paging cursor that loadData and loadMoreData rewrite.
     */
    class Params : Serializable {
        var scene = "" // 页面来源场景，如"user"
        var islandTab: Tag.Tab? = null
        var userTab: UserView.Tab? = null
        var lastId = ""
        var offset = 0
        var bigger = 0
        var tag = null as Tag?
        var collectUserId = ""
        var userProfile: UserProfile? = null
        var pageNumber = 1
        var count = 20
        var from = "其他"
        var sonFrom = ""

        /**
         * When true, loadData uses the single-request path and skips the pinned-feed handling.
         */
        var isCollect = false

        fun isList() = scene == SCENE_LIST
        fun isHomePage() = scene == SCENE_HOME_PAGE
        fun isUser() = scene == SCENE_USER
        fun isHomePageUser() = scene == SCENE_HOME_PAGE_USER
        fun isFavorite() = scene == SCENE_FAVORITE
        fun isTVPlay() = scene == SCENE_TV_PLAY

        companion object {
            const val SCENE_LIST = "list"
            const val SCENE_ISLAND = "island"
            const val SCENE_HOME_PAGE = "home_page" //首页视频
            const val SCENE_HOME_PAGE_USER = "home_page_user" //首页用户视频
            const val SCENE_USER = "user" //个人视频
            const val SCENE_FAVORITE = "favorite" //收藏视频
            const val SCENE_TV_PLAY = "tv_play"
        }
    }
}
