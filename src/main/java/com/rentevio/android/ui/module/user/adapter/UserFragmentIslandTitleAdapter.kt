/*
 * Supplies the tab titles and indicator for a MagicIndicator navigator whose items are Tag
 * objects. Each TitleView inflates a label showing its tag's name. The navigator calls onSelected
 * and onDeselected to switch that label between a solid white background with bold dark text and a
 * translucent background with faded regular text. Taps on a title are forwarded by index to the
 * optional OnClickListener. The indicator has zero size, so the selected tab is marked only by the
 * title's own styling.
 */
package com.rentevio.android.ui.module.user.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

/**
 * 岛 TabAdapter
 **/
class UserFragmentIslandTitleAdapter : ViewPagerTitleAdapter<Tag>() {

    /**
     * Set by the owner to receive taps; while null, tapping a title does nothing.
     */
    var onClickListener: OnClickListener? = null

    override fun getTitleView(
        context: Context,
        index: Int
    ): IPagerTitleView = TitleView(context, index).also {
        // The index captured here is the one the title was built for, and it is what the listener
        // receives.
        it.click {
            onClickListener?.onClick(index)
        }
    }

    /**
     * Every title gets the same 8dp padding whatever its index; the navigator as a whole gets 16dp
     * of horizontal padding.
     */
    override fun getTitlePadding(index: Int): Int = ScreenUtils.dpToPx(8)

    override fun getHorizontalPadding(): Int = ScreenUtils.dpToPx(16)

    override fun getIndicator(context: Context): IPagerIndicator {
        return LineGradientPagerIndicator(context).apply {
            mode = 2
            // Width, height and corner radius are all zero, so no line is drawn; selection shows
            // through the colors set in TitleView instead.
            lineWidth = ScreenUtils.dpToPx(0)
            lineHeight = ScreenUtils.dpToPx(0)
            roundRadius = ScreenUtils.dpToPx(0)
            // These interpolators only shape how the indicator's two ends move during a page
            // scroll.
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            setColors(ResourceUtils.getColor(R.color.white), ResourceUtils.getColor(R.color.white))
        }
    }


    inner class TitleView(context: Context, position: Int) :
        LinearLayout(context), IPagerTitleView {

        /**
         * The item is looked up once, when the view is built, so the label keeps this tag's name
         * for the life of the view.
         */
        private val tag = getItem(position)

        init {
            // Inflates into this LinearLayout itself, so tv_name becomes its child and can be
            // found with findViewById below.
            View.inflate(context, R.layout.fragment_user_island_title_item, this)
            findViewById<TextView>(R.id.tv_name)?.text = tag.name
            findViewById<TextView>(R.id.tv_name)?.radius(12)
        }

        /**
         * Selected style: dark text, white background and bold typeface. onDeselected undoes all
         * three.
         */
        override fun onSelected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color._0E0E0E))
            findViewById<TextView>(R.id.tv_name)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT_BOLD
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.setTextColor(ResourceUtils.getColor(R.color.white_50))
            findViewById<TextView>(R.id.tv_name)
                ?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            findViewById<TextView>(R.id.tv_name)?.paint?.typeface = Typeface.DEFAULT
        }

        /**
         * The method is empty, so nothing changes while pages scroll; the style switches all at
         * once on select or deselect.
         */
        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

        }

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

        }

    }

    /**
     * Receives the index of the tapped title.
     */
    interface OnClickListener {
        fun onClick(position: Int)
    }
}
