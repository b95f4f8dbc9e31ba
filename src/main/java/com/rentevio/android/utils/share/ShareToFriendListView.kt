/*
 * Shows a paged, pull-to-refresh list of share targets, built from three stacked sub-adapters: the
 * item list, a loading-more footer and an end-of-list footer. A pull, or refresh(), runs loadData,
 * which resets the paging fields in params and asks the DataProvider for the first page. A
 * non-empty first page immediately calls loadMoreData, and scrolling near the bottom calls it
 * again. Each response advances params.lastId, pageNumber and offset, and switches footers by
 * giving each footer adapter text or null. The flags isRefreshIng, isLoadMoreIng and isNoMoreData,
 * together with loadGeneration, keep one request of each kind in flight and drop stale page
 * responses.
 */
package com.rentevio.android.utils.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShareToFriendListView(
  context: Context,
  attrs: AttributeSet? = null,
) : BaseView(context, attrs) {
  /**
   * Set by the first loadData call, even one that returns early; refresh() without force does
   * nothing once it is true.
   */
  private var alreadyLoaded: Boolean = false
  private val virtualLayoutManager by lazy {
    VirtualLayoutManager(context).apply {
      setRecycleOffset(300)
    }
  }
  private val recycledViewPool by lazy {
    RecyclerView.RecycledViewPool().apply {
      setMaxRecycledViews(R.id.activity_share_to_friend_list_item, 30)
    }
  }
  private val delegateAdapter by lazy { DelegateAdapter(virtualLayoutManager, true) }
  var dataProvider: DataProvider? = null

  var params: Params = Params()

  private val listAdapter by lazy {
    ShareToFriendListAdapter(LinearLayoutHelper()).apply {
      setOnItemClickListener(object : ShareToFriendListAdapter.OnItemClickListener {
        override fun shareTo(sessionId: String, sessionTypeEnum: SessionTypeEnum?, nickname: String) {
          dataProvider?.shareTo(sessionId, sessionTypeEnum, nickname)
        }

      })
    }
  }
  private val loadingMoreAdapter by lazy { LoadingMoreAdapter(LinearLayoutHelper()) }
  private val endNoMoreAdapter by lazy { EndNoMoreAdapter(LinearLayoutHelper()) }
  private var isNoMoreData: Boolean = false
  private var isLoadMoreIng: Boolean = false
  private var isRefreshIng: Boolean = false
  /**
   * Bumped when a refresh starts and again when it completes, so a load-more captured before or
   * during a refresh sees a different value and discards its response.
   */
  private var loadGeneration: Int = 0


  init {
    LayoutInflater.from(context).inflate(R.layout.activity_share_to_friend_list, this, true)
    findViewById<SmartRefreshLayout>(R.id.view_refresh)?.also { smartRefreshLayout ->
      smartRefreshLayout.setEnableRefresh(true)
      smartRefreshLayout.setEnableLoadMore(false)
      smartRefreshLayout.setOnRefreshListener {
        loadData()
      }
    }
    findViewById<RecyclerView4App>(R.id.recycler_view)?.also { recyclerView ->
      recyclerView.layoutManager = virtualLayoutManager
      recyclerView.addItemDecoration(BottomItemDecoration(44f))
      recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
          //获取当前第一个可见item的holder
          val firstHolder = rv.findViewHolderForAdapterPosition(
            virtualLayoutManager.findFirstVisibleItemPosition()
          )
          //获取第一个完全可见item的position
          val position =
            virtualLayoutManager.findFirstCompletelyVisibleItemPosition()

          //判断是否到达底部
          val lastPosition = virtualLayoutManager.findLastVisibleItemPosition()
          // Loads more only when the list can scroll and isAutoLoadMore accepts the number of
          // items left below the last visible position.
          recyclerView.findViewById<RecyclerView4App>(R.id.recycler_view)?.also {
            if (it.isCanScroll()
              && (virtualLayoutManager.itemCount - lastPosition).isAutoLoadMore()
            ) {
              loadMoreData()
            }
          }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        }
      })
      recyclerView.setRecycledViewPool(recycledViewPool)
      recyclerView.adapter = delegateAdapter
    }
    // The order of addAdapter calls is the on-screen order: items, then the loading footer, then
    // the end footer.
    delegateAdapter.addAdapter(listAdapter)
    // A null single item is the state this class uses for a hidden footer.
    loadingMoreAdapter.setSingleData(null)
    delegateAdapter.addAdapter(loadingMoreAdapter)
    endNoMoreAdapter.setSingleData(null)
    delegateAdapter.addAdapter(endNoMoreAdapter)
    // Blocks scroll-triggered loadMoreData until a first loadData reports data.
    isNoMoreData = true
  }

  fun setCanScroll(canScroll: Boolean) {
    findViewById<RecyclerView4App>(R.id.recycler_view)?.also {
      it.setCanScroll(canScroll)
    }
  }

  fun setCanRefresh(canRefresh: Boolean) {
    findViewById<SmartRefreshLayout>(R.id.view_refresh)?.also { smartRefreshLayout ->
      smartRefreshLayout.setEnableRefresh(canRefresh)
    }
  }

  fun isAlreadyLoaded(): Boolean {
    return this.alreadyLoaded
  }

  /**
   * Without forceRefresh, this is a no-op once any load has started; otherwise it scrolls to the
   * top and lets autoRefresh fire the refresh listener, which calls loadData.
   */
  fun refresh(forceRefresh: Boolean = false) {
    if (!forceRefresh) {
      if (this.alreadyLoaded) {
        return
      }
    }
    GlobalScope.launch(Dispatchers.Main) {
      findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
      findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
    }
  }

  /**
   * Replaces the list with the first page; a second call while a refresh is pending is ignored.
   */
  fun loadData() {
    this.alreadyLoaded = true
    if (this.isRefreshIng) {
      return
    }
    this.isRefreshIng = true
    // Invalidates any load-more already in flight, because the reset below rewrites the shared
    // params.
    loadGeneration++
    isLoadMoreIng = false
    params.lastId = ""
    params.pageNumber = 1
    params.offset = 0
    dataProvider?.loadData(params) {
      val data = it.data ?: ArrayList()
      val emptyParams = it.emptyParams

      listAdapter.setData(data)

      findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
      this.isRefreshIng = false
      // Bumped again on completion, so only a load-more started after this point, such as the one
      // at the end of this callback, is accepted.
      loadGeneration++
      isLoadMoreIng = false

      // An empty first page shows the empty view, hides both footers and disables paging.
      if (data.isEmpty()) {
        findViewById<EmptyView>(R.id.view_empty)?.show(emptyParams)
        loadingMoreAdapter.setSingleData(null)
        endNoMoreAdapter.setSingleData(null)
        isNoMoreData = true
      } else {
        // Example: a first page of 20 items leaves pageNumber at 2 and offset at 20 for the next
        // request.
        params.lastId = it.lastId
        params.pageNumber++
        params.offset = data.size
        findViewById<EmptyView>(R.id.view_empty)?.hide()
        isNoMoreData = false
        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
        endNoMoreAdapter.setSingleData(null)
        // Fetches the second page right away instead of waiting for a scroll.
        loadMoreData()
      }
    }
  }

  /**
   * Appends the next page; skipped while a page is pending or after the end was reached.
   */
  fun loadMoreData() {
    if (this.isLoadMoreIng) {
      return
    }
    if (this.isNoMoreData) {
      return
    }
    this.isLoadMoreIng = true
    // The same params object is shared with loadData, so a refresh that starts mid-page resets
    // lastId and offset underneath this request; its response is then discarded.
    val generation = loadGeneration
    // The generation captured before the request decides whether its response is still current.
    dataProvider?.loadData(params) {
      if (generation != loadGeneration) return@loadData
      val data = it.data ?: ArrayList()

      val emptyParams = it.emptyParams

      listAdapter.addDataRangeChanged(data, 2)

      // Uses the adapter's total count, so an empty page after earlier pages keeps the empty view
      // hidden.
      if (listAdapter.itemCount == 0) {
        findViewById<EmptyView>(R.id.view_empty)?.show(emptyParams)
      } else {
        findViewById<EmptyView>(R.id.view_empty)?.hide()
      }

      if (it.isSuccess) {
        // A successful empty page marks the end: the loading footer is cleared, and the end footer
        // gets the response's endView and its text.
        if (data.isEmpty()) {
          loadingMoreAdapter.setSingleData(null)
          isNoMoreData = true
          endNoMoreAdapter.endView = it.endView
          endNoMoreAdapter.setSingleData("- 就到这 -")
        } else {
          params.lastId = it.lastId
          // Continuing the example, a second page of 20 items gives pageNumber 3 and offset 40.
          params.pageNumber++
          params.offset += data.size
          loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
          endNoMoreAdapter.setSingleData(null)
          isNoMoreData = false
        }
      } else {
        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
        endNoMoreAdapter.setSingleData(null)
        isNoMoreData = false
      }

      isLoadMoreIng = false
    }
  }

  /**
   * The view clears isRefreshIng and isLoadMoreIng only inside the callback, so a provider that
   * never calls back blocks further loads of that kind.
   */
  abstract class DataProvider {
    abstract fun loadData(params: Params, callback: (loadDataResponse: LoadDataResponse) -> Unit)

    /**
     * Receives the adapter's share callback; the default does nothing.
     */
    open fun shareTo(sessionId: String?, sessionTypeEnum: SessionTypeEnum?, nickname: String?) {

    }
  }

  /**
   * A null data list is treated as empty. Only loadMoreData reads isSuccess and endView.
   */
  class LoadDataResponse : Serializable {
    var data: ArrayList<ShareToFriendListAdapter.ItemData>? = ArrayList()
    var lastId: String = ""
    var isSuccess = true
    var emptyParams: EmptyView.Params? = null
    var endView: View? = null
  }

  /**
   * The view rewrites lastId, pageNumber and offset on every load; the other fields are passed to
   * the provider unchanged.
   */
  class Params : Serializable {
    var from: String = "其他"
    var type: String = ""
    var pageNumber: Int = 1
    var offset: Int = 0
    var lastId: String = ""
    var count: Int = 20

    /**
     * These checks compare type against the companion constants, so any other type value matches
     * none of them.
     */
    fun isRecentContacts(): Boolean {
      return type == TYPE_RECENT_CONTACTS
    }

    fun isFollowing(): Boolean {
      return type == TYPE_FOLLOWINGS
    }

    fun isFollowers(): Boolean {
      return type == TYPE_FOLLOWERS
    }

    companion object {
      const val TYPE_RECENT_CONTACTS = "recentContacts"
      const val TYPE_FOLLOWINGS = "followings"
      const val TYPE_FOLLOWERS = "followers"
    }
  }
}
