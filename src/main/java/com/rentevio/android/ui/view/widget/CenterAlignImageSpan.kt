/*
 * Span whose getSize widens the line only when the drawable is taller than the text, and whose
 * draw places the drawable so its vertical middle meets the text's. Both work from the paint's
 * font metrics and the drawable's bounds.
 */
package com.rentevio.android.ui.view.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Image span drawn centred on the middle of the text rather than on its baseline. A drawable
 * taller than the text makes the line tall enough to hold it, still centred. The drawable's
 * bounds must be set by the caller.
 */
class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val textFm = paint.fontMetricsInt
            val textHeight = textFm.descent - textFm.ascent
            if (bounds.height() > textHeight) {
                // Example: with ascent -28 and descent 8, the text is 36 high and its middle is
                // -10. A 60px drawable then gets ascent -40 and descent 20.
                val centerY = textFm.ascent + textHeight / 2
                fm.ascent = centerY - bounds.height() / 2
                fm.descent = fm.ascent + bounds.height()
                fm.top = fm.ascent
                fm.bottom = fm.descent
            } else {
                // A drawable no taller than the text keeps the text's own metrics, so the line
                // height does not change.
                fm.ascent = textFm.ascent
                fm.descent = textFm.descent
                fm.top = textFm.top
                fm.bottom = textFm.bottom
            }
        }
        // The width taken is bounds.right, which equals the drawable's width only when its bounds
        // start at left 0.
        return bounds.right
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val d = drawable
        val fm = paint.fontMetricsInt
        // y is the baseline; the text's middle lies halfway between ascent and descent.
        val transY = y + (fm.ascent + fm.descent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
