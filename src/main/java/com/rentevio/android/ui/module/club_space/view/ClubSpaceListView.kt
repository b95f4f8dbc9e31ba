/*
 * Shows a pull-to-refresh list of club space friends in one RecyclerView, where a virtual-layout
 * delegate adapter stacks a friends section, a loading-more footer and an end footer. A pull
 * gesture or refresh() leads to loadData(), which passes params to the caller's DataProvider. In
 * the callback it fills the friends adapter, shows or hides the empty view, ends the refresh
 * animation and clears both footers. The flags isRefreshIng, isLoadMoreIng and isNoMoreData keep
 * loads from overlapping. The subscribed event handler forwards an updated user profile to the
 * MineView header.
 */
package com.rentevio.android.ui.module.club_space.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubSpace
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.club_space.view.internal.listview.FriendsAdapter
import com.rentevio.android.ui.module.club_space.view.internal.listview.MineView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubSpaceListView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    var params = Params()
        set(value) {
            field = value
            // Every assignment adds one more BottomItemDecoration, and none are removed here.
            findViewById<RecyclerView4App>(R.id.recycler_view)?.addItemDecoration(BottomItemDecoration(55f))
        }

    var dataProvider: DataProvider? = null

    /**
     * Set while a provider call is pending, so a second loadData() returns at once.
     */
    private var isRefreshIng: Boolean = false
    private var isLoadMoreIng: Boolean = false
    /**
     * Set at the start of loadData(), so a non-forced refresh() is skipped once any load has
     * begun.
     */
    private var alreadyLoaded: Boolean = false


    val isAlreadyLoaded
        get() = alreadyLoaded


    class Params : Serializable

    /**
     * A null clubSpace or friends list is shown as an empty list, and emptyParams is passed to the
     * empty view only when that list has no items.
     */
    class LoadDataResponse : Serializable {
        var clubSpace: ClubSpace? = null
        var emptyParams: EmptyView.Params? = null
        var isSuccess: Boolean = true
        var endText: String = ""
    }

    /**
     * The callback touches views, so it is expected on the main thread. Until it runs,
     * isRefreshIng stays true and later loads are ignored.
     */
    abstract class DataProvider {
        abstract fun loadData(params: Params, callback: (LoadDataResponse) -> Unit)
    }

    private val virtualLayoutManager: VirtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            // Keeps up to 20 recycled views of the friends item type, keyed by that resource id.
            setMaxRecycledViews(R.id.view_club_space_list_friends_item, 20)
        }
    }
    private val delegateAdapter: DelegateAdapter by lazy {
        DelegateAdapter(virtualLayoutManager, true)
    }

    private val friendsAdapter: FriendsAdapter by lazy {
        FriendsAdapter(LinearLayoutHelper().also {
            // Friend rows get 16dp side margins, an 8dp top margin and 12dp gaps between rows.
            it.setMargin(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(16), 0)
            it.setDividerHeight(ScreenUtils.dpToPx(12))
        })
    }
    private val loadingMoreAdapter: LoadingMoreAdapter by lazy {
        LoadingMoreAdapter(LinearLayoutHelper())
    }
    private val endNoMoreAdapter: EndNoMoreAdapter by lazy {
        EndNoMoreAdapter(LinearLayoutHelper())
    }

    private var isNoMoreData = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_club_spacel_list, this@ClubSpaceListView, true)

        // 初始化刷新按钮部分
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
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastVisibleItemPosition = virtualLayoutManager.findLastVisibleItemPosition()
                    // Passes the count of items after the last visible one, for example 30 items
                    // with position 27 visible gives 3.
                    if ((virtualLayoutManager.itemCount - lastVisibleItemPosition).isAutoLoadMore()) {
                        loadMoreData()
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }
            })
            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
        }

        // The order of adding sets the section order: friends, then the loading footer, then the
        // end footer.
        delegateAdapter.apply {
            addAdapter(friendsAdapter)     //好友列表
            addAdapter(loadingMoreAdapter)     //加载更多的状态
            addAdapter(endNoMoreAdapter)       //没有更多数据啦
        }
        // Starts as true, so loadMoreData() returns at once. No code in this class sets it to
        // false.
        isNoMoreData = true
    }


    fun setCanScroll(canScroll: Boolean) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.setCanScroll(canScroll)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(canRefresh)
    }

    fun refresh(forceRefresh: Boolean = false) {
        if (forceRefresh) {
            // 强制刷新，继续向下执行
        } else { // 不是强制刷新，已经加载成功过了就不要再加载啦
            // Without forceRefresh, any load that has already started blocks this one.
            if (this.isAlreadyLoaded) {
                return
            }
        }

        GlobalScope.launch(Dispatchers.Main) {
            // After 200ms, scrolls to the top and starts the refresh animation. The refresh
            // listener set in init then calls loadData().
            delay(200)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
        }
    }

    fun scrollTop() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
        }
    }

    fun loadData() {
        // Set before the busy check, so even an ignored call counts as loaded.
        alreadyLoaded = true
        if (isRefreshIng) {
            return
        }
        isRefreshIng = true

        // With no provider nothing runs, and isRefreshIng stays true.
        dataProvider?.loadData(params) {
            findViewById<MineView>(R.id.view_mine)?.refreshContent()

            //设置数据
            var friends = it.clubSpace?.friends
            if (friends == null) {
                friends = ArrayList<ClubSpaceUserProfile>()
            }
            // setData always receives a list, so the item-count check below decides between the
            // empty view and the list.
            friendsAdapter.setData(friends)
            // 判空
            if (friendsAdapter.itemCount == 0) {
                findViewById<EmptyView>(R.id.view_empty)?.show(it.emptyParams)
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.hide()
            }

            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
            isRefreshIng = false

            // Clears both footers and marks no more data after every load.
            loadingMoreAdapter.setSingleData(null)
            endNoMoreAdapter.setSingleData(null)
            isNoMoreData = true // 默认没有更多数据

        }
    }

    fun loadMoreData() {
        // Returns while a load-more is pending or no more data is marked. Otherwise it only marks
        // a load-more as pending.
        if (isLoadMoreIng || isNoMoreData) {
            return
        }
        isLoadMoreIng = true

    }

    //监听事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.UpdateClubSpaceUserProfile -> {
                // Reads the payload as an array. A missing payload, an empty array or a first
                // element that is not a ClubSpaceUserProfile ends the handler without an update.
                val clubSpaceUserProfile = (eventModel.`object` ?: arrayOf<Any>()).firstOrNull() as? ClubSpaceUserProfile ?: return
                findViewById<MineView>(R.id.view_mine)?.update(clubSpaceUserProfile)
            }
            else -> {}
        }
    }
}
