/*
 * Draws a ring from progress and max, and each setter invalidates the view. Unlike
 * CirclePercentView, nothing is clamped on assignment. onDraw clamps progress into 0..max only
 * when it computes the sweep. The ring fills the largest centred square in the padded area, inset
 * by half the stroke.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.min

/**
 * Ring progress bar used by CircleDownloadProgressBar: a faint ring with an arc running clockwise
 * from the top for progress out of max. The label is left to the surrounding layout.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    private val ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        color = Color.argb(77, 255, 255, 255)
    }

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }

    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        // Centres a size-by-size square in the padded area and insets it by half the ring width. A
        // 200×120 view with no padding and a 3px ring gives size 120 and left 40 + 1.5.
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2 + ringWidth / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2 + ringWidth / 2
        bounds.set(left, top, left + size - ringWidth, top + size - ringWidth)
        canvas.drawOval(bounds, trackPaint)
        // A max of 0 or less draws only the ring; progress beyond max draws the full circle.
        if (max > 0) {
            // Example: progress 30 of max 120 sweeps 90 degrees. Negative progress gives a sweep
            // of 0.
            val sweep = 360f * progress.coerceIn(0, max) / max
            canvas.drawArc(bounds, -90f, sweep, false, arcPaint)
        }
    }
}
