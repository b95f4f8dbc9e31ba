/*
 * Supplies the title views and the indicator line for the island page's tab strip, with one title
 * per Tag.Tab item held by the base adapter. Each title inflates its own layout, shows the tab
 * name, and restyles its text whenever the strip reports a selection change. Taps report the
 * title's index through onClickListener, and switching pages is left to whoever sets the listener.
 */
package com.rentevio.android.ui.module.island.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

class IslandActivityPagerTitleAdapter : ViewPagerTitleAdapter<Tag.Tab>() {
    interface OnClickListener {
        fun onClick(position: Int)
    }

    var onClickListener: OnClickListener? = null

    /**
     * Each click handler captures its own index, so a tap reports that title's position. With no
     * listener set, a tap does nothing.
     */
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return TitleView(context, index).apply {
            click {
                onClickListener?.onClick(index)
            }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        // This is a short rounded line, 8dp wide and 3dp high with 1.5dp corners. Both gradient
        // ends use the same color, so it draws as one flat color.
        return LineGradientPagerIndicator(context).apply {
            this.mode = 2
            this.lineWidth = ScreenUtils.dpToPx(8)
            this.lineHeight = ScreenUtils.dpToPx(3)
            this.roundRadius = ScreenUtils.dpToPx(1.5f).toFloat()
            this.startInterpolator = AccelerateInterpolator()
            this.endInterpolator = DecelerateInterpolator(2.0f)
            this.setColors(ResourceUtils.getColor(R.color.white_85), ResourceUtils.getColor(R.color.white_85))
        }
    }

    /**
     * Every title gets the same 20dp padding, whatever its index.
     */
    override fun getTitlePadding(index: Int): Int {
        return ScreenUtils.dpToPx(20)
    }

    inner class TitleView constructor(context: Context, position: Int) : LinearLayout(context), IPagerTitleView {
        /**
         * The tab is read once at construction, so a title keeps the name it was built with.
         */
        private val tab: Tag.Tab = this@IslandActivityPagerTitleAdapter.getItem(position)

        /**
         * Swipe progress is ignored, so a title changes its look only on selection changes, with
         * no gradual fade.
         */
        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

        }

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

        }

        override fun onSelected(position: Int, totalCount: Int) {
            // tv_name is looked up on each call. If the layout lacks it, the null-checked calls
            // leave the title unchanged.
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT_BOLD
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white_50))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT
        }

        /**
         * This runs after the tab property above is initialized, because Kotlin runs initializers
         * in declaration order, so tab is already set here.
         */
        init {
            inflate(context, R.layout.activity_island_pager_title_item, this)
            findViewById<TextView>(R.id.tv_name)?.text = tab.name
        }
    }
}
