/*
 * A tab title for a MagicIndicator navigator: it inflates a layout holding a name and a count
 * label, sizes it to a share of the screen width, and restyles both labels when the navigator
 * reports selection changes, while scroll progress is ignored.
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

class pagerTitleView(context: Context, num: Int) : LinearLayout(context), IPagerTitleView {

    /**
     * Assigned in init from the inflated layout, so they are set before any navigator callback
     * runs.
     */
    lateinit var name: TextView
    lateinit var count: TextView
    lateinit var layout: LinearLayout

    init {
        val inflate = View.inflate(context, R.layout.item_black_tab_custom, this)
        name = inflate.findViewById(R.id.name)
        count = inflate.findViewById(R.id.count)
        layout = inflate.findViewById(R.id.layout)
        // Screen width split evenly among num tabs with integer division, minus 16dp; 1080px over
        // 3 tabs gives 360px less 16dp, and num must not be zero.
        layout.setWidth(ScreenUtils.screenWidth/num-ScreenUtils.dpToPx(16))
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

    /**
     * Name is bold at 16dp and count uses the default face at 9dp.
     */
    override fun onSelected(index: Int, totalCount: Int) {
        name.setTextColor(Color.parseColor("#efffffff"))
        count.setTextColor(Color.parseColor("#efffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9f)
        name.getPaint().typeface = Typeface.DEFAULT_BOLD
        count.getPaint().typeface = Typeface.DEFAULT
    }

    /**
     * Applies exactly the styling of onSelected.
     */
    override fun onDeselected(index: Int, totalCount: Int) {
        name.setTextColor(Color.parseColor("#efffffff"))
        count.setTextColor(Color.parseColor("#efffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9f)
        name.getPaint().typeface = Typeface.DEFAULT_BOLD
        count.getPaint().typeface = Typeface.DEFAULT
    }
}
