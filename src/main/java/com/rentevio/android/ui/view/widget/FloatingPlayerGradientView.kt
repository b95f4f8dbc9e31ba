/*
 * Paints itself as an oval background from a list of colour strings. One entry gives a solid fill.
 * Two or more give a diagonal linear gradient from the second entry at the top-left to the first
 * at the bottom-right, and later entries are unused.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View

class FloatingPlayerGradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    var color: List<String> = arrayListOf("#00000000")
        set(value) {
            // An empty list becomes transparent. Color.parseColor throws IllegalArgumentException
            // on a malformed string.
            field = value.ifEmpty { arrayListOf("#00000000") }
            if (field.size > 1) {
                val drawable = PaintDrawable().apply {
                    setShape(OvalShape())
                    setShaderFactory(object : ShapeDrawable.ShaderFactory() {
                        // This runs whenever the drawable's bounds change, so the gradient spans
                        // the view's current size.
                        override fun resize(width: Int, height: Int): Shader {
                            return LinearGradient(
                                0f, 0f, width.toFloat(), height.toFloat(),
                                intArrayOf(Color.parseColor(color[1]), Color.parseColor(color[0])),
                                floatArrayOf(0f, 1f), Shader.TileMode.REPEAT
                            )
                        }
                    })
                }
                background = drawable
            } else {
                val drawable = PaintDrawable().apply {
                    setShape(OvalShape())
                    paint.color = Color.parseColor(color[0])
                }
                background = drawable
            }
            invalidate()
        }

    /** Callers set the colours both as color = x and as setColor(x). */
    @JvmName("assignColor")
    fun setColor(value: List<String>) {
        // @JvmName gives this function a JVM name distinct from the property's generated setColor
        // setter, which it would otherwise clash with.
        color = value
    }
}
