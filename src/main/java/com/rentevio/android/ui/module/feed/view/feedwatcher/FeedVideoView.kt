/*
 * Shows one video feed item, with a blurred thumbnail and a cover image while the clip loads, and
 * reports how long it was watched. setData keeps the item, loads the thumbnails, schedules
 * setMediaRatio for 200 ms later, then sets the URL and prepares the player. onResume starts
 * playback, pauses background music and takes the wake lock. onPause releases the lock and, after
 * an optional 500 ms delay on the main thread, either keeps playing or restores music, reports
 * watch time and pauses. The player's state listener and playVideoTrack share playTimeMillis and
 * playDuration, and detaching the view ends in onDestroyView.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.aliyun.player.IPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rentevio.android.R
import com.rentevio.android.framework.ui.base.ActivityPausedEvent
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentChildListActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentListActivity
import com.rentevio.android.ui.module.feed.activity.FeedShareActivity
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherView.FeedData
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.video.VideoUtils

import kotlinx.android.synthetic.main.view_feed_video.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * feedData, onPressListeners and setCurrentShow come from FeedView.
 */
class FeedVideoView(context: Context) : FeedView(context) {
  /**
   * Set true in onResume and false at the very start of onPause; toggle uses it to choose between
   * pausing and resuming.
   */
  private var isPlayWhenReady = false
  /**
   * Cancelled in onDestroyView so the delayed setMediaRatio does not run after the view is torn
   * down.
   */
  private var mediaRatioJob: Job? = null

  var powerManager: PowerManager? = null
  private var wakeLock: PowerManager.WakeLock? = null
  /**
   * True only after onResume paused background music; a delayed onPause resumes the music and
   * clears it.
   */
  var isPauseMusic: Boolean = false
  /**
   * Marks a pause started by toggle so that pause skips the watch-time report once; onPause then
   * clears it.
   */
  var isTogglePause: Boolean = false

  init {
    LayoutInflater.from(context).inflate(R.layout.view_feed_video, this, true)
    // If the power service or the lock can't be obtained, powerManager or wakeLock stays null, and
    // each later use checks for null first.
    try {
      powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
      @Suppress("DEPRECATION")
      wakeLock = powerManager!!.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG")
    } catch (e: Throwable) {
    }
    addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {}
      override fun onViewDetachedFromWindow(v: View) {
        this@FeedVideoView.onDestroyView()
      }
    })
    progress_bar_video_loading?.indeterminateDrawable?.setColorFilter(
      ResourceUtils.getColor(R.color.white_85),
      PorterDuff.Mode.SRC_IN
    )
    // The spinner stays visible until the player reports loading end or the started state.
    initPlayer()
    setLoading(true)
  }

  private var videoUrl = ""

  private fun setLoading(loading: Boolean) {
    progress_bar_video_loading?.isVisible = loading
  }

  private fun initPlayer() {
    ali_player_view?.apply {
      setLoop(true)
      setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
        override fun onLoadingBegin() {
          setLoading(true)
        }

        override fun onLoadingProgress(percent: Int, netSpeed: Float) {
        }

        override fun onLoadingEnd() {
          setLoading(false)
        }
      })
      setOnClickListener {
        onPressListeners.forEach { it.onSinglePress() }
      }
      setOnLongClickListener {
        onPressListeners.forEach { it.onLongPress(feedData) }
        true
      }
      // Timing: entering started records the start time once, and any other state adds the elapsed
      // time to playDuration and clears the start. Started at t=1000 and paused at t=4000 adds
      // 3000 ms.
      addOnStateChangedListener {
        if (IPlayer.started == it) {
          setLoading(false)
          if (playTimeMillis == 0L) {
            playTimeMillis = System.currentTimeMillis()
          }
        } else {
          if (playTimeMillis > 0) {
            playDuration += System.currentTimeMillis() - playTimeMillis
            playTimeMillis = 0
          }
        }
        // Player duration is in ms, so 15000 gives 15 and hides the progress bar, while 16000
        // shows it; a duration of 0 also hides it.
        val duration = (ali_player_view?.duration ?: 0) / 1000
        ali_player_view?.findViewById<View>(R.id.player_progress)?.isGone = duration <= 15
      }

      addOnRenderingStartListener {
        iv_video_cover?.isGone = true
      }
    }
    // Goes through onResume so isPlayWhenReady, music and the wake lock stay in step with
    // playback.
    ali_player_view?.findViewById<View?>(R.id.player_play)?.setOnClickListener {
      onResume()
    }
  }

  private var playTimeMillis = 0L

  private var playDuration = 0L

  // Reports the accumulated watch time and resets the counters.
  private val playVideoTrack: () -> Unit = {
    val videoDuration = ali_player_view?.duration?.toInt() ?: 0
    if (playTimeMillis > 0) {
      // Adds the stretch still running when the report is made.
      playDuration += System.currentTimeMillis() - playTimeMillis
    }
    if (playDuration > 0) {
      // Nothing is sent when no play time has built up.
      GrowingIOTrackHelper.playVideo(feedData?.feed, videoDuration, playDuration.toInt())
    }
    playTimeMillis = 0
    playDuration = 0
  }

  /**
   * Only prepares the player; playback starts when onResume calls start.
   */
  private fun playVideo() {
    ali_player_view?.let {
      it.setUrl(videoUrl)
    }
    ali_player_view?.prepare()
  }

  /**
   * feedData is stored even on the early returns. An empty URL, or the URL already loaded, returns
   * before any reload, so rebinding the same item keeps the player as it is.
   */
  override fun setData(data: FeedData?) {
    feedData = data
    val show = data?.show
    if (show.isNullOrEmpty()) return
    if (videoUrl == show) return
    val thumb = data.thumb
    // The sharp thumbnail shows first; the blur callbacks below hide it and show the blurred copy.
    Glide.with(iv_video_thumbnail)
      .load(thumb)
      .centerCrop()
      .into(iv_video_thumbnail)
    // URL thumbnails are fetched with Glide; any other value goes to VideoUtils.getVideoThumb.
    if (CheckingUtils.isUrl(thumb)) {
      Glide.with(context)
        .load(thumb)
        .addListener(object : RequestListener<Drawable> {
          override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean,
          ): Boolean {
            return false
          }

          override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
          ): Boolean {
            // A BitmapDrawable gives its bitmap directly; any other drawable is rasterized only if
            // it has a positive intrinsic size. Otherwise the method returns false and no blur is
            // made.
            val bmp = (resource as? BitmapDrawable)?.bitmap
              ?: resource?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 }?.toBitmap()
              ?: return false
            // Blur radius 20; the callback swaps the sharp view for the blurred one.
            BitmapUtils.fastblur(bmp, 20) {
              iv_video_thumbnail?.isVisible = false
              iv_video_thumbnail_blur?.isVisible = true
              iv_video_thumbnail_blur?.setImageBitmap(it)
            }
            return false
          }
        })
        .submit()
    } else {
      val thumbBmp = VideoUtils.getVideoThumb(thumb)
      thumbBmp?.apply {
        BitmapUtils.fastblur(this, 20) {
          iv_video_thumbnail?.isVisible = false
          iv_video_thumbnail_blur?.isVisible = true
          iv_video_thumbnail_blur?.setImageBitmap(it)
        }
      }
    }
    // Runs on the main thread 200 ms later, where setMediaRatio reads this view's width and
    // height.
    mediaRatioJob = GlobalScope.launch(Dispatchers.Main) {
      delay(200)
      setMediaRatio()
    }
    // Set only after the thumbnails are scheduled, so the next setData with the same URL returns
    // early.
    videoUrl = show
    playVideo()
  }

  private fun setMediaRatio() {
    ali_player_view?.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
    val width = feedData?.feed?.video?.width ?: 0
    val height = feedData?.feed?.video?.height ?: 0
    // Example: a 720x1280 video gives 0.5625 and a 1080x2160 view gives 0.5. Since 0.5625 < 0.75
    // and > 0.5, the video fills and the cover is cropped. A 1920x1080 video (1.78) takes the fit
    // branch with the surface sized to the video. A height of 0 makes the ratio infinite or NaN,
    // so both tests fail and fit is used.
    val videoRatio = width.toFloat() / height
    val viewRatio = getWidth().toFloat() / getHeight()
    val scaleType: ImageView.ScaleType = if (videoRatio < 0.75f && videoRatio > viewRatio) {
      ali_player_view?.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL)
      ImageView.ScaleType.CENTER_CROP
    } else {
      ali_player_view?.setSurfaceTextureSize(width, height)
      ImageView.ScaleType.FIT_CENTER
    }
    // The cover uses the scale type chosen above, so it matches the video's framing until
    // rendering starts and hides it.
    iv_video_cover?.setImage(
      feedData?.thumb,
      scaleType = scaleType,
      sizeOverride = true,
      overrideWidth = Int.MAX_VALUE,
      overrideHeight = Int.MAX_VALUE
    )
  }

  /**
   * When playing, marks the pause as a toggle so no watch time is reported, then calls
   * setCurrentShow(true); otherwise resumes.
   */
  fun toggle() {
    if (isPlayWhenReady) {
      isTogglePause = true
      onPause()
      setCurrentShow(true)
    } else {
      onResume()
    }
  }

  fun seekTo(positionMs: Long) {
    try {
      ali_player_view?.seekTo(positionMs)
    } catch (e: Throwable) {
    }
  }

  override fun onResume() {
    super.onResume()
    isPlayWhenReady = true
    ali_player_view?.onResume()
    ali_player_view?.start()
    val pauseMusic = MediaManager.pauseMusic()
    if (pauseMusic) {
      isPauseMusic = true
    }
    // Acquired only when not already held, so repeated resumes don't stack acquisitions.
    if (null != wakeLock && wakeLock!!.isHeld.not()) {
      wakeLock!!.acquire()
    }
  }

  /**
   * Waits 500 ms, then pauses with delay set, so onPause waits another 500 ms before deciding.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun eventReceive(event: ActivityPausedEvent) {
    GlobalScope.launch {
      delay(500)
      withContext(Dispatchers.Main) {
        this@FeedVideoView.onPause(true)
      }
    }
  }

  override fun onPause(delay: Boolean) {
    super.onPause(delay)

    if (null != wakeLock && wakeLock!!.isHeld) {
      try {
        // Without reference counting, one release frees the lock however many times it was
        // acquired.
        wakeLock!!.setReferenceCounted(false)
        wakeLock!!.release()
      } catch (e: Throwable) {
      }
    }

    // Cleared at once, before the deferred work, so a toggle in between sees the paused state.
    isPlayWhenReady = false

    GlobalScope.launch {
      if (delay) delay(500)
      withContext(Dispatchers.Main) {
        try {
          val isBackground = AppUtils.isBackground()
          // In the foreground with the screen on, the pause is skipped in two cases: a delayed
          // pause while this view's activity is still the top and current one, or a top screen
          // from the listed comment, share, menu and like classes. Any exception in this check
          // falls through to pausing.
          if (!isBackground && null != powerManager && powerManager!!.isScreenOn) {
            val cls = IslandApplication.getInstance().topActivityClass
            val isSame = cls == (this@FeedVideoView.context as Activity).javaClass
            if (isSame && delay && AppManager.getInstance()
                .currentActivity() == (this@FeedVideoView.context as Activity)
            ) {
              return@withContext
            } else if (null != cls && (cls == CreateCommentActivity::class.java || cls == BottomMenuDialog::class.java || cls == FeedShareActivity::class.java ||
                  cls == FeedCommentListActivity::class.java || cls == FeedCommentChildListActivity::class.java || cls == FeedLikePassportListWidgetActivity::class.java)
            ) {
              return@withContext
            }
          }
        } catch (e: Throwable) {
        }
        // Music is resumed only on delayed pauses, and only if onResume had paused it.
        if (delay && isPauseMusic) {
          MediaManager.toggleMusic()
          isPauseMusic = false
        }
        // After a toggle pause the counters are kept, so the next report still includes this
        // session.
        if (!isTogglePause) {
          playVideoTrack()
        }
        if (isTogglePause) {
          isTogglePause = false
        }
        ali_player_view?.pause()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Cancelling first stops a pending ratio update; the player is released 200 ms later on the
    // view's message queue.
    mediaRatioJob?.cancel()
    mediaRatioJob = null
    postDelayed({
      ali_player_view?.release()
    }, 200)
  }
}
