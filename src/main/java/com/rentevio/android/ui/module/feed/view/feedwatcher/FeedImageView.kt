/*
 * Displays one full-screen image page of the feed watcher. setData starts a Glide request for the
 * large image with the list thumbnail as its preview, and shows a centred spinner until the full
 * image arrives or the load fails. Taps and long presses go to every listener FeedView has
 * collected. onDestroyView drops those listeners and clears the request.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.ScreenUtils

/**
 * An image page: the large image fitted to the screen, its list thumbnail shown while it loads,
 * with a spinner until it is in.
 */
class FeedImageView(context: Context) : FeedView(context) {

    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private val progressBar = ProgressBar(context)

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The spinner is 40 dp square and centred, and it is added after the image so it draws on
        // top.
        addView(progressBar, LayoutParams(ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(40), Gravity.CENTER))
        setOnClickListener {
            onPressListeners.forEach { it.onSinglePress() }
        }
        // Returning true consumes the long press, so the click listener does not also fire when
        // the finger lifts.
        setOnLongClickListener {
            onPressListeners.forEach { it.onLongPress(feedData) }
            true
        }
    }

    override fun setData(data: FeedWatcherView.FeedData?) {
        feedData = data
        // A null data still resets feedData but leaves the current image and spinner as they are.
        data ?: return
        if (!AppUtils.isContextIsLive(context)) return
        progressBar.visibility = VISIBLE
        Glide.with(imageView)
            .load(data.show)
            .thumbnail(Glide.with(imageView).load(data.thumb))
            .fitCenter()
            .addListener(object : RequestListener<Drawable> {
                // Both outcomes hide the spinner. Returning false from either lets Glide still
                // deliver the result or the failure to the ImageView as usual.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressBar.visibility = GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressBar.visibility = GONE
                    return false
                }
            })
            .into(imageView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (AppUtils.isContextIsLive(context)) {
            Glide.with(imageView).clear(imageView)
        }
    }
}
