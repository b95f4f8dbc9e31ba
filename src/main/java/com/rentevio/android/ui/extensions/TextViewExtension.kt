/*
 * Binds a badge count, or a constellation from TimeUtils, to a TextView.
 */
package com.rentevio.android.ui.extensions

import android.view.View
import android.widget.TextView
import com.rentevio.android.utils.TimeUtils

fun TextView.badgeText(count: Int) {
    // Zero or a negative count hides the view; above 99 it shows "99+".
    if (count <= 0) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = if (count > 99) "99+" else count.toString()
    }
}


fun TextView.constellation(birthday: Long){
    this.text = TimeUtils.getConstellation(birthday)
}
