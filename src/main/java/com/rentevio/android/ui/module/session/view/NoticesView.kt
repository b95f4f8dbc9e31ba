/*
 * Shows a paged, pull-to-refresh list of notifications whose data comes from a host-supplied
 * DataProvider. loadData resets paging and fetches the first page, then chains straight into
 * loadMoreData when a cursor comes back. Scrolling near the end of the list also calls
 * loadMoreData. Shared flags (isRefreshIng, isLoadMoreIng, isNoMoreData) and a generation counter
 * keep refreshes and page loads from overlapping or applying stale pages. A DelegateAdapter stacks
 * the notices, a loading footer and an end footer, and an event handler refreshes visible user
 * rows when follow state changes.
 */
package com.rentevio.android.ui.module.session.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Notification
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.module.session.view.internal.NoticesAdapter
import com.rentevio.android.ui.module.user.view.UserList4RecommendAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class NoticesView constructor(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {
    /**
     * Hosts implement this to fetch pages and handle user actions; the views call back through the
     * passed lambdas once the host is done. userFollow has an empty default, and the other members
     * must be overridden.
     */
    abstract class DataProvider {
        abstract fun loadNotices(params: Params, callback: (response: LoadNoticesResponse) -> Unit)
        abstract fun longClick(notification: Notification, callback: () -> Unit)
        abstract fun scheme(scheme: String?, callback: () -> Unit = {})
        open fun userFollow(userProfile: UserProfile, isFollow: Boolean, from: String, callback: () -> Unit = {}) {}
        abstract fun userProfile(user: Notification.User)
    }

    /**
     * An empty lastId means there are no more pages. isSuccess is only read by loadMoreData, and
     * endText is the default text for the end footer.
     */
    class LoadNoticesResponse : Serializable {
        var data: ArrayList<Notification>? = null
        var emptyParams: EmptyView.Params? = null
        var lastId = ""
        var isSuccess = true
        var endText = "- 就到这 -"
    }

    var dataProvider: DataProvider? = null
    private val virtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            // Caps the shared pool per view type, 30 and 20 holders; init attaches it to the list.
            setMaxRecycledViews(R.id.view_notice_item, 30)
            setMaxRecycledViews(R.id.view_notice_item_time, 20)
        }
    }
    private val delegateAdapter: DelegateAdapter by lazy {
        // The second argument lets sub-adapters keep their own view-type values, which the pool
        // caps above are keyed on.
        DelegateAdapter(virtualLayoutManager, true)
    }
    internal val noticesAdapter: NoticesAdapter by lazy {
        NoticesAdapter(LinearLayoutHelper()).apply {
            onClickListener = object: NoticesAdapter.OnClickListener {
                override fun scheme(scheme: String?, callback: () -> Unit) {
                    dataProvider?.scheme(scheme, callback)
                }
                // When the host confirms, the notice is removed, and an emptied list forces a
                // refresh so the empty view can appear.
                override fun longClick(notification: Notification) {
                    dataProvider?.longClick(notification) {
                        noticesAdapter.remove(notification)
                        if (noticesAdapter.itemCount == 0) {
                            refresh(true)
                        }
                    }
                }
                override fun userProfile(user: Notification.User) {
                    dataProvider?.userProfile(user)
                }
            }
        }
    }

    private val loadingMoreAdapter: LoadingMoreAdapter by lazy {
        LoadingMoreAdapter(LinearLayoutHelper())
    }
    private val endNoMoreAdapter: EndNoMoreAdapter by lazy {
        EndNoMoreAdapter(LinearLayoutHelper())
    }

    private var isRefreshIng = false
    private var isLoadMoreIng = false
    private var isNoMoreData = false
    /**
     * Each refresh bumps this, so any load-more callback holding an older value is dropped.
     */
    private var loadGeneration = 0
    /**
     * Set by the first loadData; refresh() without force only acts while this is still false.
     */
    var isAlreadyLoaded = false
        private set
    //Data-Begin
    class Params : Serializable {
        /**
         * lastId is the paging cursor and offset counts notices loaded so far; count is not
         * changed by this view.
         */
        var lastId = ""
        var pageNumber = 1
        var offset = 0
        var count = 20
    }

    var params = Params()
        set(value) {
            // Each assignment also adds a 54f bottom decoration to the list; loadData resets the
            // paging fields anyway.
            field = value
            findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                addItemDecoration(
                    BottomItemDecoration(
                        54f
                    )
                )
            }
        }
    //Data-End

    fun loadData() {
        // Marked before the busy check, so a call made during a refresh still counts as loaded.
        isAlreadyLoaded = true
        if (isRefreshIng) {
            return
        }
        isRefreshIng = true
        // A refresh supersedes any load-more still in flight, and none starts until it answers.
        loadGeneration++
        isLoadMoreIng = false
        isNoMoreData = true

        // The first page is always requested from an empty cursor, page 1, offset 0.
        params.lastId = ""
        params.pageNumber = 1
        params.offset = 0
        dataProvider?.loadNotices(params) { response ->
            val list = response.data ?: arrayListOf()
            noticesAdapter.updateShowTimeItem(true, list)
            noticesAdapter.setData(list)
            // The empty view is only hidden here; it is shown below only when the cursor is also
            // empty.
            if (noticesAdapter.itemCount > 0) {
                findViewById<EmptyView>(R.id.view_empty)?.hide()
            }
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
            isRefreshIng = false

            // An empty lastId from the first page means there is nothing further to page through:
            // the empty view is shown when no notices were loaded and both footers are cleared.
            val lastId = response.lastId
            if (lastId.isEmpty()) {
                if (noticesAdapter.itemCount == 0) {
                    findViewById<EmptyView>(R.id.view_empty)?.show(response.emptyParams)
                }
                loadingMoreAdapter.setSingleData(null)
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = true
            } else {
                // If the first page returns 20 notices and a non-empty lastId, params becomes page
                // 2 with offset 20.
                params.lastId = lastId
                params.pageNumber++
                params.offset = list.size

                isNoMoreData = false
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                // The second page is fetched at once instead of waiting for a scroll; isNoMoreData
                // was just cleared so the guard passes.
                loadMoreData()
            }
        }
    }

    /**
     * Ignored while a page is loading or after the end has been reached; both flags are set again
     * in the callback.
     */
    fun loadMoreData() {
        if (isLoadMoreIng) {
            return
        }

        if (isNoMoreData) {
            return
        }

        isLoadMoreIng = true
        // Captured so the callback can tell whether a refresh started after this request.
        val generation = loadGeneration
        dataProvider?.loadNotices(params) { response ->
            if (generation != loadGeneration) return@loadNotices
            val list = response.data ?: arrayListOf()
            // Items are appended even when isSuccess is false.
            noticesAdapter.updateShowTimeItem(false, list)
            noticesAdapter.addDataRangeChanged(list)

            if (response.isSuccess) {
                val lastId = response.lastId
                if (lastId.isEmpty()) {
                    loadingMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                    endNoMoreAdapter.setSingleData(response.endText)
                } else {
                    // Offsets build up per page, so after two 20-item pages at offset 20, offset
                    // becomes 40 and pageNumber 3.
                    params.lastId = lastId
                    params.pageNumber ++
                    params.offset += list.size

                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                }
            } else {
                // On failure the cursor is left unchanged and the loading footer stays, so the
                // next scroll retries the same page.
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }
            // Cleared last, so scroll events fired by the adapter updates above cannot start an
            // overlapping request.
            isLoadMoreIng = false
        }
    }

    init {
        LayoutInflater.from(context).also { inflater ->
            inflater.inflate(R.layout.view_general_list, this, true)
        }

        // The layout's own load-more is off; paging runs through the scroll listener and the
        // footer adapters.
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            setOnRefreshListener {
                loadData()
            }
        }

        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
            layoutManager = virtualLayoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastVisibleItemPosition = virtualLayoutManager.findLastVisibleItemPosition()
                    findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                        // The distance from the last visible item to the end of all items, footers
                        // included, is passed to isAutoLoadMore to decide whether to fetch.
                        if (this.isCanScroll() && (virtualLayoutManager.itemCount - lastVisibleItemPosition).isAutoLoadMore()) {
                            loadMoreData()
                        }
                    }
                }
            })
            setRecycledViewPool(this@NoticesView.recycledViewPool)
            adapter = delegateAdapter

            // The adding order puts both footers below the notices.
            delegateAdapter.addAdapter(noticesAdapter)
            delegateAdapter.addAdapter(loadingMoreAdapter)
            delegateAdapter.addAdapter(endNoMoreAdapter)
        }
        // Scrolling cannot page until the first loadData sets up a cursor.
        isNoMoreData = true
    }

    /**
     * After a 200 ms wait on the main thread it scrolls to the top and starts the layout's auto
     * refresh, whose listener calls loadData.
     */
    fun refresh(forceRefresh: Boolean = false) {
        if (forceRefresh || !isAlreadyLoaded) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(200)
                findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
                findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.PassportFollowRefresh -> {
                val list = eventModel.`object` ?: arrayOf()
                // The first element must be a String uid and the second a Boolean; a wrong type
                // drops the event, while missing elements default to an empty uid and false.
                val uid = if (list.isNotEmpty()) list[0] as? String ?: return else ""
                val isLike = if (list.size > 1) list[1] as? Boolean ?: return else false
                refreshUserFollow(uid, isLike)
            }
            else -> {}
        }
    }

    /**
     * Only the uid is used; the matching rows re-read their own state.
     */
    private fun refreshUserFollow(uid: String, isFollow: Boolean) {
        refreshPart4FeedByUid(uid)
    }

    private fun refreshPart4FeedByUid(uid: String) {
        // Only holders currently laid out are found, so off-screen positions are skipped and
        // rebind later through their adapters.
        val adapterCount: Int = delegateAdapter.itemCount
        for (index in 0 until adapterCount) {
            val viewHolder = findViewById<RecyclerView4App>(R.id.recycler_view)
                ?.findViewHolderForAdapterPosition(index) ?: continue
            if (viewHolder is UserList4RecommendAdapter.ViewHolder) {
                if (viewHolder.userProfile?.uid == uid) {
                    viewHolder.refreshPart()
                }
            }
        }
    }
}
