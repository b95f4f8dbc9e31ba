/*
 * Renders one tab title, a name plus a count, for a MagicIndicator common navigator that calls
 * onSelected and onDeselected as tabs change. It inflates the same row layout as
 * UserProfile2PagerTitleView. It differs only in growing the selected name from 13 to 16 dip. All
 * four views are bound in the constructor, before any callback can touch them.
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

class UserProfilePagerTitleView : LinearLayout, IPagerTitleView {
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
        name.setTextColor(Color.parseColor("#efffffff"))
        count.setTextColor(Color.parseColor("#efffffff"))
        // Only the name size changes with state: 16 dip when selected and 13 dip when deselected.
        // The count stays at 9 dip in a regular weight.
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16F)
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9F)
        var tp = name.getPaint()
        tp.setTypeface(Typeface.DEFAULT_BOLD)
        tp = count.getPaint()
        tp.setTypeface(Typeface.DEFAULT)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        name.setTextColor(Color.parseColor("#8fffffff"))
        count.setTextColor(Color.parseColor("#8fffffff"))
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13F)
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9F)
        var tp = name.getPaint()
        tp.setTypeface(Typeface.DEFAULT_BOLD)
        tp = count.getPaint()
        tp.setTypeface(Typeface.DEFAULT)
    }

    /**
     * Nothing is blended during swipes, so size and alpha jump at once when the selection changes.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }
}
