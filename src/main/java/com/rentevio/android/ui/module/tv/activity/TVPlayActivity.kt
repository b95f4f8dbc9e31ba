/*
 * Plays one video feed full-screen with a danmaku layer on top, and shows a two-page pager below
 * it: an info header above the related videos, and the comments. initViewBindClick attaches every
 * presenter and sets up the wake lock. initViewData then resolves the feed and starts startJob,
 * which runs onCreate to wire the views and initAuthPlay to fetch play authorisation, prepare the
 * player and seek. The mutable fields are shared by the gesture code, the control bar, the
 * like/dislike state machine in lovePress and the play-time accounting. These include feed,
 * isLandscape, nowContrlTime, GESTURE_FLAG, playTimeMillis, playSumTime and reportType. When a
 * video completes, a countdown or a button leads to playNext, which launches a fresh instance
 * through newInstance and finishes this one. onDestroy reports the play record, detaches the
 * presenters, releases the player and cancels the jobs.
 */
package com.rentevio.android.ui.module.tv.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Handler
import android.os.PowerManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.viewpager.widget.ViewPager
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.JsonObject
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.framework.ui.base.ActivityPausedEvent
import com.rentevio.android.framework.ui.base.ActivityResumeEvent
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.media.MediaManager
import com.rentevio.android.nim.uikit.common.util.sys.TimeUtil
import com.rentevio.android.ui.activity.drift.BiliDanmukuParser
import com.rentevio.android.ui.activity.drift.DanmuIslandTvBGCacheStuffer
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentChildListActivity
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.tv.adapter.TVPlayPagerAdapter
import com.rentevio.android.ui.module.tv.adapter.TVPlayPagerTitleAdapter
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.tv.view.internal.item.TvInfoView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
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
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.aliplayer.Util
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.DispatchFrameLayout
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ClickListener
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.DrawableUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.RespectAnimationUtil
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.island.LoveManager
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.video.VideoUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.io.Serializable
import java.util.ArrayList
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_tv_play.*
import kotlinx.android.synthetic.main.view_tv_info.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.loader.IllegalDataException
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频播放界面
 */
class TVPlayActivity : BaseActivity() {

    /**
     * Danmaku configuration, built once by initDanmuView. addDanmu dereferences it with !!, so
     * initDanmuView must have run before any fetched or sent danmaku is added.
     */
    var mContext: DanmakuContext? = null
    /**
     * Assigned only inside initDanmuView. addDanmu reads its displayer density to scale text size,
     * so it has the same ordering rule as mContext.
     */
    private lateinit var mParser: BaseDanmakuParser //解析器对象

    /**
     * 横竖屏标识
     */
    private var isLandscape: Boolean = false

    /**
     * Intent extra key for the serialized feed. newInstance writes the literal "feed", so the two
     * must stay equal.
     */
    private val KEY_FEED = "feed"
    /**
     * Key for the start position in milliseconds. It is used by initAuthPlay only when no saved
     * position exists for the feed.
     */
    private val KEY_CurrentPlayPosition = "currentPlayPosition"
    /**
     * Keys for the analytics source fields. getListFrom and getSonFrom read them lazily.
     */
    private val KEY_LIST_FROM = "listFrom"
    private val KEY_SON_FROM = "sonFrom"

    /**
     * Key for the favourites-list flag. It is read when tvListView is first created, to decide
     * which presenter getTvFeeds calls.
     */
    private val KEY_IsCollect = "KEY_IsCollect"

    /**
     * Player length in milliseconds, captured on ACTION_DOWN. It scales a horizontal drag into a
     * seek distance and caps the seek target.
     */
    private var duration = 0L
    /**
     * Player position at the moment the finger went down. A progress drag is measured from this
     * value, not from the live position.
     */
    private var playingTime = 0L
    /**
     * Seek target built during a progress drag and clamped to the range from 0 to duration. It is
     * applied to both the player and the danmaku view only on ACTION_UP or ACTION_CANCEL.
     */
    private var destPlayingTime = 0L
    /**
     * Milliseconds actually spent playing, summed across every started span by genPlaySumTime.
     * pauseVideo stores it in a pending record, and onDestroy reports it and then resets it.
     */
    private var playSumTime = 0L
    /**
     *首次播放时间
     */
    private var playTimeMillis = 0L

    /**
     * Set in initMagicIndicator. The title-click handler uses it to find which view a tab shows.
     */
    private lateinit var pagerAdapter: TVPlayPagerAdapter

    /**
     * Also set in initMagicIndicator, inside the branch that runs only when the title indicator
     * view exists.
     */
    private lateinit var pagerTitleAdapter: TVPlayPagerTitleAdapter

    /**
     * Starts as an empty model. initViewData replaces it with getFeed(), and getFeed keeps reading
     * the intent extra for as long as this model's id is empty.
     */
    internal var feed = IslandTvFeedModel()

    // 是否手动暂停播放
    private var isManualPause = false
    /**
     * True only when resumeVideo paused background music through MediaManager. pauseVideo and
     * finish each toggle the music back once and clear the flag, so music is not toggled twice.
     */
    private var isPauseMusic = false
    /**
     * True while the dislike overlay opened by openDefaultVideo is showing. resumeVideo checks it
     * so that returning to the screen does not restart the player behind the overlay.
     */
    private var isDefaultVideo = false
    /**
     * 是否显示控制器
     */
    private var isControlLayoutShow = false
    /**
     * Set on ACTION_DOWN and cleared once the finger passes Distance. The kind of gesture is
     * therefore chosen only once per touch.
     */
    private var firstScroll = false
    /**
     * 进度条是否正在拖动
     */
    private var videoSeekBarScrubbing = false
    /**
     * 最近一次操作控制器的时间
     */
    private var nowContrlTime = 0L
    /**
     * Touch-down coordinates. Both drag distances are measured from here, and startX also selects
     * the volume side or the brightness side.
     */
    private var startX = 0f
    private var startY = 0f

    /**
     * Creation time of the activity object. It is formatted as yyyyMMdd HH:mm:ss into both
     * analytics records.
     */
    private val enterPlayerTime = System.currentTimeMillis()
    /**
     * Play-report category. setReportType overwrites it only while it still holds "正常".
     * onVideoError assigns "弱网" directly, replacing any earlier value.
     */
    private var reportType = "正常"
    /**
     * Lazily cached copies of the intent source extras. An empty value makes the getter read the
     * intent again.
     */
    private var listFrom = ""
    private var sonFrom = ""

    /**
     * Last danmaku list fetched for this feed. getDanmuList clears it and refills it as a whole
     * before adding every entry to the view.
     */
    private var danmuList = ArrayList<IslandTvDanmuModel>()

    /**
     * The wake lock keeps the screen bright while playing. resumeVideo acquires it, pauseVideo and
     * onDestroy release it, and it stays null if creation threw.
     */
    private var powerManager: PowerManager? = null
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Runs onCreate and initAuthPlay after initViewData. onDestroy cancels it, so a destroy before
     * it runs skips both.
     */
    private var startJob: Job? = null
    /**
     * The six-second auto-next countdown started by onVideoComplete. The replay button and
     * onDestroy cancel it.
     */
    var playCompleteJob: Job? = null

    /**
     * 当前运动状态标记
     */
    private var GESTURE_FLAG = 0
    /**
     * Values of GESTURE_FLAG chosen when a drag passes the threshold. 0, set on finger up, means
     * no gesture is active.
     */
    private val GESTURE_MODIFY_PROGRESS = 1
    private val GESTURE_MODIFY_VOLUME = 2
    private val GESTURE_MODIFY_BRIGHT = 3
    private val STEP_PROGRESS = 2f
    private val STEP_VOLUME = 2f
    /**
     * Drag distance in pixels, converted from 40 dp, that a finger must pass on either axis before
     * handleGesture commits to a gesture kind.
     */
    private val Distance = ScreenUtils.dpToPx(40)

    // 音量、亮度预留值
    private var currentVolume: Int = 0 // 初始音量
    /**
     * Read from the music stream on every ACTION_DOWN. It bounds and scales the volume drag.
     */
    private var maxVolume: Int = 0 // 最大音量
    /**
     * -1 means not read yet, so the first ACTION_DOWN loads the app brightness. On finger up it
     * takes destBrightness, and while that value is still -1 the next touch reads the brightness
     * again.
     */
    private var brightness = -1f
    private var destBrightness = -1f
    /**
     * Background polling loop started in onCreate and cancelled in onDestroy.
     */
    private var hideVideoControlJob: Job? = null
    /**
     * Set to true on every 500 ms pass of the hide-controls loop.
     */
    private var oneSecordsShowVideoControlLayout = true

    /**
     * A per-instance tag built from the creation time, passed to the share screen so its results
     * can be matched to this player.
     * Unique per instance, so a comment-reply event is handled only by the activity that raised
     * it, even with several of these on the back stack.
     */
    private val timeFlag = "timeFlag_" + System.currentTimeMillis()

    /**
     * Thirteen presenters. Each one is attached in initViewBindClick before any request is made,
     * and detached in onDestroy.
     */
    private val ivideosGetFavPresenter = IVideosGetFavPresenter()
    private val iVideosDeleteFavPresenter = IVideosDeleteFavPresenter()
    private val iVideosPostFavPresenter = IVideosPostFavPresenter()
    private val userFollowPresenter = UserFollowPresenter()
    private val iVideoGetCommentPresenter = IVideoGetCommentPresenter()
    private val ivideosGetDanmukuParser = IVideosGetDanmuPresenter()
    /**
     * Internal rather than private, so other classes in this module can use it.
     */
    internal val iVideosDeleteDanmuPresenter = IVideosDeleteDanmuPresenter()
    private val iVideosGetAttitudesPresenter = IVideosGetAttitudesPresenter()
    internal val iVideosPostAttitudesPresenter = IVideosPostAttitudesPresenter()
    private val ivideosDeleteAttitudesParser = IVideosDeleteAttitudesPresenter()
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val iVideosPlayAuthPresenter = IVideosPlayAuthPresenter()
    private val userProfilePresenter = UserProfilePresenter() // 获取用户简介

    /**
     * Lets only the first prepared callback hide the loading placeholder, stop the MediaManager
     * sound and call allPlay. Later prepared callbacks only start playback.
     */
    var isCanShowLoadingVideo = true
    var isTalkHot = true

    /**
     * Duration in milliseconds of the dislike overlay's open and close height animations.
     */
    private val animationTime = 300L

    // 视频区域最小高度 16:9
    internal val videoMinHeight = (ScreenUtils.screenWidth * 9f / 16f).toInt()
    /**
     * Height left for the lower panels below the 16:9 video. For example, a 1080×2340 screen gives
     * videoMinHeight 607 and an initial value of 1733. After 200 ms initViewBindClick replaces it
     * with the root view's measured height minus videoMinHeight.
     */
    var widgetHeight = ScreenUtils.screenHeight - videoMinHeight

    /**
     * Colours from the signed-in user's profile. getPassportColor fills them just before
     * initDanmuView builds the danmaku background stuffer from them.
     */
    var passportStartColor = ""
    var passportEndColor = ""

    /**
     * Created on first use. It becomes the header of tvListView and is read by most of the
     * info-area click handlers.
     */
    internal val tvInfoView by lazy { TvInfoView(this) }

    /**
     * Built lazily from intent extras. Its sonFrom is the current feed id, and its dataProvider
     * sends loads back to getTvFeeds.
     */
    internal val tvListView by lazy {
        TVListView(this).apply {
            params = TVListView.Params().apply {
                scene = "tv_play"
                from = "相关推荐"
                sonFrom = getFeed().id
                isCollect = intent.getBooleanExtra(KEY_IsCollect, false)
                // When the extra is absent, calling toString() on the null result gives the text
                // "null", not an empty string.
                collectUserId = intent.getStringExtra("collectUserId").toString()
            }
            dataProvider = TvListDataProvider(this@TVPlayActivity)
        }
    }

    /**
     * Takes widgetHeight at the moment of creation. The delayed measurement in initViewBindClick
     * later writes the corrected value into its params.
     */
    private val commentListView by lazy {
        CommentListView(this).apply {
            params = CommentListView.Params().apply {
                tvFeed = getFeed()
                widgetHeight = this@TVPlayActivity.widgetHeight
                from = "ivideo详情-评论区"
            }
            dataProvider = CommentDataProvider(this@TVPlayActivity)
        }
    }

    /**
     * Looked up lazily, on the first touch that reaches handleGesture.
     */
    private val audioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun layoutContentResID(): Int = R.layout.activity_tv_play

    /**
     * Keeps the base activity's floating view off this screen.
     */
    override fun showFloatingViewIfAvailable(): Boolean = false

    companion object {

        // Activity白名单
        private val activityWhiteList = arrayListOf<Class<out BaseActivity>>(
            CreateCommentActivity::class.java,
            IslandTvShareActivity::class.java,
            IslandTvFeedCommentListActivity::class.java,
            FeedLikePassportListWidgetActivity::class.java,
            FeedCommentChildListActivity::class.java,
        )

        /**
         * True only when the app's recorded top activity class is one of the five listed overlay
         * screens. A null top class counts as false.
         */
        private fun isWhiteListActivity(): Boolean {
            val topActivityClass = IslandApplication.getInstance().topActivityClass ?: return false
            return activityWhiteList.contains(topActivityClass)
        }

        /**
         * Finishes the current activity through AppManager when a white-listed overlay is on top,
         * then starts the player. When the caller is itself a TVPlayActivity, as in playNext, that
         * caller finishes with no transition animation, so videos replace each other instead of
         * stacking.
         */
        @JvmStatic
        fun newInstance(
            context: Context,
            feed: IslandTvFeedModel,
            listFrom: String = "",
            sonFrom: String = "",
            currentPlayPosition: Long = 0L,
            isCollect: Boolean = false,
            collectUserId: String = ""
        ) {
            if (isWhiteListActivity()) {
                AppManager.getInstance().finishActivity()
            }
            Intent(context, TVPlayActivity::class.java).run {
                putExtra("feed", feed as Serializable)
                putExtra("listFrom", listFrom)
                putExtra("sonFrom", sonFrom)
                // Must use the same literal key strings as the KEY_ fields in the activity.
                putExtra("currentPlayPosition", currentPlayPosition).putExtra("KEY_IsCollect", isCollect).putExtra("collectUserId", collectUserId)
                context.startActivity(this)
            }
            if (context is TVPlayActivity) {
                context.overridePendingTransition(0, 0)
                context.finish()
            }
        }
    }

    // 当前视频，id 为空时使用上个页面传入的
    private fun getFeed(): IslandTvFeedModel {
        // Each call reads the intent again until feed has a non-empty id. Code that runs before
        // initViewData still sees the passed-in feed.
        if (feed.id.isNullOrEmpty()
        ) {
            return intent.getSerializableExtra(KEY_FEED) as IslandTvFeedModel// 从上个页面传过来的
        }
        return feed
    }

    /**
     * Runs before initViewData. It sets full-screen, starts the delayed height measurement,
     * creates the wake lock, attaches the presenters, and wires the comment hint and the share
     * button.
     */
    override fun initViewBindClick() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        addJob(
            GlobalScope.launch(Dispatchers.Main) {
                // Waits 200 ms so the root layout has been measured. For example, a root height of
                // 2200 and a videoMinHeight of 607 give a widgetHeight of 1593.
                delay(200L)
                widgetHeight = findViewById<DispatchFrameLayout>(R.id.rootView).measuredHeight - videoMinHeight
                commentListView.params.widgetHeight = widgetHeight
            }
        )

        // init power manager
        try {
            // Any failure is swallowed and wakeLock stays null. Every later use checks for null
            // first.
            powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock =
                powerManager?.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG")
        } catch (e: Throwable) {
        }

        // Attaching must happen here, before initViewData starts the first requests.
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
            // gotoTalk copies this hint into the comment composer, so it also becomes that
            // screen's hint.
            it.hint = DbHelper.getAppConfig().inputTextHint
        }

        findViewById<FrameLayout>(R.id.viewThreadDetailMore)?.click {
            // Passes timeFlag so that a reply chosen on the share screen comes back only to this
            // instance.
            IslandTvShareActivity.newInstance(this@TVPlayActivity, getFeed(), timeFlag)
        }
    }

    override fun initViewData() {
        feed = getFeed()
        // Starts the placeholder sound while the video loads. The first prepared callback in
        // initAuthPlay stops it.
        MediaManager.startPlaySasa()
        // An empty click listener makes the placeholder consume taps, so they do not reach the
        // player beneath it.
        findViewById<FrameLayout>(R.id.defaultVideoLayout).setOnClickListener {
        }
        startJob = GlobalScope.launch(Dispatchers.Main) {
            // delay(0) yields, so onCreate and initAuthPlay run after the current main-thread work
            // has finished instead of inside initViewData.
            delay(0L)
            onCreate()
            initAuthPlay()
        }
    }

    /**
     * Fetches the feed again only to check deleted_at. Any non-zero value shows a toast and goes
     * back.
     */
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

    /**
     * Called as the finish callback of both related-list requests. It hides the "more videos"
     * label while the list holds no feeds.
     */
    private fun handlerMoreVideoText() {
        tvInfoView.findViewById<TextView>(R.id.moreVideoText).visibility =
            if (tvListView.getTVFeedCount() == 0) View.GONE else View.VISIBLE
    }

    /**
     * Requests play authorisation for feed.vid. On success it hands the auth to the player,
     * registers the prepared listener, prepares, and seeks to a resume point. On failure it shows
     * the retry panel, which calls this method again.
     */
    fun initAuthPlay() {
        iVideosPlayAuthPresenter.playAuth(feed.vid, {
            // A null auth returns without showing the retry panel.
            it ?: return@playAuth
            findViewById<AliPlayerView>(R.id.ali_player_view)?.setVidAuth(feed.vid, it.auth)
            findViewById<AliPlayerView>(R.id.ali_player_view)?.addOnPreparedListener {
                // A disliked video (attitude -1) is not started. It shows the dislike tip and
                // heart instead and hides the controls.
                if (feed.attitude != -1) {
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
            // Position saved by pauseVideo for this feed under "playPosition".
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
                // With no saved record, the caller's start position is used, and it defaults to 0.
                findViewById<AliPlayerView>(R.id.ali_player_view)?.seekTo(intent.getLongExtra("currentPlayPosition", 0))
            }
        }, {
            videoErrorRetry { initAuthPlay() }
        })
    }

    /**
     * Called from startJob, not by the framework. It builds the pager, the cover and player
     * listeners, the info area, the control auto-hide, the danmaku, the follow state, and the
     * deleted-video check.
     */
    fun onCreate() {
        initMagicIndicator()
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        // The collapsing area may shrink only to the 16:9 video height, but it starts at full
        // screen height.
        findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent)?.setMinimumHeight(videoMinHeight)
        ViewUtils.setViewHeight(
            findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent),
            ScreenUtils.getScreenHeight()
        )
        initVideoTopLayout()

        userProInfo()
        collect()

        // Runs whatever listener topUnLove currently has, and lovePress rewires that listener as
        // the attitude changes.
        findViewById<ImageView>(R.id.sasaLove).setOnClickListener {
            findViewById<ImageView>(R.id.topUnLove).performClick()
        }

        findViewById<ImageView>(R.id.gotoHoriActivity).setOnClickListener {
            // Switches the requested orientation and then applies the matching layout through
            // changeScreen.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                changeScreen(false)
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                changeScreen(true)
            }
        }

        // Restarts the five-second idle clock so the loop below does not hide the controls at
        // once.
        nowContrlTime = System.currentTimeMillis()
        findViewById<ImageView>(R.id.centerPlayImageViewPlay).visibility = View.GONE
        // Hides the control bar once it has gone 5 seconds without interaction
        hideVideoControlJob = GlobalScope.launch {
            while (isActive) {
                delay(500)
                oneSecordsShowVideoControlLayout = true
                if (System.currentTimeMillis() - nowContrlTime > 5000) {
                    hideVideoControlLayout()
                }
            }
        }

        // The reply arrives asynchronously, and addDanmu needs the danmaku context that
        // initDanmuView sets up just below.
        getDanmuList()

        // Applies the saved danmaku on/off setting to the toggle icon and the layer.
        if (DbHelper.isIslandTVOpenDan()) {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
            findViewById<DanmakuView>(R.id.danmakuView).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
            findViewById<DanmakuView>(R.id.danmakuView).visibility = View.GONE
        }

        initDanmuView()

        // The rotate button is hidden for portrait videos. For example, 720×1280 gives 0.5625 and
        // hides it, while a square video gives 1.0 and shows it.
        if (feed.width * 1.0 / feed.height < 1) {
            findViewById<ImageView>(R.id.gotoHoriActivity).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.gotoHoriActivity).visibility = View.VISIBLE
        }

        initIUserPro()

        getVideoMoreFromId()
    }

    /**
     * Loads the creator's profile. A non-empty identity icon goes into the three badge views, and
     * the visitor's follow state overrides the follow styling that userProInfo set from the feed.
     */
    private fun initIUserPro() {
        userProfilePresenter.getUserProfile(feed.creator.id, {
            if (it != null) {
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
                    // The green "关注" style and the follow indicators are applied only when the
                    // creator is not the signed-in user.
                    if (feed.creator.id != AppToken.getInstance().uid) {
                        tvInfoView.findViewById<TextView>(R.id.follow).apply {
                            text = "关注"
                            setTextColor(Color.parseColor("#0EBB84"))
                            setBackgroundResource(R.drawable.share_2fwhite_20corner)
                        }
                        findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
                    }
                    // When not yet following, tapping the landscape nickname triggers the follow
                    // button. When already following, the earlier branch sends it to the landscape
                    // avatar instead.
                    findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                        tvInfoView.findViewById<TextView>(R.id.follow).performClick()
                    }
                }
            }
        })
    }

    /**
     * Uses the small button row's visibility as the record of whether the controls are showing.
     */
    private fun toggleVideoControlLayout() {
        if (findViewById<LinearLayout>(R.id.smallVideoButtonLayout).visibility == View.VISIBLE) {
            hideVideoControlLayout()
        } else {
            showVideoControlLayout()
        }
    }

    /**
     * Restarts the idle clock. The comment input row is shown only in landscape.
     */
    private fun showVideoControlLayout() {
        nowContrlTime = System.currentTimeMillis()
        isControlLayoutShow = true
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

    /**
     * Can be called from the background polling loop, which is why the view changes go through
     * runOnUiThread. In landscape it also hides the avatar row and the input row.
     */
    private fun hideVideoControlLayout() {
        nowContrlTime = System.currentTimeMillis()
        isControlLayoutShow = false
        runOnUiThread {
            findViewById<LinearLayout>(R.id.smallVideoButtonLayout).visibility = View.GONE
            findViewById<View>(R.id.videoControlShapeLayout).visibility = View.GONE
            findViewById<MarqueeTextView>(R.id.titleText).visibility = View.GONE
            findViewById<FrameLayout>(R.id.centerPlayButton).visibility = View.GONE
            findViewById<ImageView>(R.id.centerPlayImageViewPlay).visibility = View.GONE
            findViewById<ImageView>(R.id.back).visibility = View.GONE
            if (isLandscape) {
                findViewById<FrameLayout>(R.id.landAvatarLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_input).visibility = View.GONE
            }
        }
    }

    /**
     * Connects the two-tab title indicator to the pager. After 300 ms it puts the info header into
     * the related list and loads both pages.
     */
    private fun initMagicIndicator() {
        if (findViewById<MagicIndicator>(R.id.view_pager_title) != null) {
            val navigator = CommonNavigator(this)
            pagerTitleAdapter = TVPlayPagerTitleAdapter()
            pagerTitleAdapter.onClickListener = object : TVPlayPagerTitleAdapter.OnClickListener {
                // Tapping a tab switches the page and reloads that page's view: the related list
                // refreshes with true, the comments refresh plainly.
                override fun onClick(position: Int) {
                    findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(position)
                    when (val view = pagerAdapter.getView(position)) {
                        is TVListView -> {
                            view.refresh(true)
                        }

                        is CommentListView -> {
                            view.refresh()
                        }
                    }
                }
            }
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
            // The 300 ms delay puts the first loads after the pager and its adapter are in place.
            addJob(GlobalScope.launch(Dispatchers.Main) {
                delay(300)
                tvListView.addInfoView(tvInfoView)
                tvListView.refresh(true)
                commentListView.loadData()
            })
        }
        // The titles must keep the same order as the views below: index 0 is the related list,
        // index 1 the comments. The comment buttons rely on index 1.
        pagerTitleAdapter.setData(arrayListOf("简介", "回应"))
        pagerAdapter.setData(arrayListOf<BaseView>(tvListView, commentListView))
        // A limit equal to the page count, which is 2, keeps both pages alive while the user
        // swipes.
        findViewById<ViewPager>(R.id.view_pager)?.offscreenPageLimit = pagerAdapter.count
    }

    /**
     * 获取视频数据
     */
    fun getTvFeeds(params: TVListView.Params, callback: (response: TVListView.LoadDataResponse) -> Unit) {
        // Called by the related list's data provider. Favourites mode loads the favourites of
        // collectUserId by count and offset. Otherwise the general video list is loaded with
        // lastId, count, offset and bigger.
        val lastId = params.lastId
        val count = params.count
        val offset = params.offset
        val bigger = params.bigger

        if (params.isCollect) {
            val collectUserId = intent.getStringExtra("collectUserId")
            // With no collectUserId extra it returns without calling the callback or
            // handlerMoreVideoText.
            if (collectUserId == null) {
                return
            }
            ivideosGetFavPresenter.getIVideoFav(
                count = count, offset = offset, user_id_of_fav = collectUserId,
                success = TvFeedsListCallback(callback, this),
                error = TvFeedsErrorCallback(callback),
                finish = { handlerMoreVideoText() })
        } else {
            iVideosGetVideosPresenter.getVideos(
                lastId, count, offset, bigger, "", "",
                success = TvFeedsResultCallback(callback, this),
                error = TvFeedsFailureCallback(callback),
                finish = { handlerMoreVideoText() })
        }

    }

    /**
     * Reads the signed-in user's profile colours for the danmaku background.
     */
    private fun getPassportColor() {
        AppToken.getInstance().userProfile.info.also {
            passportStartColor = it.startColorStr
            passportEndColor = it.endColorStr
        }
    }

    /**
     * Another screen paused. After 500 ms pauseVideo decides whether this player should stop, and
     * pauseVideo adds its own delay, so the decision comes 1000 ms later in portrait and 1500 ms
     * in landscape.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(event: ActivityPausedEvent) {
        addJob(GlobalScope.launch {
            delay(500)
            runOnUiThread {
                pauseVideo()
            }
        })
    }

    /**
     * After a delay it keeps playing when this activity is on top, or when a white-listed overlay
     * is on top (except the comment composer in landscape). Otherwise it pauses the player and
     * danmaku, restores music, releases the wake lock, saves the position and stores a pending
     * play record. A background app or screen-off case also marks the report "跳出".
     */
    private fun pauseVideo() {
        addJob(GlobalScope.launch {
            delay(500L)
            // In landscape it waits another 500 ms, 1000 ms in total, before checking which
            // activity is on top.
            if (isLandscape()) {
                delay(500L)
            }
            runOnUiThread {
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
                        setReportType("跳出")
                    }
                } else
                    setReportType("跳出")
                findViewById<AliPlayerView>(R.id.ali_player_view)?.pause()
                findViewById<DanmakuView>(R.id.danmakuView)?.pause()

                if (isPauseMusic) {
                    MediaManager.toggleMusic()
                    isPauseMusic = false
                }
                // Turning off reference counting first means one release() clears the lock however
                // many times resumeVideo acquired it.
                wakeLock?.apply {
                    if (isHeld) {
                        try {
                            setReferenceCounted(false)
                            release()
                        } catch (e: Throwable) {

                        }
                    }
                }
                // Saves the current position in milliseconds so initAuthPlay can resume from it
                // next time.
                DbUtils.getInstance().saveIVideo(feed.id, "playPosition", JsonObject().also {
                    it.addProperty("position", findViewById<AliPlayerView>(R.id.ali_player_view).currentPosition)
                }.toString())

                // Closes any open play span first, so the stored record includes the time up to
                // this pause. onDestroy deletes this record before sending the final one.
                genPlaySumTime()
                val tvPlayInfo = GrowingIOTrackHelper.genIVideoPlayVariable(
                    feed, TimeUtil.getDateTimeString(enterPlayerTime, "yyyyMMdd HH:mm:ss"), playSumTime,
                    "跳出", getListFrom(), getSonFrom()
                )
                if (tvPlayInfo != null) {
                    DbUtils.getInstance().saveGrowingIOTrackData(feed.id, "ivideo_play", tvPlayInfo.toString())
                }
            }
        })
    }

    /**
     * pauseVideo only schedules work, so super.onPause runs straight away and the real pause
     * decision comes about a second later.
     */
    override fun onPause() {
        pauseVideo()
        super.onPause()
    }

    /**
     * Resumes only when a white-listed overlay is on top and this activity sits directly below it,
     * or when the stack holds one activity or none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(event: ActivityResumeEvent) {
        addJob(GlobalScope.launch {
            delay(500)
            runOnUiThread {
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

    /**
     * resumeVideo checks its own conditions, so this call is harmless when the video should stay
     * paused.
     */
    override fun onResume() {
        resumeVideo()
        super.onResume()
    }

    /**
     * Does nothing while the dislike overlay is showing or after the user paused by hand.
     * Otherwise it pauses background music, remembering that it did, then resumes and starts the
     * player and danmaku and takes the wake lock.
     */
    private fun resumeVideo() {
        if (!isDefaultVideo) {
            if (!isManualPause) {
                // Player states 3 and 6 are left as they are; a disliked video is not resumed
                if (findViewById<AliPlayerView>(R.id.ali_player_view).currentState != 3 && findViewById<AliPlayerView>(R.id.ali_player_view).currentState != 6 && !feed.isUnLiked) {
                    // The flag is set only when music was actually paused, so pauseVideo and
                    // finish restore only what this screen stopped.
                    if (MediaManager.pauseMusic()) {
                        isPauseMusic = true
                    }
                    findViewById<AliPlayerView>(R.id.ali_player_view).onResume()
                    findViewById<AliPlayerView>(R.id.ali_player_view).start()

                    findViewById<DanmakuView>(R.id.danmakuView).resume()

                    if (wakeLock != null && !wakeLock!!.isHeld) {
                        wakeLock!!.acquire()
                    }

                }
            }
        }
    }


    /**
     * Sets the favourite icon and its click action from feed.favoured. The listener is bound again
     * on each call, so collect() must run again after favoured changes for the tap to switch
     * between adding and removing.
     */
    internal fun collect() {
        if (feed!!.favoured) {
            findViewById<ImageView>(R.id.feedCollectIcon).setImageResource(R.drawable.feed_collect_press)
            findViewById<ImageView>(R.id.feedCollectIcon)?.setOnClickListener({
                iVideosDeleteFavPresenter.deleteIVideoFav(feed, CollectCancelCallback(this))
            })
        } else {
            findViewById<ImageView>(R.id.feedCollectIcon).setImageResource(R.drawable.feed_collect_normal)
            findViewById<ImageView>(R.id.feedCollectIcon)?.setOnClickListener({
                iVideosPostFavPresenter.postIVideoFav(feed, CollectFavourCallback(this))
            })
        }
    }

    /** 用户信息相关点击 **/
    @SuppressLint("SetTextI18n")
    private fun userProInfo() {



        // Tapping either like-count label behaves like tapping the top heart.
        findViewById<TextView>(R.id.toploveCount).setOnClickListener {
            findViewById<ImageView>(R.id.topLove).performClick()
        }

        tvInfoView.findViewById<TextView>(R.id.bottomloveCount).setOnClickListener {
            findViewById<ImageView>(R.id.topLove).performClick()
        }


        // The follow button and its indicators are made visible only on other users' videos.
        if (feed!!.creator.id != AppToken.instance.uid) {
            tvInfoView.findViewById<TextView>(R.id.follow).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
            findViewById<View>(R.id.indicator).visibility = View.VISIBLE
        }

        //关注
        tvInfoView.findViewById<TextView>(R.id.follow)?.click {
            // The button's text is the follow state: only "关注" starts a follow, and "已关注" does
            // nothing.
            if (tvInfoView.findViewById<TextView>(R.id.follow).text == "关注") {
                // Builds a minimal profile with just the uid and nickname, which is all this
                // follow call is given.
                UserFollowUtils.follow(it.context, UserProfile().apply {
                    uid = feed!!.creator.id
                    info.nickname = feed!!.creator.name
                }, from = "ivideo详情", success = UserProInfoFollowSuccess(this@TVPlayActivity))
            }

        }

        findViewById<TextView>(R.id.videoNowTime).text = "00:00"
        // Converts the total from milliseconds to seconds. For example, 95000 becomes 95.0 before
        // formatting.
        findViewById<TextView>(R.id.videoAllTime).text = VideoUtils.getVideoFormatFromTime(feed.duration.toDouble() / 1000)

        // The seek bar works in whole seconds. Integer division turns a 95500 ms video into a
        // maximum of 95.
        findViewById<SeekBar>(R.id.videoSeekBar).max = feed.duration / 1000

        if (DbHelper.isIslandTVOpenDan()) {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
        } else {
            findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
        }

        findViewById<MarqueeTextView>(R.id.titleText).text = feed!!.title

        findViewById<View>(R.id.gotoTalk).setOnClickListener {
            // Converts the seek bar's seconds back to milliseconds for the comment. For example,
            // progress 42 gives 42000.
            val pos = findViewById<SeekBar>(R.id.videoSeekBar).progress * 1000
            CreateCommentActivity.newInstance(this@TVPlayActivity, CreateCommentActivity.Params().apply {
                content = findViewById<EditText>(R.id.etThreadDetailCommentInput).text.toString()
                hint = findViewById<EditText>(R.id.etThreadDetailCommentInput).hint.toString()
                islandtvFeed = this@TVPlayActivity.feed
                videoProgress = pos
            })
        }
        //弹幕开关
        findViewById<ImageView>(R.id.dan).setOnClickListener {
            // Flips the saved setting first, then shows or hides the danmaku layer to match it.
            DbHelper.isIslandTVOpenDan = !DbHelper.isIslandTVOpenDan
            if (DbHelper.isIslandTVOpenDan) {
                findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danopen)
                findViewById<DanmakuView>(R.id.danmakuView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.dan).setImageResource(R.drawable.feed_islandtv_danclose)
                findViewById<DanmakuView>(R.id.danmakuView).visibility = View.GONE
            }
        }

        val avatar = feed!!.creator.avatar

        //头像背景色
        val startColor = ColorUtils.longToColorString(if (feed!!.creator.background_color?.size ?: 0 > 0) feed!!.creator.background_color!![0] else 0)
        val endColor = ColorUtils.longToColorString(if (feed!!.creator.background_color?.size ?: 0 > 1) feed!!.creator.background_color!![1] else 0)


        tvInfoView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(startColor, endColor, avatar, 1f)
        findViewById<AvatarDoubleColorView>(R.id.topAvatar)?.setData(startColor, endColor, avatar, 1F)

        findViewById<AvatarDoubleColorView>(R.id.landAvatar)?.setData(startColor, endColor, avatar, 1f)

        // The same two values converted to colour ints for the gradient behind the follow
        // indicator.
        val html = ColorUtils.intToColorInt(if (feed!!.creator.background_color?.size ?: 0 > 0) feed!!.creator.background_color!![0] else 0)
        val html2 = ColorUtils.intToColorInt(if (feed!!.creator.background_color?.size ?: 0 > 1) feed!!.creator.background_color!![1] else 0)

        findViewById<View>(R.id.indicator)?.setBackground(DrawableUtils.getHorizontalLineGradientDrawable(html, html2, 20))
        // Formatted play count, followed by " · 来自 " and the island name.
        tvInfoView.findViewById<TextView>(R.id.islandName).text = LoveManager().handleCount(feed!!.play_count) + " · 来自 " + feed!!.island.name

        tvInfoView.findViewById<TextView>(R.id.islandName).setOnClickListener {
            // The island's name opens the island's page, as its tag does.
            getTvInfoView().findViewById<View>(R.id.islandTag).performClick()
        }
        tvInfoView.findViewById<TextView>(R.id.tv_title).text = feed!!.title


        hanlderLoveCountText()


        // The count stays blank when there are zero danmaku.
        findViewById<TextView>(R.id.tv_comment_count)?.text = if (feed!!.danmu_count > 0) LoveManager().handlerCount(feed!!.danmu_count) else ""

        val introduction = feed!!.introduction
        // The introduction block is hidden when the text is null or empty.
        tvInfoView.findViewById<FrameLayout>(R.id.layout_introduction).visibility =
            if (introduction.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvInfoView.findViewById<EllipsizeTextView>(R.id.tv_introduction).apply {
            setEllipsizeText(introduction, true, UserProInfoIntroLambda(this, this@TVPlayActivity, introduction))
        }

        // Tapping the show-layout row closes an expanded introduction through introShowLayout.
        tvInfoView.findViewById<LinearLayout>(R.id.showLayout)?.click {
            introShowLayout()
        }

        tvInfoView.findViewById<TextView>(R.id.tv_introduction_origin).text = introduction


        findViewById<LinearLayout>(R.id.layout_comment).setOnClickListener {
            if (DbHelper.isIslandTVOpenDan()) {
                DbHelper.setIslandTVOpenDan(false)

            } else {
                DbHelper.setIslandTVOpenDan(true)

            }

        }


        findViewById<FrameLayout>(R.id.topAvatarLayout)?.click {
            UserActivity.newInstance(it.context, feed!!.creator.id!!)
        }


        // Sets the first follow state from the feed. initIUserPro may change it when the profile
        // reply arrives.
        if (feed!!.creator.followed) {
            tvInfoView.findViewById<TextView>(R.id.follow).text = "已关注"
            tvInfoView.findViewById<TextView>(R.id.follow).setTextColor(ResourceUtils.getColor(R.color.white_30))

            tvInfoView.findViewById<TextView>(R.id.follow).setBackgroundResource(R.color.transparent)

            findViewById<View>(R.id.indicator).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.indicatorAdd).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.landUserNickName).text = feed!!.creator.name


            findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                UserActivity.newInstance(it.context, feed!!.creator.id!!)
            }


        } else {
            findViewById<TextView>(R.id.landUserNickName).text = feed!!.creator.name + " · 关注"
            if (feed!!.creator.id != AppToken.instance.uid) {
                tvInfoView.findViewById<TextView>(R.id.follow).text = "关注"
                tvInfoView.findViewById<TextView>(R.id.follow).setTextColor(Color.parseColor("#0EBB84"))
                tvInfoView.findViewById<TextView>(R.id.follow).setBackgroundResource(R.drawable.share_2fwhite_20corner)

                findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.landUserNickName).setOnClickListener {
                UserActivity.newInstance(it.context, feed!!.creator.id!!)
            }


        }
        tvInfoView.findViewById<TextView>(R.id.nickName)?.text =
            if (feed!!.creator.name.isNullOrEmpty()) " " else feed!!.creator.name

        tvInfoView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar).clicks {
            UserActivity.newInstance(it.context, feed!!.creator.id!!)
        }
        findViewById<AvatarDoubleColorView>(R.id.topAvatar).setOnClickListener {
            UserActivity.newInstance(it.context, feed!!.creator.id!!)
        }


        // Restores the look for a saved attitude: 1 shows the liked state and -1 the disliked
        // state. Neither case sends a request.
        if (feed!!.attitude == 1) {
            lovePress(1)
        }

        if (feed!!.attitude == -1) {
            lovePress(2)
        }


        //表态
        findViewById<ImageView>(R.id.topLove).setOnClickListener {
            // Shows the liked look and updates the local counts at once. The request goes through
            // iVideosPostFavCallback with the new attitude, or 0 when the feed was already liked.
            lovePress(1)
            feed.isLoved = true
            feed.isUnLiked = false


            // From neutral, the like count goes up by one. From disliked, the dislike count goes
            // down by one but never below 0, so 0 stays 0.
            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 + 1
                iVideosPostFavCallback(this, 1, feed!!).postAttitude()

            } else if (feed!!.attitude == -1) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 - 1
                if (feed!!.attitude_count_map!!.attitude_minus1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_minus1000 = 0
                }
                iVideosPostFavCallback(this, 1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            // attitude changes only after the branches above, so they see the previous attitude.
            feed!!.attitude = 1
            hanlderLoveCountText()

        }



        findViewById<ImageView>(R.id.topUnLove).setOnClickListener {
            // The dislike mirror of the like handler. The like count goes down by one, never below
            // 0, when moving from liked. A repeat dislike posts 0.
            lovePress(2)
            feed.isLoved = false
            feed.isUnLiked = true
            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 + 1
                iVideosPostFavCallback(this, -1, feed).postAttitude()

            } else if (feed.attitude == 1) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 - 1
                if (feed!!.attitude_count_map!!.attitude_1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_1000 = 0
                }
                iVideosPostFavCallback(this, -1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            feed!!.attitude = -1
            hanlderLoveCountText()
        }



        // The bottom heart in the info header runs the same steps as the top heart.
        tvInfoView.findViewById<ImageView>(R.id.bottomLove).setOnClickListener {
            lovePress(1)
            feed.isLoved = true
            feed.isUnLiked = false


            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 + 1
                iVideosPostFavCallback(this, 1, feed!!).postAttitude()

            } else if (feed!!.attitude == -1) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 - 1
                if (feed!!.attitude_count_map!!.attitude_minus1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_minus1000 = 0
                }
                iVideosPostFavCallback(this, 1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            feed!!.attitude = 1
            hanlderLoveCountText()

        }
        // The bottom dislike button in the info header runs the same steps as the top dislike
        // button.
        tvInfoView.findViewById<ImageView>(R.id.bottomNoLove).setOnClickListener {
            lovePress(2)
            feed.isLoved = false
            feed.isUnLiked = true
            if (feed!!.attitude == 0) {
                feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 + 1
                iVideosPostFavCallback(this, -1, feed).postAttitude()

            } else if (feed.attitude == 1) {
                feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 - 1
                if (feed!!.attitude_count_map!!.attitude_1000 < 0) {
                    feed!!.attitude_count_map!!.attitude_1000 = 0
                }
                iVideosPostFavCallback(this, -1, feed).postAttitude()
            } else {
                iVideosPostFavCallback(this, 0, feed).postAttitude()
            }

            feed!!.attitude = -1
            hanlderLoveCountText()
        }

        // Active only while the player is full-screen. It likes only when some likes already
        // exist, and otherwise shows a toast inviting the first one.
        findViewById<LinearLayout>(R.id.layout_bottom_like)?.setOnClickListener {
            if (findViewById<AliPlayerView>(R.id.ali_player_view).isFull) {
                if (feed.attitude_count_map!!.attitude_1000 > 0) {
                    lovePress(1)
                    feed.isLoved = true
                    feed.isUnLiked = false


                    if (feed!!.attitude == 0) {
                        feed!!.attitude_count_map!!.attitude_1000 = feed!!.attitude_count_map!!.attitude_1000 + 1
                        iVideosPostFavCallback(this, 1, feed!!).postAttitude()

                    } else if (feed!!.attitude == -1) {
                        feed!!.attitude_count_map!!.attitude_minus1000 = feed!!.attitude_count_map!!.attitude_minus1000 - 1
                        if (feed!!.attitude_count_map!!.attitude_minus1000 < 0) {
                            feed!!.attitude_count_map!!.attitude_minus1000 = 0
                        }
                        iVideosPostFavCallback(this, 1, feed).postAttitude()
                    } else {
                        iVideosPostFavCallback(this, 0, feed).postAttitude()
                    }

                    feed!!.attitude = 1
                    hanlderLoveCountText()

                } else {
                    ToastUtils.showShort("快点搓个赞吧，请首评~")
                }

            }
        }

        //去岛
        getTvInfoView().findViewById<View>(R.id.islandTag).setOnClickListener {
            // Without an island id there is no island page to open, so the tap is ignored.
            if (getFeed().island.id.isNullOrEmpty()) return@setOnClickListener
            IslandActivity.newInstance(this, IslandActivity.Params().apply {
                this.tag = getFeed().island.tag
                this.from = "ivideo详情"
            })
        }
        //更多 简介的展开
        getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more).setOnClickListener {
            // Swaps between the ellipsized text and the full text. While the full text shows, the
            // "more" label is hidden and its text set to "收起".
            if (getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction)?.visibility == View.VISIBLE) {
                getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction)?.visibility = View.GONE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_origin)?.visibility = View.VISIBLE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.GONE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.text = "收起"
            } else {
                getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction)?.visibility = View.VISIBLE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_origin)?.visibility = View.GONE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.VISIBLE
                getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.text = "更多"
            }
        }
        // Tapping the shortened introduction works as the "more" toggle.
        getTvInfoView().findViewById<EllipsizeTextView>(R.id.tv_introduction).setOnClickListener {
            getTvInfoView().findViewById<TextView>(R.id.tv_introduction_more)?.performClick()
        }
        //评论   弹出所有评论
        findViewById<View>(R.id.commentlayout).setOnClickListener {
            // In landscape the comments open in their own screen. In portrait the app bar
            // collapses, and both the indicator and the pager move to the comments page at index 1
            // before it refreshes.
            if (isLandscape) {
                IslandTvFeedCommentListActivity.newInstance(this, getFeed())
            } else {
                this.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
                this.findViewById<MagicIndicator>(R.id.view_pager_title)?.onPageSelected(1)
                this.findViewById<ViewPager>(R.id.view_pager)?.currentItem = 1
                getCommentListView().refresh()
            }
        }
        // These bottom shortcuts forward to the header's follow button and avatar, so that logic
        // lives in one place.
        findViewById<View>(R.id.bottomFollow).setOnClickListener {
            getTvInfoView().findViewById<TextView>(R.id.follow).performClick()
        }
        //进入用户个人主页
        findViewById<AvatarDoubleColorView>(R.id.landAvatar).setOnClickListener {
            // Opens the creator's page with a profile holding only the uid.
            val creator = getFeed().creator
            UserActivity.newInstance(this, UserActivity.Params().apply {
                this.userProfile = UserProfile().apply { uid = creator.id }
                this.from = "ivideo详情-发布者"
            })
        }
        findViewById<View>(R.id.bottomAvatar).setOnClickListener {
            getTvInfoView().findViewById<AvatarDoubleColorView>(R.id.iv_avatar).performClick()
        }
        //点昵称等同点头像
        getTvInfoView().findViewById<TextView>(R.id.nickName).setOnClickListener {
            getTvInfoView().findViewById<AvatarDoubleColorView>(R.id.iv_avatar).performClick()
        }
        // The portrait like icon goes through handleLike, which either opens the like list or
        // likes the video.
        findViewById<ImageView>(R.id.iv_bottom_like_icon).setOnClickListener {
            handleLike(findViewById<ImageView>(R.id.iv_bottom_like_icon))
        }
    }

    // Folds an opened introduction back through the "more" toggle; does nothing while the
    // shortened text is showing.
    private fun introShowLayout() {
        if (tvInfoView.findViewById<TextView>(R.id.tv_introduction_origin).visibility != View.VISIBLE) return
        tvInfoView.findViewById<TextView>(R.id.tv_introduction_more)?.performClick()
    }

    /**
     * On a liked video it collapses an expanded portrait app bar and opens the like list, where
     * the like can be withdrawn. Otherwise, whether the video is neutral or disliked, it likes the
     * video through lovePress(3) and shakes the pressed icon.
     */
    private fun handleLike(shakeView: View) {
        if (getFeed().attitude == 1) {
            addJob(GlobalScope.launch(Dispatchers.Main) {
                val isExpended = !isLandscape() &&
                        findViewById<FrameLayout>(R.id.scrollContentLayout).measuredHeight > videoMinHeight
                if (isExpended) {
                    //如果是展开的   直接收起
                    findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
                }
                FeedLikePassportListWidgetActivity.newInstance(this@TVPlayActivity, FeedLikePassportListWidgetActivity.Params().apply {
                    isCanCancelLove = true
                    tvFeed = getFeed()
                    widgetHeight = this@TVPlayActivity.widgetHeight
                    isExpanded = isExpended
                })
            })
        } else if (getFeed().attitude == -1) {
            lovePress(3)
            RespectAnimationUtil.playAnimation4Like(shakeView)

        } else {
            lovePress(3)
            RespectAnimationUtil.playAnimation4Like(shakeView)
        }
    }

    /**
     * Formats like_count once into the top, info and bottom labels. At zero, the top and info
     * labels show "表态" instead, but the bottom label keeps the formatted value.
     */
    private fun hanlderLoveCountText() {
        val s = LoveManager().handleLoveAllCount(getFeed().like_count)

        findViewById<TextView>(R.id.toploveCount).text = s
        getTvInfoView().findViewById<TextView>(R.id.bottomloveCount).text = s

        //没有点赞时显示"表态"
        if (getFeed().like_count == 0) {
            getTvInfoView().findViewById<TextView>(R.id.bottomloveCount).text = "表态"
            findViewById<TextView>(R.id.toploveCount).text = "表态"
        }

        //竖屏点赞数
        findViewById<TextView>(R.id.tv_bottom_like_count).text = s
    }

    /**
     * Attitude state machine. First every button is reset to a neutral half-faded state, then the
     * chosen type is applied. Types 1 and 2 only show liked or disliked. Type 3 likes, 4 dislikes
     * with the overlay, 5 withdraws a like and 6 withdraws a dislike. Types 3 to 6 also update the
     * local count and call the server.
     */
    fun lovePress(type: Int) {
        when (type) {
            // Liking or disliking first closes any open dislike overlay and resumes the player.
            // Type 4 then opens the overlay again below.
            3, 4 -> closeDefaultVideo()
        }
        // Neutral baseline: every icon visible, unpressed and at 0.5 alpha.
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


                // Replaces the like handler set in userProInfo, so the next tap on the top heart
                // withdraws the like through lovePress(5).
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

                // The count rises locally before the server replies. For example, 7 becomes 7.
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

                topUnLove.setOnClickListener {
                    lovePress(6)
                }
                // Shows the dislike overlay, starts its sound and animates the panels open.
                defaultVideoLayout.visibility = View.VISIBLE

                //开始播放默认视频
                MediaManager.startPlaySasa()
                defaultVideoTipText.visibility = View.VISIBLE

                openDefaultVideo()
            }
            5 -> {

                // The count falls locally. The top heart's next tap likes again through type 3.
                getFeed().like_count--

                topLove.setOnClickListener {
                    lovePress(3)
                }
            }
            6 -> {

                // After a dislike is withdrawn, the next dislike tap goes through type 4 again.
                topUnLove.setOnClickListener {
                    GlobalScope.launch(Dispatchers.Main) {
                        lovePress(4)
                    }
                }

                closeDefaultVideo()
            }

        }

        hanlderLoveCountText()

        // Only the server calls are chosen here. Each success stores the confirmed attitude and
        // posts IslandTvMoreRefreshMainFeed with this feed.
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
     * Pauses the video and danmaku and animates the two overlay panels from 0 to half the screen
     * height plus 10, over animationTime. For example, 2340 gives 1180. The gif and heart appear
     * only on the final frame.
     */
    private fun openDefaultVideo() {
        isDefaultVideo = true

        ali_player_view.pause()
        danmakuView.pause()
        pauseAnimation()

        val height = (ScreenUtils.screenHeight / 2) + 10
        val animator = ObjectAnimator.ofInt(defaultVideoTopView, "island", 0, height)
        animator.addUpdateListener {
            val currentHeight = it.animatedValue as Int
            ViewUtils.setViewHeight(defaultVideoTopView, currentHeight)
            ViewUtils.setViewHeight(defaultVideoBottomView, currentHeight)
            // Only the last animated value equals the target, so the gif and heart are shown
            // exactly once.
            if (currentHeight == height) {
                defaultVideoGif.visibility = View.VISIBLE
                sasaLove.visibility = View.VISIBLE
            }
        }
        animator.duration = animationTime
        animator.start()
    }

    /**
     * Resumes the player and danmaku and hides the gif and heart straight away. The overlay layout
     * is hidden at once, while the panel heights animate from half the screen height to 0.
     */
    private fun closeDefaultVideo() {
        isDefaultVideo = false

        ali_player_view.onResume()
        ali_player_view.start()
        danmakuView.resume()
        playAnimation()

        val height = ScreenUtils.screenHeight / 2
        val animator = ObjectAnimator.ofInt(defaultVideoTopView, "island", height, 0)
        defaultVideoGif.visibility = View.GONE
        sasaLove.visibility = View.GONE
        animator.addUpdateListener {
            val currentHeight = it.animatedValue as Int
            ViewUtils.setViewHeight(defaultVideoTopView, currentHeight)
            ViewUtils.setViewHeight(defaultVideoBottomView, currentHeight)
        }
        animator.duration = animationTime
        animator.start()

        defaultVideoLayout.visibility = View.GONE
        defaultVideoTipText.visibility = View.GONE
        smallVideoButtonLayout.visibility = View.VISIBLE
    }

    /**
     * Applies one animated height to both the top and bottom overlay panels.
     */
    private fun onCloseAnimationUpdate(animation: ValueAnimator) {
        val height = animation.animatedValue as Int
        // 在回调中修改对应布局的高度
        val topView: View = findViewById(R.id.defaultVideoTopView)
        ViewUtils.setViewHeight(topView, height)
        ViewUtils.setViewHeight(findViewById<View>(R.id.defaultVideoBottomView), height)
    }

    /**
     * Loads the cover, blurs it into the video background, shows the loading spinner, and
     * registers the player's tap, touch, completion, error, seek, progress and state listeners
     * along with the play/pause buttons.
     */
    private fun initVideoTopLayout() {


        feed.video_url

        // 先用 Glide 加载图片
        Glide.with(this).load(feed.cover_url).addListener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {

                // A drawable other than a BitmapDrawable (an animated cover) is drawn into a bitmap;
                // returning false lets Glide carry on with its normal handling.
                val bitmap: Bitmap = (resource as? BitmapDrawable)?.bitmap
                    ?: resource?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 }?.toBitmap()
                    ?: return false
                val callback = BlurredCoverCallback(this@TVPlayActivity)

                // Blurs with radius 20. The result arrives through BlurredCoverCallback, which
                // sets it as the video area's background.
                BitmapUtils.fastblur(bitmap, 20, callback)

                return false
            }

            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }).submit()

        // 设置播放中的loading进度条颜色
        findViewById<ProgressBar>(R.id.pbPlayerLoading)?.indeterminateDrawable?.setColorFilter(
            ResourceUtils.getColor(R.color.white_85), PorterDuff.Mode.SRC_IN
        )
        // The spinner shows until the player's first onLoadingEnd.
        findViewById<LinearLayout>(R.id.layout_play_loading)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.centerPlayButton)?.visibility = View.GONE

        findViewById<AliPlayerView>(R.id.ali_player_view)?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                // 开始加载
                findViewById<LinearLayout>(R.id.layout_play_loading)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.centerPlayButton)?.visibility = View.GONE
            }

            override fun onLoadingProgress(p0: Int, p1: Float) {
                // 加载进度
            }

            override fun onLoadingEnd() {
                // 结束加载
                findViewById<LinearLayout>(R.id.layout_play_loading)?.visibility = View.GONE
                // The centre play button comes back only if the controls were showing when loading
                // began.
                if (isControlLayoutShow) {
                    findViewById<FrameLayout>(R.id.centerPlayButton)?.visibility = View.VISIBLE
                }
            }
        })


        // 点击播放器事件
        findViewById<AliPlayerView>(R.id.ali_player_view)?.setOnClickListener(object : ClickListener() {

            override fun onSingleClick(view: View) {

                // Taps are ignored on a disliked video, so the overlay cannot be dismissed by
                // touching the player.
                if (feed.attitude == -1) {
                    return
                }

                // A single tap toggles the controls, scrolls the related list to the top and
                // expands the app bar.
                toggleVideoControlLayout()

                // 同时滚动到最上面并展开顶部栏

                tvListView.scrollTop()
                findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)

            }

            override fun onDoubleClick(view: View) {
                if (feed.attitude == -1) {
                    return
                }
                // A double tap toggles play and pause through the centre play button.
                findViewById<ImageView>(R.id.centerPlayImageViewPlay)?.performClick()
            }

        })


        // 视频播放器手势事件
        findViewById<AliPlayerView>(R.id.ali_player_view)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {

                if (event == null) return false

                if (feed.attitude == -1) {
                    return false
                }

                // 如果是竖屏的时候才会执行逻辑，否则不执行
                if (!isLandscape) {
                    // Portrait gestures are handled here. Landscape gestures are seen by the root
                    // layout's dispatch listener instead.
                    val consume = handleGesture(event)

                    // 如果已经消费了手势事件，向播放器发送取消事件
                    if (consume) {
                        // Once a progress drag is claimed, the player gets a cancel copy of the
                        // event so its own click detection does not also fire. The pointer index
                        // is kept in the action.
                        val cancelEvent = MotionEvent.obtain(event)
                        cancelEvent.action = MotionEvent.ACTION_CANCEL or (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                        findViewById<AliPlayerView>(R.id.ali_player_view)?.onTouchEvent(cancelEvent)
                        cancelEvent.recycle()
                    }

                    return consume
                } else {
                    return false
                }

            }
        })

        // 视频全局监听穿透事件
        findViewById<DispatchFrameLayout>(R.id.rootView).dispatchListener = { ev ->
            if (ev != null) {
                if (feed.attitude != -1) {
                    // 是横屏 且不在进度条上
                    if (isLandscape && !ViewUtils.isTouchInView(findViewById<SeekBar>(R.id.videoSeekBar), ev)) {
                        handleGesture(ev)
                    }
                }
            }
        }

        // 监听播放完成
        findViewById<AliPlayerView>(R.id.ali_player_view).setOnCompletionListener {
            onVideoComplete()
        }

        // 监听播放错误
        findViewById<AliPlayerView>(R.id.ali_player_view).setOnErrorListener { errorInfo ->
            onVideoError(errorInfo)
        }

        /// 监听拖动条的拖动事件
        findViewById<SeekBar>(R.id.videoSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Only drags by the user update the time label. Progress set by the player is handled
            // in the playing listener.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    nowContrlTime = System.currentTimeMillis()
                    findViewById<TextView>(R.id.videoNowTime).setText(VideoUtils.getVideoFormatFromTime(progress.toDouble()))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // While this flag is set, the playing listener stops moving the bar under the
                // user's finger.
                videoSeekBarScrubbing = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                videoSeekBarScrubbing = false
                seekBar?.let {
                    // Seek bar progress is in seconds, while the player seeks in milliseconds; for
                    // example, progress 75 seeks to 75000 ms. The danmaku view is given the same
                    // millisecond value.
                    val seekTime = it.progress * 1000L
                    findViewById<AliPlayerView>(R.id.ali_player_view).seekTo(seekTime)
                    findViewById<DanmakuView>(R.id.danmakuView).seekTo(seekTime)
                    nowContrlTime = System.currentTimeMillis()
                }
            }
        })


        // 监听播放位置
        findViewById<AliPlayerView>(R.id.ali_player_view).addPlayingListener(object : AliPlayerView.PlayingListener {
            // Called with a position in milliseconds. The seek bar and label use whole seconds, so
            // 75400 ms shows as 75.
            override fun progress(position: Long, duration: Long) {
                // 传入的毫秒
                val nowPositionSecond = (position / 1000).toInt()

                // 给全局变量中的时间赋值
                MemoryStaticObject.videoNowTime = position.toInt()

                // Skipped during scrubbing so the user's position is not overwritten.
                if (!videoSeekBarScrubbing) {
                    // 更新进度条
                    findViewById<SeekBar>(R.id.videoSeekBar).progress = nowPositionSecond
                    // 更新当前时间
                    findViewById<TextView>(R.id.videoNowTime).setText(VideoUtils.getVideoFormatFromTime(nowPositionSecond.toDouble()))
                }

            }
        })

        // 监听播放器状态
        findViewById<AliPlayerView>(R.id.ali_player_view)?.addOnStateChangedListener { state ->
            onPlayerStateChanged(state)
        }

        findViewById<ImageView>(R.id.centerPlayImageViewPlay).apply { setOnClickListener { view -> onCenterPlayClick(view) } }
        findViewById<ImageView>(R.id.centerPlayImageViewPause).apply { setOnClickListener { view -> onCenterPauseClick(view) } }
    }

    /**
     * Shows the finished overlay and, when nothing else is in the way, counts six seconds before
     * playing the next related video.
     */
    private fun onVideoComplete() {
        findViewById<FrameLayout>(R.id.playCompleteLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_input).visibility = View.GONE
        findViewById<FrameLayout>(R.id.playCompleteLayout).setOnClickListener(::onPlayCompleteLayoutClick)

        val topActivityClass = IslandApplication.getInstance().topActivityClass
        // In landscape the countdown runs unless the comment list, like list or share screen is on
        // top. In portrait it also needs the scroll content's height to equal the app bar's
        // height, and the composer, like list and share screen block it.
        val ifNeedCounting = if (isLandscape) {
            findViewById<TextView>(R.id.goTopMoreVideoText).visibility = View.GONE
            topActivityClass != IslandTvFeedCommentListActivity::class.java && topActivityClass != FeedLikePassportListWidgetActivity::class.java && topActivityClass != IslandTvShareActivity::class.java
        } else {
            findViewById<TextView>(R.id.goTopMoreVideoText).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.scrollContentLayout).measuredHeight == findViewById<AppBarLayout>(R.id.appBarLayout).measuredHeight && topActivityClass != CreateCommentActivity::class.java && topActivityClass != FeedLikePassportListWidgetActivity::class.java && topActivityClass != IslandTvShareActivity::class.java
        }

        if (ifNeedCounting) {
            // A mutable counter so the loop can count down from 6 to 0, one second per pass.
            val time = Ref.IntRef()
            time.element = 6
            playCompleteJob = GlobalScope.launch {
                // 倒计时结束后自动播放下一个
                while (time.element > 0) {
                    delay(1000L)
                    time.element--
                }
                // playNext starts an activity, so it switches back to the main thread after the
                // background countdown.
                withContext(Dispatchers.Main) {
                    playNext("相关推荐-自动播放")
                }
            }
        }

        // 立即播放下一个点击事件
        findViewById<LinearLayout>(R.id.playCompleteNowNextPlay).click { view -> onPlayCompleteNextClick(view) }

        // 重新播放
        findViewById<ImageView>(R.id.playCompleteRetryPlay).click { view -> onPlayCompleteRetryClick(view) }

    }
    // Consumes taps on the finished overlay so they do not reach the player controls beneath it.
    private fun onPlayCompleteLayoutClick(view: View) {
    }

    private fun onPlayCompleteNextClick(view: View) {
        playNext("相关推荐-用户主动选择")
    }

    /**
     * Hides the overlay, cancels the countdown and plays again from position 0.
     */
    private fun onPlayCompleteRetryClick(view: View) {
        findViewById<FrameLayout>(R.id.playCompleteLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_input).visibility = View.VISIBLE
        playCompleteJob?.cancel()
        playCompleteJob = null
        findViewById<AliPlayerView>(R.id.ali_player_view).seekTo(0)
        findViewById<AliPlayerView>(R.id.ali_player_view).start()
        findViewById<DanmakuView>(R.id.danmakuView).start()
    }

    /**
     * Network error path. The report becomes "弱网" even if it was already "跳出", and the retry panel
     * resumes with allPlay.
     */
    private fun onVideoError(errorInfo: ErrorInfo) {
        reportType = "弱网"
        videoErrorRetry { allPlay() }
    }

    /**
     * Opens a timing span when the state first becomes started, and closes it on any other state.
     * For example, a start at t=10000 and a pause at t=25000 add 15000 ms, and the next start
     * opens a new span.
     */
    private fun onPlayerStateChanged(state: Int) {
        if (state == IPlayer.started) {
            if (playTimeMillis == 0L) {
                // 刚开始播放
                playTimeMillis = System.currentTimeMillis()
            }
        } else {
            // 其他状态时统计播放时长
            genPlaySumTime()
        }
    }

    /**
     * Reads the player state to decide. Pausing here sets isManualPause, which stops resumeVideo
     * restarting the video when the screen comes back.
     */
    private fun onCenterPlayClick(view: View) {
        if (findViewById<AliPlayerView>(R.id.ali_player_view).currentState == IPlayer.started) {
            isManualPause = true
            allPause()
            pauseAnimation()
        } else {
            isManualPause = false
            allPlay()
            playAnimation()
        }
    }

    /**
     * The pause icon shares the play icon's toggle.
     */
    private fun onCenterPauseClick(view: View) {
        findViewById<ImageView>(R.id.centerPlayImageViewPlay).performClick()
    }

    /**
     * Registers the retry listener again on each call, so only the latest callback runs when the
     * panel is tapped.
     */
    private fun videoErrorRetry(callback: () -> Unit = {}) {
        findViewById<LinearLayout>(R.id.retryPlayLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.retryPlayLayout).setOnClickListener { view -> onRetryClick(callback, view) }
    }

    private fun onRetryClick(callback: () -> Unit, view: View) {
        findViewById<LinearLayout>(R.id.retryPlayLayout).visibility = View.GONE
        callback()
    }


    /**
     * Index in the related list of the feed that playNext opens.
     */
    var nextPosition = 0
    /**
     * Opens the related feed at nextPosition, passing the current feed id as sonFrom. newInstance
     * finishes this activity because the context is a TVPlayActivity.
     */
    fun playNext(listFrom: String) {
        val tvFeeds = tvListView.getTVFeeds()
        // Once the index reaches the end of the list it wraps back to 0. An empty list plays
        // nothing, and an index past the size is not wrapped.
        if (tvFeeds.isEmpty()) return
        // For example, with 5 feeds an index of 5 wraps to 0.
        if (nextPosition == tvFeeds.size) {
            // 播放到末尾时从第一个开始播放
            nextPosition = 0;
        }
        val tvFeed = tvFeeds[nextPosition]
        TVPlayActivity.Companion.newInstance(this, tvFeed, listFrom, feed.id)
    }

    /**
     * Over 300 ms it spins and fades in the play icon while fading out the pause icon.
     * pauseAnimation does the same with the fades reversed.
     */
    fun playAnimation() {
        ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.centerPlayImageViewPlay),
            "rotation",
            0f,
            360f
        ).apply {
            duration = 300
            start()
        }

        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.centerPlayImageViewPlay), "alpha", 0f, 1f).apply {
            duration = 300
            start()
        }


        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.centerPlayImageViewPause), "alpha", 1f, 0f).apply {
            duration = 300
            start()
        }
    }

    fun pauseAnimation() {
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.centerPlayImageViewPlay), "rotation", 0f, 360f).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.centerPlayImageViewPlay), "alpha", 1f, 0f).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.centerPlayImageViewPause), "alpha", 0f, 1f).apply {
            duration = 300
            start()
        }
    }

    /**
     * 所有播放
     */
    private fun allPlay() {
        // onResume is called before start, the same pair used in resumeVideo and
        // closeDefaultVideo.
        findViewById<AliPlayerView>(R.id.ali_player_view).onResume()
        findViewById<AliPlayerView>(R.id.ali_player_view).start()
        findViewById<DanmakuView>(R.id.danmakuView)?.resume()
    }

    /**
     * 所有暂停
     */
    private fun allPause() {
        findViewById<AliPlayerView>(R.id.ali_player_view).pause()
        findViewById<DanmakuView>(R.id.danmakuView).pause()
    }

    /**
     * 转换横竖屏
     */
    internal fun changeScreen(isLandscape: Boolean) {
        // Stores the flag read by the gestures, the control bar, the comment button and
        // pauseVideo. Landscape hides the related list, pads the controls and sets the collapsing
        // area's minimum height to the screen width. Portrait restores videoMinHeight and shows
        // the input row.
        this.isLandscape = isLandscape
        if (isLandscape) {
            findViewById<ImageView>(R.id.gotoHoriActivity).setImageResource(R.drawable.islandt_showhengping)
            getTvListView().visibility = View.GONE
            ViewUtils.setViewHeight(findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent), ScreenUtils.getScreenWidth())
            findViewById<LinearLayout>(R.id.smallVideoButtonLayout).setPadding(0, 0, 0, ScreenUtils.dpToPx(32))
            findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent)?.minimumHeight = ScreenUtils.getScreenWidth()
            findViewById<View>(R.id.smallPaddingView).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.gotoHoriActivity).setImageResource(R.drawable.islandt_showshuping)
            ViewUtils.setViewHeight(findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent), ScreenUtils.getScreenWidth())
            findViewById<LinearLayout>(R.id.smallVideoButtonLayout).setPadding(0, 0, 0, 0)
            getTvListView().visibility = View.VISIBLE
            findViewById<CollapsingToolbarLayout>(R.id.ctlUserProfileContent)?.minimumHeight = videoMinHeight
            findViewById<View>(R.id.smallPaddingView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_input).visibility = View.VISIBLE
        }
    }

    /**
     * 添加弹幕
     */
    private fun addDanmu(it: IslandTvDanmuModel, isMySend: Boolean) {
        // Danmaku longer than 30 characters are dropped. For example, a 31-character message is
        // never shown.
        if (it.content.length > 30) {
            return
        }
        val danmaku = mContext!!.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        // Stores the sender id and an own-message flag on the danmaku as tags.
        danmaku.setTag(R.id.userProfileId, it.creator.id)
        danmaku.setTag(R.id.islandTvIsMy, isMySend)
        danmaku.text = "" + it.content.regexN2Space().trim()
        danmaku.padding = 1
        danmaku.priority = 0
        danmaku.isLive = false
        danmaku.textShadowColor = Color.BLACK
        if (isMySend) {
            // An own message appears 2 s after the danmaku clock's current time. A fetched one
            // appears at its play_time plus 1200 ms, so 5000 becomes 6200.
            danmaku.time = (findViewById<DanmakuView>(R.id.danmakuView)!!.currentTime + 2000)
        } else {
            danmaku.time = (it.play_time + 1200).toLong()
        }
        // Scales the text by screen density. For example, density 3.0 gives 16 × 2.4 = 38.4.
        danmaku.textSize = 16f * (mParser.displayer.density - 0.6f)
        danmaku.textColor = Color.parseColor("#ffffff")
        findViewById<DanmakuView>(R.id.danmakuView).addDanmaku(danmaku)
    }


    /**
     * 添加所有弹幕
     */
    private fun addAllDanmu() {
        // Adds each fetched item as someone else's message.
        for (model in this.danmuList) {
            addDanmu(model, false)
        }
    }


    /**
     * 初始化弹幕
     */
    private fun initDanmuView() {
        //设置最大显示行数
        val maxLinesPair = HashMap<Int, Int>()
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 6 // 滚动弹幕最大显示6行
        //设置是否禁止重叠
        val overlappingEnablePair = HashMap<Int, Boolean>()
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = false
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = false
        // The colours must be loaded before the cache stuffer below is built from them.
        getPassportColor()
        // Builds the context only once, so a repeat call leaves the existing setup and parser
        // alone.
        if (mContext == null) {
            mContext = DanmakuContext.create()
            mContext?.setDanmakuBold(false)
            mContext!!.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f).setDuplicateMergingEnabled(
                true
            ).setScrollSpeedFactor(2f).setScaleTextSize(1.2f)
                .setCacheStuffer(
                    DanmuIslandTvBGCacheStuffer(
                        passportStartColor,
                        passportEndColor
                    ), object : BaseCacheStuffer.Proxy() {
                        override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {
                        }

                        override fun releaseResource(danmaku: BaseDanmaku) {
                        }
                    }
                )
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(16)
            // Started before prepare, and started again from the prepared callback once parsing is
            // done.
            findViewById<DanmakuView>(R.id.danmakuView).start()
            // The bundled raw comments resource seeds the parser. Danmaku fetched from the server
            // are added later through addDanmu.
            mParser = createParser(this.resources.openRawResource(R.raw.comments))
            findViewById<DanmakuView>(R.id.danmakuView).setCallback(object : DrawHandler.Callback {
                override fun updateTimer(timer: DanmakuTimer) {
                }

                override fun drawingFinished() {
                }

                override fun danmakuShown(danmaku: BaseDanmaku) {
                }

                override fun prepared() {
                    findViewById<DanmakuView>(R.id.danmakuView)?.start()
                }
            })
            findViewById<DanmakuView>(R.id.danmakuView).prepare(mParser, mContext)
            findViewById<DanmakuView>(R.id.danmakuView).enableDanmakuDrawingCache(false)
        }
    }

    /**
     * Called by the comment list's data provider. It loads the current feed's comments by lastId,
     * count and offset and passes the response or error on to the list's callback.
     */
    internal fun getCommentList(
        params: CommentListView.Params,
        callback: (CommentListView.LoadDataResponse) -> Unit
    ) {
        val lastId = params.lastId
        val offset = params.offset
        val count = params.count
        iVideoGetCommentPresenter.getComments(
            getFeed().id,
            lastId,
            count,
            offset,
            "",
            CommentListSuccessCallback(callback),
            CommentListErrorCallback(callback)
        )
    }

    /**
     * 获取弹幕列表
     */
    private fun getDanmuList() {
        // Asks for up to 999 danmaku from offset 0 in a single request.
        ivideosGetDanmukuParser.getDanmu(
            getFeed().id,
            "",
            999,
            0,
            "",
            { danmu_list: ArrayList<IslandTvDanmuModel>? ->
                danmu_list?.let {
                    // Replaces the list and adds the items on the UI thread. This relies on
                    // initDanmuView having set mContext by then.
                    runOnUiThread {
                        danmuList.clear()
                        danmuList.addAll(it)
                        addAllDanmu()
                    }
                }
            }
        )
    }


    /**
     * A null stream gives a parser that yields an empty set. A load failure is printed, and the
     * parser is still built from whatever data source the loader holds.
     */
    private fun createParser(stream: InputStream?): BaseDanmakuParser {
        if (stream == null) {
            return object : BaseDanmakuParser() {
                override fun parse(): Danmakus {
                    return Danmakus()
                }
            }
        }
        val loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI)
        try {
            loader.load(stream)
        } catch (e: IllegalDataException) {
            e.printStackTrace()
        }
        val parser = BiliDanmukuParser()
        val dataSource = loader.dataSource
        parser.load(dataSource)
        return parser
    }

    /**
     * In landscape, back returns to portrait without leaving. Only in portrait does it finish the
     * activity.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            changeScreen(false)
        } else {
            finish()
        }
    }

    /**
     * 仅在当前上报类型为正常时更新
     */
    private fun setReportType(value: String) {
        // For example, "正常" becomes "跳出", but a later call leaves "跳出" unchanged.
        this.reportType.apply {
            if (this == "正常") {
                this@TVPlayActivity.reportType = value
            }
        }
    }

    /**
     * 列表来源，为空时从intent读取
     */
    private fun getListFrom(): String {
        // The extra is cached after the first read. A missing extra becomes the text "null", which
        // is not empty and so is not read again.
        if (this.listFrom.isNullOrEmpty()) {
            listFrom = intent.getStringExtra("listFrom").toString()
        }
        return listFrom!!
    }

    private fun getSonFrom(): String {
        if (this.sonFrom.isNullOrEmpty()) {
            sonFrom = intent.getStringExtra("sonFrom").toString()
        }
        return sonFrom!!
    }

    /**
     * 累计播放时长
     */
    private fun genPlaySumTime() {
        // Does nothing when no span is open, so calling it repeatedly never counts the same time
        // twice.
        if (playTimeMillis > 0) {
            playSumTime += (System.currentTimeMillis() - playTimeMillis)
            playTimeMillis = 0
        }
    }

    /**
     * Restores music that resumeVideo paused, even when the activity is closed by playNext or by
     * back.
     */
    override fun finish() {
        if (isPauseMusic) {
            MediaManager.toggleMusic()
            isPauseMusic = false
        }
        super.finish()
    }

    /**
     * Closes the open play span, replaces the pending record saved in pauseVideo with a final
     * report using reportType, then releases the danmaku, presenters, player, jobs and wake lock.
     */
    override fun onDestroy() {
        afterInitViewData()
        genPlaySumTime()

        DbUtils.getInstance().deleteGrowingIOTrackData(getFeed().id, "ivideo_play")
        GrowingIOTrackHelper.ivideo_play(GrowingIOTrackHelper.genIVideoPlayVariable(getFeed()
                , TimeUtil.getDateTimeString(enterPlayerTime, "yyyyMMdd HH:mm:ss"), playSumTime, reportType, getListFrom(), getSonFrom()))
        playTimeMillis = 0L
        playSumTime = 0L

        // Danmaku are cleared and released before the view goes away.
        findViewById<DanmakuView>(R.id.danmakuView)?.removeAllDanmakus(true)
        findViewById<DanmakuView>(R.id.danmakuView)?.release()
        iVideosGetAttitudesPresenter.detachView()
        iVideosPostAttitudesPresenter.detachView()
        ivideosDeleteAttitudesParser.detachView()
        userProfilePresenter.detachView()
        iVideosPlayAuthPresenter.detachView()
        ivideosGetFavPresenter.detachView()
        iVideosDeleteFavPresenter.detachView()
        iVideosPostFavPresenter.detachView()
        iVideosDeleteDanmuPresenter.detachView()
        iVideoGetCommentPresenter.detachView()
        ivideosGetDanmukuParser.detachView()

        userFollowPresenter.detachView()
        iVideosGetVideosPresenter.detachView()
        findViewById<AliPlayerView>(R.id.ali_player_view).release()
        // Cancels the startup, countdown and auto-hide jobs, so none of them touch views after
        // destroy.
        startJob?.cancel()
        playCompleteJob?.cancel()
        hideVideoControlJob?.cancel()
        // Releases the wake lock with reference counting off, so it is fully let go however often
        // it was acquired.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.setReferenceCounted(false)
            wakeLock!!.release()
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            // Someone withdrew the like elsewhere, so the like is withdrawn here too, but only for
            // the matching feed.
            EventCode.FeedIslandTVCancelLove -> {
                val feedId = eventModel.`object`[0] as String
                if (getFeed().id == feedId) {
                    lovePress(5)
                }
            }
            EventCode.IslandTVMoreScrollPosition -> {
                val screenHeight = ScreenUtils.getScreenHeight()
                // The event carries an offset that is added to the screen height. For example,
                // 2340 plus -1000 gives 1340. The alpha is then (1340-607)/(2340-607), about 0.42,
                // and it is halved to about 0.21 unless the height is exactly full.
                val toScreenHeight = (screenHeight + eventModel.`object`[0] as Float).toInt()

                ViewUtils.setViewHeight(findViewById<FrameLayout>(R.id.scrollContentLayout), toScreenHeight)
                ViewUtils.setViewHeight(findViewById<FrameLayout>(R.id.defaultVideoLayout), toScreenHeight)
                var alpha = (toScreenHeight - videoMinHeight).toDouble() / (screenHeight - videoMinHeight).toDouble()
                val flag = alpha == 1.0
                alpha = if (flag) 1.0 else alpha / 2
                findViewById<LinearLayout>(R.id.smallVideoButtonLayout).alpha = alpha.toFloat()
                findViewById<MarqueeTextView>(R.id.titleText).alpha = alpha.toFloat()
                findViewById<FrameLayout>(R.id.centerPlayButton).alpha = alpha.toFloat()
                findViewById<TextView>(R.id.goTopMoreVideoText).alpha = alpha.toFloat()
                // The dislike heart never goes above 0.85 alpha.
                findViewById<ImageView>(R.id.sasaLove).alpha = Math.min(alpha, 0.85).toFloat()
                findViewById<DanmakuView>(R.id.danmakuView).alpha = alpha.toFloat()
            }
            // The danmaku count goes down or up only for this feed. The new count is shown, and
            // the home feed is told to refresh.
            EventCode.RefreshFeedTalkCountCut -> if (eventModel.`object`[0] == getFeed().id) {
                getFeed().danmu_count = getFeed().danmu_count - 1
                val talkCount = getFeed().danmu_count
                findViewById<TextView>(R.id.tv_comment_count)?.text = if (talkCount > 0) LoveManager().handlerCount(talkCount) else ""

                // 刷新首页的数据
                EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
            }
            EventCode.RefreshFeedTalkCountAdd -> if (eventModel.`object`[0] == getFeed().id) {
                getFeed().danmu_count = getFeed().danmu_count + 1
                val talkCount = getFeed().danmu_count
                findViewById<TextView>(R.id.tv_comment_count)?.text = if (talkCount > 0) LoveManager().handlerCount(talkCount) else ""

                // 刷新首页的数据
                EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, getFeed()))
            }
            EventCode.FeedDetailSendtalkSuccess -> {
                // After a comment is sent, the input is cleared and the keyboard hidden.
                findViewById<EditText>(R.id.etThreadDetailCommentInput)?.text?.clear()
                hideSoftKeyboard()
            }
            EventCode.FeedDetailText -> {
                val emojiContent = eventModel.`object`[0] as String
                val feedId = eventModel.`object`[1] as String
                // Only text meant for this feed is copied into the input box.
                if (feedId == getFeed().id) {
                    // 获取到评论内容
                    findViewById<EditText>(R.id.etThreadDetailCommentInput)?.setText(emojiContent)
                }
            }
            EventCode.PassportFollowRefresh -> {
                val userId = eventModel.`object`[0] as String
                val isFollowed = eventModel.`object`[1] as Boolean
                // Follow changes for this video's creator update the feed and the follow styling,
                // whichever screen made the change.
                if (getFeed().creator.id == userId) {
                    getFeed().creator.followed = isFollowed
                    if (isFollowed) {
                        val mTvDetailsView = getTvInfoView().findViewById<TextView>(R.id.follow)
                        mTvDetailsView.text = "已关注"
                        mTvDetailsView.setTextColor(ResourceUtils.getColor(R.color.white_30))
                        mTvDetailsView.setBackgroundResource(R.color.transparent)
                        findViewById<View>(R.id.indicator).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.indicatorAdd).visibility = View.INVISIBLE
                    } else {
                        val mTvDetailsView = getTvInfoView().findViewById<TextView>(R.id.follow)
                        mTvDetailsView.text = "关注"
                        mTvDetailsView.setTextColor(Color.parseColor("#0EBB84"))
                        mTvDetailsView.setBackgroundResource(R.drawable.share_2fwhite_20corner)
                        findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.indicatorAdd).visibility = View.VISIBLE
                    }
                }
            }
            EventCode.IslandTvMoreSelectItemComment -> {
                val flag = eventModel.`object`[0] as String
                val comment = eventModel.`object`[1] as IslandTvDanmuModel
                val godkidId = eventModel.`object`[2] as String
                // A reply picked on the share screen comes back with the timeFlag this instance
                // sent. After 200 ms, limited to this activity's life, it opens the composer with
                // the group id, parent id and the current position in milliseconds.
                if (flag == timeFlag) {
                    Observable.timer(200, TimeUnit.MILLISECONDS).compose<Long>(this.bindUntilEvent<Long>(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        CreateCommentActivity.newInstance(this@TVPlayActivity,
                                CreateCommentActivity.Params().also {
                                    it.content = ""
                                    it.hint = ResourceUtils.getString(R.string.feedCommentReplyToHint, comment.creator.name)
                                    it.groupsId = godkidId
                                    it.parentId = comment.id
                                    it.islandtvFeed = getFeed()
                                    it.videoProgress = findViewById<SeekBar>(R.id.videoSeekBar).progress * 1000
                                })
                    })
                }
            }
            // Another screen asks for the app bar to open without animation.
            EventCode.Expanded -> findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, false)
            else -> {
            }
        }
    }

    /**
     * Touch state machine shared by the portrait player and the landscape root. DOWN records the
     * start values. The first MOVE past Distance picks seek, volume or brightness. UP or CANCEL
     * applies a seek and resets. Only a seek drag returns true.
     */
    private fun handleGesture(event: MotionEvent?): Boolean {
        if (event == null) {
            firstScroll = false
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                firstScroll = true
                // A missing player view reads as 0 for both the position and the length.
                playingTime = findViewById<AliPlayerView>(R.id.ali_player_view)?.currentPosition ?: 0
                duration = findViewById<AliPlayerView>(R.id.ali_player_view)?.duration ?: 0
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                if (brightness < 0) {
                    brightness = AppUtils.getAppBrightness(this)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                val distanceX: Float = startX - moveX
                val distanceY: Float = startY - moveY

                val width = findViewById<AliPlayerView>(R.id.ali_player_view).width
                val height = findViewById<AliPlayerView>(R.id.ali_player_view).height

                // The gesture kind is picked only once per touch, on the first move past 40 dp on
                // either axis.
                if (firstScroll && (abs(distanceX) > Distance || abs(distanceY) > Distance)) {
                    firstScroll = false
                    findViewById<LinearLayout>(R.id.layout_gesture_progress)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_gesture_volume)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_gesture_bright)?.visibility = View.GONE
                    // A horizontal move wins ties and means seeking. A mostly vertical move is
                    // ignored in portrait.
                    if (abs(distanceX) > 0 && abs(distanceX) >= abs(distanceY)) {
                        // 判定为快进或快退
                        findViewById<LinearLayout>(R.id.layout_gesture_progress).visibility = View.VISIBLE
                        GESTURE_FLAG = GESTURE_MODIFY_PROGRESS
                    } else {
                        // 判定为音量调节或屏幕亮度调节 仅限于视频横屏时才有效果 竖屏下不处理
                        if (!isLandscape) return false
                        // The right 40% of the width changes volume and the left 40% changes
                        // brightness. For example, with a width of 1000, startX 700 changes
                        // volume, 300 changes brightness, and 500 does nothing.
                        if (startX > width * 3.0 / 5) {
                            // 音量调节
                            findViewById<LinearLayout>(R.id.layout_gesture_volume)?.visibility = View.VISIBLE
                            GESTURE_FLAG = GESTURE_MODIFY_VOLUME
                        } else if (startX < width * 2.0 / 5) {
                            // 亮度调节
                            findViewById<LinearLayout>(R.id.layout_gesture_bright)?.visibility = View.VISIBLE
                            GESTURE_FLAG = GESTURE_MODIFY_BRIGHT
                        }
                    }
                }

                if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                    // The full view width equals the whole video. For example, a 600000 ms video
                    // 1000 px wide, dragged 250 px to the right, gives distanceX -250 and moves
                    // 150000 ms forward.
                    destPlayingTime = playingTime - (distanceX * duration / width).toInt()
                    if (destPlayingTime < 0) destPlayingTime = 0
                    else if (destPlayingTime >= duration) destPlayingTime = duration
                    val stringBuilder = StringBuilder()
                    val formatter = Formatter(stringBuilder, Locale.getDefault())
                    findViewById<TextView>(R.id.tv_gesture_position)?.text = Util.getStringForTime(stringBuilder, formatter, destPlayingTime)
                    findViewById<TextView>(R.id.tv_gesture_duration)?.text = Util.getStringForTime(stringBuilder, formatter, duration)
                } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
                    // Dragging up raises the volume. For example, with a maximum of 15 and a
                    // height of 1000, a 200 px upward drag adds 3 steps, clamped to the range from
                    // 0 to the maximum.
                    var destVolume = (currentVolume + (distanceY * maxVolume / height).toInt())
                    if (destVolume < 0) destVolume = 0
                    else if (destVolume > maxVolume) destVolume = maxVolume
                    findViewById<ProgressBar>(R.id.progress_gesture_volume)?.progress = 100 * destVolume / maxVolume
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, destVolume, 0)
                } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
                    // Dragging up brightens the screen in proportion to the height. For example,
                    // 0.5 plus 300/1000 gives 0.8, clamped between 0.01 and 1.
                    destBrightness = brightness + distanceY / height
                    if (destBrightness > 1) destBrightness = 1f else if (destBrightness < 0.01f) destBrightness = 0.01f
                    val attributes = window.attributes
                    attributes.screenBrightness = destBrightness
                    window.attributes = attributes
                    findViewById<ProgressBar>(R.id.progress_gesture_bright)?.progress = (destBrightness * 100).toInt()
                }
                // Only a seek drag claims the touch, which makes the portrait listener send the
                // player a cancel.
                return GESTURE_FLAG == GESTURE_MODIFY_PROGRESS
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // The seek is applied once, on release, to both the player and the danmaku view,
                // so moving frames are not skipped through during the drag.
                brightness = destBrightness
                if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                    findViewById<AliPlayerView>(R.id.ali_player_view)?.seekTo(destPlayingTime)
                    findViewById<DanmakuView>(R.id.danmakuView).seekTo(destPlayingTime)
                }
                GESTURE_FLAG = 0
                findViewById<LinearLayout>(R.id.layout_gesture_progress).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_gesture_volume)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_gesture_bright)?.visibility = View.GONE
            }
            else -> {
            }
        }
        return false
    }

    /**
     * 是否横屏; code outside the class reads the private flag through this.
     */
    fun isLandscape(): Boolean = isLandscape

    /**
     * Private accessors used by the handlers in place of the lazy properties.
     */
    private fun getTvInfoView(): TvInfoView = tvInfoView

    private fun getTvListView(): TVListView = tvListView

    // Named apart on the JVM from the lazy property's own private getter.
    @JvmName("commentListViewOf")
    private fun getCommentListView(): CommentListView = commentListView

    /**
     * Opens the like list with canCancelLove, so a like can be withdrawn there. In portrait, when
     * the scroll content is taller than the 16:9 video, the app bar is first collapsed without
     * animation and the list is told it was expanded.
     */
    internal fun openLovePassport() {
        val isExpanded = !isLandscape &&
                findViewById<FrameLayout>(R.id.scrollContentLayout).measuredHeight > videoMinHeight
        if (isExpanded) {
            findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
        }
        FeedLikePassportListWidgetActivity.newInstance(this, FeedLikePassportListWidgetActivity.Params().apply {
            isCanCancelLove = true
            tvFeed = getFeed()
            widgetHeight = this@TVPlayActivity.widgetHeight
            this.isExpanded = isExpanded
        })
    }

    /**
     * 处于横屏状态时，先切回竖屏，再调用 lovePress(4)。
     * Touches views, so it must run on the main dispatcher.
     */
    internal suspend fun resetOrientationAndLovePress() {
        if (isLandscape) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            changeScreen(false)
            // Lets the portrait layout settle before the dislike overlay opens.
            delay(600)
        }
        // Runs the dislike step with the overlay after any change of orientation has settled.
        lovePress(4)
    }

    /**
     * Counts secord down once a second, showing the seconds left in timeNextPlayVideoText, and
     * plays the next related video when it reaches 0. The counter is shared, so the caller sees
     * the seconds left; a count of 0 or less plays nothing. Cancelling the calling job (as the
     * replay button does with playCompleteJob) stops the countdown.
     */
    suspend fun countdownNextPlay(secord: Ref.IntRef) {
        if (secord.element <= 0) return
        while (secord.element > 0) {
            val text = secord.element.toString()
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.timeNextPlayVideoText)?.text = text
            }
            delay(1000L)
            secord.element--
        }
        withContext(Dispatchers.Main) {
            playNext("相关推荐-自动播放")
        }
    }
}

// 将模糊后的封面设为视频区域背景
private class BlurredCoverCallback(val activity: TVPlayActivity) : (Bitmap?) -> Unit {

    /**
     * A null blur result leaves the video area's background unchanged.
     */
    override fun invoke(result: Bitmap?) {
        if (result != null) {
            activity.findViewById<FrameLayout>(R.id.layout_video)?.background = BitmapDrawable(activity.resources, result)
        }
    }
}
