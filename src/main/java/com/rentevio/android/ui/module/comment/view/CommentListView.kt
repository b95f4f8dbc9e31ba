/*
 * Shows a paged comment list inside a pull-to-refresh container, using a virtual layout with three
 * stacked adapters: the comments, a loading-more footer and an end-of-list footer. Data arrives
 * through an outside DataProvider. loadData resets paging and fetches the first page, then chains
 * straight into loadMoreData, which scrolling near the end of the list also triggers. The paging
 * cursor lives in the shared Params object, while isRefreshIng, isLoadMoreIng, isNoMoreData and
 * loadGeneration keep requests from overlapping. EventBus events patch the list in place for
 * likes, deletions and newly sent comments, and each change is reported back through onDataChange.
 */
package com.rentevio.android.ui.module.comment.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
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
import com.rentevio.android.ui.module.comment.view.internal.CommentListAdapter
import com.rentevio.android.ui.module.comment.view.internal.CommentMultistageView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Callers set dataProvider before loading, because every fetch, deletion and count notification
 * goes through it.
 */
class CommentListView constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseView(context, attrs) {
    /**
     * Every use goes through a safe call, so while this is null no page is fetched and no count is
     * reported.
     */
    var dataProvider: DataProvider? = null
    private var isLoadMoreIng = false
    private var isRefreshIng = false
    /**
     * Incremented by each refresh; a load-more captures the value and drops its response if it has
     * changed, so a page fetched with the old cursor is never appended to the new list.
     */
    private var loadGeneration = 0
    private val virtualLayoutManager: VirtualLayoutManager by lazy {
        VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            // Lets up to 20 detached comment views of type R.id.view_comment wait for reuse; other
            // view types keep the pool's default limit.
            setMaxRecycledViews(
                R.id.view_comment,
                20
            )
        }
    }
    private val delegateAdapter: DelegateAdapter by lazy {
        DelegateAdapter(virtualLayoutManager, true)
    }
    private val commentListAdapter: CommentListAdapter by lazy {
        CommentListAdapter(LinearLayoutHelper().apply {
            setDividerHeight(ScreenUtils.dpToPx(16))
        }).apply {
            // Delete requests from nested multistage views go to the outer dataProvider, which is
            // read at call time, so replacing it later still takes effect.
            dataProvider4Multistage = object : CommentMultistageView.DataProvider() {
                override fun deleteComment(comment: Comment) {
                    dataProvider?.deleteComment(comment)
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
    /**
     * Set to true in init, so scroll-triggered load-more stays blocked until a first loadData
     * response brings at least one comment.
     */
    private var isNoMoreData = false

    /**
     * The initial Params() bypasses this setter, so the adapter only receives params, and the
     * decoration is only added, once a caller assigns a value.
     */
    var params = Params()
        set(value) {
            field = value

            commentListAdapter.params = field

            findViewById<RecyclerView4App>(R.id.recycler_view)?.addItemDecoration(
                BottomItemDecoration(
                    if (params.isTVPlay()) 54f else 0f
                )
            )
        }

    init {
        // Attached to this view so the findViewById lookups below and in later methods find the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_comment_list, this, true)

        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.run {
            setEnableRefresh(true)
            // The layout's own load-more stays off; paging runs through the scroll listener and
            // the footer adapters instead.
            setEnableLoadMore(false)

            setOnRefreshListener {
                // The pull gesture only starts loadData; finishRefresh is called when that
                // request's response arrives.
                loadData()
            }
        }

        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {

            layoutManager = virtualLayoutManager

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // itemCount counts rows from all three adapters, footers included. With 22
                    // rows and last visible position 20, the value checked is 2.
                    val lastPosition = virtualLayoutManager.findLastVisibleItemPosition()
                    findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                        // No automatic paging while scrolling is disabled through
                        // setCanScroll(false).
                        if (isCanScroll()) {
                            if ((virtualLayoutManager.itemCount - lastPosition).isAutoLoadMore()) {
                                loadMoreData()
                            }
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }
            })

            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
        }

        // Adapters stack in the order they are added: comments, then the loading footer, then the
        // end footer.
        delegateAdapter.addAdapter(commentListAdapter)

        delegateAdapter.addAdapter(loadingMoreAdapter)
        delegateAdapter.addAdapter(endNoMoreAdapter)

        isNoMoreData = true
    }

    fun setCanScroll(canScroll: Boolean) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.setCanScroll(canScroll)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(canRefresh)
    }

    fun setEndNoMoreContent(content: String?) {
        // Only replaces the text while the end footer is showing, so this cannot make it appear
        // while more pages remain.
        if (endNoMoreAdapter.itemCount > 0) {
            endNoMoreAdapter.setSingleData(content)
        }
    }

    fun loadData() {
        // A second refresh is ignored until the pending one answers.
        if (isRefreshIng) {
            return
        }

        isRefreshIng = true
        // A refresh supersedes any load-more still in flight, and none starts until it answers.
        loadGeneration++
        isLoadMoreIng = false
        isNoMoreData = true
        // The first page is requested with an empty lastId, page 1 and offset 0.
        params.lastId = ""
        params.pageNumber = 1
        params.offset = 0

        dataProvider?.loadData(params) { response ->
            val comments = response.comments ?: arrayListOf()
            val emptyParams = response.emptyParams

            // Replaces the whole list rather than appending to it.
            commentListAdapter.setData(comments)

            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()

            isRefreshIng = false

            // loadData ignores response.isSuccess, so a failed first page is shown the same way as
            // an empty one.
            if (comments.isEmpty()) {
                findViewById<EmptyView>(R.id.view_empty)?.show(emptyParams)
                loadingMoreAdapter.setSingleData(null)
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = true
            } else {
                // For example, if the first page returns 20 comments, lastId becomes the 20th id,
                // pageNumber becomes 2 and offset becomes 20, ready for the next request.
                params.lastId = comments.last().id
                params.pageNumber++
                params.offset = comments.size

                findViewById<EmptyView>(R.id.view_empty)?.hide()
                isNoMoreData = false
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                // Prefetches the second page at once; isNoMoreData was just cleared, so the call
                // goes ahead.
                loadMoreData()
            }

            dataProvider?.onDataChange(commentListAdapter.itemCount)
        }
    }

    fun loadMoreData() {
        if (isLoadMoreIng || isNoMoreData) {
            return
        }

        isLoadMoreIng = true
        // Captured before the request so the callback can tell whether a refresh ran in between.
        val generation = loadGeneration

        dataProvider?.loadData(params) { response ->
            if (generation != loadGeneration) {
                return@loadData
            }
            val comments = response.comments ?: arrayListOf()
            val emptyParams = response.emptyParams

            commentListAdapter.addDataRangeChanged(comments, 2)

            // The empty view follows the total number of comments, not just this page.
            if (commentListAdapter.itemCount == 0) {
                findViewById<EmptyView>(R.id.view_empty)?.show(emptyParams)
            } else {
                findViewById<EmptyView>(R.id.view_empty)?.hide()
            }

            if (response.isSuccess) {
                // A successful empty page marks the end: the loading footer is cleared, the end
                // text is shown and further load-more calls return early.
                if (comments.isEmpty()) {
                    loadingMoreAdapter.setSingleData(null)
                    isNoMoreData = true

                    endNoMoreAdapter.setSingleData("- 就到这 -")
                } else {
                    params.lastId = comments.last().id
                    params.pageNumber++
                    params.offset += comments.size

                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)

                    isNoMoreData = false
                }
            } else {
                // On failure the cursor is left unchanged and load-more stays enabled, so the next
                // scroll retries the same page.
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }

            dataProvider?.onDataChange(commentListAdapter.itemCount)

            // Cleared only after the listener is notified, so no new load-more starts from inside
            // this callback.
            isLoadMoreIng = false
        }
    }

    fun refresh() {
        // After a 200 ms delay it scrolls to the top and triggers autoRefresh, which fires the
        // refresh listener and so loadData.
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.autoRefresh()
        }
    }

    /************************************************************************************************
     ***********************************  EventBus  *******************************************
     ***********************************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {

            EventCode.CommentLike -> {
                // Takes the first element of the payload if it is a String; any other payload
                // gives an empty id.
                val id = eventModel.`object`?.run {
                    if (isNotEmpty()) {
                        this[0] as? String ?: ""
                    } else {
                        ""
                    }
                } ?: ""

                // Only top-level comments are searched; the first match is updated and the handler
                // returns.
                commentListAdapter.data.forEachIndexed { index, comment ->
                    if (comment.id == id) {
                        comment.like_count++
                        comment.liked = true

                        commentListAdapter.notifyItemChanged(index)

                        return@eventReceive
                    }
                }

            }

            EventCode.RefreshRemoveFeedDetailTalk -> {
                // Expects a Comment as the first payload element; a missing payload throws.
                val data = eventModel.`object`!![0] as Comment

                val size = commentListAdapter.itemCount
                var dataSetChangeIndex = -1

                // size is read before the loop, and the removal below is always followed by a
                // break, so the loop ends before shifted indexes matter.
                for (index in 0 until size) {
                    val multiComment = commentListAdapter.getItem(index)

                    val talkList = multiComment.datas

                    // A reply with the deleted id is dropped from its group and the group count
                    // goes down; the inner loop stops after one removal.
                    for (i in 0 until talkList.size) {
                        if (data.id == talkList[i].id) {
                            talkList.removeAt(i)
                            multiComment.datas = talkList
                            multiComment.group_comment_count--
                            dataSetChangeIndex = index
                            break
                        }
                    }

                    // If the deleted id is the group's own comment, the row is removed only when
                    // no replies remain; otherwise it stays with status 1.
                    if (multiComment.id == data.id) {
                        if (talkList.isEmpty()) {
                            commentListAdapter.remove(index)
                        }
                        multiComment.status = 1
                        dataSetChangeIndex = index
                        break
                    }
                }

                if (dataSetChangeIndex > -1) {
                    // A full refresh is used because a row may have been removed or edited in
                    // place.
                    commentListAdapter.notifyDataSetChanged()

                    if (commentListAdapter.itemCount == 0) {
                        findViewById<EmptyView>(R.id.view_empty)?.show(EmptyView.Params.genCommentEmpty())

                        endNoMoreAdapter.setSingleData(null)

                        dataProvider?.onDataChange(0)
                    } else {
                        findViewById<EmptyView>(R.id.view_empty)?.hide()

                        dataProvider?.onDataChange(commentListAdapter.itemCount)
                    }
                }
            }

            EventCode.FeedDetailSendtalkSuccess -> {
                val data = eventModel.`object`!![0] as Comment
                // Comments whose type_id matches none of this list's feed, tvFeed or clubNotice
                // are ignored.
                if (!(params.feed?.id == data.type_id || params.tvFeed?.id == data.type_id || params.clubNotice?.id == data.type_id)) {
                    return
                }

                // A non-empty group_id marks a reply to an existing group: it goes to the front of
                // that group's replies and the count goes up. Otherwise the comment is inserted as
                // a new top-level row.
                if (!data.group_id.isNullOrEmpty()) {
                    // 追加成功
                    for (index in 0 until commentListAdapter.itemCount) {
                        val multiComment = commentListAdapter.getItem(index)
                        if (multiComment.id == data.group_id) {
                            multiComment.group_comment_count++

                            val talkList = multiComment.datas

                            talkList.add(0, data)

                            multiComment.datas = talkList
                            break
                        }
                    }

                    commentListAdapter.notifyDataSetChanged()
                } else {

                    commentListAdapter.add(0, data)
                }

                if (commentListAdapter.itemCount == 0) {
                    findViewById<EmptyView>(R.id.view_empty)?.show(EmptyView.Params.genCommentEmpty())

                    dataProvider?.onDataChange(commentListAdapter.itemCount)
                } else {
                    dataProvider?.onDataChange(commentListAdapter.itemCount)

                    findViewById<EmptyView>(R.id.view_empty)?.hide()
                }
            }

            else -> {
            }
        }
    }

    /************************************************************************************************
     ***********************************  接口,类定义  *******************************************
     ***********************************************************************************************/
    abstract class DataProvider {
        /**
         * 加载数据
         */
        abstract fun loadData(params: Params, callback: (LoadDataResponse) -> Unit)

        /**
         * 数据源变更回调
         *
         * @param count 评论数
         */
        open fun onDataChange(count: Int) {}

        /**
         * 删除评论
         */
        abstract fun deleteComment(comment: Comment)
    }

    /**
     * A null comments list is treated as empty. Only loadMoreData reads isSuccess.
     */
    class LoadDataResponse : Serializable {
        var isSuccess = true
        var comments: ArrayList<Comment>? = ArrayList()
        var emptyParams: EmptyView.Params? = null
    }

    /**
     * lastId, pageNumber and offset form the paging cursor, which the list view resets on refresh
     * and advances after each non-empty page. count stays 20 unless a caller changes it.
     */
    class Params : Serializable {
        companion object

        var from: String = ""

        /**
         * 时间轴的Feed
         */
        var feed: Feed? = null

        /**
         * 掌上岛活动视频的Feed
         */
        var tvFeed: IslandTvFeedModel? = null

        /**
         * 俱乐部、活动
         */
        var clubNotice: ClubNotice? = null

        // 参加人数widget展示高度
        var widgetHeight = 0

        var lastId: String = ""

        var pageNumber = 1

        var count = 20

        var offset = 0

        /**
         * Each of these checks is true only when its object is present and has a non-empty id.
         */
        fun isFeed(): Boolean {
            return feed?.id.isNullOrEmpty().not()
        }

        fun isTVPlay(): Boolean {
            return tvFeed?.id.isNullOrEmpty().not()
        }

        fun isClubNotice(): Boolean {
            return clubNotice?.id.isNullOrEmpty().not()
        }

        /**
         * 内容创作者
         */
        fun isMyselfFeed(): Boolean {
            // For club notices, ownership is judged by isCanDealApplySpeakers rather than by a
            // creator.
            return feed?.creator?.isMyself == true
                    || tvFeed?.creator?.isMyself == true
                    || clubNotice?.isCanDealApplySpeakers == true
        }

        /**
         * 是否是内容作者
         */
        fun isAuthor(uid: String?): Boolean {
            // Without this check, a null uid would equal the null that each chain yields when its
            // object is absent, and so would report authorship.
            if (uid == null) return false

            return uid == feed?.creator?.uid
                    || uid == tvFeed?.creator?.id
                    || uid == clubNotice?.sponsor
        }
    }
}
