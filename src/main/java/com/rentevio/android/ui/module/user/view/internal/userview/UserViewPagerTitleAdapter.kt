/*
 * Builds the pager tab strip for the user view. Each tab is a TitleView filled from its
 * UserView.Tab item, and a white line indicator marks the current tab. getTitleView creates one
 * view per index and sends taps to onClickListener with that index. Selection styling comes from
 * the onSelected and onDeselected callbacks. They switch the name and count between two colours
 * and between bold and normal type.
 */
package com.rentevio.android.ui.module.user.view.internal.userview

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.rentevio.android.R
import com.rentevio.android.ui.base.ViewPagerTitleAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.user.view.UserView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

import kotlinx.android.synthetic.main.view_user_pager_title_item.view.*

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LineGradientPagerIndicator

class UserViewPagerTitleAdapter : ViewPagerTitleAdapter<UserView.Tab>() {

	/**
	 * The lambda reads this at tap time, not when the view is built. A listener set later still
	 * applies, and while it is null taps do nothing.
	 */
	var onClickListener: OnClickListener? = null

	override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
		val view = TitleView(context, index)
		view.click {
			onClickListener?.onClick(index)
		}
		return view
	}

	/**
	 * Zero padding, because each title sets its own width to an equal share of the screen.
	 */
	override fun getTitlePadding(index: Int): Int {
		return 0
	}

	override fun getIndicator(context: Context?): IPagerIndicator? {
		return LineGradientPagerIndicator(context).apply {
			mode = 2
			lineWidth = ScreenUtils.dpToPx(8).toFloat()
			lineHeight = ScreenUtils.dpToPx(3).toFloat()
			roundRadius = ScreenUtils.dpToPx(1.5f)
			startInterpolator = AccelerateInterpolator()
			endInterpolator = DecelerateInterpolator(2.0f)
			// The line is 8 dp by 3 dp with 1.5 dp corners. Both colours are white, so it draws as
			// a solid white bar.
			setColors(
				ResourceUtils.getColor(R.color.white),
				ResourceUtils.getColor(R.color.white)
			)
		}
	}

	fun interface OnClickListener {
		fun onClick(position: Int)
	}

	inner class TitleView(context: Context?, position: Int) : LinearLayout(context),
		IPagerTitleView {

		/**
		 * Looked up once, when the view is built. Later changes to the tab's name or count show
		 * only after the view is created again.
		 */
		private val tab = getItem(position)

		init {
			View.inflate(context, R.layout.view_user_pager_title_item, this)
			// Each title takes an equal share of the screen width
			layout_content?.let { layout ->
				layout.layoutParams?.run {
					// This uses integer division. For example, a 1080 px screen with 4 tabs gives
					// 270 px each, and any leftover pixels stay unused.
					width = ScreenUtils.getScreenWidth() / count
					layout.layoutParams = this
				}
			}
			tv_name?.text = tab.name
			tv_name_count?.text = tab.count.toString()
			// The count is hidden when it is zero or negative, so the tab shows only its name.
			tv_name_count?.visibility = if (tab.count > 0) View.VISIBLE else View.GONE
		}

		override fun onDeselected(position: Int, totalCount: Int) {
			tv_name?.setTextColor(ResourceUtils.getColor(R.color.white_50))
			tv_name?.paint?.typeface = Typeface.DEFAULT
			tv_name_count?.setTextColor(ResourceUtils.getColor(R.color.white_50))
		}

		override fun onSelected(position: Int, totalCount: Int) {
			tv_name?.setTextColor(ResourceUtils.getColor(R.color.white_85))
			tv_name?.paint?.typeface = Typeface.DEFAULT_BOLD
			tv_name_count?.setTextColor(ResourceUtils.getColor(R.color.white_85))
		}

		/**
		 * Styling changes only on selection, with no gradual change while swiping.
		 */
		override fun onEnter(position: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
		}
		override fun onLeave(position: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
		}
	}
}
