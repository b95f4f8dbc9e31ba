package com.rentevio.android.ui.module.tv.activity

import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentChildListActivity
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.tv.adapter.TVPlayPagerAdapter
import com.rentevio.android.ui.module.tv.adapter.TVPlayPagerTitleAdapter
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.tv.view.internal.item.TvInfoView
import com.rentevio.android.ui.mvp.IVideoGetCommentPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteDanmuPresenter
import com.rentevio.android.ui.mvp.IVideosDeleteFavPresenter
import com.rentevio.android.ui.mvp.IVideosGetAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosGetDanmuPresenter
import com.rentevio.android.ui.mvp.IVideosGetFavPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.mvp.IVideosPlayAuthPresenter
import com.rentevio.android.ui.mvp.IVideosPostAttitudesPresenter
import com.rentevio.android.ui.mvp.IVideosPostFavPresenter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.widget.DispatchFrameLayout
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

/**
 * 视频播放界面
 */
class TVPlayActivity : BaseActivity() {

    var mContext: DanmakuContext? = null
    private var mParser: BaseDanmakuParser? = null

    var isLandscape = false
    private val KEY_FEED = "feed"
    private val KEY_CurrentPlayPosition = "currentPlayPosition"
    private val KEY_LIST_FROM = "listFrom"
    private val KEY_SON_FROM = "sonFrom"

    private val KEY_IsCollect = "KEY_IsCollect"

    private var duration = 0L
    private var playingTime = 0L
    private var destPlayingTime = 0L
    private var playSumTime = 0L
    private var playTimeMillis = 0L

    private var pagerAdapter: TVPlayPagerAdapter? = null

    private var pagerTitleAdapter: TVPlayPagerTitleAdapter? = null

    private var feed = IslandTvFeedModel()

    // 是否手动暂停播放
    private var isManualPause = false
    private var isPauseMusic = false
    private var isDefaultVideo = false
    private var isControlLayoutShow = false
    private var firstScroll = false
    private var videoSeekBarScrubbing = false
    private var nextPosition = 0
    private var nowContrlTime = 0L
    private var startX = 0f
    private var startY = 0f

    private val enterPlayerTime = System.currentTimeMillis()
    private var reportType = "正常"
    private var listFrom = ""
    private var sonFrom = ""

    private var danmuList = ArrayList<IslandTvDanmuModel>()

    private var powerManager: PowerManager? = null
    private var wakeLock: PowerManager.WakeLock? = null

    private var startJob: Job? = null
    var playCompleteJob: Job? = null

    /**
     * 当前运动状态标记
     */
    private var GESTURE_FLAG = 0
    private val GESTURE_MODIFY_PROGRESS = 1
    private val GESTURE_MODIFY_VOLUME = 2
    private val GESTURE_MODIFY_BRIGHT = 3
    private val STEP_PROGRESS = 2f
    private val STEP_VOLUME = 2f
    /**
     * Minimum finger movement, 40 dp in pixels, before a gesture is treated as changing progress,
     * volume or brightness.
     */
    private val Distance = ScreenUtils.dpToPx(40)

    // 音量、亮度预留值
    private var currentVolume: Int = 0 // 初始音量
    private var maxVolume: Int = 0 // 最大音量
    /**
     * -1 means no brightness has been read or set yet.
     */
    private var brightness = -1f
    private var destBrightness = -1f
    private var hideVideoControlJob: Job? = null
    private var oneSecordsShowVideoControlLayout = true

    /**
     * A per-instance tag built from the creation time, passed to the share screen so its results
     * can be matched to this player.
     */
    private val timeFlag = "timeFlag_" + System.currentTimeMillis()

    private val ivideosGetFavPresenter = IVideosGetFavPresenter()
    private val iVideosDeleteFavPresenter = IVideosDeleteFavPresenter()
    private val iVideosPostFavPresenter = IVideosPostFavPresenter()
    private val userFollowPresenter = UserFollowPresenter()
    private val iVideoGetCommentPresenter = IVideoGetCommentPresenter()
    private val ivideosGetDanmukuParser = IVideosGetDanmuPresenter()
    private val iVideosDeleteDanmuPresenter = IVideosDeleteDanmuPresenter()
    private val iVideosGetAttitudesPresenter = IVideosGetAttitudesPresenter()
    private val iVideosPostAttitudesPresenter = IVideosPostAttitudesPresenter()
    private val ivideosDeleteAttitudesParser = IVideosDeleteAttitudesPresenter()
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val iVideosPlayAuthPresenter = IVideosPlayAuthPresenter()
    private val userProfilePresenter = UserProfilePresenter()

    var isCanShowLoadingVideo = true
    var isTalkHot = true

    // 视频区域最小高度 16:9
    private val videoMinHeight = (ScreenUtils.screenWidth * 9f / 16f).toInt()
    /**
     * First guess at the panel height below the video, using the full screen height; it is
     * replaced once the root view is measured.
     */
    private var widgetHeight = ScreenUtils.screenHeight - videoMinHeight

    var passportStartColor = ""
    var passportEndColor = ""

    private val tvInfoView by lazy { TvInfoView(this) }

    private val tvListView by lazy {
        TVListView(this).apply {
            params = TVListView.Params().apply {
                scene = "tv_play"
                from = "相关推荐"
                // Taken from getFeed when the list is first accessed, so it is the intent's feed
                // id unless a reloaded feed is set before that.
                sonFrom = getFeed().id
                isCollect = intent.getBooleanExtra(KEY_IsCollect, false)
                // toString on a missing extra gives the text "null", not an empty string.
                collectUserId = intent.getStringExtra("collectUserId").toString()
            }
            dataProvider = object : TVListView.DataProvider {}
        }
    }

    private val commentListView by lazy {
        CommentListView(this).apply {
            params = CommentListView.Params().apply {
                tvFeed = getFeed()
                widgetHeight = this@TVPlayActivity.widgetHeight
                from = "ivideo详情-评论区"
            }
            dataProvider = object : CommentListView.DataProvider {}
        }
    }

    private val audioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    // Activity白名单
    private val activityWhiteList = arrayListOf<Class<out BaseActivity>>(
        CreateCommentActivity::class.java,
        IslandTvShareActivity::class.java,
        IslandTvFeedCommentListActivity::class.java,
        FeedLikePassportListWidgetActivity::class.java,
        FeedCommentChildListActivity::class.java
    )

    // 当前视频，id 为空时使用上个页面传入的
    private fun getFeed(): IslandTvFeedModel {
        // Falls back to the intent's feed whenever the loaded feed has no id yet, so callers made
        // before any server reload still see the feed this screen was opened with.
        if (feed.id.isNullOrEmpty()
        ) {
            // Throws if the intent carries no feed under this key, because the cast is to a
            // non-null type.
            return intent.getSerializableExtra(KEY_FEED) as IslandTvFeedModel// 从上个页面传过来的
        }
        return feed
    }

    override fun initViewBindClick() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        addJob(
            GlobalScope.launch(Dispatchers.Main) {
                delay(200L)
                // Read after a short delay so the root view has been laid out; measuredHeight is
                // still 0 during initViewBindClick. The space left for the panels is the measured
                // root height minus the fixed video height.
                widgetHeight = findViewById<DispatchFrameLayout>(R.id.rootView).measuredHeight - videoMinHeight
                // The comment list is lazy and keeps its own copy of the height, so the new value
                // has to be pushed into its params as well.
                commentListView.params.widgetHeight = widgetHeight
            }
        )

        // init power manager
        try {
            powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // The wake lock is only created here; a failure to get the power service is swallowed,
            // leaving powerManager and wakeLock null, so later uses must allow for null.
            wakeLock =
                powerManager?.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG")
        } catch (e: Throwable) {
        }

        ivideosGetFavPresenter.attachView(this)
        iVideosDeleteFavPresenter.attachView(this)
        iVideosPostFavPresenter.attachView(this)
        iVideosDeleteDanmuPresenter.attachView(this)
        ivideosGetDanmukuParser.attachView(this)
        iVideoGetCommentPresenter.attachView(this)
        userFollowPresenter.attachView(this)
        iVideosGetAttitudesPresenter.attachView(this)
        iVideosPostAttitudesPresenter.attachView(this)
        ivideosDeleteAttitudesParser.attachView(this)
        iVideosGetVideosPresenter.attachView(this)
        userProfilePresenter.attachView(this)
        iVideosPlayAuthPresenter.attachView(this)

        // set the input comment hint text
        findViewById<EditText>(R.id.etThreadDetailCommentInput)?.let {
            it.hint = DbHelper.getAppConfig().inputTextHint
        }

        findViewById<FrameLayout>(R.id.viewThreadDetailMore)?.click {
            IslandTvShareActivity.newInstance(this@TVPlayActivity, getFeed(), timeFlag)
        }
    }

    override fun initViewData() {
        MediaManager.startPlaySasa()
        // The empty listener makes the layout consume taps, so they do not reach the views beneath
        // it.
        findViewById<FrameLayout>(R.id.defaultVideoLayout).setOnClickListener {
        }
        // Deferred to the main dispatcher, so onCreate and initAuthPlay run after initViewData
        // returns. startJob is kept so it can be cancelled.
        startJob = GlobalScope.launch(Dispatchers.Main) {
            delay(0L)
            onCreate()
            initAuthPlay()
        }
    }

    private fun getVideoMoreFromId() {
        iVideosGetVideosPresenter.getVideosById(getFeed().id, { model: IslandTvFeedModel? ->
            model?.let {
                // 视频已删除时提示并退出
                if (it.deleted_at != 0L) {
                    ToastUtil.toast("该视频已失效")
                    onBackPressed()
                }
            }
        })
    }
}
