package com.rentevio.android.ui.module.tv.activity

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.mvp.IVideosDeleteAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosPostAttitudesPresenter
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.android.synthetic.main.activity_tv_play.*
import kotlinx.android.synthetic.main.view_tv_info.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class TVPlayActivity: BaseActivity() {

    private var feed: IslandTvFeedModel = IslandTvFeedModel()

    private var isDefaultVideo: Boolean = false
    private val iVideosPostAttitudesPresenter = IVideosPostAttitudesPresenter()
    private val ivideosDeleteAttitudesParser = IVideosDeleteAttitudesPresenter()

    private val animationTime = 300L

    /**
     * Sets the like/dislike controls for one attitude state. Types 1 and 2 show a liked or
     * disliked state without counting or posting; 3 likes, 4 dislikes, 5 undoes a like, 6 undoes a
     * dislike. Every call first resets all controls to the neutral look, so each branch only needs
     * to state what differs from neutral.
     */
    fun lovePress(type: Int) {
        when (type) {
            // Leaving the dislike state (3 after 4) and re-disliking (4) both fold the
            // default-video overlay first; 4 then reopens it below.
            3, 4 -> closeDefaultVideo()
        }
        getTvInfoView().bottomLove.visibility = View.VISIBLE
        getTvInfoView().bottomNoLove.visibility = View.VISIBLE
        topLove.visibility = View.VISIBLE
        topUnLove.visibility = View.VISIBLE
        toploveLine.visibility = View.VISIBLE
        getTvInfoView().bottomloveLine.visibility = View.VISIBLE
        getTvInfoView().bottomloveCount.visibility = View.VISIBLE
        toploveCount.visibility = View.VISIBLE

        getTvInfoView().bottomloveCount.setTextColor(Color.parseColor("#8fffffff"))
        toploveCount.setTextColor(Color.parseColor("#8fffffff"))


        getTvInfoView().bottomLove.setImageResource(R.drawable.icon_feed_like_nor)
        getTvInfoView().bottomLove.alpha = 0.5f
        getTvInfoView().bottomNoLove.setImageResource(R.drawable.icon_feed_un_like_nor)
        getTvInfoView().bottomNoLove.alpha = 0.5f
        topLove.setImageResource(R.drawable.icon_feed_like_nor)
        topLove.alpha = 0.5f
        topUnLove.setImageResource(R.drawable.icon_feed_un_like_nor)
        topUnLove.alpha = 0.5f
        iv_bottom_like_icon.setImageResource(R.drawable.icon_feed_like_nor)
        iv_bottom_like_icon.alpha = 0.5f

        when (type) {
            1 -> {
                getTvInfoView().bottomNoLove.visibility = View.GONE
                topUnLove.visibility = View.GONE
                toploveLine.visibility = View.GONE
                getTvInfoView().bottomloveLine.visibility = View.GONE
                topLove.setImageResource(R.drawable.icon_feed_like_ed)
                topLove.alpha = 0.85f
                getTvInfoView().bottomLove.setImageResource(R.drawable.icon_feed_like_ed)
                getTvInfoView().bottomLove.alpha = 0.85f
                iv_bottom_like_icon.setImageResource(R.drawable.icon_feed_like_ed)
                iv_bottom_like_icon.alpha = 0.85f


                // Tapping the liked heart calls type 5, which undoes the like; type 5 in turn
                // points the heart back to type 3.
                topLove.setOnClickListener {
                    addJob(GlobalScope.launch(Dispatchers.Main) {
                        lovePress(5)
                    })
                }
            }
            2 -> {
                getTvInfoView().bottomLove.visibility = View.GONE
                topLove.visibility = View.GONE
                toploveLine.visibility = View.GONE
                getTvInfoView().bottomloveLine.visibility = View.GONE
                topUnLove.setImageResource(R.drawable.icon_feed_un_like_ed)
                topUnLove.alpha = 0.85f
                getTvInfoView().bottomNoLove.setImageResource(R.drawable.icon_feed_un_like_ed)
                getTvInfoView().bottomNoLove.alpha = 0.85f
                getTvInfoView().bottomloveCount.visibility = View.GONE
                toploveCount.visibility = View.GONE


            }
            3 -> {
                getTvInfoView().bottomNoLove.visibility = View.GONE
                topUnLove.visibility = View.GONE
                toploveLine.visibility = View.GONE
                getTvInfoView().bottomloveLine.visibility = View.GONE
                topLove.setImageResource(R.drawable.icon_feed_like_ed)
                topLove.alpha = 0.85f
                getTvInfoView().bottomLove.setImageResource(R.drawable.icon_feed_like_ed)
                getTvInfoView().bottomLove.alpha = 0.85f
                iv_bottom_like_icon.setImageResource(R.drawable.icon_feed_like_ed)
                iv_bottom_like_icon.alpha = 0.85f

                // Only type 3 raises the count here; types 1 and 2 reflect a state already
                // counted, and type 5 lowers it again.
                getFeed().like_count++

                topLove.setOnClickListener {
                    addJob(GlobalScope.launch(Dispatchers.Main) {
                        lovePress(5)
                    })
                }
            }
            4 -> {
                getTvInfoView().bottomLove.visibility = View.GONE
                getTvInfoView().bottomloveCount.visibility = View.GONE
                toploveCount.visibility = View.GONE
                topLove.visibility = View.GONE
                toploveLine.visibility = View.GONE
                getTvInfoView().bottomloveLine.visibility = View.GONE
                topUnLove.setImageResource(R.drawable.icon_feed_un_like_ed)
                topUnLove.alpha = 0.85f
                getTvInfoView().bottomNoLove.setImageResource(R.drawable.icon_feed_un_like_ed)
                getTvInfoView().bottomNoLove.alpha = 0.85f

                // Tapping the disliked icon calls type 6, which undoes the dislike; type 6 points
                // it back to type 4.
                topUnLove.setOnClickListener {
                    lovePress(6)
                }
                defaultVideoLayout.visibility = View.VISIBLE

                //开始播放默认视频
                MediaManager.startPlaySasa()
                defaultVideoTipText.visibility = View.VISIBLE

                openDefaultVideo()
            }
            5 -> {

                getFeed().like_count--

                topLove.setOnClickListener {
                    lovePress(3)
                }
            }
            6 -> {

                topUnLove.setOnClickListener {
                    GlobalScope.launch(Dispatchers.Main) {
                        lovePress(4)
                    }
                }

                closeDefaultVideo()
            }

        }

        // Runs after the count changes in 3 or 5, so the shown text matches the new like_count.
        hanlderLoveCountText()

        // Only the user actions 3 to 6 reach the server; types 1 and 2 only redraw. The third
        // argument is the attitude value: 1 like, -1 dislike. The local attitude and the refresh
        // event change only in the success callback.
        when (type) {
            3 -> {
                GrowingIOTrackHelper.ivideoLike(getFeed())
                iVideosPostAttitudesPresenter.postAttitudes("v", getFeed().id, 1, {
                    getFeed().attitude = 1
                    EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
                })
            }
            5 -> {
                ivideosDeleteAttitudesParser.deleteAttitudes("v", getFeed().id, 1, {
                    getFeed().attitude = 0
                    EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
                })
            }
            4 -> {
                iVideosPostAttitudesPresenter.postAttitudes("v", getFeed().id, -1, {
                    getFeed().attitude = -1
                    EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
                })
            }
            6 -> {
                ivideosDeleteAttitudesParser.deleteAttitudes("v", getFeed().id, -1, {
                    getFeed().attitude = 0
                    EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
                })
            }

        }

    }

    /**
     * Pauses the main player, danmaku and animation, then grows the top and bottom overlay halves
     * together to cover the screen.
     */
    private fun openDefaultVideo() {
        isDefaultVideo = true

        ali_player_view.pause()
        danmakuView.pause()
        pauseAnimation()

        // Each half reaches half the screen plus 10 px, so the two halves overlap a little; on a
        // 1920 px screen each grows from 0 to 970 px over 300 ms.
        val height = (ScreenUtils.screenHeight / 2) + 10
        // The property name is never used as a real property; the heights are set only in the
        // update listener.
        val animator = ObjectAnimator.ofInt(defaultVideoTopView, "island", 0, height)
        animator.addUpdateListener {
            val currentHeight = it.animatedValue as Int
            ViewUtils.setViewHeight(defaultVideoTopView, currentHeight)
            ViewUtils.setViewHeight(defaultVideoBottomView, currentHeight)
            // The gif and the sasaLove view appear only on the frame that reaches the full height,
            // so they show once the halves have closed.
            if (currentHeight == height) {
                defaultVideoGif.visibility = View.VISIBLE
                sasaLove.visibility = View.VISIBLE
            }
        }
        animator.duration = animationTime
        animator.start()
    }

    /**
     * Resumes playback, danmaku and animation, then shrinks the overlay halves back to 0.
     */
    private fun closeDefaultVideo() {
        isDefaultVideo = false

        ali_player_view.onResume()
        ali_player_view.start()
        danmakuView.resume()
        playAnimation()

        // Starts from half the screen, not the 10 px larger end height of openDefaultVideo, so the
        // first frame jumps down by 10 px.
        val height = ScreenUtils.screenHeight / 2
        val animator = ObjectAnimator.ofInt(defaultVideoTopView, "island", height, 0)
        // The gif and sasaLove are hidden at once, before the halves start shrinking.
        defaultVideoGif.visibility = View.GONE
        sasaLove.visibility = View.GONE
        animator.addUpdateListener {
            val currentHeight = it.animatedValue as Int
            ViewUtils.setViewHeight(defaultVideoTopView, currentHeight)
            ViewUtils.setViewHeight(defaultVideoBottomView, currentHeight)
        }
        animator.duration = animationTime
        animator.start()

        // The layout is hidden as soon as the animation starts, not when it ends.
        defaultVideoLayout.visibility = View.GONE
        defaultVideoTipText.visibility = View.GONE
        smallVideoButtonLayout.visibility = View.VISIBLE
    }

}
