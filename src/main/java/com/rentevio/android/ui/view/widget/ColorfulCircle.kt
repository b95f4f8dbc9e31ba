/*
 * An oval view whose background is rebuilt each time color is assigned. Entries are turned into
 * colors through colorInt.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import com.rentevio.android.ui.extensions.colorInt

/**
 *  Round view filled with one color, or with a vertical gradient from the second color (bottom) to the first (top).
 */
class ColorfulCircle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): View(context, attrs, defStyle) {
	/**
	 * Assign a new list to redraw the view, because changing the current list in place does not
	 * run the setter. The list needs at least one entry.
	 */
	var color = arrayListOf<Int>()
		set(value) {
			field = value
			// Only the first two entries are used; any further entries are ignored.
			if (value.size > 1) {
				val drawable = PaintDrawable()
				drawable.shape = OvalShape()
				drawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
					// The drawable calls this with its size, so the gradient runs across the full
					// height from y equal to height down to 0.
					override fun resize(width: Int, height: Int): Shader {
						return LinearGradient(0f, height.toFloat(), 0f, 0f, intArrayOf(value[1].colorInt(), value[0].colorInt()), floatArrayOf(0f, 1f), android.graphics.Shader.TileMode.REPEAT)
					}
				}
				background = drawable
			} else {
				val drawable = PaintDrawable()
				drawable.shape = OvalShape()
				drawable.paint.color = value[0].colorInt()
				background = drawable
			}
			invalidate()
		}
}
