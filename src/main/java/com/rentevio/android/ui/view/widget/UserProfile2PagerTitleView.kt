/*
 * Renders one tab title, a name plus a count, for a MagicIndicator common navigator. The navigator
 * calls onSelected and onDeselected as the pager moves between tabs. The constructor inflates the
 * row and binds all four lateinit views, so they are ready before any callback runs. Here the text
 * sizes are the same in both states, and only the text alpha changes.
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

class UserProfile2PagerTitleView : LinearLayout, IPagerTitleView {
    lateinit var name: TextView
    lateinit var count: TextView
    lateinit var startView:View
    lateinit var endView:View

    constructor(context: Context?) : super(context) {

        val row = View.inflate(getContext(), R.layout.item_userprofile_tab_custom, this)
        name = row.findViewById(R.id.name)
        count = row.findViewById(R.id.count)
        startView = row.findViewById(R.id.startView)
        endView = row.findViewById(R.id.endView)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        // Selected text is white at alpha 0xef (239 of 255), and deselected text uses 0x8f (143),
        // so the active tab reads brighter.
        name.setTextColor(Color.parseColor("#efffffff"))
        count.setTextColor(Color.parseColor("#efffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F)
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9F)
        var tp = name.getPaint()
        tp.setTypeface(Typeface.DEFAULT_BOLD)
        tp = count.getPaint()
        tp.setTypeface(Typeface.DEFAULT)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        name.setTextColor(Color.parseColor("#8fffffff"))
        count.setTextColor(Color.parseColor("#8fffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F)
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9F)
        var tp = name.getPaint()
        tp.setTypeface(Typeface.DEFAULT_BOLD)
        tp = count.getPaint()
        tp.setTypeface(Typeface.DEFAULT)
    }

    /**
     * Left empty, so nothing fades while swiping. The look changes only on select and deselect.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }
}
