/*
 * A pull-to-refresh list of user profiles that an injected DataProvider fills one page at a time.
 * A pull gesture or refresh() leads to loadData, which resets paging on params and asks for the
 * first page. The reply replaces the adapter data and, if a next cursor came back, loadMoreData
 * starts at once; scrolling near the end also calls loadMoreData. Replies are accepted only when
 * their sourceParams carries the current dataUUID, and load-more replies must also match
 * loadMoreToken. Set dataProvider and params before loading; follow changes arrive through
 * EventBus and are patched into the rows.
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
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.module.user.view.internal.UserProfileListAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.Serializable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
    用户列表
 */
class UserProfileListView constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * The request description handed to the provider; each call passes params.getDeepCopy(), not
     * the live params object.
     */
    open class Params() : Serializable {
        var offset: Int = 0
        var type: String = ""

        companion object {
            const val TYPE_SEARCH = "search"
            const val TYPE_FRIENDS = "friends"
            const val TYPE_FOLLOWS = "follows"
            const val TYPE_FANS = "fans"
            const val TYPE_FOLLOW_RECOMMEND = "recommend"
        }

        fun isSearch() = type == TYPE_SEARCH

        fun isFriends() = type == TYPE_FRIENDS

        fun isFollows() = type == TYPE_FOLLOWS

        fun isFans() = type == TYPE_FANS

        fun isFollowRecommend() = type == TYPE_FOLLOW_RECOMMEND

        /**
         * A random value per Params instance; loadData adopts it, and any reply whose sourceParams
         * carries a different value is dropped.
         */
        var dataUUID: String
        var next: String
        var pageNumber: Int
        var count: Int

        init {
            dataUUID = UUID.randomUUID().toString()
            next = ""
            pageNumber = 1
            count = 20
        }

        /**
         * Default label used when callers don't set a source.
         */
        var from: String = "其他"

    }

    /**
     * The provider must put the request it answered into sourceParams, or the reply is ignored; a
     * null userProfiles counts as an empty page, and an empty next marks the last page.
     */
    class LoadDataResponse() : LoadDataResponseFields(), Serializable {
        var sourceParams: Params? = null
        var userProfiles: ArrayList<UserProfile>? = null
        var next: String = ""
        var endView: View? = null
    }

    /**
     * The rsp callback updates views and adapters, so it must be invoked on the main thread.
     */
    abstract class DataProvider() {
        abstract fun loadData(params: Params, rsp: (LoadDataResponse) -> Unit)
        open fun userProfile(params: Params, userProfile: UserProfile) {}
    }

    /**
     * Set by the first loadData; after that, refresh() with no force does nothing.
     */
    private var alreadyLoaded: Boolean = false

    fun isAlreadyLoaded() = alreadyLoaded

    /**
     * When params were swapped for a new instance, its dataUUID differs, so after 500 ms loadData
     * is called directly; if autoRefresh's listener already adopted that UUID, this call finds a
     * refresh running with matching UUIDs and returns.
     */
    fun refresh(forceRefresh: Boolean = false) {
        if (forceRefresh || !alreadyLoaded) {
            GlobalScope.launch(Dispatchers.Main) {
                findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
                findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
                if (alreadyLoaded && params.dataUUID != dataUUID) {
                    delay(500)
                    loadData()
                }
            }
        }
    }

    private val virtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            // Lets the shared pool hold up to 30 views of that one view type.
            setMaxRecycledViews(2131298560, 30)
        }
    }
    /**
     * The adapters added in init make one list in this order: profiles, the loading footer, then
     * the end footer.
     */
    private val delegateAdapter by lazy { DelegateAdapter(virtualLayoutManager, true) }

    /**
     * Item clicks are forwarded to the provider together with the params in use at click time.
     */
    private val listLinearAdapter by lazy {
        UserProfileListAdapter(LinearLayoutHelper()).apply {
            setOnItemClickListener(object : UserProfileListAdapter.OnItemClickListener {

                override fun userProfile(userProfile: UserProfile) {
                    dataProvider?.userProfile(params, userProfile)
                }

            })
        }
    }

    /**
     * UUID of the params whose replies are currently accepted; empty until the first loadData.
     */
    var dataUUID: String = ""

    fun setCanScroll(canScroll: Boolean) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.setCanScroll(canScroll)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(canRefresh)
    }

    /**
     * A second call while a refresh for the same params is pending is ignored; a call with new
     * params always starts over, and replies to the old request are then dropped by the UUID
     * check.
     */
    fun loadData() {
        alreadyLoaded = true
        if (!isRefreshIng || params.dataUUID != dataUUID) {
            isRefreshIng = true
            dataUUID = params.dataUUID
            // A refresh supersedes any load-more still in flight, and none starts until it
            // answers.
            loadMoreToken++
            isLoadMoreIng = false
            // Keeps scroll-triggered loadMoreData blocked until the first page answers.
            isNoMoreData = true
            params.next = ""
            params.pageNumber = 1
            params.offset = 0
            dataProvider?.loadData(params.getDeepCopy<Params>()) { loadDataResponse ->
                if (loadDataResponse.sourceParams?.dataUUID == dataUUID) {
                    val userProfiles: ArrayList<UserProfile> = loadDataResponse.userProfiles ?: ArrayList<UserProfile>()

                    // Replaces all rows rather than appending.
                    listLinearAdapter.setData(userProfiles)

                    if (listLinearAdapter.itemCount == 0) {
                        findViewById<EmptyView>(R.id.view_empty)?.show(loadDataResponse.emptyParams)
                    } else {
                        findViewById<EmptyView>(R.id.view_empty)?.hide()
                    }

                    findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
                    isRefreshIng = false

                    // Example: 20 profiles with a non-empty next give pageNumber 2 and offset 20,
                    // and the second page is requested right away.
                    val next = loadDataResponse.next
                    if (next.isNotEmpty()) {
                        params.next = next
                        params.pageNumber += 1
                        params.offset = userProfiles.size
                        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                        endNoMoreAdapter.setSingleData(null)
                        isNoMoreData = false
                        loadMoreData()
                    } else {
                        loadingMoreAdapter.setSingleData(null)
                        endNoMoreAdapter.setSingleData(null)
                        isNoMoreData = true
                    }
                }
            }
        }
    }

    /**
     * True from the start of loadData until its matching reply arrives.
     */
    private var isRefreshIng = false

    private var isNoMoreData = true
    private var isLoadMoreIng = false
    /**
     * Raised by every loadData; a load-more reply captured under an older value is discarded.
     */
    private var loadMoreToken = 0

    /**
     * Runs only when no load-more is in flight and the last reply reported more data.
     */
    fun loadMoreData() {
        if (!isLoadMoreIng && !isNoMoreData) {
            isLoadMoreIng = true
            val token = loadMoreToken
            dataProvider?.loadData(params.getDeepCopy<Params>()) { loadDataResponse ->
                if (loadDataResponse.sourceParams?.dataUUID == dataUUID && token == loadMoreToken) {
                    val userProfiles: ArrayList<UserProfile> = loadDataResponse.userProfiles ?: ArrayList<UserProfile>()

                    listLinearAdapter.addDataRangeChanged(userProfiles, 2)

                    if (listLinearAdapter.itemCount == 0) {
                        findViewById<EmptyView>(R.id.view_empty)?.show(loadDataResponse.emptyParams)
                    } else {
                        findViewById<EmptyView>(R.id.view_empty)?.hide()
                    }

                    // On failure, params keep their old cursor and isNoMoreData stays false, so
                    // the next scroll retries the same page.
                    if (loadDataResponse.isSuccess) {
                        val next = loadDataResponse.next
                        if (next.isNotEmpty()) {
                            params.next = next
                            params.pageNumber += 1
                            // The offset adds up across pages: 20 after the first page plus 20
                            // more gives 40.
                            params.offset += userProfiles.size
                            loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                            endNoMoreAdapter.setSingleData(null)
                            isNoMoreData = false
                        } else {
                            loadingMoreAdapter.setSingleData(null)
                            endNoMoreAdapter.endView = loadDataResponse.endView
                            // The end view shows only on a friends list of fewer than 10 rows; for
                            // example, 7 friends makes it VISIBLE.
                            loadDataResponse.endView?.visibility = if (params.isFriends() && listLinearAdapter.itemCount < 10) {
                                VISIBLE
                            } else {
                                GONE
                            }
                            endNoMoreAdapter.setSingleData("- 就到这 -")
                            isNoMoreData = true
                        }
                    } else {
                        loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                        endNoMoreAdapter.setSingleData(null)
                        isNoMoreData = false
                    }
                    // Cleared here only when the reply matches the current request; for a dropped
                    // stale reply, the refresh that superseded it clears it.
                    isLoadMoreIng = false
                }
            }
        }
    }

    private val loadingMoreAdapter by lazy { LoadingMoreAdapter(LinearLayoutHelper()) }
    private val endNoMoreAdapter by lazy { EndNoMoreAdapter(LinearLayoutHelper()) }

    /**
     * Returns a new list each time, so callers can change it without changing the adapter's list;
     * the profile objects themselves are shared.
     */
    fun getUserProfiles(): ArrayList<UserProfile> {
        return ArrayList<UserProfile>().apply {
            addAll(listLinearAdapter.data)
        }
    }

    fun notifyDataSetChanged() {
        delegateAdapter.notifyDataSetChanged()
    }

    /**
     * Expects the object array [uid String, follow Boolean]. A missing uid becomes "" and a
     * missing flag becomes false; an element of the wrong type ends handling with no change. For
     * example, ["42", true] calls refreshUserFollow("42", true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.PassportFollowRefresh -> {
                val objects = (eventModel.`object` ?: Array<Any>(0) { })
                val uid = if (objects.isEmpty()) {
                    ""
                } else {
                    val obj = objects[0]
                    if (obj is String) {
                        obj
                    } else {
                        return
                    }
                }
                val follow = if (objects.size > 1) {
                    val obj = objects[1]
                    if (obj is Boolean) {
                        obj
                    } else {
                        return
                    }
                } else {
                    false
                }
                refreshUserFollow(uid, follow)
            }
            else -> {}
        }
    }

    /**
     * Every row with a matching uid is updated, duplicates included; only rows that have a bound
     * view holder are redrawn in place through refreshPart.
     */
    private fun refreshUserFollow(uid: String, follow: Boolean) {
        for (i in 0 until listLinearAdapter.itemCount) {
            if (listLinearAdapter.getItem(i).uid == uid) {
                // Relation is stored as 1 for following and 0 otherwise.
                listLinearAdapter.getItem(i).visitor.relation = if (follow) 1 else 0
                findViewById<RecyclerView4App>(R.id.recycler_view)?.let { view ->
                    (view.findViewHolderForAdapterPosition(i) as? UserProfileListAdapter.ViewHolder)?.apply {
                        refreshPart()
                    }
                }
            }
        }
    }

    var dataProvider: DataProvider? = null

    /**
     * The refresh layout's own load-more is off; paging is driven only by the scroll listener
     * below.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_profile_list, this, true).apply {

            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.apply {
                setEnableRefresh(true)
                setEnableLoadMore(false)
                setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        loadData()
                    }

                })
            }

            findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {

                layoutManager = virtualLayoutManager

                addItemDecoration(BottomItemDecoration(44F))

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        recyclerView.findViewHolderForAdapterPosition(virtualLayoutManager.findFirstVisibleItemPosition())
                        val firstCompletelyVisibleItemPosition = virtualLayoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastVisibleItemPosition = virtualLayoutManager.findLastVisibleItemPosition()

                        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                            // Passes the distance to the end to isAutoLoadMore, e.g. 30 items with
                            // last visible position 27 gives 3; nothing loads while scrolling is
                            // disabled.
                            if (isCanScroll && (virtualLayoutManager.itemCount - lastVisibleItemPosition).isAutoLoadMore()) {
                                loadMoreData()
                            }
                        }
                    }
                })

                setRecycledViewPool(recycledViewPool)
                adapter = delegateAdapter
            }

            // The order of addAdapter calls fixes the positions: profile rows first, then the two
            // footers.
            delegateAdapter.addAdapter(listLinearAdapter)

            loadingMoreAdapter.setSingleData(null)
            delegateAdapter.addAdapter(loadingMoreAdapter)

            endNoMoreAdapter.setSingleData(null)
            delegateAdapter.addAdapter(endNoMoreAdapter)

            // An empty dataUUID here means no reply is accepted until loadData adopts a real one.
            dataUUID = ""
            isNoMoreData = true

        }
    }

    /**
     * The setter also hands the new value to the list adapter; a fresh Params brings a new
     * dataUUID, which makes refresh(false) reload even after data was loaded.
     */
    var params: Params = Params()
        set(value) {
            field = value
            listLinearAdapter.params = value
        }

}
