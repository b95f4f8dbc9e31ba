package com.rentevio.android.ui.module.tv.activity

import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.activity.drift.BiliDanmukuParser
import com.rentevio.android.ui.activity.drift.DanmuIslandTvBGCacheStuffer
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.mvp.IVideoGetCommentPresenter
import com.rentevio.android.ui.mvp.IVideosGetDanmuPresenter
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import java.io.InputStream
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

class TVPlayActivity : BaseActivity() {

    private var isPauseMusic = false
    private lateinit var mParser: BaseDanmakuParser //解析器对象
    private var mContext: DanmakuContext? = null
    private var playTimeMillis = 0L
    private var isLandscape: Boolean = false //是否是横屏
    private var danmuList: ArrayList<IslandTvDanmuModel> = ArrayList()

    private val iVideoGetCommentPresenter = IVideoGetCommentPresenter()
    private val ivideosGetDanmukuParser = IVideosGetDanmuPresenter()

    /**
     * Height of a 16:9 frame at full screen width, e.g. 1080 px wide gives 607 px; used as the
     * collapsing minimum height in portrait.
     */
    private val videoMinHeight = (ScreenUtils.getScreenWidth() * 9f / 16f).toInt()


    private var passportStartColor: String = ""
    private var passportEndColor: String = ""
    private var reportType: String? = null
    private var listFrom: String? = null
    private var sonFrom: String? = null
    private var playSumTime: Long = 0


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
        // Mirror of playAnimation: the play icon fades out and the pause icon fades in.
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
        // The player view is resumed before start(), and the danmaku view resumes afterwards so
        // danmu follow the video.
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
        this.isLandscape = isLandscape
        if (isLandscape) {
            findViewById<ImageView>(R.id.gotoHoriActivity).setImageResource(R.drawable.islandt_showhengping)
            getTvListView().visibility = View.GONE
            // In landscape the header is a square of screen width and its minimum height matches,
            // so it cannot collapse.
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
            // Only the portrait branch restores the input layout; the landscape branch leaves its
            // visibility as it is.
            findViewById<LinearLayout>(R.id.layout_input).visibility = View.VISIBLE
        }
    }

    /**
     * 添加弹幕
     */
    private fun addDanmu(it: IslandTvDanmuModel, isMySend: Boolean) {
        // Content longer than 30 characters is dropped silently, both for loaded and self-sent
        // danmu.
        if (it.content.length > 30) {
            return
        }
        // mContext must already be created by initDanmuView, or the !! throws.
        val danmaku = mContext!!.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        danmaku.setTag(R.id.userProfileId, it.creator.id)
        danmaku.setTag(R.id.islandTvIsMy, isMySend)
        danmaku.text = "" + it.content.regexN2Space().trim()
        danmaku.padding = 1
        danmaku.priority = 0
        danmaku.isLive = false
        danmaku.textShadowColor = Color.BLACK
        if (isMySend) {
            danmaku.time = (findViewById<DanmakuView>(R.id.danmakuView)!!.currentTime + 2000)
        } else {
            // Server danmu are placed 1200 ms after their recorded play_time, while a danmu sent
            // from here appears 2000 ms after the view's current time.
            danmaku.time = (it.play_time + 1200).toLong()
        }
        // Size scales with displayer density minus 0.6, e.g. density 3.0 gives 16 * 2.4 = 38.4.
        danmaku.textSize = 16f * (mParser.displayer.density - 0.6f)
        danmaku.textColor = Color.parseColor("#ffffff")
        findViewById<DanmakuView>(R.id.danmakuView).addDanmaku(danmaku)
    }


    /**
     * 添加所有弹幕
     */
    private fun addAllDanmu() {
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
        getPassportColor()
        // The context, parser and callback are set up once; later calls only refresh the passport
        // colours, which the existing cache stuffer does not see.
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
            // start() here runs before prepare(); the prepared() callback below calls start()
            // again once the parser is loaded.
            findViewById<DanmakuView>(R.id.danmakuView).start()
            // mParser is lateinit and is assigned only here, so addDanmu and anything reading
            // mParser must run after initDanmuView.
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
            // Preparation needs both the parser and the context built above; the callback must be
            // set before this so prepared() is delivered.
            findViewById<DanmakuView>(R.id.danmakuView).prepare(mParser, mContext)
            findViewById<DanmakuView>(R.id.danmakuView).enableDanmakuDrawingCache(false)
        }
    }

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
            { callback(it) },
            { callback(CommentListView.LoadDataResponse()) }
        )
    }

    /**
     * 获取弹幕列表
     */
    private fun getDanmuList() {
        ivideosGetDanmukuParser.getDanmu(
            getFeed().id,
            "",
            999,
            0,
            "",
            { danmu_list: ArrayList<IslandTvDanmuModel>? ->
                danmu_list?.let {
                    // The result is applied on the UI thread because it touches danmuList and the
                    // DanmakuView; a null list leaves the current danmu untouched.
                    runOnUiThread {
                        // Clearing the list does not remove danmu already added to the view, so a
                        // repeated fetch adds them to the view again.
                        danmuList.clear()
                        danmuList.addAll(it)
                        addAllDanmu()
                    }
                }
            }
        )
    }


    /**
     * With no stream, an empty parser is returned so prepare() still works with no built-in danmu.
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

    override fun onBackPressed() {
        // In landscape, Back first returns to portrait and restores the portrait layout; only a
        // portrait Back closes the screen.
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
        // Inside apply, this is the current reportType, so value is stored only while the current
        // value equals "正常"; a null or any other value is left unchanged, and later calls cannot
        // overwrite it.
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
        if (this.listFrom.isNullOrEmpty()) {
            // toString() on a null extra yields the text "null", so the returned value is never
            // null and the !! below cannot throw; an absent extra is cached as "null".
            listFrom = intent.getStringExtra("listFrom").toString()
        }
        return listFrom!!
    }

    private fun getSonFrom(): String {
        if (this.sonFrom.isNullOrEmpty()) {
            // Same as listFrom: a missing extra becomes the text "null", and a non-empty cached
            // value is returned without rereading the intent.
            sonFrom = intent.getStringExtra("sonFrom").toString()
        }
        return sonFrom!!
    }

    /**
     * 累计播放时长
     */
    private fun genPlaySumTime() {
        // Zero marks "no running segment", so calling this twice adds the elapsed span only once;
        // resetting to 0 closes the segment.
        if (playTimeMillis > 0) {
            playSumTime += (System.currentTimeMillis() - playTimeMillis)
            playTimeMillis = 0
        }
    }

    override fun finish() {
        // Music paused by this screen is toggled back once on finish, and the flag is cleared so
        // it is not toggled twice.
        if (isPauseMusic) {
            MediaManager.toggleMusic()
            isPauseMusic = false
        }
        super.finish()
    }
}
