/*
 * After the image is drawn, the view's content description is drawn over it as a centred caption:
 * a black stroke pass and then a white fill pass with the same paint. The text size is worked out
 * again on every draw, so a new description or width shows at the next redraw. Nothing extra is
 * drawn when the description is null or empty.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView of a button whose art says nothing by itself: its content description is written
 * over the middle of the image, white with a dark edge, shrunk to fit the view's width.
 */
class LabeledImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        strokeJoin = Paint.Join.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = contentDescription?.toString()
        if (label.isNullOrEmpty()) return
        // Reset to 12sp in pixels on every draw, because the next step may have shrunk the size on
        // the previous draw.
        paint.textSize = 12 * resources.displayMetrics.scaledDensity
        // The share of 90% of the width that the text takes at 12sp: a 100px view and 150px of
        // text give 0.6, so the text is drawn at 60% size; text that already fits is never
        // enlarged.
        val fit = width * 0.9f / paint.measureText(label)
        if (fit < 1) paint.textSize *= fit
        val x = width / 2f
        // ascent is negative, so this baseline puts the middle of the glyphs on the view's
        // vertical centre.
        val y = height / 2f - (paint.ascent() + paint.descent()) / 2
        // Stroke first, fill second: the white fill covers the inner half of the stroke, leaving a
        // dark rim around each letter.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = paint.textSize / 5
        paint.color = Color.BLACK
        canvas.drawText(label, x, y, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawText(label, x, y, paint)
    }
}
