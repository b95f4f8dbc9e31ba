package com.rentevio.android.ui.module.tv.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.mvp.IVideosPlayAuthPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import master.flame.danmaku.ui.widget.DanmakuView

class TVPlayActivity : BaseActivity() {

    private val iVideosPlayAuthPresenter = IVideosPlayAuthPresenter()
    private val userProfilePresenter = UserProfilePresenter()

    private var hideVideoControlJob: Job? = null
    private var isLandscape = false
    /**
     * Height of a 16:9 video at full screen width, e.g. 1080 px wide gives 607 px; this is the
     * minimum height the collapsing header can shrink to, so the player stays visible.
     */
    private val videoMinHeight: Int = (ScreenUtils.getScreenWidth() * 9f / 16f).toInt()
    private var isControlLayoutShow = false
    private var nowContrlTime: Long = 0
    private var oneSecordsShowVideoControlLayout = true
    var isCanShowLoadingVideo = true

    private fun handlerMoreVideoText() {
        tvInfoView.findViewById<TextView>(R.id.moreVideoText).visibility =
            if (tvListView.getTVFeedCount() == 0) View.GONE else View.VISIBLE
    }

    fun initAuthPlay() {
        iVideosPlayAuthPresenter.playAuth(feed.vid, {
            // A null auth result stops here without preparing the player or seeking, so nothing
            // plays and no retry is made.
            it ?: return@playAuth
            findViewById<AliPlayerView>(R.id.ali_player_view)?.setVidAuth(feed.vid, it.auth)
            findViewById<AliPlayerView>(R.id.ali_player_view)?.addOnPreparedListener {
                // An attitude of -1 never starts playback: the controls are hidden and the tip
                // text and sasaLove image are shown over the prepared video.
                if (feed.attitude != -1) {
                    // isCanShowLoadingVideo makes the placeholder removal, stopPlaySasa and
                    // allPlay run only on the first prepare; later prepares only restart the
                    // player and danmaku.
                    if (isCanShowLoadingVideo) {
                        findViewById<FrameLayout>(R.id.defaultVideoLayout).visibility = View.GONE
                        MediaManager.stopPlaySasa()
                        isCanShowLoadingVideo = false
                        allPlay()
                    }
                    findViewById<AliPlayerView>(R.id.ali_player_view)?.start()
                    findViewById<DanmakuView>(R.id.danmakuView).start()
                } else {
                    hideVideoControlLayout()
                    findViewById<FrameLayout>(R.id.defaultVideoLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.defaultVideoTipText).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.sasaLove).visibility = View.VISIBLE
                }
            }
            findViewById<AliPlayerView>(R.id.ali_player_view)?.prepare()
            // A saved playPosition record for this feed takes priority over the position passed in
            // the intent.
            val iVideoByType = DbUtils.getInstance().getIVideoByType(feed.id, "playPosition")
            if (iVideoByType.has("position")) {
                val position = iVideoByType.getLong("position")
                // Resume from the saved position unless it lies within the last second
                findViewById<AliPlayerView>(R.id.ali_player_view)?.seekTo(
                    if ((position + 1000) < feed.duration) {
                        position
                    } else {
                        0
                    }
                )
            } else {
                findViewById<AliPlayerView>(R.id.ali_player_view)?.seekTo(intent.getLongExtra("currentPlayPosition", 0))
            }
        }, {
            // Any auth failure re-runs the whole auth request through videoErrorRetry.
            videoErrorRetry { initAuthPlay() }
        })
    }

    fun onCreate() {
        initMagicIndicator()
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        // The collapsing header starts at full screen height but never collapses below the 16:9
        // video height.
        findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent)?.setMinimumHeight(videoMinHeight)
        ViewUtils.setViewHeight(
            findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent),
            ScreenUtils.getScreenHeight()
        )
        initVideoTopLayout()

        userProInfo()
        collect()

        findViewById<ImageView>(R.id.sasaLove).setOnClickListener {
            findViewById<ImageView>(R.id.topUnLove).performClick()
        }

        findViewById<ImageView>(R.id.gotoHoriActivity).setOnClickListener {
            // Tapping the button toggles between fixed landscape and fixed portrait; changeScreen
            // gets true for landscape.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                changeScreen(false)
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                changeScreen(true)
            }
        }

        // Starts the idle timer now, so the controls hide about 5 seconds after the screen opens
        // unless the user interacts.
        nowContrlTime = System.currentTimeMillis()
        findViewById<ImageView>(R.id.centerPlayImageViewPlay).visibility = View.GONE
        // Hides the control bar once it has gone 5 seconds without interaction
        hideVideoControlJob = GlobalScope.launch {
            while (isActive) {
                delay(500)
                // Re-armed on every tick, so whatever consumes this flag can act at most about
                // once per 500 ms.
                oneSecordsShowVideoControlLayout = true
                if (System.currentTimeMillis() - nowContrlTime > 5000) {
                    hideVideoControlLayout()
                }
            }
        }

        getDanmuList()

        // The danmaku view's visibility and the toggle icon follow the stored setting before
        // initDanmuView runs.
        if (DbHelper.isIslandTVOpenDan()) {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
            findViewById<DanmakuView>(R.id.danmakuView).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
            findViewById<DanmakuView>(R.id.danmakuView).visibility = View.GONE
        }

        initDanmuView()

        // Portrait videos (width below height) hide the landscape button. A height of 0 makes the
        // ratio Infinity or NaN, neither of which is below 1, so the button is shown.
        if (feed.width * 1.0 / feed.height < 1) {
            findViewById<ImageView>(R.id.gotoHoriActivity).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.gotoHoriActivity).visibility = View.VISIBLE
        }

        initIUserPro()

        getVideoMoreFromId()
    }

    private fun initIUserPro() {
        userProfilePresenter.getUserProfile(feed.creator.id, {
            if (it != null) {
                // The identity badge is loaded into all three avatar spots; with no icon, none of
                // them are loaded.
                if (!it.identity.icon.isNullOrEmpty()) {
                    Glide.with(this).load(it.identity.icon).into(findViewById<ImageView>(R.id.topAvatarVFlag))
                    Glide.with(this).load(it.identity.icon)
                        .into(findViewById<ImageView>(R.id.landAvatarVFlag))
                    Glide.with(this).load(it.identity.icon)
                        .into(tvInfoView.findViewById<ImageView>(R.id.avatarVFlag))
                }

                if (it.visitor.isFollowed) {
                    tvInfoView.findViewById<TextView>(R.id.follow).apply {
                        text = "已关注"
                        setTextColor(ResourceUtils.getColor(R.color.white_30))
                        setBackgroundResource(R.color.transparent)
                    }
                    findViewById<View>(R.id.indicator).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.indicatorAdd).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.landUserNickName).text = feed.creator.name
                    findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                        findViewById<AvatarDoubleColorView>(R.id.landAvatar).performClick()
                    }
                } else {
                    findViewById<TextView>(R.id.landUserNickName).text = feed.creator.name + " · 关注"
                    // The follow button and indicator are left alone when viewing one's own video,
                    // but the landscape name still gets the " · 关注" suffix and its click still
                    // forwards to the follow button.
                    if (feed.creator.id != AppToken.getInstance().uid) {
                        tvInfoView.findViewById<TextView>(R.id.follow).apply {
                            text = "关注"
                            setTextColor(Color.parseColor("#0EBB84"))
                            setBackgroundResource(R.drawable.share_2fwhite_20corner)
                        }
                        findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                        tvInfoView.findViewById<TextView>(R.id.follow).performClick()
                    }
                }
            }
        })
    }

    private fun toggleVideoControlLayout() {
        // The visibility of smallVideoButtonLayout decides the toggle, not isControlLayoutShow.
        if (findViewById<LinearLayout>(R.id.smallVideoButtonLayout).visibility == View.VISIBLE) {
            hideVideoControlLayout()
        } else {
            showVideoControlLayout()
        }
    }

    private fun showVideoControlLayout() {
        // Showing the controls resets the idle timer, so they stay up for another 5 seconds.
        nowContrlTime = System.currentTimeMillis()
        isControlLayoutShow = true
        // runOnUiThread is needed because the hide and show methods are also called from the
        // background timer coroutine.
        runOnUiThread {
            findViewById<LinearLayout>(R.id.smallVideoButtonLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.videoControlShapeLayout).visibility = View.VISIBLE
            findViewById<MarqueeTextView>(R.id.titleText).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.centerPlayButton).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.centerPlayImageViewPlay).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
            if (isLandscape) {
                findViewById<LinearLayout>(R.id.layout_input).visibility = View.VISIBLE
            }
        }
    }

    private fun hideVideoControlLayout() {
        // Hiding also resets the timer, so after a hide the periodic check waits a full 5 seconds
        // before it hides again.
        nowContrlTime = System.currentTimeMillis()
        isControlLayoutShow = false
        runOnUiThread {
            findViewById<LinearLayout>(R.id.smallVideoButtonLayout).visibility = View.GONE
            findViewById<View>(R.id.videoControlShapeLayout).visibility = View.GONE
            findViewById<MarqueeTextView>(R.id.titleText).visibility = View.GONE
            findViewById<FrameLayout>(R.id.centerPlayButton).visibility = View.GONE
            findViewById<ImageView>(R.id.centerPlayImageViewPlay).visibility = View.GONE
            findViewById<ImageView>(R.id.back).visibility = View.GONE
            // Only in landscape are the avatar layout and input bar hidden; showing brings back
            // the input bar but not landAvatarLayout.
            if (isLandscape) {
                findViewById<FrameLayout>(R.id.landAvatarLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_input).visibility = View.GONE
            }
        }
    }
}
