/*
 * Supplies the title views and the indicator for the island search screen's tab strip, with one
 * title per SearchTab item from the base adapter. Each title inflates its layout and stretches it
 * to an equal share of the screen width, so all tabs fit side by side without padding. On
 * selection the text turns white_85 and bold, and on deselection white_50 and normal. Taps report
 * the title's index through onClickListener.
 */
package com.rentevio.android.ui.module.island.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.island.activity.IslandSearchActivity
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

class IslandSearchPagerTitleAdapter : ViewPagerTitleAdapter<IslandSearchActivity.SearchTab>() {
    interface OnClickListener {
        fun onClick(position: Int)
    }

    var onClickListener: OnClickListener? = null

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return TitleView(context, index).apply {
            // The captured index makes each tap report its own title's position. With no listener
            // set, a tap is dropped.
            click {
                onClickListener?.onClick(index)
            }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        // The indicator is 12dp wide and 4dp high with 2dp corners. It uses the _1FFF91 color at
        // both ends, so it draws as a single flat color.
        return LineGradientPagerIndicator(context).apply {
            this.mode = 2
            this.lineWidth = ScreenUtils.dpToPx(12)
            this.lineHeight = ScreenUtils.dpToPx(4)
            this.roundRadius = ScreenUtils.dpToPx(2.0f).toFloat()
            this.startInterpolator = AccelerateInterpolator()
            this.endInterpolator = DecelerateInterpolator(2.0f)
            this.setColors(ResourceUtils.getColor(R.color._1FFF91), ResourceUtils.getColor(R.color._1FFF91))
        }
    }

    /**
     * Padding is zero because each title already fixes its own width in init.
     */
    override fun getTitlePadding(index: Int): Int {
        return 0
    }

    inner class TitleView constructor(context: Context, position: Int) : LinearLayout(context), IPagerTitleView {
        /**
         * The tab is read once when the title is built, and the init block below relies on it
         * being set.
         */
        private val tab: IslandSearchActivity.SearchTab = this@IslandSearchPagerTitleAdapter.getItem(position)

        /**
         * Swipe progress is ignored, so the look changes only when the selection changes.
         */
        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

        }

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

        }

        override fun onSelected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white_85))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT_BOLD
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white_50))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT
        }

        init {
            inflate(context, R.layout.activity_island_search_pager_title_item, this)

            // Each tab takes an equal share of the screen width
            findViewById<LinearLayout>(R.id.layout_content)?.let { layout ->
                layout.layoutParams?.apply {
                    // Integer division sets each width. On a 1080px screen with 3 tabs, each title
                    // is 360px. With 7 tabs, each is 154px and 2px stay unused.
                    this.width = ScreenUtils.getScreenWidth() / this@IslandSearchPagerTitleAdapter.getCount()
                    // Assigning the params back is what makes the view apply the new width,
                    // because setLayoutParams requests a new layout.
                    layout.layoutParams = this
                }
            }

            findViewById<TextView>(R.id.tv_name)?.text = tab.name
        }
    }
}
