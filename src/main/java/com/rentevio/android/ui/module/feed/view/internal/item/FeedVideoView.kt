/*
 * Shows a muted, looping video preview inside a feed item. initViewData inflates a fresh child
 * layout for each new feed, hides the player behind a thumbnail and sends taps to
 * DataProvider.showMedia. The caller drives playback through play, pause and releasePlaying, and
 * the thumbnail comes off only once rendering has started. The view field holds the current
 * layout, and while it is null play and pause do nothing and return false.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.player.IPlayer
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.ui.view.widget.ManagedRatioFrameLayout
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.video.VideoUtils

class FeedVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    /**
     * Receives the tap. The last argument is the ratio container, passed so the receiver has the
     * on-screen video view.
     */
    interface DataProvider {
        fun showMedia(feed: Feed, position: Int = 0, isDetail: Boolean = false, isTalk: Boolean = false, view: View?)
    }

    var dataProvider: DataProvider? = null


    private var feed: Feed? = null
    /**
     * Inflated layout for the current feed, or null when the feed has no playable video.
     */
    private var view: View? = null


    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        if (this.feed == feed) {
            return
        }
        this.feed = feed

        this.removeAllViews()
        // This must run before view is cleared, because releasePlaying reaches the old player
        // through view.
        releasePlaying()
        this.view = null

        val video = feed.video
        val url = video?.url
        // A missing video or an empty URL collapses the item and leaves view null.
        if (video == null || url.isNullOrEmpty()) {
            this.visibility = View.GONE
            return
        }
        this.visibility = View.VISIBLE
        this.radius(4)

        val view = LayoutInflater.from(context).inflate(R.layout.view_feed_list_linear_item_video, null)
        this.view = view
        addView(this.view)
        // Ratio sizing is applied only when both dimensions are known. Otherwise the layout keeps
        // its XML size.
        if (video.height != 0 && video.width != 0) {
            view.findViewById<ManagedRatioFrameLayout>(R.id.layout_video)?.setData(
                video.width, video.height, 3f, ScreenUtils.screenWidth - ScreenUtils.dpToPx(140)
            )
        }

        // 视频
        view.findViewById<AliPlayerView>(R.id.ali_player_view)?.setUrl(video.url)
        // The preview loops silently, and the player stays invisible under the thumbnail until
        // play() shows it.
        view.findViewById<AliPlayerView>(R.id.ali_player_view)?.setLoop(true)
        view.findViewById<AliPlayerView>(R.id.ali_player_view)?.setVolume(0f)
        view.findViewById<AliPlayerView>(R.id.ali_player_view)?.isPositionViewCountDown = true
        view.findViewById<AliPlayerView>(R.id.ali_player_view)?.visibility = View.INVISIBLE
        view.findViewById<FrameLayout>(R.id.layout_video_thumbnail)?.visibility = View.VISIBLE
        view.findViewById<HotImageView>(R.id.iv_video_thumbnail)?.radius(3)

        // 视频图片
        if (CheckingUtils.isUrl(url)) {
            // 从后端获取图片
            val fileUrl = ImageUrlUtils.getVideoThumbnail(video, video.duration / 2) // 取中间的一张
            // A remote URL gets a frame from the server at half the duration, for example 5000 for
            // a duration of 10000. A local path is decoded on the device instead.
            view.findViewById<HotImageView>(R.id.iv_video_thumbnail)?.setData(fileUrl, 3)
        } else {
            // 客户端获取图片
            VideoUtils.getVideoThumb(url)?.let { bitmap ->
                view.findViewById<HotImageView>(R.id.iv_video_thumbnail)?.setImageBitmap(bitmap)
            }
        }
        // Duration is divided by 1000 before formatting, so 65000 becomes 65.0.
        view.findViewById<TextView>(R.id.tv_video_duration)?.text = VideoUtils.getVideoFormatFromTime(video.duration.toDouble() / 1000)

        // 播放按钮
        view.findViewById<ImageView>(R.id.btn_video_play)?.visibility = View.GONE
        // The play button stays hidden in every state this class sets, but it still carries the
        // list position as its tag.
        view.findViewById<ImageView>(R.id.btn_video_play)?.tag = position


        this.click {
            // Shared feeds ignore taps.
            if (params.isShare()) {
                return@click
            }
            dataProvider?.showMedia(feed, 0, false, false, this@FeedVideoView.view?.findViewById<ManagedRatioFrameLayout>(R.id.layout_video))
        }

    }

    fun play(): Boolean {
        view ?: return false
        // Playback is set up only when the player is neither started nor prepared. Otherwise it is
        // already running, and the method reports success.
        if (view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.currentState != IPlayer.started &&
            view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.currentState != IPlayer.prepared
        ) {
            view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.addOnRenderingStartListener {
                // The state is checked again when the first frame renders, so a pause between
                // start and rendering keeps the thumbnail visible.
                if (view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.currentState != IPlayer.started &&
                    view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.currentState != IPlayer.prepared
                ) {
                    return@addOnRenderingStartListener
                }
                view?.findViewById<FrameLayout>(R.id.layout_video_thumbnail)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.btn_video_play)?.visibility = View.GONE
            }
            // Each setup call prepares, starts and reveals the player, and alpha is reset to 1,
            // which pause's delayed check relies on.
            view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.prepare()
            view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.start()
            view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.visibility = View.VISIBLE
            view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.alpha = 1f
            return true
        }
        return true
    }

    fun pause(): Boolean {
        view ?: return false
        view?.findViewById<FrameLayout>(R.id.layout_video_thumbnail)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.btn_video_play)?.visibility = View.GONE
        view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.pause()
        view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.seekTo(0)
        // Alpha 0 marks a pending hide. If play() runs within the 50 ms it restores alpha to 1 and
        // the player stays visible.
        view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.alpha = 0f
        view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.postDelayed({
            // The player is made INVISIBLE only if no play() call has happened since the pause.
            if (view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.alpha == 0f) {
                view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.visibility = View.INVISIBLE
                return@postDelayed
            }
        }, 50)
        return true
    }

    fun releasePlaying() {
        // The pause resets the thumbnail and rewinds before the player is released.
        pause()
        view?.findViewById<AliPlayerView>(R.id.ali_player_view)?.release()
    }

}
