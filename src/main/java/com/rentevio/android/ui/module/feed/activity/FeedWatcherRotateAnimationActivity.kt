/*
 * Lets a feed opened from a tapped view appear with a flip from a snapshot of that view.
 * newInstance saves the view's drawing cache as a JPEG, puts its path and a single-feed list in
 * the intent, then sets a shared preference flag after calling startActivity. initViewData reads
 * that flag and clears it straight away. If the flag was set and the snapshot decodes, an
 * ImageView overlay goes onto the window decor, the content is hidden, and ContentRevealAction is
 * queued to reveal it. Back press then runs the reverse flip before finishing.
 */
package com.rentevio.android.ui.module.feed.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherDecorationView
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PreferenceUtils
import com.rentevio.android.utils.RotationUtils

class FeedWatcherRotateAnimationActivity : FeedWatcherActivity() {
    private var isRotateAnimation = false
    override fun initViewData() {
        // The flag is cleared as soon as it is read, so a later launch of this screen without a
        // source view will not inherit the rotation.
        isRotateAnimation = PreferenceUtils.getBoolean("global.feedDetail.isRotateAnimation", false)
        PreferenceUtils.putBoolean("global.feedDetail.isRotateAnimation", false)
        // If the extra is missing or the file cannot be decoded, imageThumb is null and the plain,
        // non-animated path is taken.
        val imageThumb = BitmapFactory.decodeFile(intent.getStringExtra(KEY_IMAGE_THUMB) ?: "")
        if (isRotateAnimation && imageThumb != null) {
            val frontView = ImageView(this)
            frontView.setImageBitmap(imageThumb)
            frontView.id = R.id.view_front
            // Removes any overlay with this id still under the decor view, so a repeated
            // initViewData leaves exactly one.
            removeExistingOverlayInView(window.decorView as ViewGroup, R.id.view_front)
            (window.decorView as ViewGroup).addView(frontView)
            this.frontView = frontView
            val contentView = findViewById<View>(R.id.base_content)
            // INVISIBLE rather than GONE keeps the content in layout while the overlay is shown.
            contentView.visibility = View.INVISIBLE
            addJob(300, ContentRevealAction(contentView, this@FeedWatcherRotateAnimationActivity))
        } else {
            // The flag may have been true with no decodable image; resetting it makes
            // onBackPressed use the default behaviour.
            isRotateAnimation = false
        }
        super.initViewData()
    }

    /**
     * Walks from the last child to the first, so a removal never shifts the index of a child not
     * yet visited. It also descends into every child ViewGroup, including one that was just
     * removed.
     */
    private fun removeExistingOverlayInView(parent: ViewGroup, viewId: Int) {
        val childCount = parent.childCount
        for (i in childCount - 1 downTo 0) {
            val child = parent.getChildAt(i)
            if (child.id == viewId) {
                parent.removeView(child)
            }
            if (child is ViewGroup) {
                removeExistingOverlayInView(child, viewId)
            }
        }
    }

    /**
     * Null until initViewData builds the overlay; ContentRevealAction and onBackPressed both hand
     * it to RotationUtils.
     */
    var frontView: ImageView? = null
    override fun onBackPressed() {
        // finish runs only when the reverse flip ends, and overridePendingTransition(0, 0) stops
        // the system exit animation from playing over it.
        if (isRotateAnimation) {
            RotationUtils.showFront(
                    view = frontView,
                    contentView = findViewById(R.id.base_content),
                    listener = object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            finish()
                            overridePendingTransition(0, 0)
                        }
                    }
            )
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * With a null view there is no snapshot, the flag is written false, and the caller's
         * normal transition is kept.
         */
        fun newInstance(context: Context, feed: Feed, from: String = "其他", view: View? = null) {
            val intent = Intent(context, FeedWatcherRotateAnimationActivity::class.java)
            view?.let {
                it.isDrawingCacheEnabled = true
                // The current time in milliseconds gives each snapshot its own file name under the
                // temp folder.
                val path: String = PathUtils.tempFolder + System.currentTimeMillis()
                BitmapUtils.bitmap2Jpeg(Bitmap.createBitmap(view.drawingCache), path)
                view.isDrawingCacheEnabled = false
                intent.putExtra(KEY_IMAGE_THUMB, path)
            }
            // Always exactly one feed at positions 0 and 0, opened in detail mode, with points,
            // content, island and location decorations turned off.
            intent.putExtra(KEY_FEEDS, arrayListOf(feed))
                    .putExtra(KEY_FEED_POSITION, 0)
                    .putExtra(KEY_FEED_ITEM_POSITION, 0)
                    .putExtra(KEY_COMMENT_ID, "")
                    .putExtra(KEY_IS_DETAIL, true)
                    .putExtra(KEY_IS_TALK, false)
                    .putExtra(KEY_OPTIONS, FeedWatcherDecorationView.Options().also { options ->
                        options.showPoints = false
                        options.showContent = false
                        options.showIsland = false
                        options.showLocation = false
                    })
                    .putExtra(KEY_FROM, from)
            context.startActivity(intent)
            // The flag is true only when a source view was given, and only then is the caller's
            // transition suppressed so the snapshot appears in place.
            val isShowRotateAnimation = view != null
            PreferenceUtils.putBoolean("global.feedDetail.isRotateAnimation", isShowRotateAnimation)
            if (isShowRotateAnimation && context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }

        private const val KEY_IMAGE_THUMB = "imageThumb"
        private const val KEY_FEEDS = "feeds"
        private const val KEY_FEED_POSITION = "feedPosition"
        private const val KEY_FEED_ITEM_POSITION = "feedItemPosition"
        private const val KEY_COMMENT_ID = "commentId"
        private const val KEY_IS_DETAIL = "isDetail"
        private const val KEY_IS_TALK = "isTalk"
        private const val KEY_OPTIONS = "options"
        private const val KEY_FROM = "from"
        private const val KEY_FEED_SOURCE_CONFIG = "feedSourceConfig"
    }
}
