/*
 * Supplies the title views and the line indicator for a MagicIndicator navigator over the avatar
 * pages. Each title is a small inflated view. Its indicator switches to a 20dp-wide white pill
 * when selected and back to a 4dp translucent dot when deselected. A tap on a title forwards its
 * index to onClickListener. A separate gradient line, fixed at 20 by 4dp, moves under the selected
 * title.
 */
package com.rentevio.android.ui.module.user.view.internal.userview

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class UserViewAvatarsPagerIndicatorAdapter : ViewPagerTitleAdapter<String>() {
    var onClickListener: OnClickListener? = null

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val item = TitleView(context = context, position = index)

        // The index is captured when the title is built, so the listener gets that title's page.
        // If no listener is set, the tap is ignored.
        item.click { onClickListener?.onClick(position = index) }

        return item
    }

    override fun getTitlePadding(index: Int): Int {
        return ScreenUtils.dpToPx(4)
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LineGradientPagerIndicator(context)

        // MODE_EXACTLY makes the line use lineWidth instead of the title's width, matching the
        // 20dp selected pill.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineWidth = ScreenUtils.dpToPx(20)
        indicator.lineHeight = ScreenUtils.dpToPx(4)
        indicator.roundRadius = ScreenUtils.dpToPx(2.0f)
        indicator.startInterpolator = AccelerateInterpolator()
        indicator.endInterpolator = DecelerateInterpolator(2.0f)
        // Both gradient ends are white, so the line draws as a single solid color.
        indicator.setColors(ResourceUtils.getColor(R.color.white), ResourceUtils.getColor(R.color.white))

        return indicator
    }

    inner class TitleView(
        context: Context,
        position: Int
    ) : LinearLayout(context), IPagerTitleView {
        private val tab = getItem(index = position)

        init {
            inflate(context, R.layout.view_user_avatars_pager_indicator_item, this)
        }

        /**
         * There is no per-scroll effect. A title changes only through onSelected and onDeselected.
         */
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

        }

        override fun onSelected(index: Int, totalCount: Int) {
            findViewById<View?>(R.id.view_pager_indicator)?.apply {
                layoutParams?.apply {
                    width = ScreenUtils.dpToPx(20)
                    height = ScreenUtils.dpToPx(4)

                    // Assigning the params back to the view makes it lay out again, so the new
                    // width and height take effect.
                    layoutParams = this
                }

                setBackgroundColor(
                    ResourceUtils.getColor(R.color.white)
                )

                radius(radius = 2)
            }
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            findViewById<View?>(R.id.view_pager_indicator)?.apply {
                layoutParams?.apply {
                    // When deselected, it shrinks to a 4 by 4dp white_50 square, which is the
                    // unselected dot.
                    width = ScreenUtils.dpToPx(4)
                    height = ScreenUtils.dpToPx(4)

                    layoutParams = this
                }

                setBackgroundColor(
                    ResourceUtils.getColor(R.color.white_50)
                )

                radius(radius = 2)
            }
        }
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
