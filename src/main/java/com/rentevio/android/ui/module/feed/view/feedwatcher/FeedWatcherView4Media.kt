/*
 * Builds a swipeable media gallery for one feed. setData turns each image into an image FeedData
 * and an optional video into a video FeedData, loads them into the inner adapter, and jumps to
 * feedItemPosition when it is in range. The adapter creates a FeedImageView, a FeedVideoView or an
 * empty FeedView per item, attaches the press and view listeners, and starts a page resumed only
 * if it is the current page of the feed that dataProvider reports as current. onPageSelected then
 * resumes the selected page and pauses the rest, while the lifecycle overrides forward to pages
 * that exist.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ImageUrlUtils

class FeedWatcherView4Media(context: Context) : FeedWatcherView(context) {

    /** 数据 */
    val pagerAdapter: FeedWatcherViewPagerAdapter by lazy { FeedWatcherViewPagerAdapter() }

    init {
        stretchPager.adapter = pagerAdapter
    }

    override fun setData(feed: Feed?, feedPosition: Int, feedItemPosition: Int) {
        super.setData(feed, feedPosition, feedItemPosition)

        val items = mutableListOf<FeedData>()

        // Images are added first and the video last, so with 3 images and a video the pages are
        // 0–2 for the images and 3 for the video.
        feed?.run {
            // 图片
            val images = feed.images
            val imageCount = images.size
            for (i in 0 until imageCount) {
                val image = images[i]

                // Type 1 marks an image. position and count place it within the feed's image list,
                // e.g. the second of 4 images gets position 1 and count 4.
                val feedData = FeedData(
                    ImageThumbnailUtils.feedImageListOrigin(image),
                    ImageThumbnailUtils.imageUrlWithWidth(image.url, 1500),
                    ImageThumbnailUtils.feedImageOrigin(image),
                    1,
                    position = i,
                    count = images.size,
                    feed = feed
                )
                items.add(feedData)
            }

            // 视频
            feed.video?.let { video ->

                // 时长是毫秒
                val duration = video.duration
                // Duration and the thumbnail call are both in milliseconds; a 9 s video gives
                // 9000 / 2 = 4500 ms.
                val halfDuration = (duration / 2)
                val halfDurationMill = halfDuration
                // Type 2 marks a video, and both url slots hold video.url.
                val feedData = FeedData(
                    ImageUrlUtils.getVideoThumbnail(video, halfDurationMill),
                    video.url,
                    video.url,
                    2, position = 0, count = 1, feed = feed
                )
                items.add(feedData)
            }
        }

        pagerAdapter.setData(items)

        // Out-of-range positions leave currentItem unchanged; with 4 items, feedItemPosition 4 is
        // ignored.
        if (items.size > feedItemPosition) {
            stretchPager.currentItem = feedItemPosition
        }
    }

    override fun onResume() {
        super.onResume()
        val position = currentPosition
        val view = pagerAdapter.getView(position)
        if(view != null && view is FeedView){
            view.onResume()
        }
    }

    /**
     * Only the current page receives the delay flag; other pages are not touched here.
     */
    override fun onPause(delay: Boolean) {
        super.onPause(delay)
        val position = currentPosition
        val view = pagerAdapter.getView(position)
        if(view != null && view is FeedView){
            view.onPause(delay)
        }
    }

    /**
     * Same teardown order as the detail watcher: destroy pages, clear the adapter, detach it, then
     * call super.
     */
    override fun onDestroyView() {
        for (it in 0 until pagerAdapter.count) {
            val itemView = pagerAdapter.getView(it)
            if (itemView != null && itemView is FeedView) {
                itemView.onDestroyView()
            }
        }

        pagerAdapter.clear()

        stretchPager.adapter = null

        super.onDestroyView()
    }

    /**
     * Returns null when the page is missing, is not a FeedView, or the lookup throws.
     */
    override fun getDisplayingView(): FeedView? {
        try {
            val view = pagerAdapter.getView(currentPosition)
            return if (view is FeedView) view else null
        } catch (t: Throwable) {
        }
        return null
    }

    /**
     * Only pages that already have a view are reached. Selecting page 1 of 3 resumes page 1 and
     * pauses pages 0 and 2.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        for (it in 0 until pagerAdapter.count) {
            val itemView = pagerAdapter.getView(it)
            if (itemView != null && itemView is FeedView) {
                if (it == position) {
                    itemView.onResume()
                } else {
                    itemView.onPause()
                }
            }
        }
    }


    inner class FeedWatcherViewPagerAdapter : BasePagerAdapter<FeedWatcherView.FeedData>() {
        override fun itemView(container: ViewGroup, position: Int, data: FeedWatcherView.FeedData): View {
            // 创建
            val view:FeedView = if ((data.isImage)) {
                FeedImageView(container.context)
            } else if (data.isVideo) {
                FeedVideoView(container.context)
            } else{
                object : FeedView(container.context) {
                    override fun setData(data: FeedData?) {}
                }
            }


            // 初始化
            with(this@FeedWatcherView4Media) {
                // onCreate runs before listeners and data are attached.
                view.onCreate()

                // 监听器
                view.addOnPressListener(onPressListener)

                view.addOnViewListener(onViewListener)

                view.setData(data)

                // 仅当前动态的当前页恢复播放，其余暂停
                val watcher = dataProvider
                // The page starts resumed only when a dataProvider exists, this watcher's
                // feedPosition matches its currentFeedPosition, and position equals
                // stretchPager.currentItem; otherwise it starts paused.
                if (watcher == null || feedPosition != watcher.currentFeedPosition() || position != stretchPager.currentItem) {
                    view.onPause()
                } else {
                    view.onResume()
                }

            }
            return view
        }
    }


}
