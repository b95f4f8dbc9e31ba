/*
 * Supplies the tab titles and the indicator for a MagicIndicator pager navigator from a list of
 * ClubRoomListView tabs. Each title is a TitleView that inflates its own layout and shows the tab
 * name. It switches to brighter bold text when selected and to dimmer plain text when deselected.
 * A tap on a title only passes its index to onClickListener, and the indicator is a white gradient
 * line.
 */
package com.rentevio.android.ui.module.club.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_club_pager_title_item.view.*

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

class ClubPagerTitleAdapter : ViewPagerTitleAdapter<ClubRoomListView.Tab>() {

    inner class TitleView(context: Context, position: Int) : LinearLayout(context), IPagerTitleView {

        /**
         * The tab is read once at construction, so a title view keeps the name it was created with
         * even if the list changes later.
         */
        private val tab = getItem(position)

        init {
            View.inflate(context, R.layout.fragment_club_pager_title_item, this)
            tv_name?.text = tab.name
        }

        override fun onSelected(position: Int, totalCount: Int) {
            tv_name?.setTextColor(ResourceUtils.getColor(R.color.white_85))
            tv_name?.paint?.typeface = Typeface.DEFAULT_BOLD
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            tv_name?.setTextColor(ResourceUtils.getColor(R.color.white_50))
            tv_name?.paint?.typeface = Typeface.DEFAULT
        }

        /**
         * Enter and leave do nothing, so the text style changes only on select or deselect, never
         * gradually while swiping.
         */
        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        }

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        }
    }

    /**
     * Every title gets the same 20 dp padding, whatever its index.
     */
    override fun getTitlePadding(index: Int): Int {
        return ScreenUtils.dpToPx(20)
    }

    override fun getHorizontalPadding(): Int {
        return ScreenUtils.dpToPx(16)
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return TitleView(context, index).also { titleView ->
            titleView.click {
                onClickListener?.onClick(index)
            }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LineGradientPagerIndicator(context).apply {
            // Width, height and corner radius are all given as 0 dp, and both gradient colors are
            // white, so the line shows no color change along its length.
            mode = 2
            setLineWidth(ScreenUtils.dpToPx(0))
            setLineHeight(ScreenUtils.dpToPx(0))
            setRoundRadius(ScreenUtils.dpToPx(0))
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)

            colors = arrayOf(Color.WHITE, Color.WHITE)
        }
    }

    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
