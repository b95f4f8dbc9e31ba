/*
 * Supplies a tab strip for the share-to-friend pager: one title view per tab, plus a line
 * indicator. Title taps are sent to onClickListener by index, and the host is expected to switch
 * pages in response. Each title view reads its tab through getItem and sizes itself to an equal
 * share of the screen width. The title text color changes only on selection events; enter and
 * leave progress is ignored.
 */
package com.rentevio.android.utils.share

import android.content.Context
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

class ShareToFriendPagerTitleAdapter : ViewPagerTitleAdapter<ShareToFriendActivity.Tab>() {

    /**
     * When this is null, title taps are ignored.
     */
    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = TitleView(
            context,
            index
        )
        // The index is captured when the view is created, so each title reports its own fixed
        // position.
        view.click {
            onClickListener?.onClick(index)
        }
        return view
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LineGradientPagerIndicator(context).apply {
            // 线样式
            this.setMode(2)
            // 宽/高度
            this.setLineWidth(ScreenUtils.dpToPx(8))
            this.setLineHeight(ScreenUtils.dpToPx(3))
            // 圆角
            this.setRoundRadius(ScreenUtils.dpToPx(1.5F))
            // 动画
            this.setStartInterpolator(AccelerateInterpolator())
            this.setEndInterpolator(DecelerateInterpolator(2.0F))
            // 渐变色
            this.setColors(
                ResourceUtils.getColor(R.color.white_85),
                ResourceUtils.getColor(R.color.white_85)
            )
        }
        return indicator
    }

    /**
     * Padding is zero because each title already sets its own width to the screen width divided by
     * the tab count.
     */
    override fun getTitlePadding(index: Int): Int {
        return 0
    }

    inner class TitleView(context: Context, position: Int) : LinearLayout(context), IPagerTitleView {
        private val tab: ShareToFriendActivity.Tab

        init {
            // The tab is looked up before inflation, so the adapter's data must already hold this
            // position.
            tab = getItem(position)

            View.inflate(context, R.layout.activity_share_to_friend_pager_title_item, this)

            //内容
            val layoutContent = findViewById<LinearLayout>(R.id.layout_content)
            if (layoutContent != null) {
                val layoutParams = layoutContent.layoutParams
                if (layoutParams != null) {
                    // Splits the screen evenly between tabs. For example, a 1080-pixel screen with
                    // 3 tabs gives each title 360 pixels.
                    layoutParams.width = ScreenUtils.screenWidth / count
                    layoutContent.layoutParams = layoutParams
                }
            }
            // 名称
            val tvName = findViewById<TextView>(R.id.tv_name)
            if (tvName != null) {
                tvName.text = tab.name
            }
        }

        /**
         * These are left empty, so the title color changes all at once on selection rather than
         * fading as the page is dragged.
         */
        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        /**
         * The selected title is drawn in white_85, matching the indicator, and onDeselected
         * switches it back to white_50.
         */
        override fun onSelected(position: Int, totalCount: Int) {
            val tvName = findViewById<TextView>(R.id.tv_name)
            if (tvName != null) {
                tvName.setTextColor(
                    ResourceUtils.getColor(R.color.white_85)
                )
            }
        }

        override fun onDeselected(position: Int, totalCount: Int) {
            val tvName = findViewById<TextView>(R.id.tv_name)
            if (tvName != null) {
                tvName.setTextColor(
                    ResourceUtils.getColor(R.color.white_50)
                )
            }
        }
    }

}
