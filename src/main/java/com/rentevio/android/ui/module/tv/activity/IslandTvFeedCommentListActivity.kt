/*
 * Shows a video feed's comment list as a bottom sheet over a dimmed, full-screen backdrop.
 * initViewBindClick fades the root in and slides the sheet up. It closes the activity once the
 * sheet is dragged hidden, and connects CommentListView to the two presenters through a
 * DataProvider. initViewData registers those presenters and starts the first load, whose paging
 * parameters getCommentList passes to the server. A back press or a tap on the close button plays
 * a slide-out, then a fade, and finishes, with isFinished keeping this from running twice.
 */
package com.rentevio.android.ui.module.tv.activity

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

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.mvp.IVideoGetCommentPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteDanmuPresenter

import kotlinx.android.synthetic.main.activity_islandtv_commentlist.*

class IslandTvFeedCommentListActivity : BaseActivity() {
    // Set by the first back press, so that later presses do not start the close animation again.
    private var isFinished = false
    private val iVideoGetCommentPresenter = IVideoGetCommentPresenter()
    private val iVideosDeleteDanmuPresenter = IVideosDeleteDanmuPresenter()

    companion object {
        // The feed travels as a Serializable extra, and getFeed casts it back on every call.
        fun newInstance(context: Context, islandTvFeedModel: IslandTvFeedModel) {
            context.startActivity(Intent(context, IslandTvFeedCommentListActivity::class.java)
                    .putExtra("islandTvFeedModel", islandTvFeedModel))
            if (context is Activity) {
                context.apply {
                    overridePendingTransition(R.anim.fade_in, 0)
                }
            }
        }
    }

    override fun layoutContentResID() = R.layout.activity_islandtv_commentlist

    override fun initViewBindClick() {

        layout_root?.visibility = View.VISIBLE

        // Semi-transparent black that dims the content behind the sheet.
        layout_root?.setBackgroundColor(Color.parseColor("#8f000000"))

        //渐变显示Activity
        ValueAnimator.ofFloat(0f, 1f).apply {
            // Over 300 ms the root alpha goes from 0 to 1 while the sheet slides in.
            duration = 300
            addUpdateListener {
                val value = it.animatedValue as Float
                layout_root?.alpha = value
            }
            start()
        }

        //底部弹出
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // dialogLayout must be a child that BottomSheetBehavior can attach to, otherwise from()
        // throws.
        behavior = BottomSheetBehavior.from(dialogLayout)
        behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // The activity closes only if the behaviour still reports a state other than
                    // settling, expanded or collapsed when HIDDEN arrives, meaning the sheet
                    // really stayed hidden.
                    if (behavior?.state != BottomSheetBehavior.STATE_SETTLING
                            && behavior?.state != BottomSheetBehavior.STATE_EXPANDED
                            && behavior?.state != BottomSheetBehavior.STATE_COLLAPSED) {
                        slideClose()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        dialogLayout.startAnimation(
                AnimationUtils.loadAnimation(
                        this,
                        R.anim.slide_in_bottom
                )
        )

        // An empty listener takes up taps on the sheet itself so that they go no further.
        dialogLayout.setOnClickListener { }
        close1?.setOnClickListener {
            onBackPressed()
        }

        view_comments?.also { commentListView ->
            commentListView.onCreate()
            // Pull-to-refresh is turned off; the data comes from the initial loadData and any
            // paging that CommentListView requests.
            commentListView.setCanRefresh(false)

            commentListView.params = CommentListView.Params().apply {
                tvFeed = this@IslandTvFeedCommentListActivity.getFeed()
                from = "ivideo详情-评论区"
            }

            commentListView.dataProvider = object : CommentListView.DataProvider() {
                override fun loadData(params: CommentListView.Params, callback: (CommentListView.LoadDataResponse) -> Unit) {
                    this@IslandTvFeedCommentListActivity.getCommentList(params, callback)
                }

                override fun deleteComment(comment: Comment) {
                    // The delete result is dropped through an empty callback, so nothing here
                    // changes the list.
                    iVideosDeleteDanmuPresenter.deleteDanmu(comment, {})
                }
            }
        }
    }

    var behavior: BottomSheetBehavior<FrameLayout>? = null

    override fun initViewData() {
        // The presenters are registered before the first load, which calls into them.
        addPresenters(iVideoGetCommentPresenter, iVideosDeleteDanmuPresenter)

        view_comments?.loadData()
    }

    private fun getCommentList(params: CommentListView.Params, callback: (CommentListView.LoadDataResponse) -> Unit) {
        // lastId, offset and count come from CommentListView and are passed to getComments
        // unchanged, next to the feed id and an empty string.
        val lastId: String = params.lastId
        val offset: Int = params.offset
        val count: Int = params.count

        iVideoGetCommentPresenter.getComments(
                getFeed().id,
                lastId, count, offset, "",
                { items ->
                    val response = CommentListView.LoadDataResponse()

                    val comments: ArrayList<Comment> = ArrayList()
                    // A null item list counts as success with no comments, and the comment
                    // empty-state params are attached for that case.
                    if (items != null) {
                        for (item in items) {
                            // Each server item becomes a Comment through gen2Comment.
                            comments.add(item.gen2Comment)
                        }
                    }

                    response.comments = comments
                    response.isSuccess = true
                    callback(response.apply {
                        emptyParams = EmptyView.Params.genCommentEmpty()
                    })
                },
                { error ->
                    val response = CommentListView.LoadDataResponse()

                    response.let {
                        it.comments = null
                        it.isSuccess = false
                        // The no-network case is checked before the general network error, and
                        // anything else is shown as a server error.
                        it.emptyParams = if (error.isNoNetworkError()) {
                            EmptyView.Params.genNoNetwork()
                        } else if (error.isNetworkError()) {
                            EmptyView.Params.genSocketError()
                        } else {
                            EmptyView.Params.genServerError()
                        }
                    }

                    callback(response)
                })
    }

    private fun getFeed(): IslandTvFeedModel {
        // Depends on newInstance having put an IslandTvFeedModel under this key; without it the
        // cast throws.
        return intent.getSerializableExtra("islandTvFeedModel") as IslandTvFeedModel
    }

    fun slideClose() {
        finish()
        // Runs whenever the sheet is hidden and at the end of the back-press animation.
        overridePendingTransition(R.anim.fade_in, 0)
    }

    override fun onBackPressed() {
        if (isFinished) {
            return
        }
        // The flag is set before the animation starts, so taps during the slide-out are ignored.
        isFinished = true

        dialogLayout?.let {
            val slideDownAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.slide_out_bottom
            )
            slideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // The 300 ms fade from alpha 1 to 0 starts, and slideClose finishes the
                    // activity straight away, so the fade runs while the activity closes.
                    ValueAnimator.ofFloat(1f, 0f).apply {
                        duration = 300
                        addUpdateListener {
                            val value = it.animatedValue as Float
                            layout_root?.alpha = value
                        }
                        start()
                    }
                    slideClose()
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}
            })
            it.startAnimation(slideDownAnimation)
        }
    }

    override fun onDestroy() {
        // The comment view is torn down before super.onDestroy, matching the onCreate call made
        // during setup.
        view_comments?.onDestroy()
        super.onDestroy()
    }
}
