/*
 * An overlay for an image pager that inflates a layout holding a download button, which starts
 * hidden. It fades itself as the pager scrolls and records the pixel offset. A click is acted on
 * only when the pager rests exactly on a page. Then it asks for storage permission and saves the
 * origin URL of the image on display. The helper passed to attachImageWatcher supplies that image,
 * so clicks do nothing until it is attached.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PermissionUtils

@SuppressLint("ViewConstructor")
class ImageWatcherDecorationLayout(val activity: FragmentActivity) : FrameLayout(activity), ViewPager.OnPageChangeListener, View.OnClickListener {
    private var mHolder: ImageWatcherHelper? = null

    /**
     * Inflating with this as root adds the layout to this frame, and the button is then found
     * inside it.
     */
    private val vDownload: View = LayoutInflater.from(context).inflate(R.layout.layout_image_watcher_decoration, this).findViewById(R.id.vDownload)

    /**
     * Nonzero means a swipe is in progress.
     */
    private var mPagerPositionOffsetPixels: Int = 0

    init {
        vDownload.visibility = View.GONE

        vDownload.setOnClickListener(this)
    }

    fun attachImageWatcher(iwHelper: ImageWatcherHelper) {
        mHolder = iwHelper
    }

    override fun onClick(v: View?) {
        if (mPagerPositionOffsetPixels != 0) {
            return
        }
        when (v?.id) {
            R.id.vDownload -> {
                mHolder?.let {
                    // A missing helper, watcher or displayed URL ends the click silently.
                    it.imageWatcher?.let { iw ->
                        iw.getDisplayingUrl()?.let { displayingUrl ->
                            PermissionUtils.storagePermission(activity, success = {
                                BitmapUtils.saveImageToFile(BitmapUtils.SaveParams(activity, displayingUrl.origin, showTips = true))
                            }, fail = PermissionUtils.saveImagePermissionError(activity))
                        }
                    }
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mPagerPositionOffsetPixels = positionOffsetPixels
        notifyAlphaChanged(positionOffset)
    }

    override fun onPageSelected(position: Int) {
    }

    private fun notifyAdapterItemChanged(position: Int, newUrl: ImageWatcher.ImageUrl) {
        mHolder?.imageWatcher?.notifyItemChanged(position, newUrl)
    }

    // Fades the decoration out near the start and end of a page swipe
    private fun notifyAlphaChanged(float: Float) {
        // With offset 0.1 the alpha is (0.2-0.1)*5 = 0.5, and 0.9 also gives 0.5; any offset from
        // just above 0.2 to just below 0.8 hides it, and 0 shows it fully.
        when {
            0F < float && float <= 0.2F -> {
                this.alpha = (0.2F - float) * 5
            }
            0.8F <= float && float < 1F -> {
                this.alpha = (float - 0.8F) * 5
            }
            float == 0F -> {
                this.alpha = 1F
            }
            else -> {
                this.alpha = 0F
            }
        }
    }
}
