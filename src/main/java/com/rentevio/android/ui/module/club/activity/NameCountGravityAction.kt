/*
 * Places the name counter at the right of its FrameLayout, centred vertically while the name field
 * has one line and at the bottom once it wraps.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.rentevio.android.R

class NameCountGravityAction(private val activity: CreateClubNoticeActivity) :
    Function0<Unit> {
    override fun invoke() {
        val counter = activity.findViewById<TextView>(R.id.tv_name_count)
        // Returns early when the counter or its params are missing; the cast needs the counter's
        // parent to be a FrameLayout.
        val counterParam = (counter?.layoutParams ?: return) as FrameLayout.LayoutParams
        val name = activity.findViewById<EditText>(R.id.et_name)
        // A missing field counts as one line: lineCount 2 gives BOTTOM, 1 gives CENTER_VERTICAL.
        val gravity = if ((name?.lineCount ?: 1) > 1) Gravity.BOTTOM else Gravity.CENTER_VERTICAL
        counterParam.gravity = Gravity.RIGHT or gravity
        counter.layoutParams = counterParam
    }
}
