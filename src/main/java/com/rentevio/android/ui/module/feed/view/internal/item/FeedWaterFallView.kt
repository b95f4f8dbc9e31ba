/*
 * Binds one Feed to a card in a waterfall grid: media preview, text with clickable mentions,
 * avatar, nickname, like control and the card click. initViewData checks for a video first, then
 * images. If neither is present, it hides both the media frame and the content layout.
 * setMediaRatio snaps the media frame to one of three fixed aspect ratios. The owner should set
 * dataProvider before a card is clicked, or the next-feed callback does nothing.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.island.FeedDetailOrFeedWatcherManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.video.VideoUtils

class FeedWaterFallView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /** 事件处理及回调, 即 FeedWaterFallView 需用到的对外数据 */
    abstract class DataProvider {
        /**
         * Called only from the card-click callback, with position 0, isDetail false and isTalk
         * left at its default.
         */
        abstract fun showMedia(feed: Feed, position: Int = 0, params: FeedListView.Params, isDetail: Boolean = false, isTalk: Boolean = false)
    }

    /**
     * Inflating with attachToRoot true makes the layout's children direct descendants of this
     * view, so every later findViewById call here resolves.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_list_water_fall_item, this, true)
        radius(4)
    }

    /**
     * Stays null until the owner assigns it. The click callback uses a safe call, so a null
     * provider just drops the next feed.
     */
    var dataProvider: DataProvider? = null

    /**
     * The last feed bound to this view. It is kept only so that rebinding an equal feed can be
     * skipped.
     */
    private var feed: Feed? = null
    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        // A recycled view handed a feed that compares equal (==) returns here. It repeats no
        // tracking and no binding, so changes not seen by equals are not shown.
        if (this.feed == feed) {
            return
        }
        this.feed = feed

        // Sent once for each new binding, because of the early return above.
        GrowingIOTrackHelper.feedList(this, feed, params.from)
        // This is reset to visible because an earlier binding with no media may have hidden it.
        findViewById<LinearLayout>(R.id.layout_water_fall_content)?.visibility = View.VISIBLE

        val video = feed.video
        val images = feed.images
        // The labelled one-pass loop lets each media branch leave with break@done. Code that runs
        // past both branches is the no-media case.
        done@ do {

            // A video whose url is null or empty is ignored, so the feed falls through to the
            // image check.
            if (video != null && video.url?.isNotEmpty() == true) {
                findViewById<FixedRatioFrameLayout>(R.id.layout_water_fall_media)?.visibility = View.VISIBLE
                setMediaRatio(video.width, video.height)

                val videoUrl = video.url
                if (CheckingUtils.isUrl(videoUrl)) {
                    // The thumbnail is taken from the middle of the video; duration and the frame
                    // time are both in milliseconds, so 30000 becomes 15000.
                    findViewById<HotImageView>(R.id.iv_water_fall_media)?.setData(ImageUrlUtils.getVideoThumbnail(video, video.duration / 2), 0)
                } else {
                    // A non-URL string is treated as a local video path and a frame is pulled from
                    // it. If that returns null, nothing is set on the image view.
                    VideoUtils.getVideoThumb(videoUrl)?.let {
                        findViewById<HotImageView>(R.id.iv_water_fall_media)?.setImageBitmap(it)
                    }
                }

                // The badge is made visible with the video icon.
                findViewById<ImageView>(R.id.iv_water_fall_media_type)?.let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_feed_list_video)
                }
                break@done
            }

            if (images?.isNotEmpty() == true) {
                findViewById<FixedRatioFrameLayout>(R.id.layout_water_fall_media)?.visibility = View.VISIBLE
                setMediaRatio(images[0].width, images[0].height)
                findViewById<HotImageView>(R.id.iv_water_fall_media)?.setData(if (params.isShare()) ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.feedImageListSmall(images[0])) else ImageThumbnailUtils.feedImageListSmall(images[0]), 0)

                // The gallery icon is assigned but the badge stays hidden, so image posts show no
                // badge.
                findViewById<ImageView>(R.id.iv_water_fall_media_type)?.let {
                    it.visibility = View.GONE
                    it.setImageResource(R.drawable.ic_feed_list_gallery)
                }
                break@done
            }

            // Reached only when the feed has neither a usable video url nor any image.
            findViewById<LinearLayout>(R.id.layout_water_fall_content)?.visibility = View.GONE
            findViewById<FixedRatioFrameLayout>(R.id.layout_water_fall_media)?.visibility = View.GONE

        } while (false)

        //text
        findViewById<TextView>(R.id.tv_water_fall_text)?.let { textView ->
            val str = feed.text
            val text = str
            val spannable = SpannableString(str)
            // Each mention's start..end range in the text becomes a span that opens that user's
            // profile.
            feed.at_users.forEach {
                val span = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        RouterActivity.toUser(textView.context, it.uid, "")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                        ds.isUnderlineText = false
                    }
                }
                // setSpan throws when a range lies outside the text or is reversed. The catch is
                // inside the loop, so one bad mention does not stop the others or the rest of the
                // bind.
                try {
                    spannable.setSpan(
                            span,
                            it.start,
                            it.end,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

            }

            textView.setText(spannable, TextView.BufferType.SPANNABLE)
            // Without a movement method, taps on the ClickableSpans are not delivered.
            textView.movementMethod = CustomLinkMovementMethod.getInstance(this)
            // The text view is hidden when the feed text is null or empty.
            textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        //avatar
        findViewById<AvatarDoubleColorView>(R.id.iv_water_fall_avatar)?.let { avatar ->
            avatar.click {
                UserActivity.newInstance(
                        it.context,
                        UserActivity.Params().apply {
                            this.userProfile = feed.creator
                            this.from = params.from
                        }
                )
            }

            avatar.setData(feed.creator.info.startColorStr, feed.creator.info.endColorStr, feed.creator.info.avatarBePng, 2f)
        }

        //nick_name
        findViewById<TextView>(R.id.tv_water_fall_nickname)?.let { textView ->
            val nickname = feed.creator.info.nickname
            // A null or empty nickname shows a single space; otherwise the nickname is passed
            // through ellipsizeEnd(12).
            textView.text = if (nickname.isNullOrEmpty()) " " else feed.creator.info.nickname.ellipsizeEnd(12)
        }

        //love
        LikeUtil.bindFeed(
                feed,
                findViewById(R.id.layout_water_fall_love),
                false,
                findViewById(R.id.iv_water_fall_love),
                0,
                0,
                arrayOf(ScreenUtils.dpToPx(47), ScreenUtils.dpToPx(8)),
                findViewById(R.id.tv_water_fall_love),
                {}
        )

        // Clicking the whole card first tracks the click, then navigates.
        click {
            //growingio 事件统计
            GrowingIOTrackHelper.feed_click(feed, params.from)

            // The view's context must be an Activity or this cast throws. The callback forwards
            // the next feed to dataProvider at position 0, outside detail mode.
            FeedDetailOrFeedWatcherManage.gotoNext(it.context as Activity, false, feed) { _, nextFeed ->
                dataProvider?.showMedia(nextFeed, 0, params, false)
            }
        }
    }

    /**
     * Maps width/height to a frame ratio. For example, 1920x1080 (1.78) gives 1:1, 1080x1920
     * (0.5625) gives 2:3, and 900x1080 (0.83) gives 3:4.
     */
    private fun setMediaRatio(width: Int, height: Int) {
        val ratioX: Int
        val ratioY: Int
        // Float division avoids integer truncation. A zero height gives Infinity, which selects
        // 1:1, while 0/0 gives NaN, which fails both comparisons and selects 3:4.
        val originRatio = width.toFloat() / height
        when {
            originRatio >= 1f -> {
                ratioX = 1
                ratioY = 1
            }
            originRatio < 0.75f -> {
                ratioX = 2
                ratioY = 3
            }
            else -> {
                ratioX = 3
                ratioY = 4
            }
        }
        findViewById<FixedRatioFrameLayout>(R.id.layout_water_fall_media)?.setRatio(ratioX, ratioY)
    }

}
