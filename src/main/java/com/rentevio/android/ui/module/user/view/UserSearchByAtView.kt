/*
 * A user-picking list: a refresh asks the host for recent contacts and follows, shows each under
 * an optional section header, and then appends further pages of follows as the user scrolls near
 * the end. The host implements DataProvider, which does all loading and receives the taps that the
 * item adapters forward to it. Six adapters are stacked in a fixed order in one DelegateAdapter:
 * recent header, recents, follow header, follows, loading footer and end footer. The shared Params
 * holds the paging cursor, which loadData resets and both response callbacks advance. The flags
 * isRefreshIng, isLoadMoreIng and isNoMoreData, together with loadGeneration, keep requests from
 * overlapping.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.module.user.view.internal.UserSearchByAtAdapter
import com.rentevio.android.ui.module.user.view.internal.UserSearchByAtCategoryAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.view_user_profile_list.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserSearchByAtView(
  context: Context,
  attrs: AttributeSet? = null
) : BaseView(
  context, attrs
) {

  /**
   * Paging request state, passed by reference to DataProvider.loadData on every request, so the
   * provider sees the cursor as it stands at call time.
   */
  class Params : Serializable {

    /**
     * Number of follows received so far: a refresh sets it to the first page's size, and each
     * later page adds its own size, for example 20 and then 40.
     */
    var offset = 0

    /**
     * Cursor copied from LoadDataResponse.next after each non-empty page; a refresh resets it to
     * empty.
     */
    var lastId = ""

    /**
     * Starts at 1 for a refresh and goes up by one after each non-empty page.
     */
    var pageNumber = 1

    /**
     * Requested page size; this class never changes it.
     */
    var count = 20

    var from = "其他"
  }

  /**
   * Answer handed to the loadData callback; isSuccess and emptyParams come from
   * LoadDataResponseFields.
   */
  class LoadDataResponse : LoadDataResponseFields(), Serializable {

    /**
     * Read only when answering a refresh; null is treated as an empty list.
     */
    var recents: ArrayList<UserProfile>? = null

    /**
     * Null is treated as empty; only each entry's profile is displayed.
     */
    var follows: ArrayList<UserRelation>? = null


    /**
     * Handed to the end footer when a successful page comes back empty.
     */
    var endView: View? = null

    var next: String = ""

  }

  /**
   * Contract the host implements. Because the callback updates views and adapters, the callback
   * has to run on the Android main thread.
   */
  abstract class DataProvider {

    abstract fun userProfile(
      userProfile: UserProfile
    )

    abstract fun loadData(
      params: Params,
      callback: (LoadDataResponse) -> Unit
    )

    abstract fun select(
      userProfile: UserProfile
    )
  }

  private val virtualLayoutManager by lazy {
    VirtualLayoutManager(context).apply {
      this.setRecycleOffset(300)
    }
  }

  /**
   * Shared with the recycler, this pool keeps up to 50 spare views of the item type
   * R.id.activity_user_search_by_at_item.
   */
  private val recycledViewPool by lazy {
    RecyclerView.RecycledViewPool().apply {
      this.setMaxRecycledViews(
        R.id.activity_user_search_by_at_item,
        50
      )
    }
  }

  private val delegateAdapter by lazy {
    DelegateAdapter(
      virtualLayoutManager, true
    )
  }

  /**
   * Receives null to hide the header, or header text when recents is non-empty.
   */
  private val recentListCategoryAdapter by lazy {
    UserSearchByAtCategoryAdapter(
      LinearLayoutHelper()
    )
  }

  /**
   * Both item adapters look up the current provider at tap time, so a provider set later still
   * receives taps; with no provider a tap is dropped.
   */
  private val recentListAdapter by lazy {
    UserSearchByAtAdapter(
      LinearLayoutHelper()
    ).apply {
      this.setDataProvider(
        object : UserSearchByAtAdapter.DataProvider() {
          override fun userProfile(
            userProfile: UserProfile
          ) {
            this@UserSearchByAtView.getDataProvider()?.userProfile(userProfile)
          }

          override fun select(
            userProfile: UserProfile
          ) {
            this@UserSearchByAtView.getDataProvider()?.select(userProfile)
          }
        }
      )
    }
  }

  private val followListCategoryAdapter by lazy {
    UserSearchByAtCategoryAdapter(
      LinearLayoutHelper()
    )
  }

  private val followListAdapter by lazy {
    UserSearchByAtAdapter(
      LinearLayoutHelper()
    ).apply {
      this.setDataProvider(
        object : UserSearchByAtAdapter.DataProvider() {
          override fun userProfile(
            userProfile: UserProfile
          ) {
            this@UserSearchByAtView.getDataProvider()?.userProfile(userProfile)
          }

          override fun select(
            userProfile: UserProfile
          ) {
            this@UserSearchByAtView.getDataProvider()?.select(userProfile)
          }
        }
      )
    }
  }

  /**
   * Null data hides this footer; the loading string shows it.
   */
  private val loadingMoreAdapter by lazy {
    LoadingMoreAdapter(
      LinearLayoutHelper()
    )
  }

  private val endNoMoreAdapter by lazy {
    EndNoMoreAdapter(
      LinearLayoutHelper()
    )
  }

  /**
   * Public so a host can adjust fields such as from or count before a load.
   */
  var params = Params()

  private var isRefreshIng = false

  private var isLoadMoreIng = false

  private var isNoMoreData = false

  /**
   * Bumped by each refresh. A load-more remembers the value it started with and discards its
   * answer if the value has changed, e.g. it starts at 3, a refresh makes it 4, and the late
   * answer is ignored.
   */
  private var loadGeneration = 0

  /**
   * Set by the first loadData; refresh() without force then does nothing.
   */
  private var alreadyLoaded = false

  private var dataProvider: DataProvider? = null

  init {
    // Attaching to this view lets the synthetic view_refresh, recycler_view and view_empty
    // references resolve inside it.
    LayoutInflater.from(
      context
    ).inflate(
      R.layout.view_user_profile_list,
      this,
      true
    )
    view_refresh?.apply {
      this.setEnableRefresh(
        true
      )
      // Paging is driven by the scroll listener below, not by the refresh layout.
      this.setEnableLoadMore(
        false
      )
      this.setOnRefreshListener {
        loadData()
      }
    }
    recycler_view?.apply {
      layoutManager = virtualLayoutManager
      addItemDecoration(
        BottomItemDecoration(
          44f
        )
      )
      addOnScrollListener(
        object : RecyclerView.OnScrollListener() {
          override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
          ) {
          }

          // The gap between the item count and the last visible position decides auto-loading,
          // e.g. 30 items with position 27 visible gives 3, checked by isAutoLoadMore. This
          // happens only while scrolling is enabled.
          override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisibleHolder = recyclerView.findViewHolderForAdapterPosition(
              virtualLayoutManager.findFirstVisibleItemPosition()
            )
            val firstVisiblePosition = virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisiblePosition = virtualLayoutManager.findLastVisibleItemPosition()

            if (recycler_view?.isCanScroll == true) {
              //是否自动加载更多
              if ((
                  virtualLayoutManager.itemCount - lastVisiblePosition
                ).isAutoLoadMore()
              ) {
                loadMoreData()
              }
            }
          }
        }
      )
      setRecycledViewPool(
        this@UserSearchByAtView.recycledViewPool
      )
      adapter = this@UserSearchByAtView.delegateAdapter
    }
    // The order of addAdapter calls is the on-screen order of the sections.
    delegateAdapter.addAdapter(
      recentListCategoryAdapter
    )
    delegateAdapter.addAdapter(
      recentListAdapter
    )
    delegateAdapter.addAdapter(
      followListCategoryAdapter
    )
    delegateAdapter.addAdapter(
      followListAdapter
    )
    // Null data keeps both footers hidden until a response arrives.
    loadingMoreAdapter.setSingleData(null)
    delegateAdapter.addAdapter(
      loadingMoreAdapter
    )
    endNoMoreAdapter.setSingleData(null)
    delegateAdapter.addAdapter(
      endNoMoreAdapter
    )
    // Blocks load-more from scrolling before the first refresh has answered.
    isNoMoreData = true
  }

  fun setCanScroll(
    canScroll: Boolean
  ) {
    recycler_view?.setCanScroll(
      canScroll
    )
  }

  fun setCanRefresh(
    canRefresh: Boolean
  ) {
    view_refresh?.setEnableRefresh(
      canRefresh
    )
  }

  fun isAlreadyLoaded(): Boolean {
    return alreadyLoaded
  }

  fun refresh(
    forceRefresh: Boolean = false
  ) {
    if (forceRefresh.not() && alreadyLoaded) {
      return
    }
    // Posting to the main dispatcher allows calls from any thread. autoRefresh fires the refresh
    // listener, which runs loadData.
    GlobalScope.launch(
      Dispatchers.Main
    ) {
      recycler_view?.scrollToPosition(
        0
      )
      view_refresh?.autoRefresh()
    }
  }

  fun loadData() {
    alreadyLoaded = true
    // A second refresh while one is pending is ignored.
    if (isRefreshIng) {
      return
    }
    isRefreshIng = true
    // A refresh supersedes any load-more still in flight, and none starts until it answers.
    loadGeneration++
    isLoadMoreIng = false
    isNoMoreData = true
    with(params) {
      lastId = ""
      pageNumber = 1
      offset = 0
    }
    dataProvider?.loadData(
      params
    ) { response ->
      var recentUserList = response.recents
      if (recentUserList == null) {
        recentUserList = arrayListOf()
      }
      // The header is shown only when its list has entries, and the same holds for the follow
      // header below.
      recentListCategoryAdapter.setSingleData(recentUserList.let {
        if (it.isEmpty()) null
        else "最近联系"
      })
      recentListAdapter.setData(recentUserList)
      var userFollowList = response.follows
      if (userFollowList == null) {
        userFollowList = arrayListOf()
      }
      followListCategoryAdapter.setSingleData(userFollowList.let {
        if (it.isEmpty()) null
        else "所有关注"
      })
      followListAdapter.setData(userFollowList.map {
        it.profile
      })
      view_refresh?.finishRefresh()
      isRefreshIng = false
      // With no follows, the empty view shows only if recents is empty too, and paging stops.
      // Otherwise the cursor advances, offset becomes the page size (e.g. 20), and the next page
      // is requested at once.
      if (userFollowList.isEmpty()) {
        if (recentUserList.isEmpty()) {
          view_empty?.show(
            response.emptyParams
          )
        } else {
          view_empty?.hide()
        }
        loadingMoreAdapter.setSingleData(null)
        endNoMoreAdapter.setSingleData(null)
        isNoMoreData = true
      } else {
        this@UserSearchByAtView.params.lastId = response.next
        this@UserSearchByAtView.params.pageNumber = this@UserSearchByAtView.params.pageNumber + 1
        this@UserSearchByAtView.params.offset = userFollowList.size
        view_empty?.hide()
        isNoMoreData = false
        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
        endNoMoreAdapter.setSingleData(null)
        loadMoreData()
      }
    }
  }

  fun loadMoreData() {
    // Only one load-more runs at a time, and none runs after the end has been reached or while a
    // refresh is pending.
    if (isLoadMoreIng || isNoMoreData) {
      return
    }
    isLoadMoreIng = true
    val generation = loadGeneration
    dataProvider?.loadData(
      params
    ) { response ->
      if (generation != loadGeneration) return@loadData
      var userFollowList = response.follows
      if (userFollowList == null) {
        userFollowList = arrayListOf()
      }
      val emptyParams = response.emptyParams
      // New profiles are appended after those already shown.
      followListAdapter.addDataRangeChanged(
        userFollowList.map {
          it.profile
        },
        2
      )
      // Checked after appending, against the totals of both item adapters.
      if (recentListAdapter.itemCount == 0 && followListAdapter.itemCount == 0) {
        view_empty?.show(
          emptyParams
        )
      } else {
        view_empty?.hide()
      }
      // A successful empty page shows the end footer and stops paging. A successful non-empty page
      // advances the cursor, e.g. offset 20+20=40. A failure leaves the cursor unchanged, so the
      // next scroll retries the same request.
      if (response.isSuccess) {
        if (userFollowList.isEmpty()) {
          loadingMoreAdapter.setSingleData(null)
          isNoMoreData = true
          endNoMoreAdapter.endView = response.endView
          endNoMoreAdapter.setSingleData("- 就到这 -")
        } else {
          params.lastId = response.next
          params.pageNumber = params.pageNumber + 1
          params.offset = params.offset + userFollowList.size
          loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
          endNoMoreAdapter.setSingleData(null)
          isNoMoreData = false
        }
      } else {
        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
        endNoMoreAdapter.setSingleData(null)
        isNoMoreData = false
      }
      // Cleared last, so the next scroll can start another request.
      isLoadMoreIng = false
    }
  }

  /**
   * 获取或者设置 回调实现
   */
  fun getDataProvider(): DataProvider? {
    return this.dataProvider
  }

  fun setDataProvider(
    dataProvider: DataProvider?
  ) {
    // The stored provider is read at each load and each tap; null stops loading and drops taps.
    this.dataProvider = dataProvider
  }
}
