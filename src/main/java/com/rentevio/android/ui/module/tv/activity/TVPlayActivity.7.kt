package com.rentevio.android.ui.module.tv.activity

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.widget.DispatchFrameLayout
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ClickListener
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.video.VideoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import master.flame.danmaku.ui.widget.DanmakuView

class TVPlayActivity : BaseActivity() {

    /**
     * 是否手动暂停过视频
     */
    private var isManualPause: Boolean = false

    /**
     * 是否横屏
     */
    var isLandscape: Boolean = false


    /**
     * 进度条是否正在拖动
     */
    private var videoSeekBarScrubbing = false


    private var playCompleteJob: Job? = null

    /**
     * 是否显示控制器
     */
    private var isControlLayoutShow = false

    /**
     * 最近一次操作控制器的时间
     */
    private var nowContrlTime = 0L

    /**
     *首次播放时间
     */
    private var playTimeMillis = 0L

    private fun onCloseAnimationUpdate(animation: ValueAnimator) {
        val height = animation.animatedValue as Int
        // 在回调中修改对应布局的高度
        val topView: View = findViewById(R.id.defaultVideoTopView)
        ViewUtils.setViewHeight(topView, height)
        ViewUtils.setViewHeight(findViewById<View>(R.id.defaultVideoBottomView), height)
    }

    private fun initVideoTopLayout() {


        feed.video_url

        // 先用 Glide 加载图片
        Glide.with(this).load(feed.cover_url).addListener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {

                // The cast assumes Glide gave a BitmapDrawable; returning false lets Glide carry
                // on with its normal handling.
                val drawable = resource as BitmapDrawable
                val bitmap: Bitmap = drawable.bitmap
                val callback = BlurredCoverCallback(this@TVPlayActivity)

                // The blur result comes back through the callback, which sets it as the video area
                // background; a null result leaves the background as it was.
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
                // The centre button shows again only if the controls were visible when loading
                // began.
                if (isControlLayoutShow) {
                    findViewById<FrameLayout>(R.id.centerPlayButton)?.visibility = View.VISIBLE
                }
            }
        })


        // 点击播放器事件
        findViewById<AliPlayerView>(R.id.ali_player_view)?.setOnClickListener(object : ClickListener() {

            override fun onSingleClick(view: View) {

                // An attitude of -1 turns off every player interaction: tap, double tap and
                // gestures.
                if (feed.attitude == -1) {
                    return
                }

                toggleVideoControlLayout()

                // 同时滚动到最上面并展开顶部栏

                tvListView.scrollTop()
                findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)

            }

            override fun onDoubleClick(view: View) {
                if (feed.attitude == -1) {
                    return
                }
                // A double tap reuses the play button's click, so pause and play stay on one path.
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
                    val consume = handleGesture(event)

                    // 如果已经消费了手势事件，向播放器发送取消事件
                    if (consume) {
                        val cancelEvent = MotionEvent.obtain(event)
                        // The copy keeps the pointer index bits, so the player sees a cancel for
                        // the same pointer and drops whatever gesture it had started; without it
                        // the player could also fire its own click or drag on a swipe that
                        // handleGesture already used.
                        cancelEvent.action = MotionEvent.ACTION_CANCEL or (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                        findViewById<AliPlayerView>(R.id.ali_player_view)?.onTouchEvent(cancelEvent)
                        // MotionEvent.obtain takes an event from a shared pool, so each copy must
                        // be recycled after use or the pool leaks.
                        cancelEvent.recycle()
                    }

                    return consume
                } else {
                    return false
                }

            }
        })

        // 视频全局监听穿透事件
        findViewById<DispatchFrameLayout>(R.id.rootView).setDispatchListener { ev ->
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

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    nowContrlTime = System.currentTimeMillis()
                    findViewById<TextView>(R.id.videoNowTime).setText(VideoUtils.getVideoFormatFromTime(progress))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                videoSeekBarScrubbing = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                videoSeekBarScrubbing = false
                seekBar?.let {
                    // Seek bar progress is in seconds, while the player seeks in milliseconds; for
                    // example, progress 75 seeks to 75000 ms. The danmaku view is given the raw
                    // seconds value.
                    val seekTime = it.progress * 1000L
                    findViewById<AliPlayerView>(R.id.ali_player_view).seekTo(seekTime)
                    findViewById<DanmakuView>(R.id.danmakuView).seekTo(it.progress * 1L)
                    nowContrlTime = System.currentTimeMillis()
                }
            }
        })


        // 监听播放位置
        findViewById<AliPlayerView>(R.id.ali_player_view).addPlayingListener(object : AliPlayerView.PlayingListener {
            override fun progress(position: Long, duration: Long) {
                // 传入的毫秒
                val nowPositionSecond = (position / 1000).toInt()

                // 给全局变量中的时间赋值
                MemoryStaticObject.videoNowTime = position.toInt()

                // While the user drags the bar, playback updates must not move the thumb or
                // overwrite the time the drag is showing.
                if (!videoSeekBarScrubbing) {
                    // 更新进度条
                    findViewById<SeekBar>(R.id.videoSeekBar).progress = nowPositionSecond
                    // 更新当前时间
                    findViewById<TextView>(R.id.videoNowTime).setText(VideoUtils.getVideoFormatFromTime(nowPositionSecond))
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

    private fun onVideoComplete() {
        findViewById<FrameLayout>(R.id.playCompleteLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_input).visibility = View.GONE
        findViewById<FrameLayout>(R.id.playCompleteLayout).setOnClickListener(::onPlayCompleteLayoutClick)

        val topActivityClass = IslandApplication.getInstance().topActivityClass
        val ifNeedCounting = if (isLandscape) {
            findViewById<TextView>(R.id.goTopMoreVideoText).visibility = View.GONE
            // In landscape the countdown is skipped only when one of these screens is on top; that
            // list differs from the portrait one, which checks CreateCommentActivity instead of
            // the comment list.
            topActivityClass != IslandTvFeedCommentListActivity::class.java && topActivityClass != FeedLikePassportListWidgetActivity::class.java && topActivityClass != IslandTvShareActivity::class.java
        } else {
            findViewById<TextView>(R.id.goTopMoreVideoText).visibility = View.VISIBLE
            // The countdown starts in portrait only when the scroll content is as tall as the app
            // bar, that is, when the list is scrolled back to the top, and no comment, like list
            // or share screen is on top.
            findViewById<FrameLayout>(R.id.scrollContentLayout).measuredHeight == findViewById<AppBarLayout>(R.id.appBarLayout).measuredHeight && topActivityClass != CreateCommentActivity::class.java && topActivityClass != FeedLikePassportListWidgetActivity::class.java && topActivityClass != IslandTvShareActivity::class.java
        }

        if (ifNeedCounting) {
            // The counter is in a Ref so the coroutine can change it; 6 steps of 1000 ms give
            // about six seconds before the next video plays.
            val time = Ref.IntRef()
            time.element = 6
            // The job is kept so a replay can cancel it; if it is not cancelled, playNext runs
            // even after the user has chosen to replay.
            playCompleteJob = GlobalScope.launch {
                // 倒计时结束后自动播放下一个
                while (time.element > 0) {
                    delay(1000L)
                    time.element--
                }
                // playNext reads views and starts an activity, so it must run on the main thread
                // and not on the GlobalScope worker.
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
    private fun onPlayCompleteNextClick(view: View) {
        playNext("相关推荐-用户主动选择")
    }

    private fun onPlayCompleteRetryClick(view: View) {
        findViewById<FrameLayout>(R.id.playCompleteLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_input).visibility = View.VISIBLE
        playCompleteJob?.cancel()
        playCompleteJob = null
        // Replay rewinds to 0 and restarts both the player and the danmaku after the countdown has
        // been cancelled.
        findViewById<AliPlayerView>(R.id.ali_player_view).seekTo(0)
        findViewById<AliPlayerView>(R.id.ali_player_view).start()
        findViewById<DanmakuView>(R.id.danmakuView).start()
    }

    private fun onVideoError(errorInfo: ErrorInfo) {
        // The retry button plays again through allPlay and does not rebuild the source.
        reportType = "弱网"
        videoErrorRetry { allPlay() }
    }

    private fun onPlayerStateChanged(state: Int) {
        if (state == IPlayer.started) {
            // Only the first start is recorded; later starts after a pause keep the first
            // timestamp.
            if (playTimeMillis == 0L) {
                // 刚开始播放
                playTimeMillis = System.currentTimeMillis()
            }
        } else {
            // 其他状态时统计播放时长
            genPlaySumTime()
        }
    }

    private fun onCenterPlayClick(view: View) {
        if (findViewById<AliPlayerView>(R.id.ali_player_view).currentState == IPlayer.started) {
            // The flag records that the pause came from the user, not from the system.
            isManualPause = true
            allPause()
            pauseAnimation()
        } else {
            isManualPause = false
            allPlay()
            playAnimation()
        }
    }

    private fun onCenterPauseClick(view: View) {
        // The pause image only forwards to the play image, which switches state based on the
        // player's current state.
        findViewById<ImageView>(R.id.centerPlayImageViewPlay).performClick()
    }

    private fun videoErrorRetry(callback: () -> Unit = {}) {
        findViewById<LinearLayout>(R.id.retryPlayLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.retryPlayLayout).setOnClickListener { view -> onRetryClick(callback, view) }
    }

    private fun onRetryClick(callback: () -> Unit, view: View) {
        findViewById<LinearLayout>(R.id.retryPlayLayout).visibility = View.GONE
        callback()
    }


    var nextPosition = 0
    fun playNext(listFrom: String) {
        val tvFeeds = tvListView.getTVFeeds()
        // Once the index reaches the end of the list it wraps back to 0. An empty list still fails
        // on the read below, and an index past the size is not wrapped.
        if (nextPosition == tvFeeds.size) {
            // 播放到末尾时从第一个开始播放
            nextPosition = 0;
        }
        val tvFeed = tvFeeds[nextPosition]
        TVPlayActivity.Companion.newInstance(this, tvFeed, listFrom, feed.id)
    }

}

// 将模糊后的封面设为视频区域背景
private class BlurredCoverCallback(val activity: TVPlayActivity) : (Bitmap?) -> Unit {

    override fun invoke(result: Bitmap?) {
        if (result != null) {
            activity.findViewById<FrameLayout>(R.id.layout_video)?.background = BitmapDrawable(activity.resources, result)
        }
    }
}
