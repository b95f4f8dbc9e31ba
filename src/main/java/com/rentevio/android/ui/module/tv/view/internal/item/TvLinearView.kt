/*
 * Shows one feed item as a list row with a cover, title, creator avatar and counts, and plays a
 * muted, looping preview of its video in place. initViewData stores the feed and fills the views.
 * The list then drives the preview through playVideo, pauseVideo and releasePlaying. playVideo
 * fetches a play auth for the feed's vid through IVideosPlayAuthPresenter and caches both values.
 * play hands them to the player, which starts once it reports prepared. The thumbnail, duration
 * and play icon stay visible while idle and are hidden only after rendering starts.
 */
package com.rentevio.android.ui.module.tv.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.aliyun.player.IPlayer
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.module.tv.activity.TVPlayActivity
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.IVideosPlayAuthPresenter
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.video.VideoUtils
import kotlinx.android.synthetic.main.view_tv_list_linear_item.view.*

class TvLinearView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    private var feed: IslandTvFeedModel? = null

    // Lower bound for the height-to-width ratio; at 0.0 only the 1.0 cap has any effect.
    private var minScale = 0.0

    private val maxScale = 1.0

    private val iVideosPlayAuthPresenter = IVideosPlayAuthPresenter()
    // vid and playAuth cache the last fetched auth so that replaying the same video skips the
    // request; isLoadingAuth blocks a second request while one is pending.
    private var vid = ""
    private var playAuth = ""
    private var isLoadingAuth = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_tv_list_linear_item, this, true)
    }

    fun initViewData(position: Int, feed: IslandTvFeedModel, params: TVListView.Params) {
        this.feed = feed
        GrowingIOTrackHelper.iVideoExposure(this, feed, params.from, params.sonFrom)

        // This is height over width. A 1920x1080 video gives 0.5625, so its box is 0.5625 times
        // the screen width tall. A 1080x1920 video gives about 1.78, which is capped to 1.0, so
        // its box is square.
        val imageRatio = feed.height * 1.0 / feed.width
        val videoRatio = imageRatio.coerceAtMost(maxScale).coerceAtLeast(minScale)

        val height = videoRatio * ScreenUtils.screenWidth

        layout_video?.setRatio(ScreenUtils.screenWidth, height.toInt())

        Glide.with(context).load(feed.cover_url).centerCrop().into(iv_video_thumbnail)

        // duration is in milliseconds, so 95000 becomes 95.0 seconds before formatting.
        tv_video_duration?.text =
            VideoUtils.getVideoFormatFromTime((feed.duration.toDouble()) / 1000)

        tv_title?.let { textView ->
            val text = feed.title.trim()
            textView.text = text
            textView.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        iv_avatar?.setData(
            feed.creator.startColorStr, feed.creator.endColorStr,
            ImageThumbnailUtils.passportAvatar(feed.creator.avatar),
            2f
        )
        // Opens the creator's profile with a UserProfile that carries only the creator id,
        // together with the list source.
        iv_avatar?.click {
            it.context.let { context ->
                UserActivity.newInstance(
                    context = context,
                    params = UserActivity.Params().also {
                        val profile = UserProfile()
                        profile.uid = feed.creator.id
                        it.userProfile = profile
                        it.from = params.from
                    }
                )
            }
        }

        iv_avatar_v_flag?.visibility = View.GONE

        val displayUserName = feed.creator.name
        // Falls back to a single space when the name is null or empty.
        tv_nickname?.text = if (displayUserName.isNullOrEmpty()) " " else displayUserName

        tv_play_count?.let { textView ->
            textView.text = "${feed.play_count.countFormat()} · 来自${feed.island.name}"
        }

        click {
            // A preview passes its position only while it is playing, so the full player can
            // continue from there; otherwise the full player starts at 0.
            val alreadyPlayTime = if (ali_player_view?.currentState == IPlayer.started) {
                ali_player_view?.currentPosition ?: 0L
            } else {
                0L
            }
            TVPlayActivity.newInstance(
                context = context,
                feed = feed,
                listFrom = params.from,
                sonFrom = params.sonFrom,
                currentPlayPosition = alreadyPlayTime,
                isCollect = params.isCollect,
                collectUserId = params.collectUserId
            )
        }
    }

    val videoWidth get() = layout_video?.width ?: 0

    val videoHeight get() = layout_video?.height ?: 0

    val videoTop get() = layout_video?.top ?: 0

    // This is the gap between the bottom of the video box and this view's bottom edge, not a
    // coordinate.
    val videoBottom get() = height - (layout_video?.bottom ?: 0)

    fun playVideo(): Boolean {
        val vid = this.feed?.vid
        // With no vid, stop any preview, drop the auth and report that nothing plays.
        if (vid.isNullOrEmpty()) {
            pauseVideo()
            this.playAuth = ""
            return false
        }
        if (this.vid.isNullOrEmpty() || this.vid != vid) {
            this.vid = vid
            // pauseVideo must run before playAuth is cleared, because it only pauses the player
            // while an auth is held.
            pauseVideo()
            this.playAuth = ""
        }
        // If the player is already prepared or playing, leave it running and report success.
        if (ali_player_view?.currentState == IPlayer.prepared || ali_player_view?.currentState == IPlayer.started) return true
        // An auth request is pending, and its success callback will call play.
        if (isLoadingAuth) return true

        // Show the cover and overlays until the first frame renders.
        iv_video_thumbnail?.alpha = 1f
        tv_video_duration?.alpha = 1f
        playImage?.alpha = 1f

        if (this.playAuth.isNullOrEmpty()) {
            // 核实视频权限
            isLoadingAuth = true
            // The first callback stores the returned auth and starts playback; the last callback
            // clears isLoadingAuth.
            iVideosPlayAuthPresenter.playAuth(
                vid,
                { auth ->
                    auth?.let {
                        this.playAuth = it.auth
                        play()
                    }
                },
                { },
                { isLoadingAuth = false })
        } else {
            play()
        }

        return true
    }

    private fun play() {
        // The overlays are hidden only if rendering starts while the player is prepared or
        // started.
        ali_player_view?.addOnRenderingStartListener {
            if (ali_player_view?.currentState == IPlayer.prepared || ali_player_view?.currentState == IPlayer.started) {
                iv_video_thumbnail?.alpha = 0f
                tv_video_duration?.alpha = 0f
                playImage?.alpha = 0f
            }
        }
        ali_player_view?.setVidAuth(vid, playAuth)
        // Playback begins in onPreparedListener once prepare completes.
        ali_player_view?.addOnPreparedListener(onPreparedListener)
        ali_player_view!!.setVolume(0f)
        ali_player_view!!.setLoop(true)
        ali_player_view!!.isPositionViewCountDown = true
        ali_player_view?.prepare()
    }

    fun pauseVideo(): Boolean {
        // Clearing the flag lets the next playVideo request an auth again.
        isLoadingAuth = false
        iVideosPlayAuthPresenter.dispose()

        // The player only receives a source once an auth exists, so without one there is nothing
        // to pause. Seeking to 0 makes the next preview start from the beginning.
        if (!playAuth.isNullOrEmpty()) {
            ali_player_view?.removeOnPreparedListener(onPreparedListener)
            ali_player_view?.pause()
            ali_player_view?.seekTo(0)
        }
        iv_video_thumbnail?.alpha = 1f
        tv_video_duration?.alpha = 1f
        playImage?.alpha = 1f
        return true
    }

    fun releasePlaying() {
        pauseVideo()
        // Pausing first resets the loading flag and restores the overlays before the player is
        // released.
        ali_player_view?.release()
    }

    private val onPreparedListener: IPlayer.OnPreparedListener = IPlayer.OnPreparedListener {
        ali_player_view?.start()
    }

}
