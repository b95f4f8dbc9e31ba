/*
 * Builds a pull-to-refresh list that stacks several sections: recommended users, the user's own
 * tags, recommended tags and footer rows. Each section has its own adapter inside one vlayout
 * DelegateAdapter. The init block inflates the layout, wires the refresh and scroll listeners, and
 * registers the adapters in the fixed order that sets their order on screen. refresh() triggers
 * the refresh layout, whose listener calls loadData(), which chains three DataProvider callbacks
 * and then fills every section at once. EventBus events either force a reload or update a
 * recommended user's follow state in place.
 */
package com.rentevio.android.ui.module.island.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.module.island.view.internal.usertagsview.GeneralTipsAdapter
import com.rentevio.android.ui.module.island.view.internal.usertagsview.IslandCategoryAdapter
import com.rentevio.android.ui.module.island.view.internal.usertagsview.TagAdapter
import com.rentevio.android.ui.module.island.view.internal.usertagsview.TagEmptyAdapter
import com.rentevio.android.ui.module.user.view.UserList4RecommendAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ScreenUtils.dpToPx
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Callers must set dataProvider before loading. With it null, loadData() skips all three
 * callbacks, so isRefreshIng stays true and every later loadData() returns at once.
 */
class UserTagsView constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    /**
     * Views up to 300 px beyond the visible area are kept rather than recycled, which smooths
     * short scrolls back and forth.
     */
    private val virtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
    /**
     * The limits are keyed by R.id values, so they only take effect for adapters that report those
     * ids as their view types.
     */
    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(R.id.view_user_4_recommend, 20)
            setMaxRecycledViews(R.id.view_island_category, 20)
            setMaxRecycledViews(R.id.view_island, 50)
        }
    }
    /**
     * The true flag lets sub-adapters keep their own item view types, which the keyed pool limits
     * above depend on.
     */
    private val delegateAdapter by lazy {
        DelegateAdapter(virtualLayoutManager, true)
    }
    /**
     * Header for the recommended-users section. It has no top margin because it is the first
     * section.
     */
    private val userList4RecommendCategoryAdapter by lazy {
        IslandCategoryAdapter(LinearLayoutHelper().apply {
            setMargin(dpToPx(16), 0, dpToPx(16), 0)
        })
    }
    /**
     * from() reads params.from on every call, so a later params assignment is reflected without
     * rebuilding the adapter.
     */
    private val userList4RecommendAdapter by lazy {
        UserList4RecommendAdapter(LinearLayoutHelper()).apply {
            dataProvider = object : UserList4RecommendAdapter.DataProvider() {
                override fun from(): String {
                    return this@UserTagsView.params.from + "-推荐用户"
                }
            }
        }
    }
    /**
     * Header for the user's own tags, 8 dp below the section above.
     */
    private val userTagsCategoryAdapter by lazy {
        IslandCategoryAdapter(LinearLayoutHelper().apply {
            setMargin(dpToPx(16), dpToPx(8), dpToPx(16), 0)
        })
    }
    /**
     * Three-column grid. loadData() pads its list to a multiple of three so the last row is always
     * full.
     */
    private val userTagsAdapter by lazy {
        TagAdapter(GridLayoutHelper(3).apply {
            setHGap(dpToPx(14f))
            setVGap(dpToPx(14f))
            setMargin(dpToPx(16), dpToPx(12), dpToPx(16), 0)
        })
    }
    /**
     * Placeholder row that loadData() fills only when the user has no tags of their own.
     */
    private val userTagsEmptyAdapter by lazy {
        TagEmptyAdapter(LinearLayoutHelper().apply {
            setMargin(dpToPx(5), dpToPx(5), dpToPx(5), 0)
        })
    }
    /**
     * The 24 dp top margin here is overwritten in loadData() depending on whether the user-tag
     * section is shown.
     */
    private val recommendTagsCategoryAdapter by lazy {
        IslandCategoryAdapter(LinearLayoutHelper().apply {
            setMargin(dpToPx(16), dpToPx(24), dpToPx(16), 0)
        })
    }
    private val recommendTagsAdapter by lazy {
        TagAdapter(GridLayoutHelper(3).apply {
            setHGap(dpToPx(14f))
            setVGap(dpToPx(14f))
            setMargin(dpToPx(16), dpToPx(12), dpToPx(16), 0)
        })
    }
    /**
     * The 80 dp top and bottom margins leave a large gap around the tips row.
     */
    private val generalTipsAdapter by lazy {
        GeneralTipsAdapter(LinearLayoutHelper().apply {
            setMargin(0, dpToPx(80), 0, dpToPx(80))
        })
    }
    private val loadingMoreAdapter by lazy {
        LoadingMoreAdapter(LinearLayoutHelper())
    }
    private val endNoMoreAdapter by lazy {
        EndNoMoreAdapter(LinearLayoutHelper())
    }

    /**
     * Inflation must come first, because every findViewById below and in later methods looks
     * inside the inflated layout.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_general_list, this, true)
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            // A pull gesture or autoRefresh() lands here, so each refresh goes through loadData().
            setOnRefreshListener {
                loadData()
            }
        }
        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
            layoutManager = virtualLayoutManager
            addItemDecoration(BottomItemDecoration(50f))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The number of items below the last visible one is what isAutoLoadMore()
                    // judges. For example, 20 items with position 17 visible passes 3.
                    val lastShowPosition =
                        virtualLayoutManager.findLastVisibleItemPosition()
                    val recyclerView =
                        findViewById<RecyclerView4App>(R.id.recycler_view)
                    // Load-more is tried only when the list reports it can scroll and the
                    // remaining count qualifies.
                    if (recyclerView?.isCanScroll == true && (
                            virtualLayoutManager.itemCount - lastShowPosition
                        ).isAutoLoadMore()
                    ) {
                        loadMoreData()
                    }
                }
            })
            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
            // The order of addAdapter calls is the vertical order of sections. The params setter
            // removes entries from this list by reference.
            delegateAdapter.addAdapter(userList4RecommendCategoryAdapter)
            delegateAdapter.addAdapter(userList4RecommendAdapter)
            delegateAdapter.addAdapter(userTagsCategoryAdapter)
            delegateAdapter.addAdapter(userTagsAdapter)
            delegateAdapter.addAdapter(userTagsEmptyAdapter)
            delegateAdapter.addAdapter(recommendTagsCategoryAdapter)
            delegateAdapter.addAdapter(recommendTagsAdapter)
            delegateAdapter.addAdapter(generalTipsAdapter)
            delegateAdapter.addAdapter(loadingMoreAdapter)
            delegateAdapter.addAdapter(endNoMoreAdapter)
        }
    }

    var params: Params = Params()
        set(value) {
            // When isHomePage is false, the three user-tag sections are removed. This setter never
            // adds them back, so setting isHomePage to true later does not restore them.
            field = value
            // 设置为非首页显示，移除不需要的元素
            if (!value.isHomePage) {
                delegateAdapter.removeAdapter(userTagsCategoryAdapter)
                delegateAdapter.removeAdapter(userTagsAdapter)
                delegateAdapter.removeAdapter(userTagsEmptyAdapter)
            }
            // 添加底部间隔
            findViewById<RecyclerView4App>(R.id.recycler_view)
                ?.addItemDecoration(
                    BottomItemDecoration(
                        if (value.isHomePage) 54f else 0f
                    )
                )
        }

    /**
     * Flags guard refreshes; isAlreadyLoaded is public-read so callers can tell whether a first
     * load has begun.
     */
    private var isNoMoreData: Boolean = true
    private var isRefreshIng: Boolean = false
    var isAlreadyLoaded: Boolean = false
        private set
    private var isLoadMoreIng: Boolean = false

    var dataProvider: DataProvider? = null

    /* 刷新 */
    fun refresh(forceRefresh: Boolean = false) {
        // Without forceRefresh, a refresh happens only before the first load.
        if (forceRefresh || !isAlreadyLoaded) {
            // After a 200 ms delay on the main thread, the list jumps to the top and autoRefresh()
            // fires the refresh listener, which calls loadData().
            GlobalScope.launch(Dispatchers.Main) {
                delay(200)
                findViewById<RecyclerView4App>(R.id.recycler_view)
                    ?.scrollToPosition(0)
                findViewById<SmartRefreshLayout>(R.id.view_refresh)
                    ?.autoRefresh()
            }
        }
    }

    /* 刷新数据 */
    fun loadData() {
        // This is set before the guard, so a call rejected as a duplicate still counts as loaded.
        isAlreadyLoaded = true
        // Blocks overlapping loads until the chain below clears the flag.
        if (isRefreshIng) return
        isRefreshIng = true

        // The three requests run one after another, each started inside the previous callback. All
        // three lists are therefore available together when the sections are updated.
        dataProvider?.recommendUsers { recommendUsers ->
            dataProvider?.userTags(params.from) { userTags ->
                dataProvider?.recommendTags(params.from) { recommendTags ->

                    if (recommendUsers.isNullOrEmpty() &&
                        userTags.isNullOrEmpty() &&
                        recommendTags.isNullOrEmpty()
                    ) {
                        // When every list is null or empty, all headers and the placeholder are
                        // cleared and the server-error empty view is shown.
                        userList4RecommendCategoryAdapter.setSingleData(null)
                        userTagsCategoryAdapter.setSingleData(null)
                        userTagsEmptyAdapter.setSingleData(null)
                        recommendTagsCategoryAdapter.setSingleData(null)
                        findViewById<EmptyView>(R.id.view_empty)?.apply {
                            show(EmptyView.Params.genServerError())
                        }
                    } else {
                        // 是否拥有个人的 tag
                        if (userTags.isNullOrEmpty()) {
                            // With no user tags, the header is cleared and the placeholder row is
                            // filled instead.
                            userTagsCategoryAdapter.setSingleData(null)
                            userTagsEmptyAdapter.setSingleData("")
                        } else {
                            userTagsCategoryAdapter.setSingleData("我标记的岛Tag")
                            userTagsEmptyAdapter.setSingleData(null)
                            // 对齐数据
                            val lastIslandListCount = userTags.size % 3
                            if (lastIslandListCount > 0) {
                                for (i in 0 until 3 - lastIslandListCount) {
                                    userTags.add(Tag())
                                }
                            }
                        }
                        // 是否有推荐的 tag
                        if (recommendTags.isNullOrEmpty()) {
                            recommendTagsCategoryAdapter.setSingleData(null)
                        } else {
                            (recommendTagsCategoryAdapter.onCreateLayoutHelper() as? LinearLayoutHelper)
                                ?.setMargin(
                                    dpToPx(16),
                                    dpToPx(if (userTags.isNullOrEmpty()) 8 else 24),
                                    dpToPx(16),
                                    0
                                )
                            // Just above, the header's top margin was set to 8 dp when the
                            // user-tag section is empty and to 24 dp otherwise. That change is
                            // skipped if the helper is not a LinearLayoutHelper.
                            recommendTagsCategoryAdapter.setSingleData("环屿漫游")
                            // 对齐数据
                            val lastIslandListCount = recommendTags.size % 3
                            if (lastIslandListCount > 0) {
                                for (i in 0 until 3 - lastIslandListCount) {
                                    recommendTags.add(Tag())
                                }
                            }
                        }

                        // Hidden only in this branch, because at least one list had content.
                        findViewById<EmptyView>(R.id.view_empty)?.hide()
                    }
                    // This runs in both branches, so the recommended-users header depends only on
                    // recommendUsers.
                    userList4RecommendCategoryAdapter.setSingleData(if (recommendUsers.isNullOrEmpty()) null else "推荐岛民")
                    // At most three recommended users are shown.
                    userList4RecommendAdapter.maxSize = 3
                    userList4RecommendAdapter.setData(recommendUsers)
                    // Lists may be null here, as in the all-empty case, and are passed through
                    // unchanged.
                    userTagsAdapter.setData(userTags)
                    recommendTagsAdapter.setData(recommendTags)

                    // isRefreshIng is cleared last, after finishRefresh(), so a new loadData() can
                    // start only once every section has been updated.
                    isNoMoreData = true
                    findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
                    isRefreshIng = false
                }
            }
        }
    }

    /* 加载更多 */
    fun loadMoreData() {

    }

    private fun refreshUserFollow(userUid: String, isFollow: Boolean) {
        // Every entry with a matching uid gets relation 1 for followed or 0 otherwise, so
        // duplicates are all updated.
        for (i in 0 until userList4RecommendAdapter.getItemCount()) {
            val data = userList4RecommendAdapter.getItem(i)
            if (data.uid == userUid) {
                data.visitor.relation = if (isFollow) 1 else 0
            }
        }
        // 局部刷新
        refreshPart4FeedByUid(userUid)
    }

    /* 局部刷新用户信息 */
    private fun refreshPart4FeedByUid(userUid: String) {
        // findViewHolderForAdapterPosition returns null for positions without a bound view. Only
        // on-screen recommended-user rows matching the uid are redrawn.
        for (i in 0 until delegateAdapter.getItemCount()) {
            val userViewHolder: UserList4RecommendAdapter.ViewHolder? =
                findViewById<RecyclerView4App>(R.id.recycler_view)
                    ?.findViewHolderForAdapterPosition(i) as? UserList4RecommendAdapter.ViewHolder
            if (userViewHolder?.userProfile?.uid == userUid) {
                userViewHolder?.refreshPart()
            }
        }
    }

    /**
     * Delivered on the main thread, so the view updates below are made on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.TagFollowChange -> {
                // Following or unfollowing a tag changes the user's tag list, so the whole view
                // reloads, bypassing the isAlreadyLoaded check.
                refresh(true)
            }
            EventCode.PassportFollowRefresh -> {
                // The payload is an array of the uid followed by the follow flag.
                val params = eventModel.`object` ?: arrayOf()
                // A wrong type at either index returns without changes. An empty array gives uid
                // "" and false.
                val uid = if (params.isNotEmpty()) (params[0] as? String ?: return) else ""
                val isFollowed = if (params.size > 1) (params[1] as? Boolean ?: return) else false
                refreshUserFollow(uid, isFollowed)
            }
            else -> {}
        }
    }

    /**
     * Each callback may pass null, which loadData() treats the same as an empty list.
     */
    abstract class DataProvider {
        /* 推荐的用户 */
        abstract fun recommendUsers(callback: (tags: ArrayList<UserProfile>?) -> Unit)
        /* 个人标记的标签 */
        abstract fun userTags(from: String, callback: (tags: ArrayList<Tag>?) -> Unit)
        /* 推荐的标签 */
        abstract fun recommendTags(from: String, callback: (tags: ArrayList<Tag>?) -> Unit)
    }

    /**
     * Adds a tag list, starting empty, to the shared response fields, and is Serializable for
     * passing between components.
     */
    class LoadDataResponse : LoadDataResponseFields(), Serializable {
        var tags: ArrayList<Tag>? = arrayListOf()
    }

    /**
     * isHomePage defaults to false, so assigning a default Params removes the user-tag sections.
     */
    class Params : Serializable {
        var isHomePage: Boolean = false
        var from: String = ""
    }

}
