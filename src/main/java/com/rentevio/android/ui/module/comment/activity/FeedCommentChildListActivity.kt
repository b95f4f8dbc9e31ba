/*
 * Shows the replies under one parent comment as a bottom sheet over a dimmed, fading backdrop. The
 * parent comment and its owning feed, island TV feed or club notice arrive in a serializable
 * Params extra. initViewBindClick sets up the sheet, the reply button and the
 * CommentChildListView, whose DataProvider sends page loads to getCommentListByGroupsIdPresenter
 * and deletes to deleteComment. Those methods pick the comments or video presenter from whichever
 * owner id is non-empty. EventBus events then keep the reply count label in step with replies sent
 * or removed elsewhere.
 */
package com.rentevio.android.ui.module.comment.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.comment.view.CommentChildListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.mvp.CommentDeletePresenter
import com.rentevio.android.ui.mvp.CommentsPresenter
import com.rentevio.android.ui.mvp.IVideoGetCommentPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteDanmuPresenter
import com.rentevio.android.utils.ScreenUtils

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedCommentChildListActivity : BaseActivity() {
    companion object {
        private const val KEY_PARAMS = "params"
        /**
         * Puts the params into the intent and starts this screen. It applies a fade-in enter
         * transition only when the context is an Activity, so a plain Context still launches it
         * without a custom animation.
         */
        fun newInstance(context: Context, params: Params) {

            context.startActivity(
                Intent(context, FeedCommentChildListActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
            (context as? Activity)?.overridePendingTransition(R.anim.fade_in, 0)
        }
    }

    /**
     * Reads the extra again on every call. If the extra is missing or is not a Params, it returns
     * the empty params field, so the getters below still get an object.
     */
    private fun intentParams(): Params {
        val params = intent.getSerializableExtra(KEY_PARAMS) as? Params
        return params ?: this.params
    }

    /**
     * Carries the launch data. Normally only one of feed, tvFeed and clubNotice has an id, and
     * that choice decides which backend the replies come from. widgetHeight 0 means "use the
     * default height".
     */
    class Params : Serializable {
        var feed: Feed? = null
        var tvFeed: IslandTvFeedModel? = null
        var clubNotice: ClubNotice? = null
        var comment: Comment? = null
        var widgetHeight: Int = 0
    }

    private val params: Params = Params()

    /**
     * Each getter falls back to a new empty instance on every access when its field is null.
     * Callers therefore never see null, and an empty id is how "not provided" is detected.
     */
    private val feed: Feed
        get() = intentParams().feed ?: Feed()
    private val tvFeed: IslandTvFeedModel
        get() = intentParams()?.tvFeed ?: IslandTvFeedModel()
    private val clubNotice: ClubNotice
        get() = intentParams()?.clubNotice ?: ClubNotice()
    private val comment: Comment
        get() = intentParams()?.comment ?: Comment()

    /**
     * In portrait, a passed height of 0 falls back to the screen height minus the status bar. For
     * example, 2000 − 80 gives 1920. In landscape the full screen height is always used and the
     * passed value is ignored.
     */
    private val widgetHeight: Int
        get()=if(isScreenOrientationPortrait()) {
            var intentH = intentParams()?.widgetHeight ?: 0
            if (intentH == 0) intentH = ScreenUtils.screenHeight - ScreenUtils.statusBarHeight
            intentH
        }else{
            ScreenUtils.screenHeight
        }



    override fun layoutContentResID(): Int {
        return R.layout.activity_feed_comment_child_list
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    /**
     * Runs the visual setup in order: backdrop fade, full-screen handling, sheet sizing and
     * behaviour, then click handlers and the list view wiring.
     */
    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { onBackPressed() }
        findViewById<FrameLayout>(R.id.layout_root)?.let { layout ->
            layout.visibility = View.VISIBLE
            // Paints a semi-transparent black scrim on the root, then animates the root's alpha
            // from 0 to 1 over 300 ms so the backdrop fades in.
            layout.setBackgroundColor(Color.parseColor("#8f000000"))
            ValueAnimator.ofFloat(0f, 1f)
                .setDuration(300)
                .apply {
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        findViewById<FrameLayout>(R.id.layout_root)?.alpha = value
                    }
                    start()
                }
        }

        // Hidden by default. It is made visible again only for a TV feed in landscape.
        findViewById<View>(R.id.halfView)?.visibility = View.GONE
        //tvFeed 不为空时隐藏状态栏
        if (!tvFeed.id.isNullOrEmpty()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            if (!isScreenOrientationPortrait()) {
                findViewById<View>(R.id.halfView)?.visibility = View.VISIBLE
            }
        }

        findViewById<FrameLayout>(R.id.layout_content)?.let { layout ->


            layout.layoutParams?.height = widgetHeight
            // Assigning the mutated layout params back to the view makes it lay out again at the
            // new height.
            layout.layoutParams = layout.layoutParams

            // Setting peekHeight to the same height as the content opens the sheet at its full
            // widget height.
            BottomSheetBehavior.from(layout).apply {
                peekHeight = widgetHeight
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Closes the screen only when the new state is hidden and the behaviour's
                        // current state is none of collapsed, expanded or settling.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN &&
                            state != BottomSheetBehavior.STATE_COLLAPSED &&
                            state != BottomSheetBehavior.STATE_EXPANDED &&
                            state != BottomSheetBehavior.STATE_SETTLING
                        ) {
                            slideClose()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    }
                })
            }
            layout.apply {
                startAnimation(
                    AnimationUtils.loadAnimation(this@FeedCommentChildListActivity, R.anim.slide_in_bottom)
                )
            }.setOnClickListener { }
        }

        findViewById<View>(R.id.close1)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.openTalkActivity)?.setOnClickListener {
            // Replies to a comment flagged as deleted are blocked.
            if(comment.isStatusDeleted) return@setOnClickListener
            CreateCommentActivity.newInstance(
                this,
                CreateCommentActivity.Params().apply {
                    feed = this@FeedCommentChildListActivity.feed
                    content = ""
                    // Builds the reply prompt from the parent author's nickname, shortened to 20
                    // characters with an ellipsis.
                    hint = "回应" + comment.user.info.nickname.ellipsizeEnd(20)+":"
                    groupsId = comment.id//这个是评论列表的groupsId
                    parentId = comment.id//这个是回复
                    islandtvFeed = tvFeed
                    // Passes the current video playback time kept in MemoryStaticObject, so a
                    // reply can be tied to a video position.
                    videoProgress = MemoryStaticObject.videoNowTime
                    clubNotice = this@FeedCommentChildListActivity.clubNotice

                }
            )
        }
        findViewById<TextView>(R.id.etThreadDetailCommentInput)?.radius(17)
        findViewById<TextView>(R.id.etThreadDetailCommentInput)?.let {
            // Uses the same nickname-based prompt as the reply screen, so the fake input and the
            // real editor look alike.
            it.hint = "回应" + comment.user.info.nickname.ellipsizeEnd(20)+":"
        }


        findViewById<CommentChildListView>(R.id.view_comments)?.let {
            // The list view's onCreate is called before its params and data provider are assigned.
            // initViewData later in the lifecycle starts the first load.
            it.onCreate()

            it.params = CommentChildListView.Params().apply {
                feed = this@FeedCommentChildListActivity.feed
                tvFeed = this@FeedCommentChildListActivity.tvFeed
                clubNotice = this@FeedCommentChildListActivity.clubNotice
                comment = this@FeedCommentChildListActivity.comment
                // The source label depends only on whether the feed id is empty. A club notice
                // with no feed id therefore also gets the video-detail label.
                from = if(this@FeedCommentChildListActivity.feed.id.isNullOrEmpty()){"ivideo详情-二级评论区"}else{"feed详情-二级评论区"}
            }

            // The view asks the activity for pages and deletions through this provider instead of
            // holding presenters itself.
            it.dataProvider = object :CommentChildListView.DataProvider(){
                override fun loadData(
                    params: CommentChildListView.Params,
                    callback: (CommentChildListView.LoadDataResponse) -> Unit
                ) {
                    getCommentListByGroupsIdPresenter(params,callback)
                }

                override fun deleteComment(comment: Comment) {
                    this@FeedCommentChildListActivity.deleteComment(comment)
                }
            }
        }
    }

    override fun initViewData() {
        // Registers all four presenters with the base activity. They are created at construction,
        // before this method runs.
        addPresenters(
            commentDeletePresenter,
            commentsPresenter,
            iVideoGetCommentPresenter,
            iVideosDeleteDanmuPresenter
        )
        // Counts of 5 or fewer show only the plain reply label. A larger count, for example 12,
        // shows the formatted number followed by a suffix.
        comment.group_comment_count.apply {
            findViewById<TextView>(R.id.tv_feed_like_count)?.text = if (this <= 5) {
                "回应"
            } else {
                "${countFormat()} 条回应"
            }
        }
        findViewById<CommentChildListView>(R.id.view_comments)?.let {
            it.initViewData(comment)
        }

    }


    /**
     * Chooses a backend by the first non-empty id, in the order feed, TV feed, club notice. Every
     * path ends by calling callback exactly once with a LoadDataResponse.
     */
    private fun getCommentListByGroupsIdPresenter(params: CommentChildListView.Params, callback: (CommentChildListView.LoadDataResponse) -> Unit){
        if(!feed.id.isNullOrEmpty()) {
            val lastId = params.lastId
            val count = params.count
            // Feed replies are fetched by owner id with type "feed", the parent comment id as the
            // group, and the list view's cursor values lastId and count.
            commentsPresenter.comments(
                feed.id,
                "feed",
                comment.id,
                lastId,
                count,
                {
                    val res = CommentChildListView.LoadDataResponse()
                    res.comments = it
                    res.isSuccess = true
                    res.emptyParams = EmptyView.Params.genCommentEmpty()
                    callback(res)
                },
                {
                    val res = CommentChildListView.LoadDataResponse()
                    res.comments = null
                    res.isSuccess = false
                    // Chooses the error view: no-network first, then any other network error as a
                    // socket error, and everything else as a server error.
                    val empty = if (it.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if(it.isNetworkError())EmptyView.Params.genSocketError() else EmptyView.Params.genServerError()
                    // Retrying re-runs the list view's initViewData with the parent comment, which
                    // starts loading from the beginning.
                    empty.clickListener = {
                        findViewById<CommentChildListView>(R.id.view_comments)?.let {view->
                            view.initViewData(comment)
                        }
                    }

                    res.emptyParams = empty
                    callback(res)
                }
            )
        }else if(!tvFeed.id.isNullOrEmpty()){
            val lastId = params.lastId
            val offset = params.offset
            val count = params.count

            // The TV path also passes the list view's offset. Unlike the comment presenter calls,
            // it takes the parent id last.
            iVideoGetCommentPresenter.getComments(
                tvFeed.id,
                lastId,
                count,
                offset,
                comment.id,
                {
                    val res = CommentChildListView.LoadDataResponse()
                    val data = arrayListOf<Comment>()
                    // Converts each video comment model with gen2Comment. A null result gives an
                    // empty list rather than null.
                    it?.forEach { model -> data.add(model.gen2Comment) }
                    res.comments = data
                    res.isSuccess = true
                    res.emptyParams = EmptyView.Params.genCommentEmpty()
                    callback(res)
                },
                {
                    val res = CommentChildListView.LoadDataResponse()
                    res.comments = null
                    res.isSuccess = false
                    val empty = if (it.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if(it.isNetworkError())EmptyView.Params.genSocketError() else EmptyView.Params.genServerError()
                    empty.clickListener = {
                        findViewById<CommentChildListView>(R.id.view_comments)?.let {view->
                            view.initViewData(comment)
                        }
                    }
                    res.emptyParams = empty
                    callback(res)
                }
            )
        } else if(!clubNotice.id.isNullOrEmpty()){
            val lastId = params.lastId
            val count = params.count

            // Notice replies use the same presenter as feeds, with type "notice".
            commentsPresenter.comments(
                clubNotice.id,
                "notice",
                comment.id,
                lastId,
                count,
                {
                    val res = CommentChildListView.LoadDataResponse()
                    res.comments = it
                    res.isSuccess = true
                    res.emptyParams = EmptyView.Params.genCommentEmpty()
                    callback(res)
                },
                {
                    val res = CommentChildListView.LoadDataResponse()
                    res.comments = null
                    res.isSuccess = false
                    val empty = if (it.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if(it.isNetworkError())EmptyView.Params.genSocketError() else EmptyView.Params.genServerError()
                    empty.clickListener = {
                        findViewById<CommentChildListView>(R.id.view_comments)?.let {view->
                            view.initViewData(comment)
                        }
                    }
                    res.emptyParams = empty
                    callback(res)
                }
            )

        }else{
            // With no owner id at all, it reports an empty success so the list view shows its
            // empty state instead of an error.
            val res = CommentChildListView.LoadDataResponse()
            res.comments = null
            res.isSuccess = true
            res.emptyParams = EmptyView.Params.genCommentEmpty()
            callback(res)
        }
    }



    /**
     * Finishes without the slide-out. It runs directly when the sheet is dragged hidden, and at
     * the end of the back animation.
     */
    fun slideClose() {
        finish()
        overridePendingTransition(R.anim.fade_in, 0)
    }

    private var isFinished = false//如果正在关闭时手指滑动会触发两次执行anim结束，所以需要防抖
    /**
     * Slides the sheet out. When that animation ends, it starts a 300 ms fade of the backdrop and
     * then finishes the activity.
     */
    override fun onBackPressed() {
        if (isFinished) return
        isFinished = true
        findViewById<FrameLayout>(R.id.layout_content)?.let { layout ->
            val anim =
                AnimationUtils.loadAnimation(this@FeedCommentChildListActivity, R.anim.slide_out_bottom)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    ValueAnimator.ofFloat(1f, 0f)
                        .setDuration(300)
                        .apply {
                            addUpdateListener {
                                val value = it.animatedValue as Float
                                findViewById<FrameLayout>(R.id.layout_root)?.alpha = value
                            }
                            start()
                        }
                    slideClose()
                }

            })
            layout.apply {
                startAnimation(anim)
            }
        }
    }

    /**
     * Sends feed and notice comments to the comment delete presenter, and TV comments to the danmu
     * delete presenter. Any other comment is ignored, and both success callbacks do nothing here.
     */
    private fun deleteComment(comment:Comment){
        if(comment.isFeed || comment.isNotice) {
            commentDeletePresenter.commentDelete(comment, {
            })
        }else if(comment.isTv){
            iVideosDeleteDanmuPresenter.deleteDanmu(comment, {

            })
        }
    }



    /**
     * The presenters are plain fields, so they exist before initViewData hands them to
     * addPresenters.
     */
    private val commentsPresenter = CommentsPresenter()
    private val commentDeletePresenter = CommentDeletePresenter()
    private val iVideoGetCommentPresenter = IVideoGetCommentPresenter()
    private val iVideosDeleteDanmuPresenter = IVideosDeleteDanmuPresenter()


    /**
     * Receives EventBus events on the main thread. For both codes handled, the first element of
     * the event's object array is taken as the affected Comment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {

        when (eventModel.eventCode) {
            EventCode.RefreshRemoveFeedDetailTalk->{
                (eventModel.`object`[0] as Comment).let {
                    // A removed reply whose group is this parent lowers the count and rewrites the
                    // label without the 5-or-fewer rule used in initViewData.
                    if(it.group_id == comment.id) {
                        comment.group_comment_count -= 1
                        findViewById<TextView>(R.id.tv_feed_like_count)?.text =
                        "${comment.group_comment_count.countFormat()} 条回复"
                    }else{//是自己的评论被删除了
                        // When the removed comment is the parent itself, its status is set to 1 on
                        // the Comment returned by the getter.
                        if(it.id == comment.id) comment.status = 1
                    }
                }
            }
            EventCode.FeedDetailSendtalkSuccess -> {
                (eventModel.`object`[0] as Comment).let {
                    // A newly sent reply in this group raises the count by one and refreshes the
                    // label the same way.
                    if(it.group_id == comment.id) {
                        comment.group_comment_count += 1
                        findViewById<TextView>(R.id.tv_feed_like_count)?.text =
                            "${comment.group_comment_count.countFormat()} 条回复"
                    }

                }
            }

            else -> {}
        }
    }


    /**
     * Lets the list view release its own resources before the base activity tears down.
     */
    override fun onDestroy() {
        findViewById<CommentChildListView>(R.id.view_comments)?.let {
            it.onDestroy()
        }
        super.onDestroy()
    }

}
