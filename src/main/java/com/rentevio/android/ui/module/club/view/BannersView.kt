/*
 * Shows banners in a pager that wraps around and pages itself. With more than one banner, showData
 * pads the list with the last banner in front and the first at the end, draws one dot per real
 * banner and starts a coroutine that advances the pager. The page listener turns a landing on
 * either padding page into a jump to the matching real page, stamps the time the loop reads and
 * updates the dots. onDestroy, or the next showData call, cancels the loop.
 */
package com.rentevio.android.ui.module.club.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Banner
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.view.widget.ViewPager4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

class BannersView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Built on first use. Each page is a rounded ImageView that reports an exposure when it is
     * created; on click it reports the click and opens the banner's schema_url through
     * RouterActivity.
     */
    private val pagerAdapter by lazy { object : BasePagerAdapter<Banner>() {
        override fun itemView(container: ViewGroup, position: Int, banner: Banner): View {
            return ImageView(container.context).apply {
                GrowingIOTrackHelper.announce_banner_exposure(this, banner)
                radius(8)
                setImage(banner.image)
                click {
                    GrowingIOTrackHelper.announce_banner(banner)
                    RouterActivity.newInstance(it.context, banner.schema_url, "其他")
                }
            }
        }
    } }
    /**
     * Held so that a later showData or onDestroy can cancel the auto-paging coroutine.
     */
    private var loopJob: Job? = null
    /**
     * Time of the last page selection in looping mode; the loop waits until 5000 ms have passed
     * since this time.
     */
    private var lastChangeTime = 0L
    private val banners = arrayListOf<Banner>()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_banners, this, true)
        findViewById<ViewPager4App>(R.id.view_pager)?.run {
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // With a single banner there are no padding pages or dots to maintain.
                    if (!isLoop()) return
                    lastChangeTime = System.currentTimeMillis()
                    // Jump from the padding pages back to the matching real page
                    when (position) {
                        // Example with banners A, B, C: the pages are C, A, B, C, A. Landing on
                        // page 0 jumps to page 3, the real C, and landing on page 4 jumps to page
                        // 1, the real A.
                        0 -> {
                            findViewById<ViewPager4App>(R.id.view_pager)
                                ?.setCurrentItem(pagerAdapter.count - 2, false)
                        }
                        pagerAdapter.count - 1 -> {
                            findViewById<ViewPager4App>(R.id.view_pager)
                                ?.setCurrentItem(1, false)
                        }
                    }
                    refreshPoints()
                }
            })
            adapter = pagerAdapter
        }
    }

    internal fun getCurrentPosition(): Int {
        // Falls back to 0 when the pager is not found.
        return findViewById<ViewPager4App>(R.id.view_pager)?.currentItem ?: 0
    }

    private fun refreshPoints() {
        findViewById<LinearLayout>(R.id.layout_points)?.let {
            // Maps the pager page to a dot index: a padding page counts as the real page it
            // mirrors, and any other page p becomes dot p - 1.
            val position = if (getCurrentPosition() == 0) {
                it.childCount - 1
            }else if (getCurrentPosition() == (pagerAdapter.count - 1)) {
                0
            }else {
                getCurrentPosition() - 1
            }
            // Clamped into the dot range; with no dots the index becomes 0 and the loop below does
            // nothing.
            val idx = max(min(position, it.childCount - 1), 0)
            (0 until it.childCount).forEach { i ->
                it.getChildAt(i).setBackgroundColor(ResourceUtils.getColor(if (i == idx) R.color.white else R.color.white_50))
            }
        }
    }

    private fun isLoop() = banners.size > 1

    private fun stopLoop() {
        try {
            loopJob?.cancel()
        }catch (err: Throwable) {
            err.printStackTrace()
        }
    }

    fun showData(banners: ArrayList<Banner>) {
        // The field is filled first because isLoop, used below and by the page listener, reads it.
        this.banners.clear()
        this.banners.addAll(banners)
        // Cancels any earlier loop, so a repeated call does not leave an older loop running.
        stopLoop()
        if (banners.isEmpty()) {
            pagerAdapter.setData(null)
            findViewById<LinearLayout>(R.id.layout_points)?.removeAllViews()
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        val showBanners = arrayListOf<Banner>().also {
            it.addAll(banners)
        }

        findViewById<LinearLayout>(R.id.layout_points)?.removeAllViews()

        val position = if (isLoop()) {
            // Pad with the last and the first banner so paging wraps around
            showBanners.add(0, banners.last())
            showBanners.add(banners[0])

            for (i in 0 until banners.size) {
                findViewById<LinearLayout>(R.id.layout_points)?.let {
                    val point = View(context)
                    point.radius(1.75f)
                    point.setBackgroundColor(ResourceUtils.getColor(R.color.white_50))
                    val lp = LinearLayout.LayoutParams(ScreenUtils.dpToPx(7), ScreenUtils.dpToPx(3.5f))
                    // Each dot is 7 by 3.5 dp with 4 dp between dots; the last dot gets no right
                    // margin.
                    lp.rightMargin = ScreenUtils.dpToPx(if (i == banners.size - 1) 0 else 4)
                    it.addView(point, lp)
                }
            }
            // Checks every 500 ms and, on the main thread, moves one page forward once 5000 ms
            // pass without a page selection. Every selection, including the loop's own, restarts
            // that wait.
            loopJob = GlobalScope.launch {
                repeat(Int.MAX_VALUE) {
                    delay(500)
                    if (System.currentTimeMillis() - lastChangeTime >= 5000) {
                        withContext(Dispatchers.Main) {
                            findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(getCurrentPosition() + 1)
                        }
                    }
                }
            }
            // Starts on page 1, the first real banner, because page 0 is padding.
            1
        }else {
            0
        }
        pagerAdapter.setData(showBanners)
        // Keeps every page, padding included, in the pager, so the instant jumps land on pages
        // that are already built.
        findViewById<ViewPager4App>(R.id.view_pager)?.setOffscreenPageLimit(showBanners.size)
        findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(position, false)
    }

    override fun onDestroy() {
        stopLoop()
        super.onDestroy()
    }
}
