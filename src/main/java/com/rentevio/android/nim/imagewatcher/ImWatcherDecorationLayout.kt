/*
 * Lays a download control over an image watcher pager and fades itself out while pages are swiped.
 * attachImageWatcher supplies the helper whose displayed image a download tap saves. As a
 * ViewPager page-change listener, onPageScrolled records the pixel offset that gates clicks and
 * sets the alpha.
 */
package com.rentevio.android.nim.imagewatcher

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.rentevio.android.R
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PermissionUtils

@SuppressLint("ViewConstructor")
class ImWatcherDecorationLayout(val activity: FragmentActivity) : FrameLayout(activity), View.OnClickListener, ViewPager.OnPageChangeListener {

    private var mHolder: ImWatcherHelper? = null
    private var mPagerPositionOffsetPixels = 0
    private val vDownload: View

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_image_watcher_decoration, this)
        vDownload = view.findViewById(R.id.vDownload)

        vDownload.isVisible = false
        vDownload.setOnClickListener(this)
    }

    fun attachImageWatcher(iwHelper: ImWatcherHelper) {
        mHolder = iwHelper
    }

    override fun onClick(v: View?) {
        // Taps during a swipe are ignored; the offset is zero only once the pager has settled on a
        // page.
        if (mPagerPositionOffsetPixels != 0) return
        when (v?.id) {
            R.id.vDownload -> {
                // With no helper attached or nothing displayed the tap does nothing; otherwise
                // origin is saved after storage permission is granted, else the permission error
                // handler runs.
                mHolder?.imageWatcher?.displaying?.run {
                    PermissionUtils.storagePermission(activity, {
                        val url = origin
                        BitmapUtils.saveImageToFile(BitmapUtils.SaveParams(activity, url, true, false, isVideo = false))
                    }, PermissionUtils.saveImagePermissionError(activity))
                }
            }
            else -> {
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mPagerPositionOffsetPixels = positionOffsetPixels
        notifyAlphaChanged(positionOffset)
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun notifyAdapterItemChanged(position: Int, newUrl: ImWatcher.ImageUrl) {
        mHolder?.imageWatcher?.notifyItemChanged(position, newUrl)
    }

    private fun notifyAlphaChanged(p: Float) {
        // Alpha is 1 when settled, falls linearly to 0 over the first fifth of a swipe, rises
        // again over the last fifth and is 0 between; p = 0.1 gives 5 × 0.1 = 0.5, p = 0.9 gives
        // 0.5, p = 0.5 gives 0.
        if (0f < p && p <= 0.2f) {
            alpha = 5 * (0.2f - p)
        } else if (0.8f <= p && p < 1f) {
            alpha = 5 * (p - 0.8f)
        } else if (p == 0f) {
            alpha = 1f
        } else {
            alpha = 0f
        }
    }
}
