/*
 * Shows one video feed item as a rounded card in a waterfall list. The init block inflates the
 * card layout into this view. initViewData then fills it from one IslandTvFeedModel: it logs an
 * exposure, sizes the media frame to the video's aspect ratio, and loads the cover. It also fills
 * the title, avatar, nickname, play count and duration, and makes a tap open TVPlayActivity with
 * the source taken from TVListView.Params.
 */
package com.rentevio.android.ui.module.tv.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.module.tv.activity.TVPlayActivity
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.StringCodecUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.video.VideoUtils

class TvWaterFallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :BaseView(context, attrs){

    private var feed : IslandTvFeedModel? = null

    init {
        // Inflating with this view as the root makes the layout's children its own, so every
        // findViewById in initViewData depends on this call.
        LayoutInflater.from(context).inflate(R.layout.view_tv_list_water_fall_item , this)
        radius(10)
    }

    /**
     * Every view lookup uses a safe call, so a layout without one of these ids skips that field
     * instead of throwing.
     */
    fun initViewData(position: Int, feed: IslandTvFeedModel, params: TVListView.Params) {
        this.feed = feed

        // An exposure event is sent on every bind, tagged with params.from and params.sonFrom.
        GrowingIOTrackHelper.iVideoExposure(this@TvWaterFallView, feed, params.from, params.sonFrom)


        // The frame takes its ratio from the feed's width and height, so the card's height follows
        // the video's shape.
        findViewById<FixedRatioFrameLayout>(R.id.layout_water_fall_media)?.setRatio(feed.width,
            feed.height)
        //视频封面
        if (CheckingUtils.isUrl(feed.cover_url)) {
            // A cover that passes the URL check is handed to HotImageView to load.
            findViewById<HotImageView>(R.id.iv_water_fall_media)?.setData(feed.cover_url, 0)
        } else {
            // Any other cover value is passed to VideoUtils.getVideoThumb; if that returns null,
            // the image view is left as it was.
            VideoUtils.getVideoThumb(feed.cover_url)?.let { bitmap ->
                findViewById<HotImageView>(R.id.iv_water_fall_media)?.setImageBitmap(bitmap)
            }
        }

        //说明
        findViewById<TextView>(R.id.tv_water_fall_text)?.let { tv ->
            val text = StringCodecUtils.replackAllBlank(feed.title)?.regexRN()
            tv.text = text
            // A null or empty title hides the text view, so the card shows no blank line.
            tv.visibility = if(text.isNullOrEmpty()) View.GONE else  View.VISIBLE
        }

        //头像
        findViewById<AvatarDoubleColorView>(R.id.iv_water_fall_avatar)?.setData(
            feed.creator.startColorStr,feed.creator.endColorStr,
            ImageThumbnailUtils.passportAvatar(feed.creator.avatar),
            2f)
        //v标
        findViewById<ImageView>(R.id.iv_water_fall_avatar_v_flag)?.visibility = View.GONE
        //用户名
        val name = feed.creator.name
        // An empty or null name becomes a single space; any other name goes through
        // ellipsizeEnd(12).
        findViewById<TextView>(R.id.tv_water_fall_nickname)?.text =  if (name.isNullOrEmpty()) " " else name.ellipsizeEnd(12)

        //播放量
        findViewById<TextView>(R.id.tv_play_count)?.text = feed.play_count.countFormat()

        //视频时长
        findViewById<TextView>(R.id.tv_video_duration)?.text = VideoUtils.getVideoFormatFromTime(feed.duration.toDouble() / 1000)

        click {
            // The source passed on is params.from, plus a fixed suffix only when the hosting
            // context is a TVPlayActivity; from "list" in any other context stays "list".
            TVPlayActivity.newInstance(context, feed, "${params.from}${if(context is TVPlayActivity) "-用户主动选择" else ""}", params.sonFrom, isCollect = params.isCollect, collectUserId = params.collectUserId)
        }
    }
}
