/*
 * Draws everything in onDraw from one value. The percentage setter clamps the value and
 * invalidates the view, so animating it redraws on every frame. The ring is the largest circle
 * that fits the padded area, centred, with the stroke kept inside. The label is centred vertically
 * using the paint's ascent and descent.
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
 * Round progress indicator: a faint ring with an arc running clockwise from the top for
 * [percentage] (0 to 100) and the percentage written in the middle. percentage can be animated
 * with ObjectAnimator ("percentage").
 */
class CirclePercentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var percentage: Float = 0f
        set(value) {
            // Out-of-range values are clamped: 120 draws a full circle and shows 100%.
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    private val strokeWidth = dp(3f)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CirclePercentView.strokeWidth
        // An alpha of 77 out of 255 makes the track about 30% opaque white.
        color = Color.argb(77, 255, 255, 255)
    }

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CirclePercentView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = dp(10f)
    }

    private val arcBounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The smaller side of the padded area. Nothing is drawn when it is 0 or less.
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) {
            return
        }
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // Half of the stroke lies outside the path. A 100px box with a 9px stroke gives a radius
        // of 45.5, so the outer edge reaches exactly 50.
        val radius = (size - strokeWidth) / 2f
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawOval(arcBounds, trackPaint)
        // The arc starts at -90 degrees, the top. At 25% it sweeps 90 degrees to the right side.
        canvas.drawArc(arcBounds, -90f, 360f * percentage / 100f, false, arcPaint)
        // Shifting the baseline by half of ascent plus descent puts the text's vertical middle on
        // cy.
        val baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2f
        // toInt truncates, so 99.9 shows as 99%.
        canvas.drawText("${percentage.toInt()}%", cx, baseline, textPaint)
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
