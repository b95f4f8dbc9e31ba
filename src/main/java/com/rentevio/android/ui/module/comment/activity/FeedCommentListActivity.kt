/*
 * Shows one feed's comments in a bottom sheet over a dimmed backdrop, with its settings passed in
 * as a Serializable Params extra. initViewBindClick registers the presenters, fades the backdrop
 * in, sizes the sheet and wires a CommentListView whose data provider sends loading to
 * CommentsPresenter and deletion to CommentDeletePresenter. initViewData then triggers the first
 * load, which depends on that provider already being set. Closing by back press plays a slide-out
 * and then finishes. Dragging the sheet away finishes at once.
 */
package com.rentevio.android.ui.module.comment.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.mvp.CommentDeletePresenter
import com.rentevio.android.ui.mvp.CommentsPresenter
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.island.LoveManager

import java.io.Serializable

class FeedCommentListActivity: BaseActivity() {

    /**
     * Both presenters are handed to addPresenters before any list load can reach them.
     */
    private val commentsPresenter = CommentsPresenter()
    private val commentDeletePresenter = CommentDeletePresenter()

    /**
     * Serializable so the whole object can travel as one intent extra; a widgetHeight of 0 means
     * "use the default height".
     */
    class Params: Serializable {
        var feed: Feed? = null
        var widgetHeight = 0
        var commentId = ""
    }

    /**
     * Fallback when the intent has no usable extra: feed null, widgetHeight 0.
     */
    private val params = Params()
    /**
     * Set by the first back press so later presses cannot start a second close animation.
     */
    private var isFinished = false

    private val intentParams: Params
        get() {
            // The as? cast turns a missing or wrongly typed extra into null, which selects the
            // local default Params.
            return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params
        }

    private fun getFeed(): Feed {
        // Callers always get a Feed; without one, a default-constructed Feed supplies the id and
        // comment count.
        return intentParams.feed ?: Feed()
    }

    private fun getWidgetHeight(): Int {
        val height = if (isScreenOrientationPortrait()) {
            // Portrait example: with widgetHeight 0 and a screen height of 2000, this gives 2000 *
            // 7 / 10 = 1400 px. Multiplying before dividing keeps the integer result exact. In
            // landscape, widgetHeight is ignored.
            intentParams.widgetHeight.takeIf { it != 0 } ?: ScreenUtils.screenHeight * 7 / 10
        } else {
            ScreenUtils.screenHeight
        }
        return height
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_feed_comment_list
    }

    override fun showFloatingViewIfAvailable() = false

    override fun initViewBindClick() {
        addPresenters(commentDeletePresenter, commentsPresenter)

        findViewById<FrameLayout>(R.id.layout_root)?.run {
            visibility = View.VISIBLE
        }
        findViewById<FrameLayout>(R.id.layout_root)?.run {
            // Semi-transparent black backdrop behind the sheet.
            setBackgroundColor(Color.parseColor("#8f000000"))
        }
        // The backdrop's alpha goes from 0 to 1 over 300 ms. onBackPressed reverses this.
        ValueAnimator
            .ofFloat(0F, 1F)
            .setDuration(300)
            .apply {
                addUpdateListener {
                    val alpha = it.animatedValue as Float
                    findViewById<FrameLayout>(R.id.layout_root)?.run {
                        this.alpha = alpha
                    }
                }
                start()
            }

        findViewById<FrameLayout>(R.id.layout_content)?.run {
            layoutParams?.run {
                height = getWidgetHeight()
            }
            // Assigning layoutParams back to itself makes the view request a new layout with the
            // changed height. Changing the field alone would not.
            layoutParams = layoutParams
        }

        // BottomSheetBehavior.from throws if layout_content is not a direct child of a
        // CoordinatorLayout with a bottom sheet behaviour.
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.layout_content))
        // The peek height equals the sheet's own height, so the collapsed sheet is shown whole.
        behavior.peekHeight = getWidgetHeight()  // 半遮罩
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // When the new state is HIDDEN the behaviour's state is HIDDEN too, so this
                    // check passes and a swipe-away finishes the activity without the slide-out
                    // animation.
                    if (behavior.state != BottomSheetBehavior.STATE_EXPANDED
                        && behavior.state != BottomSheetBehavior.STATE_COLLAPSED
                        && behavior.state != BottomSheetBehavior.STATE_SETTLING
                    ) {
                        slideClose()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        findViewById<FrameLayout>(R.id.layout_content)
            .startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))

        // An empty listener makes the sheet consume taps, so they do not reach the views beneath
        // it.
        findViewById<FrameLayout>(R.id.layout_content).setOnClickListener { }

        findViewById<View>(R.id.close1)?.run {
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<LinearLayout>(R.id.openTalkActivity)?.run {
            setOnClickListener {
                // Opens the comment editor with empty content and the input field's current hint.
                // The hint is read at click time, so it is the value from app config set below.
                CreateCommentActivity.newInstance(
                    this@FeedCommentListActivity,
                    CreateCommentActivity.Params().apply {
                        feed = getFeed()
                        content = ""
                        hint = this@FeedCommentListActivity.findViewById<TextView>(R.id.etThreadDetailCommentInput).hint.toString()
                    }
                )
            }
        }
        findViewById<TextView>(R.id.etThreadDetailCommentInput)?.run {
            radius(17)
        }
        findViewById<TextView>(R.id.etThreadDetailCommentInput)?.run {
            hint = DbHelper.getAppConfig().inputTextHint
        }

        findViewById<ImageView>(R.id.btn_close)?.run {
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<CommentListView>(R.id.view_comments)?.run {
            onCreate()
            // Pull-to-refresh is off; the list loads only through loadData calls.
            setCanRefresh(false)
            params = CommentListView.Params().apply {
                this.feed = this@FeedCommentListActivity.getFeed()
                from = "评论列表"
            }
            dataProvider = object : CommentListView.DataProvider() {
                override fun loadData(params: CommentListView.Params, callback: (CommentListView.LoadDataResponse) -> Unit) {
                    // Paging values (lastId, count) come from the list view's own params for each
                    // page.
                    this@FeedCommentListActivity.getMultistageCommentListByFeed(params, callback)
                }

                override fun deleteComment(comment: Comment) {
                    this@FeedCommentListActivity.deleteComment(comment)
                }
            }
        }
    }

    override fun initViewData() {
        findViewById<TextView>(R.id.tv_feed_like_count)?.run {
            // Shows the feed's comment_count, formatted by LoveManager, followed by a fixed
            // suffix.
            text = LoveManager().handlerCount(getFeed().comment_count) + " 回应"
        }

        findViewById<CommentListView>(R.id.view_comments)?.run {
            // The first load; it relies on the dataProvider installed in initViewBindClick.
            loadData()
        }
    }

    private fun getMultistageCommentListByFeed(params: CommentListView.Params, cb: (CommentListView.LoadDataResponse) -> Unit) {
        commentsPresenter.comments(
            type_id = getFeed().id,
            type = "feed",
            last_id = params.lastId,
            count = params.count,
            success = { list ->
                cb(CommentListView.LoadDataResponse().also {
                    it.comments = list
                    it.isSuccess = true
                    // Empty-state parameters are attached even on success, alongside the returned
                    // list.
                    it.emptyParams = EmptyView.Params.genCommentEmpty()
                })
            },
            error = { e ->
                cb(CommentListView.LoadDataResponse().also {
                    it.comments = null
                    it.isSuccess = false
                    // The first matching case wins: no network, then other network errors,
                    // otherwise a server error.
                    it.emptyParams = when {
                        e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                        e.isNetworkError() -> EmptyView.Params.genSocketError()
                        else -> EmptyView.Params.genServerError()
                    }.also {
                        // The retry action on the error view reloads the list through the same
                        // provider.
                        it.clickListener = {
                            findViewById<CommentListView>(R.id.view_comments)?.run {
                                loadData()
                            }
                        }
                    }
                })
            }
        )
    }

    fun slideClose() {
        finish()
        // fade_in animates the screen being returned to, and 0 gives this activity no exit
        // animation.
        overridePendingTransition(R.anim.fade_in, 0)
    }

    override fun onBackPressed() {
        // A guard, so only the first press does anything.
        if (isFinished) return
        isFinished = true

        val content = findViewById<FrameLayout?>(R.id.layout_content)

        if (content != null) {
            val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
            slideDown.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // After the sheet slides out, the backdrop fade starts, but slideClose runs
                    // straight away without waiting for the fade to end.
                    ValueAnimator
                        .ofFloat(1F, 0F)
                        .setDuration(300)
                        .apply {
                            addUpdateListener {
                                val alpha = it.animatedValue as Float
                                findViewById<FrameLayout?>(R.id.layout_root)?.run {
                                    this.alpha = alpha
                                }
                            }
                            start()
                        }
                    slideClose()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            content.startAnimation(slideDown)
        }
    }

    private fun deleteComment(comment: Comment) {
        // The success callback is empty, so nothing here refreshes the list after a delete.
        commentDeletePresenter.commentDelete(comment, {
        })
    }

    override fun onDestroy() {
        // The list view is torn down before the base activity's own teardown.
        findViewById<CommentListView>(R.id.view_comments)?.onDestroy()
        super.onDestroy()
    }

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * The fade-in transition is applied only when the caller is an Activity; other contexts
         * get the default transition.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, FeedCommentListActivity::class.java).apply {
                putExtra(KEY_PARAMS, params)
            })
            if (context is Activity) {
                context.overridePendingTransition(R.anim.fade_in, 0)
            }
        }
    }
}
