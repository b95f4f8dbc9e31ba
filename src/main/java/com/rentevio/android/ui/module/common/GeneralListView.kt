/*
 * Hosts a pull-to-refresh list built on vlayout, in which one DelegateAdapter holds the caller's
 * list adapter first and then a loading footer and an end footer. A pull, refresh() or loadData()
 * asks the DataProvider for a refreshed page. Its callback updates the empty view and the footers
 * and, when the list has rows, goes straight on to loadMoreData(). Scrolling near the end also
 * calls loadMoreData(), which requests the next page. The in-flight flags and isNoMoreData stop a
 * second request of the same kind while one is pending, and stop paging once the provider reports
 * no more data.
 */
package com.rentevio.android.ui.module.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable

@SuppressLint("ViewConstructor")
class GeneralListView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Set when a refresh request starts and cleared only in its callback; while set, it blocks
     * another refresh unless that refresh is forced.
     */
    private var isRefreshIng = false
    private var isLoadMoreIng = false
    private var alreadyLoaded = false

    /**
     * While true, loadMoreData() does nothing. It starts true, so paging waits for a refresh that
     * returns rows, and it is set again when a refresh finds the list empty or a page reports
     * isDataEmpty.
     */
    private var isNoMoreData = false

    private val virtualLayoutManager: VirtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
    /**
     * This pool is handed to the RecyclerView, so setMaxRecycledViews can tune how many holders of
     * each view type it keeps.
     */
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool()
    }
    private val delegateAdapter: DelegateAdapter by lazy {
        DelegateAdapter(virtualLayoutManager, true)
    }

    private val loadingMoreAdapter by lazy {
        LoadingMoreAdapter(LinearLayoutHelper())
    }
    private val endNoMoreAdapter by lazy {
        EndNoMoreAdapter(LinearLayoutHelper())
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_general_list, this, true)

        // Pull-to-refresh is on and the layout's own load-more is off; the scroll listener below
        // drives paging instead.
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.run {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            setOnRefreshListener { loadData() }
        }

        findViewById<RecyclerView4App>(R.id.recycler_view)?.run {
            setLayoutManager(virtualLayoutManager)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val startPosition: Int = virtualLayoutManager.findFirstVisibleItemPosition()
                    recyclerView.findViewHolderForAdapterPosition(startPosition)
                    //第一个完全显示在屏幕内的Item的位置
                    val startPositionWithNoOffset: Int = virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val endPosition: Int = virtualLayoutManager.findLastVisibleItemPosition()

                    findViewById<RecyclerView4App>(R.id.recycler_view)?.run {
                        // While scrolling is disabled through setCanScroll(false), scroll events
                        // never trigger paging.
                        if (!isCanScroll) return
                        // itemCount minus the last visible position gives how many items remain;
                        // with 20 items and position 17 last visible, 3 is passed to
                        // isAutoLoadMore.
                        if ((virtualLayoutManager.itemCount - endPosition).isAutoLoadMore()) {
                            loadMoreData()
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }
            })

            setRecycledViewPool(recycledViewPool)
            setAdapter(delegateAdapter)
        }

        // Both footers start with null data and are appended here, so a list adapter later
        // inserted at index 0 sits above them.
        loadingMoreAdapter.run {
            setSingleData(null)
            delegateAdapter.addAdapter(this)
        }
        endNoMoreAdapter.run {
            setSingleData(null)
            delegateAdapter.addAdapter(this)
        }

        isNoMoreData = true
    }

    // Property forms of the setters below, for callers that assign them (canScroll = false); each
    // remembers the value last set.
    var canScroll: Boolean = true
        /**
         * The JvmName stops this setter from clashing on the JVM with the setCanScroll(Boolean)
         * function below, which it delegates to.
         */
        @JvmName("canScrollAssign") set(value) {
            field = value
            setCanScroll(value)
        }
    var canRefresh: Boolean = true
        @JvmName("canRefreshAssign") set(value) {
            field = value
            setCanRefresh(value)
        }
    var bottomItemDecoration: Float = 0F
        @JvmName("bottomItemDecorationAssign") set(value) {
            field = value
            setBottomItemDecoration(value)
        }

    fun setCanScroll(canScroll: Boolean) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.run {
            isCanScroll = canScroll
        }
    }

    fun setCanRefresh(canRefresh: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.run {
            setEnableRefresh(canRefresh)
        }
    }

    fun setMaxRecycledViews(viewType: Int, max: Int) {
        recycledViewPool.setMaxRecycledViews(viewType, max)
    }

    /**
     * Each call adds another BottomItemDecoration, and any added earlier stay on the RecyclerView.
     */
    fun setBottomItemDecoration(dp: Float = 0F) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.run {
            addItemDecoration(BottomItemDecoration(dp))
        }
    }

    /** Set as listAdapter = x or through setListAdapter(x); null adds nothing. */
    var listAdapter: BaseAdapter4VLayout<*>? = null
        @JvmName("listAdapterAssign") set(value) {
            field = value
            // Inserting at index 0 puts the rows ahead of the two footers; a second assignment
            // adds another adapter without removing the first.
            value?.let { delegateAdapter.addAdapter(0, it) }
        }

    fun setListAdapter(listAdapter: BaseAdapter4VLayout<*>) {
        this.listAdapter = listAdapter
    }

    fun findViewHolderForAdapterPosition(position: Int): RecyclerView.ViewHolder? {
        return findViewById<RecyclerView4App>(R.id.recycler_view)?.findViewHolderForAdapterPosition(position)
    }

    /**
     * Counts only the list adapter's items, so the footers never make the list look non-empty, and
     * having no adapter counts as empty.
     */
    fun isListEmpty(): Boolean {
        return (listAdapter?.itemCount ?: 0) == 0
    }

    fun scrollTop() {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.run {
            scrollToPosition(0)
        }
    }

    /**
     * autoRefresh starts the refresh header, whose listener from init calls loadData(), so this
     * passes the same guard as a manual pull.
     */
    fun refresh() {
        scrollTop()

        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.run {
            autoRefresh()
        }
    }


    @JvmField
    var dataProvider: DataProvider? = null

    fun setDataProvider(dataProvider: DataProvider?) {
        this.dataProvider = dataProvider
    }

    /**
     * Becomes true on the first loadData() call, even one that returns early because a refresh is
     * already running.
     */
    val isAlreadyLoaded: Boolean
        get() = alreadyLoaded

    @SuppressLint("NotifyDataSetChanged")
    fun loadData(forceLoad: Boolean = false) {
        alreadyLoaded = true

        // forceLoad lets a caller start another request while one is pending; if a provider never
        // calls back, every later unforced refresh is blocked.
        if (!forceLoad && isRefreshIng) return
        isRefreshIng = true

        dataProvider?.loadData(true) { response ->
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
            isRefreshIng = false

            // The count is read when the callback runs, so the provider must have filled the list
            // adapter by then.
            if (isListEmpty()) {
                findViewById<EmptyView>(R.id.view_empty)?.run {
                    show(response.emptyParams)
                }

                loadingMoreAdapter.setSingleData(null)
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = true
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.run {
                    hide()
                }

                // When there are rows, the loading text is shown, paging is allowed and the next
                // page is requested at once.
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false

                loadMoreData()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadMoreData() {
        // isLoadMoreIng is cleared only at the end of the callback, so the scroll listener cannot
        // stack page requests.
        if (isLoadMoreIng) return
        if (isNoMoreData) return
        isLoadMoreIng = true

        dataProvider?.loadData(false) { response ->
            if (isListEmpty()) {
                findViewById<EmptyView>(R.id.view_empty)?.run {
                    show(response.emptyParams)
                }
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.run {
                    hide()
                }
            }

            // A failed page keeps the loading footer and leaves paging enabled, so the next
            // qualifying scroll retries.
            if (!response.isSuccess) {
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            } else if (response.isDataEmpty) {
                loadingMoreAdapter.setSingleData(null)
                isNoMoreData = true

                endNoMoreAdapter.setSingleData(if (!response.endText.isNullOrEmpty()) response.endText else null)
            } else {
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }

            isLoadMoreIng = false
        }
    }

    class LoadDataResponse : LoadDataResponseFields(), Serializable

    abstract class DataProvider {
        /**
         * isRefresh is true for requests from loadData() and false for pages from loadMoreData();
         * callback must run for each call because it clears the matching in-flight flag.
         */
        abstract fun loadData(isRefresh: Boolean, callback: ((LoadDataResponse) -> Unit))
    }
}
