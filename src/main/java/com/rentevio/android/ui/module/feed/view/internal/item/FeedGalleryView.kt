/*
 * Binds one gallery-style list row: a media preview chosen from the feed, plus a click that opens
 * the feed. A video with a non-empty URL wins over images. A web URL loads a thumbnail from the
 * middle of the video, and any other path is read as a local file. Otherwise the first image is
 * shown, with a badge when there are several, and with neither the media frame is hidden. The
 * click goes through `FeedDetailOrFeedWatcherManage.gotoNext`, whose callback passes the feed to
 * the host's `dataProvider.showMedia`.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.SquareImageView
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.island.FeedDetailOrFeedWatcherManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.video.VideoUtils

class FeedGalleryView constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Only the feed is compared, so the same feed bound at another position is skipped and keeps
     * its old click and params.
     */
    private var feed: Feed? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_list_gallery_item, this, true)
    }

    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        if (this.feed == feed) {
            return
        }
        this.feed = feed

        GrowingIOTrackHelper.feedList(this, feed, params.from)

        // The badge is reset first; only the video branch or a multi-image feed turns it back on.
        findViewById<ImageView>(R.id.iv_gallery_media_type)?.visibility = GONE

        val video = feed.video
        val images = feed.images
        if (video?.url.isNullOrEmpty().not()) {
            // The check above already needs a non-empty URL; these returns only give the compiler
            // non-null values. If one did fire, the click handler below would not be set.
            video ?: return
            findViewById<FixedRatioFrameLayout>(R.id.layout_gallery_media)?.visibility = VISIBLE

            val videoUrl = video.url ?: return
            if (CheckingUtils.isUrl(videoUrl)) {
                val thumbRequest = ImageUrlUtils.getVideoThumbnail(
                    video,
                    video.duration / 2
                )
                findViewById<SquareImageView>(R.id.iv_gallery_media)?.setImage(thumbRequest)
            } else {
                // 本地视频
                VideoUtils.getVideoThumb(videoUrl)?.let { bmp ->
                    findViewById<SquareImageView>(R.id.iv_gallery_media)?.setImageBitmap(bmp)
                }
            }

            findViewById<ImageView>(R.id.iv_gallery_media_type)?.apply {
                visibility = VISIBLE
                setImageResource(R.drawable.ic_feed_list_video)
            }
        } else if (!images.isNullOrEmpty()) {
            findViewById<FixedRatioFrameLayout>(R.id.layout_gallery_media)?.visibility = VISIBLE

            // Only the first image is previewed, as a small thumbnail.
            findViewById<SquareImageView>(R.id.iv_gallery_media)?.setImage(
                ImageThumbnailUtils.feedImageListSmall(images[0])
            )

            findViewById<ImageView>(R.id.iv_gallery_media_type)?.apply {
                // One image leaves the badge hidden; two or more show it.
                visibility = if (images.size > 1) VISIBLE else GONE
                setImageResource(R.drawable.ic_feed_list_gallery)
            }
        } else {
            // A feed with no video URL and no images has no preview frame.
            findViewById<FixedRatioFrameLayout>(R.id.layout_gallery_media)?.visibility = GONE
        }

        click {
            GrowingIOTrackHelper.feed_click(feed, params.from)

            // The view's context must be an Activity, or this cast throws. The callback's feed
            // goes to `showMedia` at index 0, outside the detail screen.
            FeedDetailOrFeedWatcherManage.gotoNext(context as Activity, false, feed) { _, feed1 ->
                dataProvider?.showMedia(feed1, 0, params, false)
            }
        }
    }

    abstract class DataProvider {
        /**
         * Callers can omit `position`, `isDetail` and `isTalk`; this view passes only `isDetail`.
         */
        abstract fun showMedia(feed: Feed, position: Int = 0, params: FeedListView.Params, isDetail: Boolean = false, isTalk: Boolean = false)
    }

    var dataProvider: DataProvider? = null
}
