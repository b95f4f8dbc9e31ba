/*
 * Sizes an ImageView so that its height follows the drawable's aspect ratio at the width the
 * parent gives it; without a drawable, normal measuring applies.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.math.ceil

/**
 * 根据drawable内部元素尺寸调整高度的ImageView,必须限制宽度
 */
class ResizableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d != null) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Takes the spec size whatever its mode: a width of 1080 and a 400×300 drawable give
            // ceil(810.0) = 810.
            val height = ceil((width.toFloat() * d.intrinsicHeight / d.intrinsicWidth).toDouble()).toInt()
            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
