/*
 * A FrameLayout that clips its children to a rounded rectangle once radius is called.
 */
package com.rentevio.android.nim.uikit.common.ui.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.rentevio.android.nim.uikit.common.util.sys.ScreenUtil

/** A frame whose content is clipped to rounded corners. */
class MaxLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Rounds the corners by radiusDp; 0 for square ones. */
    fun radius(radiusDp: Int) {
        // The radius is converted from dp to pixels for the screen.
        val radius = ScreenUtil.dip2px(radiusDp.toFloat()).toFloat()
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Read whenever the outline is needed, so the rounded rectangle follows the view's
                // current size.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // With 0 the outline is still set, but clipping is turned off.
        clipToOutline = radius > 0
    }
}
