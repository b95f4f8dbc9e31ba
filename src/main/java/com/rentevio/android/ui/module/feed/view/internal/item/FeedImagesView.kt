/*
 * Shows a feed's images inside a freshly inflated child view, in one of three layouts: a single
 * sized frame for one image, a three-slot row for exactly three images, and a two-column grid for
 * any other count. initViewData rebuilds this content unless the feed passed in equals the one
 * already shown, and hides the whole view when there are no images. Taps go to
 * dataProvider.showMedia with the tapped index and the tapped view. In share mode, every URL is
 * passed through imageUrlWithPng and taps do nothing. The grid is filled by ImageAdapter, which
 * shows at most four cells, plus a text holding the count of images beyond four.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.feedImage
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.view.recyclerview.GridRightAndBottomSpacingDecoration
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.ui.view.widget.ManagedRatioFrameLayout
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import kotlin.math.min

class FeedImagesView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    private var view: View? = null
    private var feed: Feed? = null

    var dataProvider: DataProvider? = null

    interface DataProvider {
        fun showMedia(feed: Feed, position: Int, isDetail: Boolean = false, isTalk: Boolean = false, view: View?)
    }

    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        // The check uses ==, so a feed equal to the last one leaves the view untouched, even if
        // params differ from the last call.
        if (this.feed == feed) {
            return
        }
        this.feed = feed

        // Old content is removed before the empty check, so a feed without images leaves nothing
        // behind from an earlier bind.
        removeAllViews()
        view = null
        val images = feed.images

        if (images.isNullOrEmpty()) {
            visibility = GONE
            return
        }

        visibility = VISIBLE
        view = LayoutInflater.from(context).inflate(R.layout.view_feed_list_linear_item_images, null)
        addView(view)

        // All three layouts start hidden, and each branch below shows only its own.
        view?.findViewById<ManagedRatioFrameLayout>(R.id.layout_single)?.visibility = GONE
        view?.findViewById<LinearLayout>(R.id.layout_three)?.visibility = GONE
        view?.findViewById<FrameLayout>(R.id.layout_many)?.visibility = GONE


        when (images.size) {
            1 -> {
                //单张图片
                view?.findViewById<ManagedRatioFrameLayout>(R.id.layout_single)?.visibility = VISIBLE

                // The frame gets the first image's own width and height, the value 3f and the
                // screen width minus 140dp.
                view?.findViewById<ManagedRatioFrameLayout>(R.id.layout_single)?.setData(
                    images[0].width, images[0].height, 3f, ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(140)
                )

                view?.findViewById<HotImageView>(R.id.iv_single)?.setData(
                    if (params.isShare()) ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.feedImageListOrigin(images[0])) else ImageThumbnailUtils.feedImageListOrigin(images[0]), 3
                )
                view?.findViewById<HotImageView>(R.id.iv_single)?.click {
                    // In share mode the tap is ignored, so showMedia is never called.
                    if (params.isShare()) return@click
                    // The index is always 0 here, and the tapped image view is passed along with
                    // the feed.
                    dataProvider?.showMedia(feed, 0, view = view?.findViewById(R.id.iv_single))
                }
            }

            // Only a count of exactly three lands here. Two images, or four and more, go to the
            // grid branch below.
            3 -> {
                //三张图片
                view?.findViewById<LinearLayout>(R.id.layout_three)?.visibility = VISIBLE

                view?.findViewById<ImageView>(R.id.iv_three_image_1)?.feedImage(if (params.isShare()) ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.feedImageListOrigin(images[0])) else ImageThumbnailUtils.feedImageListOrigin(images[0]), 3)
                view?.findViewById<ImageView>(R.id.iv_three_image_1)?.click {
                    if (params.isShare()) return@click
                    dataProvider?.showMedia(feed, 0, view = view?.findViewById(R.id.iv_three_image_1))
                }

                view?.findViewById<ImageView>(R.id.iv_three_image_2)?.feedImage(if (params.isShare()) ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.feedImageListOrigin(images[1])) else ImageThumbnailUtils.feedImageListOrigin(images[1]), 3)
                view?.findViewById<ImageView>(R.id.iv_three_image_2)?.click {
                    if (params.isShare()) return@click
                    dataProvider?.showMedia(feed, 1, view = view?.findViewById(R.id.iv_three_image_2))
                }

                view?.findViewById<ImageView>(R.id.iv_three_image_3)?.feedImage(if (params.isShare()) ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.feedImageListOrigin(images[2])) else ImageThumbnailUtils.feedImageListOrigin(images[2]), 3)
                view?.findViewById<ImageView>(R.id.iv_three_image_3)?.click {
                    if (params.isShare()) return@click
                    dataProvider?.showMedia(feed, 2, view = view?.findViewById(R.id.iv_three_image_3))
                }

            }

            else -> {
                //多张图片
                view?.findViewById<FrameLayout>(R.id.layout_many)?.visibility = VISIBLE

                // The adapter gets the share flag, so its cells apply the same PNG and click rules
                // as the fixed layouts.
                val imageAdapter = ImageAdapter(params.isShare())
                // The lambda's view parameter hides the outer view. It receives the tapped cell's
                // itemView, and the adapter has already ignored taps in share mode.
                imageAdapter.watcherListener = { position: Int, view: View ->
                    dataProvider?.showMedia(feed, position, view = view)
                }

                view?.findViewById<RecyclerView>(R.id.recycler_view_feed_images)?.apply {
                    // Two columns lay out the at most four cells as a 2 by 2 grid.
                    layoutManager = GridLayoutManager(context, 2).apply {
                        isAutoMeasureEnabled = true
                    }
                    addItemDecoration(GridRightAndBottomSpacingDecoration(5, 5))
                    adapter = imageAdapter
                }

                // Every image is handed to the adapter, and getItemCount limits how many are
                // shown.
                imageAdapter.setData(images.asSequence().toMutableList())

                // With 7 images the text is formatted with 3 and shown. With 2 images it is
                // formatted with -2 but then hidden by the next line.
                view?.findViewById<TextView>(R.id.tv_more_count)?.text = ResourceUtils.getString(R.string.feedListImageCountAdd, images.size - 4)
                view?.findViewById<TextView>(R.id.tv_more_count)?.visibility = if (images.size > 4) VISIBLE else GONE
            }
        }
    }

    private class ImageAdapter(val isShare: Boolean) : BaseAdapter4RecyclerView<Feed.Image>() {

        /**
         * The default listener does nothing, so a tap before a listener is set has no effect.
         */
        var watcherListener: ((position: Int, view: View) -> Unit) = { position: Int, view: View ->

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<Feed.Image> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_feed_list_linear_item_images_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Caps the grid at four cells: 6 images give 4 cells, and 2 images give 2.
            return min(super.getItemCount(), 4)
        }

        inner class ViewHolder(view: View) : BaseViewHolder4RecyclerView<Feed.Image>(view) {

            /**
             * Holds the image of the latest bind and is replaced each time the holder is rebound.
             */
            lateinit var imageUnit: Feed.Image

            override fun initViewData(position: Int, data: Feed.Image) {
                imageUnit = data

                itemView.findViewById<ImageView>(R.id.iv_image)?.feedImage(if (isShare) ImageThumbnailUtils.imageUrlWithPng(ImageThumbnailUtils.feedImageListOrigin(imageUnit)) else ImageThumbnailUtils.feedImageListOrigin(imageUnit), 3)

                // The listener is set again on every bind, so the position it reports is the one
                // from this bind.
                itemView.click {
                    if (isShare) return@click
                    watcherListener.invoke(position, itemView)
                }
            }
        }
    }
}
