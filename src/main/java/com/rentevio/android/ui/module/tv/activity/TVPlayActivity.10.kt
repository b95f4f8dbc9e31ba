package com.rentevio.android.ui.module.tv.activity

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentChildListActivity
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.aliplayer.Util
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import java.io.Serializable
import java.util.Formatter
import java.util.Locale
import kotlin.math.abs
import master.flame.danmaku.ui.widget.DanmakuView

class TVPlayActivity : BaseActivity() {

    private var GESTURE_FLAG = 0
    private var currentVolume = 0
    private var destPlayingTime = 0L
    private var duration = 0L
    private var firstScroll = false
    private var isLandscape = false
    private var maxVolume = 0
    private var playingTime = 0L
    private var startX = 0f
    private var startY = 0f
    private var feed = IslandTvFeedModel()
    private lateinit var listFrom: String
    private lateinit var sonFrom: String
    private val GESTURE_MODIFY_PROGRESS = 1
    private val GESTURE_MODIFY_VOLUME = 2
    private val GESTURE_MODIFY_BRIGHT = 3
    // Minimum movement before a gesture type is chosen
    private val Distance = 1
    private var brightness = -1f
    private var destBrightness = 0f

    override fun layoutContentResID(): Int = R.layout.activity_tv_play

    override fun showFloatingViewIfAvailable(): Boolean = false

    companion object {

        private val activityWhiteList = arrayListOf(
            CreateCommentActivity::class.java,
            IslandTvShareActivity::class.java,
            IslandTvFeedCommentListActivity::class.java,
            FeedLikePassportListWidgetActivity::class.java,
            FeedCommentChildListActivity::class.java,
        )

        private fun isWhiteListActivity(): Boolean {
            val topActivityClass = IslandApplication.getInstance().topActivityClass ?: return false
            return activityWhiteList.contains(topActivityClass)
        }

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
            // If an overlay screen from the whitelist is on top, it is closed first so the new
            // player does not open beneath it.
            if (isWhiteListActivity()) {
                AppManager.getInstance().finishActivity()
            }
            Intent(context, TVPlayActivity::class.java).run {
                putExtra("feed", feed as Serializable)
                putExtra("listFrom", listFrom)
                putExtra("sonFrom", sonFrom)
                putExtra("currentPlayPosition", currentPlayPosition).putExtra("KEY_IsCollect", isCollect).putExtra("collectUserId", collectUserId)
                context.startActivity(this)
            }
            // When one player launches another, the old one is finished with no animation, so only
            // one player instance stays on the stack.
            if (context is TVPlayActivity) {
                context.overridePendingTransition(0, 0)
                context.finish()
            }
        }
    }

    /**
     * Touch handler for swipe gestures over the player. Only the first move past Distance picks
     * the gesture type, and it stays fixed until UP or CANCEL. Returns true only while a progress
     * swipe is in progress.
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
                // Position, duration, volume and brightness are read once at DOWN so every MOVE is
                // measured against this starting state, not against the previous move.
                playingTime = findViewById<AliPlayerView>(R.id.ali_player_view)?.currentPosition ?: 0
                duration = findViewById<AliPlayerView>(R.id.ali_player_view)?.duration ?: 0
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // Brightness is read from the app only the first time. After that it keeps the
                // value left by the last gesture, which is stored at UP.
                if (brightness < 0) {
                    brightness = AppUtils.getAppBrightness(this)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                // Positive values mean the finger moved left or up from where it went down.
                val distanceX: Float = startX - moveX
                val distanceY: Float = startY - moveY

                val width = findViewById<AliPlayerView>(R.id.ali_player_view).width
                val height = findViewById<AliPlayerView>(R.id.ali_player_view).height

                if (firstScroll && (abs(distanceX) > Distance || abs(distanceY) > Distance)) {
                    firstScroll = false
                    findViewById<LinearLayout>(R.id.layout_gesture_progress)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_gesture_volume)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_gesture_bright)?.visibility = View.GONE
                    // Horizontal wins ties, so a perfect diagonal is treated as a seek. The
                    // abs(distanceX) > 0 check keeps a purely vertical move out of this branch.
                    if (abs(distanceX) > 0 && abs(distanceX) >= abs(distanceY)) {
                        // 判定为快进或快退
                        findViewById<LinearLayout>(R.id.layout_gesture_progress).visibility = View.VISIBLE
                        GESTURE_FLAG = GESTURE_MODIFY_PROGRESS
                    } else {
                        // 判定为音量调节或屏幕亮度调节 仅限于视频横屏时才有效果 竖屏下不处理
                        if (!isLandscape) return false
                        // Only the right two fifths of the width control volume and only the left
                        // two fifths control brightness. A vertical swipe starting in the middle
                        // fifth picks neither.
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
                    // A full-width swipe moves playback by the whole duration. Because distanceX
                    // is start minus current, swiping right moves forward. For example, with width
                    // 1000, duration 600000 ms and a 250 px swipe right, the target is the start
                    // position plus 150000 ms, clamped to [0, duration].
                    destPlayingTime = playingTime - (distanceX * duration / width).toInt()
                    if (destPlayingTime < 0) destPlayingTime = 0
                    else if (destPlayingTime >= duration) destPlayingTime = duration
                    // The position and duration labels share this builder and formatter.
                    val stringBuilder = StringBuilder()
                    val formatter = Formatter(stringBuilder, Locale.getDefault())
                    findViewById<TextView>(R.id.tv_gesture_position)?.text = Util.getStringForTime(stringBuilder, formatter, destPlayingTime)
                    findViewById<TextView>(R.id.tv_gesture_duration)?.text = Util.getStringForTime(stringBuilder, formatter, duration)
                } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
                    // Swiping up raises the volume. A full-height swipe covers the whole range, so
                    // with maxVolume 15 and height 900, a 300 px upward swipe adds 5 steps.
                    var destVolume = (currentVolume + (distanceY * maxVolume / height).toInt())
                    if (destVolume < 0) destVolume = 0
                    else if (destVolume > maxVolume) destVolume = maxVolume
                    findViewById<ProgressBar>(R.id.progress_gesture_volume)?.progress = 100 * destVolume / maxVolume
                    // The flags argument is 0, so the system volume UI is not shown and this
                    // layout's own progress bar takes its place.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, destVolume, 0)
                } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
                    // The full height spans a brightness change of 1.0. The lower bound of 0.01
                    // keeps the window from going fully dark.
                    destBrightness = brightness + distanceY / height
                    if (destBrightness > 1) destBrightness = 1f else if (destBrightness < 0.01f) destBrightness = 0.01f
                    val attributes = window.attributes
                    attributes.screenBrightness = destBrightness
                    window.attributes = attributes
                    findViewById<ProgressBar>(R.id.progress_gesture_bright)?.progress = (destBrightness * 100).toInt()
                }
                // Volume and brightness swipes return false even though they act on the event.
                return GESTURE_FLAG == GESTURE_MODIFY_PROGRESS
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // This runs on every UP. If the touch was not a brightness swipe, destBrightness
                // still holds an older value, or 0 if no brightness swipe has happened yet.
                brightness = destBrightness
                if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                    // The seek is applied only when the finger lifts, not during MOVE. The player
                    // and the danmaku layer are moved to the same target so they stay in sync.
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

}
