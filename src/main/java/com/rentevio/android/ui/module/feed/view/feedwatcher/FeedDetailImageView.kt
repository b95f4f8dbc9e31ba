/*
 * Shows one feed image in a FrameLayout whose single ImageView fills it and centre-crops the
 * picture. The image loads once, at construction, from the URL
 * ImageThumbnailUtils.feedImageDetailSmall builds from the Feed.Image. onMeasure sets the height
 * from the column width and the image's stored width and height, so the space is reserved before
 * the picture arrives.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.ImageThumbnailUtils

/**
 * One image of a feed in the detail page's image column: as wide as the column, as high as the
 * image's own proportions make it (square while they are unknown).
 */
@SuppressLint("ViewConstructor")
class FeedDetailImageView(context: Context, private val image: Feed.Image) : FrameLayout(context) {

    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundResource(R.color.white_5)
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // No load starts for a context that AppUtils reports as not live. The view then shows only
        // its white_5 background.
        if (AppUtils.isContextIsLive(context)) {
            Glide.with(imageView).load(ImageThumbnailUtils.feedImageDetailSmall(image)).into(imageView)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Widening to Long keeps width times image height from overflowing Int. A 1080 px column
        // and an 800 x 600 image give 1080 * 600 / 800 = 810 px. A zero or negative side falls
        // back to 1080.
        val height = if (image.width > 0 && image.height > 0) {
            (width.toLong() * image.height / image.width).toInt()
        } else {
            width
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
