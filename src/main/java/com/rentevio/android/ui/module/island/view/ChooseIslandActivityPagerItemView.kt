/*
 * Shows one pager page of tags in a RecyclerView laid out by VirtualLayoutManager, with a single
 * ChooseIslandTagAdapter inside a DelegateAdapter. The host sets a DataProvider. loadData resets
 * the cursor and replaces the list, then chains straight into loadMoreData. loadMoreData pages
 * forward from the last tag's id and also runs when scrolling nears the end. The flags
 * isRefreshIng, isLoadMoreIng and isNoMoreData stop requests from overlapping, and alreadyLoaded
 * makes refresh a no-op unless it is forced. A tag chosen in the adapter is forwarded to this
 * view's DataProvider.
 */
package com.rentevio.android.ui.module.island.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.ui.module.island.adapter.ChooseIslandTagAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 选择岛页面的分页 item View
 */
class ChooseIslandActivityPagerItemView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Request arguments handed to DataProvider.loadData; lastId is the paging cursor, cleared by
     * loadData and set to the last received tag's id after each non-empty page, while count is a
     * fixed page size that cannot be reassigned.
     */
    class Params : Serializable {
        var tab4IslandChoose: IslandChooseActivity.Tab? = null
        var lastId = ""
        val count = 20
    }

    var params = Params()
        set(value) {
            // Only reassignment reaches the adapter: the initial Params() bypasses this setter, so
            // the adapter sees params only after the host assigns a value.
            field = value

            tagAdapter.params = field
        }

    /**
     * tags of null is treated as an empty list; isSuccess is read only by loadMoreData, and
     * emptyParams feeds EmptyView.show when nothing is listed.
     */
    class LoadDataResponse : Serializable {
        var emptyParams: EmptyView.Params? = null
        var tags: ArrayList<Tag>? = arrayListOf()
        var isSuccess: Boolean = true
    }

    /**
     * The callback must be invoked, or the matching in-progress flag stays set and later loads
     * return early.
     */
    abstract class DataProvider {
        abstract fun loadData(params: Params, callback: (LoadDataResponse) -> Unit)
        abstract fun onChoose(tag: Tag)
    }

    /**
     * Set at the very start of loadData, before any response, so a non-forced refresh skips a page
     * whose first load is still in flight.
     */
    private var alreadyLoaded = false

    fun isAlreadyLoaded(): Boolean = alreadyLoaded

    var dataProvider: DataProvider? = null

    private val virtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }

    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(R.id.view_island_category, 20)
            setMaxRecycledViews(R.id.view_island, 30)
        }
    }
    private val delegateAdapter: DelegateAdapter by lazy {
        DelegateAdapter(virtualLayoutManager, true)
    }
    private val tagAdapter by lazy {
        ChooseIslandTagAdapter(LinearLayoutHelper()).apply {
            dataProvider = object : ChooseIslandTagAdapter.DataProvider() {
                override fun onChoose(tag: Tag) {
                    // Null-safe, so choosing a tag before a provider is set is ignored.
                    this@ChooseIslandActivityPagerItemView.dataProvider?.onChoose(tag)
                }
            }
        }
    }
    private var isNoMoreData = false
    private var isRefreshIng = false
    private var isLoadMoreIng = false

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_choose_island_pager_item,
            this, true)

        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
            layoutManager = virtualLayoutManager

            addItemDecoration(BottomItemDecoration(50F))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The remaining count is itemCount minus the last visible position; for
                    // example 25 items with position 22 visible gives 3, and isAutoLoadMore
                    // decides whether that warrants paging.
                    val lastVisibleItem = virtualLayoutManager.findLastVisibleItemPosition()

                    with(findViewById<RecyclerView4App>(R.id.recycler_view)) {
                        this ?: return@onScrolled
                        if (!this.isCanScroll()) {
                            return
                        }
                    }

                    if ((virtualLayoutManager.itemCount - lastVisibleItem).isAutoLoadMore()) {
                        loadMoreData()
                    }
                }
            })
            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
            delegateAdapter.addAdapter(tagAdapter)
        }

        // Starting with paging disabled keeps early scroll events from calling loadMoreData before
        // the first loadData has set a cursor.
        isNoMoreData = true
    }

    ///////////////////////////////////////////////////////////////////////////
    // Refresh
    ///////////////////////////////////////////////////////////////////////////

    fun refresh(forceRefresh: Boolean = false) {
        if (!forceRefresh && alreadyLoaded) {
            return
        }

        // Runs on the main thread after a 200 ms delay, scrolls back to the top, then re-checks
        // alreadyLoaded because another loadData may have run during the delay.
        GlobalScope.launch(Dispatchers.Main) {
            delay(200L)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
            // A forced refresh reloads even a tab that has already loaded.
            if (forceRefresh || !alreadyLoaded) {
                loadData()
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////

    fun loadData() {
        alreadyLoaded = true
        if (isRefreshIng) return

        isRefreshIng = true
        // Clearing the cursor makes the request fetch the first page.
        params.lastId = ""

        dataProvider?.loadData(params) { response ->
            val tags = response.tags ?: arrayListOf()
            val emptyParams = response.emptyParams

            // The first page replaces, rather than appends to, the adapter's data.
            tagAdapter.setData(tags)

            findViewById<ProgressBar>(R.id.progress_bar_loading)?.setVisibility(View.GONE)

            if (tags.isEmpty()) {
                findViewById<EmptyView>(R.id.view_empty)?.show(emptyParams)
                isNoMoreData = true
            } else {
                // With a 20-tag first page the cursor becomes the 20th tag's id, and the chained
                // loadMoreData asks for tags after it; isSuccess is not checked on this path.
                params.lastId = tags.last().id
                findViewById<EmptyView>(R.id.view_empty)?.hide()
                isNoMoreData = false
                loadMoreData()
            }

            isRefreshIng = false
        }
    }

    fun loadMoreData() {
        // Drops the call while a page is in flight or after an empty page has ended paging.
        if (isLoadMoreIng || isNoMoreData) return

        isLoadMoreIng = true

        dataProvider?.loadData(params) { response ->
            val tags = response.tags ?: arrayListOf()
            val emptyParams = response.emptyParams

            if (response.isSuccess) {
                if (tags.isEmpty()) {
                    isNoMoreData = true
                } else {
                    params.lastId = tags.last().id
                    tagAdapter.addDataRangeChanged(tags, 2)
                    isNoMoreData = false
                }
            } else {
                // A failed page leaves paging enabled with the cursor unchanged, so the next
                // scroll retries the same page.
                isNoMoreData = false
            }

            // The empty view depends on the adapter's total item count, not on this page, so an
            // empty later page keeps earlier tags visible.
            if (tagAdapter.itemCount == 0) {
                findViewById<EmptyView>(R.id.view_empty)?.show(emptyParams)
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.hide()
            }

            isLoadMoreIng = false
        }
    }

}
