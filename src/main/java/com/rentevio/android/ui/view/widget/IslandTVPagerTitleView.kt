/*
 * Tab title for a MagicIndicator navigator, built by inflating a layout that holds a name text
 * view, a count text view, a start view and an end view. The navigator calls onSelected and
 * onDeselected to restyle the tab. Both set the same text sizes and typefaces and differ only in
 * text color.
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class IslandTVPagerTitleView(context: Context?) : LinearLayout(context), IPagerTitleView {

    lateinit var name: TextView
    lateinit var count: TextView
    lateinit var startView: View
    lateinit var endView: View

    init {
        // The layout is inflated with this view as its parent, so the lookups below search the
        // newly added children.
        val inflate = inflate(getContext(), R.layout.item_userprofile_tab_custom, this)
        name = inflate.findViewById(R.id.name)
        count = inflate.findViewById(R.id.count)
        startView = inflate.findViewById(R.id.startView)
        endView = inflate.findViewById(R.id.endView)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        name.setTextColor(Color.parseColor("#8fffffff"))
        count.setTextColor(Color.parseColor("#8fffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        name.paint.typeface = Typeface.DEFAULT_BOLD
        count.paint.typeface = Typeface.DEFAULT
    }

    /**
     * Left empty, so the style changes at once on selection instead of blending while the pager is
     * swiped.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onSelected(index: Int, totalCount: Int) {
        name.setTextColor(Color.parseColor("#cfffffff"))
        count.setTextColor(Color.parseColor("#cfffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        name.paint.typeface = Typeface.DEFAULT_BOLD
        count.paint.typeface = Typeface.DEFAULT
    }
}
