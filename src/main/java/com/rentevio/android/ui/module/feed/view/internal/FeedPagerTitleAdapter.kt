/*
 * Supplies the tab strip for the feed pager: one title view per tab, fixed title and edge spacing,
 * and a white line indicator. Each TitleView reads its tab from the adapter when it is built and
 * shows the sub-tab name only for home-page tabs. It switches between bold white_85 text and
 * regular white_50 text as the indicator library reports selection changes. A tap on a title
 * passes its index to onClickListener.
 */
package com.rentevio.android.ui.module.feed.view.internal

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.feed.view.FeedViewPagerView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

class FeedPagerTitleAdapter : ViewPagerTitleAdapter<FeedViewPagerView.Tab>() {

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = TitleView(context, index)
        // The listener is looked up when the tap happens, not when the view is built. So setting
        // onClickListener after the titles exist still works, and a null listener makes the tap do
        // nothing.
        view.click {
            onClickListener?.onClick(index)
        }
        return view
    }

    override fun getTitlePadding(index: Int): Int {
        // Every index gets the same 20dp, whatever its position.
        return ScreenUtils.dpToPx(20)
    }

    override fun getHorizontalPadding(): Int {
        return ScreenUtils.dpToPx(16)
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LineGradientPagerIndicator(context).apply {
            mode = 2
            lineWidth = ScreenUtils.dpToPx(0).toFloat()
            lineHeight = ScreenUtils.dpToPx(0).toFloat()
            roundRadius = ScreenUtils.dpToPx(0).toFloat()
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            setColors(
                Color.WHITE,
                Color.WHITE,
            )
        }
    }

    inner class TitleView(
        context: Context,
        position: Int
    ) :
        LinearLayout(context),
        IPagerTitleView {
        /**
         * The tab is looked up once, at construction. If the adapter's items change later, an
         * existing title keeps showing the tab it was built with.
         */
        private val tab = getItem(position)

        init {
            inflate(context, R.layout.view_feed_pager_title_item, this)
            // Tabs that are not home-page tabs get an empty label. A home-page tab with no sub-tab
            // sets null text, which a TextView shows as empty.
            findViewById<TextView>(R.id.tv_name)?.text = if (tab.isHomePage) {
                tab.homepageTabSubTab?.name
            } else {
                ""
            }
        }

        /**
         * The scroll-progress callbacks are left empty, so the style changes only on full
         * selection or deselection.
         */
        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onSelected(position: Int, totalCount: Int) {
            // Selection changes both the colour and the paint's typeface. onDeselected sets both
            // back, so the two methods must change the same properties.
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white_85))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT_BOLD
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white_50))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT
        }
    }

    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
