/*
 * Builds the tab strip for a video pager from string titles. Each index gets its own TitleView
 * that shows getItem(index) and reports taps to onClickListener, and one line indicator marks the
 * current tab. Only selection changes restyle a title, switching it between white bold and
 * white_90 regular text; partial swipe progress leaves it unchanged.
 */
package com.rentevio.android.ui.module.tv.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

/**
 * 视频内容 PagerTitleView
 */
class TVPlayPagerTitleAdapter : ViewPagerTitleAdapter<String>() {

    /**
     * Reports the index of the tapped title; the title view itself does not change the selection.
     */
    interface OnClickListener {
        /**
         * 单击监听
         *
         * @param position 位置
         */
        fun onClick(position: Int)
    }

    /**
     * Read when a tap happens, so a listener assigned after the titles exist still gets clicks;
     * while it is null, taps do nothing.
     */
    var onClickListener: OnClickListener? = null

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = TitleView(context, index)
        titleView.click { onClickListener?.onClick(index) }
        return titleView
    }

    /**
     * Every index gets the same 40 dp, converted to pixels on each call.
     */
    override fun getTitlePadding(index: Int): Int {
        return ScreenUtils.dpToPx(40)
    }

    /**
     * Draws a 16 by 4 dp bar with 2 dp corners; both gradient colors are white_85, so it shows as
     * one solid color.
     */
    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LineGradientPagerIndicator(context)
        indicator.apply {
            mode = 2
            lineWidth = ScreenUtils.dpToPx(16).toFloat()
            lineHeight = ScreenUtils.dpToPx(4).toFloat()
            roundRadius = ScreenUtils.dpToPx(2.0f).toFloat()
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            setColors(ResourceUtils.getColor(R.color.white_85), ResourceUtils.getColor(R.color.white_85))
        }
        return indicator
    }

    /**
     * The title is read once from getItem(position) at construction, so later changes to the item
     * list do not reach existing title views.
     */
    inner class TitleView(context: Context, position: Int) : LinearLayout(context), IPagerTitleView {

        /** 标题 */
        private val title = getItem(position)

        init {
            View.inflate(context, R.layout.activity_tv_play_pager_title_item, this)
            // Because of the safe call, a layout without tv_name leaves the title blank instead of
            // throwing.
            findViewById<TextView>(R.id.tv_name)?.let {
                it.text = title
            }
        }

        override fun onSelected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.let {
                it.setTextColor(ResourceUtils.getColor(R.color.white))
            }
            findViewById<TextView>(R.id.tv_name)?.paint?.let {
                it.typeface = Typeface.DEFAULT_BOLD
            }
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.let {
                it.setTextColor(ResourceUtils.getColor(R.color.white_90))
            }
            findViewById<TextView>(R.id.tv_name)?.paint?.let {
                it.typeface = Typeface.DEFAULT
            }
        }

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        }

        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        }

    }

}
