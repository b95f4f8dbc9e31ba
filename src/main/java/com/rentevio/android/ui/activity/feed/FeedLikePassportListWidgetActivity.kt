/*
 * Shows a bottom-sheet dialog listing the users who reacted to either a feed post or a TV video;
 * the TV case is chosen when the passed tvFeed has a non-empty id. Launch data arrives as a
 * Serializable Params extra that intentParams() reads on demand, falling back to empty defaults.
 * initViewBindClick wires the cancel button, the list view and the sheet height, and initViewData
 * attaches the presenters and starts the first load, which reaches getLikeFeedPassportList through
 * the list's data provider. Paging state lives in lastId, which the requests and their callbacks
 * share to decide between replacing and appending data. Closing goes through onBackPressed's
 * slide-out animation, or through slideClose when the sheet is hidden, and onDestroy detaches the
 * presenters.
 */
package com.rentevio.android.ui.activity.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.LikeUserProfile
import com.rentevio.android.ui.adapter.feed.FeedLikePassportListAdapter
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.IVideosDeleteAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosGetAttitudesPresenter
import com.rentevio.android.ui.mvp.LikeCancelPresenter
import com.rentevio.android.ui.mvp.LikeUsersPresenter
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.island.LoveManager
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

/**
 * Feed点赞弹窗
 */
class FeedLikePassportListWidgetActivity : BaseActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Starts the activity with params stored under the "params" extra. The fade-in enter
         * transition is applied only when the context is an Activity, because
         * overridePendingTransition is an Activity method.
         */
        fun newInstance(context: Context, params: FeedLikePassportListWidgetActivity.Params) {
            context.startActivity(Intent(context, FeedLikePassportListWidgetActivity::class.java).putExtra("params", params))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.fade_in, 0)
            }
        }
    }

    /**
     * Exposed sheet behavior, which stays null until initViewBindClick builds it from the
     * bottomsheet frame.
     */
    var behavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Set on the first back press, so further presses during the slide-out animation return at
     * once.
     */
    private var isFinished = false
    private var isLoading = false
    private val likeUsersPresenter = LikeUsersPresenter()
    private val iVideosGetAttitudesPresenter = IVideosGetAttitudesPresenter()


    override fun layoutContentResID(): Int = R.layout.activity_feed_like_passport_list_widget

    override fun showFloatingViewIfAvailable(): Boolean = false

    /**
     * Fallback used when the intent carries no Params. Its defaults are no feed, height 0, not
     * expanded and cancelling allowed.
     */
    private val params: Params = Params()


    /**
     * Reads the extra on every call instead of caching it. A missing extra, or one of another
     * type, yields the shared default params.
     */
    private fun intentParams(): Params {
        val intentParams = intent.getSerializableExtra(KEY_PARAMS)
        val transToParams = if (intentParams is Params) {
            intentParams
        } else {
            null
        }
        return transToParams ?: params
    }

    private val feed = Feed()

    /**
     * Never returns null: when params have no feed, it returns the same empty Feed instance every
     * time.
     */
    internal fun getFeed(): Feed {
        return intentParams().feed ?: feed
    }

    /**
     * Unlike getFeed, this creates a new empty model on each call when tvFeed is absent. Callers
     * only read its id, isLiked and like_count.
     */
    private fun getTvFeed(): IslandTvFeedModel {
        return intentParams().tvFeed ?: IslandTvFeedModel()
    }


    /**
     * In portrait it uses the requested height, or 70% of the screen when that is 0; for example,
     * a 2000 px screen gives 1400. In landscape it always takes the full screen height, whatever
     * the params say.
     */
    private fun getWidgetHeight(): Int {
        var _widgetHeight = 0
        if (isScreenOrientationPortrait()) {
            _widgetHeight = intentParams().widgetHeight
            if (_widgetHeight == 0) {
                _widgetHeight = ScreenUtils.getScreenHeight() * 7 / 10
            }
        } else {
            _widgetHeight = ScreenUtils.getScreenHeight()
        }
        return _widgetHeight
    }

    override fun initViewBindClick() {

        // halfView starts hidden and is shown again only for a TV video in landscape.
        findViewById<View>(R.id.halfView).setVisibility(View.GONE)

        // A non-empty TV video id marks the video case, and the window goes fullscreen for it.
        if (!getTvFeed().id.isNullOrEmpty()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (!isScreenOrientationPortrait()) {
                findViewById<View>(R.id.halfView).setVisibility(View.VISIBLE)
            }
        }

        // The cancel button replaces the close button only when the item is liked and the caller
        // allowed cancelling; otherwise only the close button shows.
        if ((getFeed().visitor.isLiked || getTvFeed().isLiked) && intentParams().isCanCancelLove) {
            findViewById<TextView>(R.id.cancelLike).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.btn_close).setVisibility(View.GONE)

            findViewById<TextView>(R.id.cancelLike).setOnClickListener {
                // The feed id takes priority, and the TV branch runs only when the feed id is
                // empty. For a feed, the event is posted from the presenter callback, carrying the
                // feed data as adjusted by LoveManager. For a TV video, the delete request's
                // result is ignored and the event is posted right away.
                if (!getFeed().id.isNullOrEmpty()) {
                    //cancelLove
                    GrowingIOTrackHelper.feedUnLike(getFeed())
                    LikeCancelPresenter().likeCancel(getFeed().id, "feed", {
                        val cancelLoveFeed = LoveManager().handlerFeedData4CancelLike(getFeed())
                        if (it == null) {
                            EventBus.getDefault().post(EventModel(EventCode.AllCancelLike, cancelLoveFeed.id, cancelLoveFeed))
                        } else {
                            EventBus.getDefault().post(EventModel(EventCode.AllCancelLike, cancelLoveFeed.id, cancelLoveFeed))
                        }

                    })
                } else if (!getTvFeed().id.isNullOrEmpty()) {
                    GrowingIOTrackHelper.ivideoUnLike(getTvFeed())
                    IVideosDeleteAttitudesPresenter().deleteAttitudes("v", getTvFeed().id, 1, { })
                    EventBus.getDefault().post(EventModel(EventCode.FeedIslandTVCancelLove, getTvFeed().id))
                }

                // The dialog starts closing right after the request is sent, without waiting for
                // the feed callback.
                onBackPressed()
            }
        } else {
            findViewById<TextView>(R.id.cancelLike).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.btn_close).setVisibility(View.VISIBLE)
        }

        findViewById<FrameLayout>(R.id.layout_root)?.setVisibility(View.VISIBLE)
        findViewById<FrameLayout>(R.id.dialogLayout)?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))

        findViewById<View>(R.id.close1)?.setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { onBackPressed() }
        // The list has no pull-to-refresh. It gets its pages from getLikeFeedPassportList through
        // the data provider and shows them with the lazily built adapter.
        findViewById<GeneralListView>(R.id.view_like_users)?.apply {
            onCreate()
            canRefresh = false
            setMaxRecycledViews(R.id.view_feed_like_users, 30)
            listAdapter = feedLikePassportListAdapter
            dataProvider = object : GeneralListView.DataProvider() {

                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                    getLikeFeedPassportList(isRefresh, callback)
                }
            }
        }

        // The sheet's height and peek height get the same value, so the collapsed sheet shows its
        // full height.
        findViewById<FrameLayout>(R.id.bottomsheet)?.let {
            it.layoutParams = it.layoutParams?.apply {
                height = getWidgetHeight()
            }
        }
        behavior = BottomSheetBehavior.from<FrameLayout>(findViewById(R.id.bottomsheet))
        behavior?.peekHeight = getWidgetHeight()
        behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When the sheet reports hidden, its current state is checked again. If it has
                // already moved to expanded, collapsed or settling, nothing closes; otherwise
                // slideClose finishes the activity without the slide-out animation.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (behavior?.state == BottomSheetBehavior.STATE_EXPANDED || behavior?.state == BottomSheetBehavior.STATE_COLLAPSED || behavior?.state == BottomSheetBehavior.STATE_SETTLING) {
                        return
                    }
                    slideClose()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * Built on first access, either from initViewBindClick or from the load callbacks. Tapping a
     * user opens their profile, with a source tag that depends on whether a feed id exists.
     */
    private val feedLikePassportListAdapter: FeedLikePassportListAdapter by lazy { FeedLikePassportListAdapter(LinearLayoutHelper()).apply {
        onClickListener = object : FeedLikePassportListAdapter.OnClickListener {
            override fun onSelect(userProfile: LikeUserProfile) {
                UserActivity.newInstance(this@FeedLikePassportListWidgetActivity, UserActivity.Params().apply {
                    this.userProfile = userProfile
                    this.from = if (getFeed().id.isNullOrEmpty()) "ivideo详情-点赞列表" else "feed详情-点赞列表"
                })
            }
        }
    } }

    /**
     * Posts Expanded when the caller asked for it, as onBackPressed does, then finishes at once.
     */
    fun slideClose() {
        if (intentParams().isExpanded) {
            EventBus.getDefault().post(EventModel(EventCode.Expanded))
        }
        finish()
        overridePendingTransition(R.anim.fade_in, 0)
    }

    override fun initViewData() {

        // The presenters are attached before the first load below and detached again in onDestroy.
        iVideosGetAttitudesPresenter.attachView(this)
        likeUsersPresenter.attachView(this)

        findViewById<TextView>(R.id.tv_feed_like_count)?.let {
            // The count comes from the TV video when it has an id, otherwise from the feed, and
            // LoveManager.handlerCount formats it.
            it.text = "" + LoveManager().handlerCount(if (!getTvFeed().id.isNullOrEmpty()) getTvFeed().like_count else getFeed().like_count) + " 表态"
        }
        findViewById<GeneralListView>(R.id.view_like_users)?.loadData()
    }

    /**
     * Empty means the next result is the first page. After each non-empty page it holds the last
     * profile's id, which the feed request sends as its cursor.
     */
    private var lastId = ""
    private val pageCount = 20
    /**
     * A refresh clears the cursor, so the next result replaces the adapter data. An empty page
     * leaves lastId unchanged and reports dataEmpty, which lets the list show its empty view.
     */
    private fun getLikeFeedPassportList(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        if (isRefresh) {
            lastId = ""
        }
        if (!getTvFeed().id.isNullOrEmpty()) {
            // The iVideo branch pages by offset (current adapter item count, or 0 when lastId is
            // empty) rather than by lastId; lastId here also decides replace versus append. With a
            // page size of 20, the third request passes offset 40.
            iVideosGetAttitudesPresenter.getAttitudes(getTvFeed().id, "v", pageCount, if (lastId.isNullOrEmpty()) 0 else feedLikePassportListAdapter.getItemCount(), {
                // In the TV branch, a null result neither updates the adapter nor invokes the
                // callback. Otherwise each attitude entry becomes a LikeUserProfile whose entry id
                // fills both id and uid.
                if (it != null) {
                    val likeUserProfiles = it.map {
                        val likeUserProfile = LikeUserProfile()
                        likeUserProfile.id = it.id
                        likeUserProfile.uid = it.id
                        likeUserProfile.info.avatar = it.avatar
                        likeUserProfile.info.nickname = it.name
                        likeUserProfile
                    }
                    if (lastId.isNullOrEmpty()) {
                        feedLikePassportListAdapter.setData(likeUserProfiles)
                    } else {
                        feedLikePassportListAdapter.addData(likeUserProfiles)
                    }
                    if (likeUserProfiles.isNotEmpty()) {
                        lastId = likeUserProfiles.last().id
                    }
                    callback.invoke(GeneralListView.LoadDataResponse().apply {
                        success = true
                        dataEmpty = likeUserProfiles.isEmpty()
                        emptyParams = EmptyView.Params.genEmpty().apply {
                            errorText = "还没有收到表态"
                            clickListener = {
                                findViewById<GeneralListView>(R.id.view_like_users)?.loadData()
                            }
                        }
                    })
                }
            }, {
                // The error maps to an empty view: no network, then socket error, otherwise server
                // error. Its click handler reloads the list.
                val emptyViewParams = when {
                    it.isNoNetworkError() -> {
                        EmptyView.Params.genNoNetwork()
                    }
                    it.isNetworkError() -> {
                        EmptyView.Params.genSocketError()
                    }
                    else -> {
                        EmptyView.Params.genServerError()
                    }
                }.apply {
                    this.clickListener = {
                        findViewById<GeneralListView>(R.id.view_like_users)?.loadData()
                    }
                }

                callback.invoke(GeneralListView.LoadDataResponse().apply {
                    success = false
                    dataEmpty = true
                    emptyParams = emptyViewParams
                })

            }, {

            })
        } else {
            likeUsersPresenter.likeUsers(getFeed().id, "feed", lastId, pageCount, {
                // The feed branch treats a null result as an empty page, so it still reports
                // success to the list.
                val likeUserProfiles = it ?: arrayListOf()
                if (lastId.isNullOrEmpty()) {
                    feedLikePassportListAdapter.setData(likeUserProfiles)
                } else {
                    feedLikePassportListAdapter.addData(likeUserProfiles)
                }
                if (likeUserProfiles.isNotEmpty()) {
                    lastId = likeUserProfiles.last().id
                }
                callback.invoke(GeneralListView.LoadDataResponse().apply {
                    success = true
                    dataEmpty = likeUserProfiles.isEmpty()
                    emptyParams = EmptyView.Params.genEmpty().apply {
                        errorText = "还没有收到表态"
                        clickListener = {
                            findViewById<GeneralListView>(R.id.view_like_users)?.loadData()
                        }
                    }
                })
            }, {
                // Uses the same error-to-empty-view mapping as the TV branch, with reload on
                // click.
                val emptyViewParams = when {
                    it.isNoNetworkError() -> {
                        EmptyView.Params.genNoNetwork()
                    }
                    it.isNetworkError() -> {
                        EmptyView.Params.genSocketError()
                    }
                    else -> {
                        EmptyView.Params.genServerError()
                    }
                }.apply {
                    this.clickListener = {
                        findViewById<GeneralListView>(R.id.view_like_users)?.loadData()
                    }
                }

                callback.invoke(GeneralListView.LoadDataResponse().apply {
                    success = false
                    dataEmpty = true
                    emptyParams = emptyViewParams
                })

            }, {

            })
        }
    }

    /**
     * Serializable so it can travel as an intent extra. Every field has a default, so a bare
     * instance is usable.
     */
    class Params : Serializable {

        var feed: Feed? = null

        var widgetHeight = 0

        var isExpanded = false

        var tvFeed: IslandTvFeedModel? = null

        /**
         * Defaults to true. The cancel button also requires the item to be liked.
         */
        var isCanCancelLove = true
    }

    /**
     * Animates the dialog out instead of finishing immediately. finish runs from the animation's
     * end callback, after the root layout is hidden.
     */
    override fun onBackPressed() {
        if (isFinished) return
        isFinished = true

        if (intentParams().isExpanded) {
            EventBus.getDefault().post(EventModel(EventCode.Expanded))
        }
        val dialogLayout = findViewById<FrameLayout>(R.id.dialogLayout)
        dialogLayout?.let {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<FrameLayout>(R.id.layout_root)?.setVisibility(View.GONE)
                    finish()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            dialogLayout.startAnimation(animation)
        }
    }

    /**
     * The presenters are detached and the list view gets its onDestroy before the base class
     * teardown runs.
     */
    override fun onDestroy() {
        iVideosGetAttitudesPresenter.detachView()
        likeUsersPresenter.detachView()

        findViewById<GeneralListView>(R.id.view_like_users)?.onDestroy()

        super.onDestroy()
    }
}
