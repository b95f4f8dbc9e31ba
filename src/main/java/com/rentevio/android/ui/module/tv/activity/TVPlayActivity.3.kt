package com.rentevio.android.ui.module.tv.activity

import android.os.PowerManager
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.rentevio.android.R
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.framework.ui.base.ActivityPausedEvent
import com.rentevio.android.framework.ui.base.ActivityResumeEvent
import com.rentevio.android.http.AppToken
import com.rentevio.android.media.MediaManager
import com.rentevio.android.nim.uikit.common.util.sys.TimeUtil
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.tv.adapter.TVPlayPagerAdapter
import com.rentevio.android.ui.module.tv.adapter.TVPlayPagerTitleAdapter
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.mvp.IVideosGetFavPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import master.flame.danmaku.ui.widget.DanmakuView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TVPlayActivity : BaseActivity() {
    private lateinit var pagerAdapter: TVPlayPagerAdapter
    private lateinit var pagerTitleAdapter: TVPlayPagerTitleAdapter
    private var wakeLock: PowerManager.WakeLock? = null
    private var isPauseMusic = false
    private val enterPlayerTime: Long = 0
    private var playSumTime: Long = 0

    private var isLandscape = false
    private val ivideosGetFavPresenter = IVideosGetFavPresenter()

    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()

    private var powerManager: PowerManager? = null
    private var passportStartColor: String = ""
    private var passportEndColor: String = ""

    private fun initMagicIndicator() {
        if (findViewById<MagicIndicator>(R.id.view_pager_title) != null) {
            val navigator = CommonNavigator(this)
            pagerTitleAdapter = TVPlayPagerTitleAdapter()
            pagerTitleAdapter.setOnClickListener(object : TVPlayPagerTitleAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(position)
                    // Tapping a title switches pages and also refreshes that page's content.
                    when (val view = pagerAdapter.getView(position)) {
                        is TVListView -> {
                            view.refresh(true)
                        }

                        is CommentListView -> {
                            view.refresh()
                        }
                    }
                }
            })
            navigator.adapter = pagerTitleAdapter
            findViewById<MagicIndicator>(R.id.view_pager_title)?.navigator = navigator
        }
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.view_pager_title),
            findViewById<ViewPager>(R.id.view_pager)
        )
        findViewById<ViewPager>(R.id.view_pager)?.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            pagerAdapter = TVPlayPagerAdapter()
            adapter = pagerAdapter
            // The 300 ms delay runs after the adapter is set, so the info view is added and data
            // is loaded only once the pager has been attached. The job is registered through
            // addJob.
            addJob(GlobalScope.launch(Dispatchers.Main) {
                delay(300)
                tvListView.addInfoView(tvInfoView)
                tvListView.refresh(true)
                commentListView.loadData()
            })
        }
        // These titles map to the pages in setData below by index: 0 is the list view, 1 is the
        // comment view.
        pagerTitleAdapter.setData(arrayListOf("简介", "回应"))
        pagerAdapter.setData(arrayListOf<BaseView>(tvListView, commentListView))
        // Keeping every page alive stops the list and comment views from being destroyed and
        // reloaded when the user swipes.
        findViewById<ViewPager>(R.id.view_pager)?.offscreenPageLimit = pagerAdapter.count
    }

    /**
     * 获取视频数据
     */
    fun getTvFeeds(params: TVListView.Params, callback: (response: TVListView.LoadDataResponse) -> Unit) {
        val lastId = params.lastId
        val count = params.count
        val offset = params.offset
        val bigger = params.bigger

        // A favourites request needs "collectUserId" in the intent. Without it the callback is
        // never called, so the list gets no response.
        if (params.isCollect) {
            val collectUserId = intent.getStringExtra("collectUserId")
            if (collectUserId == null) {
                return
            }
            ivideosGetFavPresenter.getIVideoFav(
                count = count, offset = offset, userId = collectUserId,
                success = { tvFeeds ->
                    val response = TVListView.LoadDataResponse(tvFeeds)
                    if (tvFeeds.isEmpty()) {
                        // An empty success result shows the empty-state message rather than an
                        // error.
                        response.showNullView(getString(R.string.message_no_videos))
                    }
                    callback(response)
                },
                failure = {
                    val response = TVListView.LoadDataResponse(arrayListOf<IslandTvFeedModel>())
                    response.showErrorView("暂无收藏内容")
                    callback(response)
                },
                viewShowVideosExprise = { handlerMoreVideoText() })
        } else {
            iVideosGetVideosPresenter.getVideos(
                lastId, count, offset, bigger, "", "",
                success = { tvFeeds ->
                    val response = TVListView.LoadDataResponse(tvFeeds)
                    if (tvFeeds.isEmpty()) {
                        response.showNullView(getString(R.string.message_no_videos))
                    }
                    callback(response)
                },
                failure = {
                    val response = TVListView.LoadDataResponse(arrayListOf<IslandTvFeedModel>())
                    response.showErrorView("暂无播放内容")
                    callback(response)
                },
                viewShowVideosExprise = { handlerMoreVideoText() })
        }

    }

    private fun getPassportColor() {
        AppToken.getInstance().userProfile.info.also {
            passportStartColor = it.startColorStr
            passportEndColor = it.endColorStr
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(event: ActivityPausedEvent) {
        // The pause is deferred 500 ms before pauseVideo runs, and pauseVideo adds its own delay
        // on top.
        addJob(GlobalScope.launch {
            delay(500)
            runOnUiThread {
                pauseVideo()
            }
        })
    }

    private fun pauseVideo() {
        // Waits 500 ms (another 500 ms in landscape) before acting, so the next screen has time to
        // become the top activity and the checks below see the final state.
        addJob(GlobalScope.launch {
            delay(500L)
            if (isLandscape()) {
                delay(500L)
            }
            runOnUiThread {
                // Playback keeps going only while the app is in the foreground with the screen on
                // and this activity is still on top. A whitelisted activity also keeps it going,
                // except in landscape, where only CreateCommentActivity on top does. In every
                // other case the code falls through and pauses.
                if (!AppUtils.isBackground()) {
                    if (powerManager?.isScreenOn == true) {
                        val topActivityClass = IslandApplication.getInstance().topActivityClass
                        if (topActivityClass == this@TVPlayActivity.javaClass &&
                            AppManager.getInstance().currentActivity() == this@TVPlayActivity
                        ) {
                            return@runOnUiThread
                        } else if (isWhiteListActivity() && (!isLandscape() || (isLandscape() && topActivityClass != CreateCommentActivity::class.java))) {
                            return@runOnUiThread
                        }
                    } else {
                        // A screen-off or background exit is tagged "跳出" before the pause and
                        // tracking below run.
                        setReportType("跳出")
                    }
                } else
                    setReportType("跳出")
                // Pausing the player and the danmaku together keeps the comment overlay in step
                // with the video.
                findViewById<AliPlayerView>(R.id.ali_player_view)?.pause()
                findViewById<DanmakuView>(R.id.danmakuView)?.pause()

                // Music paused for this video is toggled back on only once, because the flag is
                // cleared right after.
                if (isPauseMusic) {
                    MediaManager.toggleMusic()
                    isPauseMusic = false
                }
                wakeLock?.apply {
                    if (isHeld) {
                        try {
                            // With reference counting off, a single release() frees the lock
                            // however many times it was acquired. A failure during release is
                            // swallowed so the save and tracking steps below still run.
                            setReferenceCounted(false)
                            release()
                        } catch (e: Throwable) {

                        }
                    }
                }
                // The current play position is saved as JSON under "playPosition" for this feed,
                // e.g. {"position":12345}.
                DbUtils.getInstance().saveIVideo(feed.id, "playPosition", JsonObject().also {
                    it.addProperty("position", findViewById<AliPlayerView>(R.id.ali_player_view).currentPosition)
                }.toString())

                // The play-time total is recomputed before the tracking record is built from it.
                genPlaySumTime()
                val tvPlayInfo = GrowingIOTrackHelper.genIVideoPlayVariable(
                    feed, TimeUtil.getDateTimeString(enterPlayerTime, "yyyyMMdd HH:mm:ss"), playSumTime,
                    "跳出", getListFrom(), getSonFrom()
                )
                // A tracking record is saved only when the helper returns one.
                if (tvPlayInfo != null) {
                    DbUtils.getInstance().saveGrowingIOTrackData(feed.id, "ivideo_play", tvPlayInfo.toString())
                }
            }
        })
    }

    override fun onPause() {
        // This runs on every pause, but the delayed checks inside pauseVideo decide whether
        // playback actually stops.
        pauseVideo()
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(event: ActivityResumeEvent) {
        addJob(GlobalScope.launch {
            delay(500)
            runOnUiThread {
                // Playback resumes only when a whitelisted activity was involved, and only when
                // this activity sits directly under the top of the stack (or is the only entry).
                // Otherwise a resume elsewhere could restart this player.
                if (!isWhiteListActivity()) {
                    return@runOnUiThread
                }
                val stack = AppManager.getInstance().activityStack
                if (stack.size > 1 && stack.get(stack.size - 2) != this@TVPlayActivity) {
                    return@runOnUiThread
                }
                resumeVideo()
            }
        })
    }

}
