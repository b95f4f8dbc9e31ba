/*
 * Shows one top-level comment above a paged list of its child comments, stacking four vlayout
 * sections in one RecyclerView: the top comment, the child list, a loading footer and an end
 * footer. Pages come from the external DataProvider. initViewData seeds the top section and calls
 * loadData, which resets the paging cursor, fills the list and then chains into loadMoreData;
 * scrolling near the end also calls loadMoreData. The shared Params object carries the cursor
 * (lastId, pageNumber, offset) and is mutated by both loaders. EventBus events update likes,
 * deletions and newly sent replies in place.
 */
package com.rentevio.android.ui.module.comment.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.comment.view.internal.CommentChildListAdapter
import com.rentevio.android.ui.module.comment.view.internal.CommentChildTopAdapter
import com.rentevio.android.ui.module.comment.view.internal.CommentChildView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.view_comment_child_list.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentChildListView(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {

    /**
     * Set this before initViewData: with a null provider the request is skipped but isRefreshIng
     * stays true, so every later refresh returns early.
     */
    var dataProvider: DataProvider? = null

    /**
     * The refresh and load-more flags are cleared only inside the loadData callback, so an
     * implementation that never calls back blocks all further loads of that kind.
     */
    abstract class DataProvider {
        abstract fun loadData(params: Params, callback: ((response: LoadDataResponse) -> Unit))
        abstract fun deleteComment(comment: Comment)
    }

    /**
     * Paging cursor plus the feed, TV feed or club notice that the comments belong to; count is
     * never changed here, so pages are requested as 20.
     */
    class Params : Serializable {
        companion object

        var lastId: String = ""
        /**
         * Starts at 1 and rises by one per non-empty page; offset holds the running total, e.g.
         * pages of 20 and 15 leave pageNumber 3 and offset 35.
         */
        var pageNumber: Int = 1
        var count: Int = 20
        var offset: Int = 0
        var from: String = ""
        var comment: Comment? = null

        var feed: Feed? = null
        var tvFeed: IslandTvFeedModel? = null
        var clubNotice: ClubNotice? = null

        /**
         * The null-safe chain yields false when a feed or creator is missing; clubNotice is not
         * considered.
         */
        fun isMyselfFeed(): Boolean {
            return feed?.creator?.isMyself == true
                    || tvFeed?.creator?.isMyself == true
        }

        /**
         * Compares uid with the feed creator's uid and the TV feed creator's id. The early return
         * for a null uid keeps it from matching an absent feed, where both sides would be null.
         */
        fun isAuthorFeed(uid: String?): Boolean {
            uid ?: let {
                return false
            }
            if (uid == feed?.creator?.uid) {
                return true
            }
            if (uid == tvFeed?.creator?.id) {
                return true
            }
            return false
        }

    }

    /**
     * A null comments list is read as empty. isSuccess only affects loadMoreData, where false
     * keeps paging open.
     */
    class LoadDataResponse : Serializable {
        var emptyParams: EmptyView.Params? = null
        var comments: ArrayList<Comment>? = ArrayList<Comment>()
        var isSuccess: Boolean = true // 是否加载成功
    }

    private var isLoadMoreIng = false
    private var isRefreshIng = false

    /**
     * Pushes the new Params to both content adapters, which also forces their lazy creation. The
     * initial Params() does not reach them, because a property initializer bypasses the setter.
     */
    var params: Params = Params()
        set(value) {
            field = value
            commentChildTopAdapter.params = field
            commentChildListAdapter.params = field
        }

    private val virtualLayoutManager: VirtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }

    private val recycledViewPool: RecycledViewPool by lazy {
        RecycledViewPool().apply {
            // Caps the shared pool at 20 recycled views for the view type keyed by
            // R.id.view_comment_child.
            setMaxRecycledViews(R.id.view_comment_child, 20)
        }
    }

    /// vlayout
    private val delegateAdapter: DelegateAdapter by lazy {
        // The true flag lets sub-adapters share view types, so views can be recycled across
        // sections.
        DelegateAdapter(virtualLayoutManager, true)
    }

    private val commentChildTopAdapter: CommentChildTopAdapter by lazy {
        val linearLayoutHelper = LinearLayoutHelper().apply {
            setMargin(0, ScreenUtils.dpToPx(16), 0, 0)
        }
        CommentChildTopAdapter(linearLayoutHelper).apply {
            // this@ is required here: inside the anonymous object a bare dataProvider would
            // resolve to the adapter's own property.
            dataProvider = object : CommentChildTopAdapter.DataProvider() {
                override fun deleteComment(comment: Comment) {
                    this@CommentChildListView.dataProvider?.deleteComment(comment)
                }
            }
        }
    }

    private val commentChildListAdapter: CommentChildListAdapter by lazy {
        val linearLayoutHelper = LinearLayoutHelper().apply {
            setDividerHeight(ScreenUtils.dpToPx(16))
            setMargin(0, ScreenUtils.dpToPx(16), 0, 0)
        }
        CommentChildListAdapter(linearLayoutHelper).apply {
            dataProvider4Child = object : CommentChildView.DataProvider() {
                override fun deleteComment(comment: Comment) {
                    dataProvider?.deleteComment(comment)
                }
            }
        }
    }

    private val loadingMoreAdapter: LoadingMoreAdapter by lazy {
        val linearLayoutHelper = LinearLayoutHelper()
        LoadingMoreAdapter(linearLayoutHelper)
    }

    private val endNoMoreAdapter: EndNoMoreAdapter by lazy {
        val linearLayoutHelper = LinearLayoutHelper()
        EndNoMoreAdapter(linearLayoutHelper)
    }

    /**
     * Starts true, so scroll-triggered loadMoreData does nothing until the first page has arrived.
     */
    private var isNoMoreData = true

    init {
        LayoutInflater.from(context).inflate(R.layout.view_comment_child_list, this, true)

        recycler_view?.run {
            layoutManager = virtualLayoutManager

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }

                // Counts the items left after the last visible position across all four sections,
                // footers included, and lets isAutoLoadMore decide whether to fetch.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastItemPosition = virtualLayoutManager.findLastVisibleItemPosition()
                    if (virtualLayoutManager.itemCount.minus(lastItemPosition).isAutoLoadMore()) {
                        loadMoreData()
                    }

                }

            })

            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
        }

        // The order of registration is the vertical order on screen.
        delegateAdapter.run {
            addAdapter(commentChildTopAdapter)
            addAdapter(commentChildListAdapter)
            addAdapter(loadingMoreAdapter)
            addAdapter(endNoMoreAdapter)
        }
    }

    fun setCanScroll(canScroll: Boolean) {
        recycler_view?.setCanScroll(canScroll)
    }

    /**
     * Shows the parent comment first, then refreshes the replies beneath it.
     */
    fun initViewData(comment: Comment) {
        commentChildTopAdapter.setSingleData(comment)
        loadData()
    }

    /**
     * Refresh: ignored while another refresh is pending.
     */
    private fun loadData() {
        if (isRefreshIng) {
            return
        }

        isRefreshIng = true

        // Rewinds the cursor so the provider returns the first page.
        params.lastId = ""
        params.pageNumber = 1
        params.offset = 0

        dataProvider?.loadData(params, { response ->

            val comments = response.comments ?: ArrayList()
            val emptyParams = response.emptyParams

            // Replaces the whole list rather than appending to it.
            commentChildListAdapter.setData(comments)

            isRefreshIng = false

            // An empty first page shows the empty view, hides both footers and stops paging.
            if (comments.isEmpty()) {
                // 初次为空
                view_empty?.show(emptyParams)
                loadingMoreAdapter.setSingleData(null)
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = true
            } else {
                // 第一页数据
                params.lastId = comments.last().id
                params.pageNumber += 1
                params.offset = comments.size

                view_empty?.hide()
                isNoMoreData = false
                // Keeps the loading footer visible and immediately requests the second page.
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)

                // 继续加载更多
                loadMoreData()
            }

        })
    }

    /**
     * Load-more: skipped while a request is pending or after the end has been reached.
     */
    private fun loadMoreData() {
        if (isLoadMoreIng) {
            return
        }
        if (isNoMoreData) {
            return
        }

        isLoadMoreIng = true

        dataProvider?.loadData(params, { response ->
            val comments = response.comments ?: ArrayList()
            val emptyParams = response.emptyParams

            // Appends before checking success, so a failed or empty page adds nothing but still
            // passes through here.
            commentChildListAdapter.addDataRangeChanged(comments, 2)

            // Emptiness is judged on the whole list, not on this page.
            if (commentChildListAdapter.itemCount == 0) {
                view_empty?.show(emptyParams)
            } else {
                view_empty?.hide()
            }

            if (response.isSuccess) {
                // A successful empty page marks the end: the loading footer is swapped for the end
                // text and paging stops.
                if (comments.isEmpty()) {
                    loadingMoreAdapter.setSingleData(null)
                    isNoMoreData = true
                    endNoMoreAdapter.setSingleData("- 就到这 -")
                } else {
                    params.lastId = comments.last().id
                    params.pageNumber += 1
                    params.offset += comments.size

                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                }
            } else {
                // On failure the cursor is left unchanged and paging stays open, so the next
                // scroll retries the same page.
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }

            isLoadMoreIng = false

        })

    }

    /**
     * Runs on the main thread, so adapters can be changed directly; payloads arrive in the event's
     * object array.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            // The comment id is the first payload element, or "" when it is missing or not a
            // String. Every matching top item gets its count raised, but in the list only the
            // first match is updated, and the return ends the whole handler. The count rises even
            // if the comment was already liked.
            EventCode.CommentLike -> {
                // 点赞
                val commentId = (eventModel.`object`?.getOrNull(0) as? String) ?: ""
                run {
                    for (i in 0 until commentChildTopAdapter.itemCount) {
                        val comment = commentChildTopAdapter.getItem(i)
                        if (comment.id == commentId) {
                            comment.like_count += 1
                            comment.liked = true
                            commentChildTopAdapter.notifyItemChanged(i)
                        }
                    }
                }
                run {
                    for (i in 0 until commentChildListAdapter.itemCount) {
                        val comment = commentChildListAdapter.getItem(i)
                        if (comment.id == commentId) {
                            comment.like_count += 1
                            comment.liked = true
                            commentChildListAdapter.notifyItemChanged(i)
                            return
                        }
                    }
                }
            }
            // The payload is cast directly to Comment, so a missing or different payload throws.
            EventCode.RefreshRemoveFeedDetailTalk -> {
                // 删除评论
                val commentParam = eventModel.`object`[0] as Comment
                run {
                    // 二级列表中删除
                    var finalPosition = -1
                    // Each list item keeps its replies in datas. A matching reply is removed and
                    // the group count is lowered, but the scan goes on. Only a match on a list
                    // item itself ends the loop: the item is removed when it has no replies left,
                    // otherwise it is marked status 1 and kept.
                    for (i in 0 until commentChildListAdapter.itemCount) {
                        val childListOrigin = commentChildListAdapter.getItem(i)
                        val childList = childListOrigin.datas
                        for (o in 0 until childList.size) {
                            val comment = childList[o]
                            if (commentParam.id == comment.id) {
                                childList.removeAt(o)
                                childListOrigin.datas = childList
                                childListOrigin.group_comment_count -= 1
                                finalPosition = i
                                break
                            }
                        }

                        if (commentParam.id == childListOrigin.id) {
                            if (childList.isNullOrEmpty()) {
                                commentChildListAdapter.remove(i)
                            }
                            childListOrigin.status = 1
                            finalPosition = i
                            break
                        }
                    }

                    // Any match triggers a full refresh of the list and rechecks the empty state;
                    // the end footer is cleared when nothing is left.
                    if (finalPosition > -1) {
                        commentChildListAdapter.notifyDataSetChanged()
                        if (commentChildListAdapter.itemCount == 0) {
                            view_empty?.show(EmptyView.Params.genCommentEmpty())
                            endNoMoreAdapter.setSingleData(null)
                        } else {
                            view_empty?.hide()
                        }
                    }
                }
                // The top comment is never removed, only marked status 1.
                run {
                    // 顶部一层删除
                    for (i in 0 until commentChildTopAdapter.itemCount) {
                        val comment = commentChildTopAdapter.getItem(i)
                        if (commentParam.id == comment.id) {
                            comment.status = 1
                            commentChildTopAdapter.notifyItemChanged(i)
                        }
                    }
                }
            }
            // A new comment is handled only if its type_id matches the current feed, TV feed or
            // club notice; otherwise the handler returns.
            EventCode.FeedDetailSendtalkSuccess -> {
                // 评论成功
                val comment = eventModel.`object`[0] as Comment
                when {
                    params.feed?.id == comment.type_id -> {
                        // Feed
                    }
                    params.tvFeed?.id == comment.type_id -> {
                        // Tv
                    }
                    params.clubNotice?.id == comment.type_id -> {
                        // ClubNotice
                    }
                    else -> {
                        // 不展示
                        return
                    }
                }

                // Replies to the shown parent are inserted at the top of the list; the empty view
                // is rechecked either way.
                if (params.comment?.id == comment.group_id) {
                    commentChildListAdapter.add(0, comment)
                }

                if (commentChildListAdapter.itemCount == 0) {
                    view_empty?.show(EmptyView.Params.genCommentEmpty())
                } else {
                    view_empty?.hide()
                }
            }
            else -> {}
        }
    }
}
