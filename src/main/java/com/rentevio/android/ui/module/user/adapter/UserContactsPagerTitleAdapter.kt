/*
 * Builds MagicIndicator title views and a line indicator for the contacts tabs. Each title shows
 * the tab name and formatted count and takes an equal share of the screen width. Title views are
 * cached by index so notifyItemChanged can rewrite their text in place without rebuilding the
 * navigator. Selecting a tab switches its text between the white_85 and white_50 colours, and taps
 * pass the tab index to onClickListener.
 */
package com.rentevio.android.ui.module.user.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.module.user.activity.UserContactsActivity
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class UserContactsPagerTitleAdapter : ViewPagerTitleAdapter<UserContactsActivity.Tab>() {
    /**
     * 刷新;
     */
    fun notifyItemChanged(position: Int) {
        // Nothing happens if no title view has been cached for this position. The position must
        // still be valid for getItem.
        getView(position)?.apply {
            // Inside this block, name and count come from the tab, so its current values are
            // written into the cached view.
            getItem(position).apply {
                // 更新数据;
                findViewById<TextView>(R.id.tv_name)?.apply {
                    text = name
                }
                findViewById<TextView>(R.id.tv_name_count)?.apply {
                    text = count.countFormat().toString()
                }
            }
        }
    }

    /**
     * Maps a tab index to its latest title view; a rebuild of the titles overwrites the entry for
     * each index.
     */
    private val views = SparseArray<View>()

    fun getView(position: Int): View? = views.get(position)

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView =
        TitleView(context, index).apply {

            click {
                onClickListener?.onClick(index)
            }

            // Caching here is what lets getView and notifyItemChanged find the view later.
            views.put(index, this)
        }

    override fun getIndicator(context: Context?): IPagerIndicator =
        LineGradientPagerIndicator(context).apply {
            // The line has a fixed 8 dp width instead of spanning the title. The start and end
            // colours are identical, so it is drawn as a solid white_85 line.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineWidth = ScreenUtils.dpToPx(8).toFloat()
            lineHeight = ScreenUtils.dpToPx(3).toFloat()
            roundRadius = ScreenUtils.dpToPx(1.5f)
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            setColors(ResourceUtils.getColor(R.color.white_85), ResourceUtils.getColor(R.color.white_85))
        }

    /**
     * No extra padding is added because each title already sets its own width.
     */
    override fun getTitlePadding(index: Int): Int = 0

    inner class TitleView(context: Context?, position: Int) :
        LinearLayout(context), IPagerTitleView {

        /**
         * Captured once when the view is built; later changes to the text must go through
         * notifyItemChanged.
         */
        private val tab = getItem(position)

        init {
            View.inflate(context, R.layout.activity_user_contacts_pager_title_item, this)
            // 每个标题平分屏幕宽度;
            findViewById<LinearLayout>(R.id.layout_content)?.apply {
                layoutParams?.let {
                    // Here count is the adapter's tab count, and integer division is used; for
                    // example a 1080 px screen with 3 tabs gives each title 360 px.
                    it.width = ScreenUtils.getScreenWidth().div(count)
                    layoutParams = it
                }
            }

            findViewById<TextView>(R.id.tv_name)?.apply {
                text = tab.name
            }
            findViewById<TextView>(R.id.tv_name_count)?.apply {
                text = tab.count.countFormat().toString()
            }
        }

        /**
         * The selected tab gets white_85 for both name and count.
         */
        override fun onSelected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.apply {
                setTextColor(ResourceUtils.getColor(R.color.white_85))
            }
            findViewById<TextView>(R.id.tv_name_count)?.apply {
                setTextColor(ResourceUtils.getColor(R.color.white_85))
            }
        }

        /**
         * Unselected tabs fall back to white_50 for both texts.
         */
        override fun onDeselected(position: Int, totalCount: Int) {
            findViewById<TextView>(R.id.tv_name)?.apply {
                setTextColor(ResourceUtils.getColor(R.color.white_50))
            }
            findViewById<TextView>(R.id.tv_name_count)?.apply {
                setTextColor(ResourceUtils.getColor(R.color.white_50))
            }
        }

        /**
         * Colours change only on select and deselect, with no fading while the pager scrolls
         * between tabs.
         */
        override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }

    /**
     * When this is null, taps on titles are ignored.
     */
    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
