/*
 * A pager tab title for a MagicIndicator common navigator, inflated from item_black_tab_custom
 * with a name text and a count text. The navigator calls onSelected and onDeselected as the
 * current page changes. onEnter and onLeave ignore scroll progress, so the look changes only when
 * a tab is selected or deselected.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.setWidth
import com.rentevio.android.utils.ScreenUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class AvatarPickerPagerTitleView(context: Context) : LinearLayout(context), IPagerTitleView {
	lateinit var name: TextView
	lateinit var count: TextView
	lateinit var layout: LinearLayout

	init {
		View.inflate(context, R.layout.item_black_tab_custom, this).apply {
			name = this.findViewById(R.id.name)
			count = this.findViewById(R.id.count)
			layout = this.findViewById(R.id.layout)
		}
		// Each tab is half the screen width, so two tabs fill the row.
		layout.setWidth(ScreenUtils.getScreenWidth() / 2)
	}

	/**
	 * The deselected and selected states set the same colors, sizes and typefaces, so a tab looks
	 * the same in both states; to tell them apart, change one of the two methods.
	 */
	override fun onDeselected(index: Int, totalCount: Int) {
		name.setTextColor(Color.parseColor("#efffffff"))
		count.setTextColor(Color.parseColor("#efffffff"))
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
		count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
		// The name is drawn bold and the count in the regular typeface.
		name.getPaint().typeface = Typeface.DEFAULT_BOLD
		count.getPaint().typeface = Typeface.DEFAULT
	}

	override fun onSelected(index: Int, totalCount: Int) {
		name.setTextColor(Color.parseColor("#efffffff"))
		count.setTextColor(Color.parseColor("#efffffff"))
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
		count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
		name.getPaint().typeface = Typeface.DEFAULT_BOLD
		count.getPaint().typeface = Typeface.DEFAULT
	}

	override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
	}

	override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
	}
}
