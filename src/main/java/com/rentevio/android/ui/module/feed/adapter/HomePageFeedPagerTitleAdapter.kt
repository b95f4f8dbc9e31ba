/*
 * Gives the pager indicator library one TitleView per tab and a line indicator of zero size. Each
 * built title is kept in views by index, so notifyItemChanged can rebind one title from its tab's
 * current data without rebuilding the strip. Text and the unread dot come from bind, while colour
 * and weight come only from the library's select and deselect callbacks.
 */
package com.rentevio.android.ui.module.feed.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.SparseArray
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * The home page's tab titles: the tab name, bright and bold when selected, and a dot while the
 * tab has unread feeds (notifyItemChanged redraws one title after hasUnread changes).
 */
class HomePageFeedPagerTitleAdapter : ViewPagerTitleAdapter<AppConfig.HomepageTab>() {

    /**
     * Gets the tapped index only; the adapter itself never switches pages.
     */
    interface OnClickListener {
        fun onClick(position: Int)
    }

    private var onClickListener: OnClickListener? = null

    /** Titles built so far, by position. */
    private val views = SparseArray<TitleView>()

    fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    /**
     * Does nothing for a position whose title is not built yet. Update the tab's fields first,
     * because bind reads them through getItem.
     */
    fun notifyItemChanged(position: Int) {
        views.get(position)?.bind()
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView =
        TitleView(context, index).also { view ->
            view.click { onClickListener?.onClick(index) }
            // A later call for the same index replaces the stored view, so notifyItemChanged
            // reaches the newest title.
            views.put(index, view)
        }

    /**
     * Values are in dp and converted to pixels on every call.
     */
    override fun getTitlePadding(index: Int) = ScreenUtils.dpToPx(12)

    override fun getHorizontalPadding() = ScreenUtils.dpToPx(16)

    override fun getIndicator(context: Context): IPagerIndicator =
        LineGradientPagerIndicator(context).apply {
            // A zero-sized line: the selection shows in the title's colour and weight only.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineWidth = 0f
            lineHeight = 0f
            roundRadius = 0f
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            setColors(Color.WHITE, Color.WHITE)
        }

    /**
     * Inner, so bind can reach the adapter's items through getItem.
     */
    inner class TitleView(context: Context, private val position: Int) : FrameLayout(context), IPagerTitleView {

        init {
            View.inflate(context, R.layout.view_home_page_pager_title_item, this)
            // Bound in init, so a new title shows its name and dot at once.
            bind()
        }

        /**
         * Sets only the text and dot visibility, so rebinding keeps the selection colour and
         * weight.
         */
        fun bind() {
            val tab = getItem(position)
            findViewById<TextView>(R.id.tv_home_page_tab_name)?.text = tab.name
            findViewById<View>(R.id.view_home_page_tab_unread)?.visibility =
                if (tab.hasUnread) View.VISIBLE else View.GONE
        }

        /**
         * The index arguments go unused; each view styles itself.
         */
        override fun onSelected(index: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_home_page_tab_name)?.apply {
                setTextColor(ResourceUtils.getColor(R.color.white))
                typeface = Typeface.DEFAULT_BOLD
            }
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_home_page_tab_name)?.apply {
                setTextColor(ResourceUtils.getColor(R.color.white_50))
                typeface = Typeface.DEFAULT
            }
        }

        /**
         * No in-between styling while swiping; styles change only on select or deselect.
         */
        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }
}
