/*
 * Draws a filled, anti-aliased circle centred in the view, with a diameter equal to its width. It
 * is shaded by a diagonal gradient between two parsed colours and stays white until setData is
 * called.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class GradientColorCircle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var startColor: Int = Color.WHITE
    private var endColor: Int = Color.WHITE

    fun setData(start: String, end: String, alpha: Float = 1f) {
        startColor = Color.parseColor(start)
        endColor = Color.parseColor(end)
        paint.style = Paint.Style.FILL
        // alpha runs from 0 to 1 and is scaled to 0–255; for example, 0.5 gives 127.
        paint.alpha = (alpha * 255).toInt()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The gradient is rebuilt on every draw, so it follows the current measured size.
        val linearGradient = LinearGradient(
            0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(),
            startColor, endColor, Shader.TileMode.MIRROR
        )
        paint.shader = linearGradient
        canvas.drawCircle(
            measuredWidth / 2f, measuredHeight / 2f, measuredWidth / 2f, paint
        )
    }
}
