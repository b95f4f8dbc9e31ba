/*
 * Two-thumb range picker that keeps its selection as fractions from 0 to 1. It converts to and
 * from the caller's number type only at the edges: toNormalized for the setters, toValue for the
 * getters and listener calls. Screen positions map linearly onto a track between left0 and right0,
 * inset by the thumb radius so that thumbs at the ends stay fully visible. A down picks one thumb,
 * and only that thumb moves until the finger lifts. Neither thumb can pass the other. The view is
 * built in code only, with no XML constructor.
 */
package com.rentevio.android.ui.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Seek bar with two thumbs that pick a range between [absoluteMin] and [absoluteMax] (for example
 * the start and end of a video cut, in milliseconds). The selection starts as the whole range.
 * The listener hears about the new range when a thumb is let go, and while it is dragged once
 * setNotifyWhileDragging(true) is set; the setters never call it.
 */
@SuppressLint("ViewConstructor")
class CutRangeSeekBar<T : Number>(
    private val absoluteMin: T,
    private val absoluteMax: T,
    context: Context
) : View(context) {

    /**
     * Receives the selected minimum and maximum after conversion back through toValue.
     */
    interface OnRangeSeekBarChangeListener<T> {
        fun onRangeSeekBarValuesChanged(bar: CutRangeSeekBar<*>?, minV: T?, maxV: T?)
    }

    /**
     * The bounds are held as Double so the same arithmetic serves every Number type.
     */
    private val minD = absoluteMin.toDouble()
    private val maxD = absoluteMax.toDouble()

    // Selected range as fractions of the whole, 0 to 1.
    private var normalizedMin = 0.0
    private var normalizedMax = 1.0

    private var listener: OnRangeSeekBarChangeListener<T>? = null
    private var notifyWhileDragging = false

    /**
     * The thumb radius in pixels. It also sets the view's height, the track inset and the touch
     * reach.
     */
    private val thumbRadius = dp(12f)
    private val lineHeight = dp(3f)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private enum class Thumb { MIN, MAX }

    /**
     * The thumb being dragged. It is null when no drag is under way, so moves and ups then change
     * nothing.
     */
    private var pressedThumb: Thumb? = null

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener<T>?) {
        this.listener = listener
    }

    fun setNotifyWhileDragging(notify: Boolean) {
        notifyWhileDragging = notify
    }

    fun getAbsoluteMinValue(): T = absoluteMin

    fun getAbsoluteMaxValue(): T = absoluteMax

    /**
     * Converted on every call, so whole-number types round: on 0..1000, a normalizedMin of 0.3337
     * gives 334.
     */
    fun getSelectedMinValue(): T = toValue(normalizedMin)

    fun getSelectedMaxValue(): T = toValue(normalizedMax)

    /** Never past the selected maximum. */
    fun setSelectedMinValue(value: T) {
        // Clamped into 0..1 first, then against the other thumb. On 0..1000, setting the minimum
        // to 800 while the maximum is 500 puts both at 0.5.
        normalizedMin = toNormalized(value).coerceAtMost(normalizedMax)
        invalidate()
    }

    /** Never below the selected minimum. */
    fun setSelectedMaxValue(value: T) {
        normalizedMax = toNormalized(value).coerceAtLeast(normalizedMin)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An unspecified width falls back to 200dp. Otherwise the whole offered width is taken,
        // including under AT_MOST.
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            dp(200f).toInt()
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        // The height is the thumb diameter plus padding. It shrinks to fit a bounded spec but
        // never grows to fill it.
        var height = (thumbRadius * 2).toInt() + paddingTop + paddingBottom
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Track and thumbs centre on the padded area, so a height below the thumb diameter clips
        // the thumbs.
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val minX = normalizedToScreen(normalizedMin)
        val maxX = normalizedToScreen(normalizedMax)

        paint.style = Paint.Style.FILL
        paint.color = Color.GRAY
        // The grey track is drawn first, then the selected part over it, then the thumbs on top.
        canvas.drawRect(left0(), centerY - lineHeight / 2, right0(), centerY + lineHeight / 2, paint)
        paint.color = SELECTED_COLOR
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint)

        paint.color = Color.WHITE
        canvas.drawCircle(minX, centerY, thumbRadius, paint)
        canvas.drawCircle(maxX, centerY, thumbRadius, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down away from both thumbs returns false, so the rest of that gesture skips
                // this view and taps on the bare track move nothing.
                pressedThumb = thumbAt(event.x) ?: return false
                isPressed = true
                // Keeps a scrolling parent from taking the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                // The thumb jumps to the finger at once, since the touch may land up to 1.5 radii
                // away from it.
                trackTouch(event.x)
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressedThumb != null) {
                    trackTouch(event.x)
                    if (notifyWhileDragging) {
                        notifyListener()
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pressedThumb != null) {
                    // The last position is applied before the listener is called, so it hears the
                    // final values.
                    trackTouch(event.x)
                    pressedThumb = null
                    isPressed = false
                    notifyListener()
                }
            }
        }
        // Moves and ups with no pressed thumb are still consumed.
        return true
    }

    private fun notifyListener() {
        listener?.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue())
    }

    /** The thumb under x, the nearer one when both are in reach. */
    private fun thumbAt(x: Float): Thumb? {
        val minDistance = abs(x - normalizedToScreen(normalizedMin))
        val maxDistance = abs(x - normalizedToScreen(normalizedMax))
        // A thumb can be grabbed within 1.5 radii on either side of its centre.
        val reach = thumbRadius * 1.5f
        return when {
            minDistance > reach && maxDistance > reach -> null
            // Both at the right end: only the min thumb can still move.
            minDistance == maxDistance -> if (normalizedMin >= 1.0) Thumb.MIN else Thumb.MAX
            minDistance < maxDistance -> Thumb.MIN
            else -> Thumb.MAX
        }
    }

    private fun trackTouch(x: Float) {
        val value = screenToNormalized(x)
        when (pressedThumb) {
            // Each thumb stops at the other: dragging the minimum past the maximum pins it there.
            Thumb.MIN -> normalizedMin = value.coerceAtMost(normalizedMax)
            Thumb.MAX -> normalizedMax = value.coerceAtLeast(normalizedMin)
            null -> return
        }
        invalidate()
    }

    private fun left0() = paddingLeft + thumbRadius

    private fun right0() = width - paddingRight - thumbRadius

    /**
     * Example: with left0 at 24 and right0 at 324, a fraction of 0.25 maps to x = 99.
     */
    private fun normalizedToScreen(normalized: Double): Float =
        (left0() + normalized * (right0() - left0())).toFloat()

    private fun screenToNormalized(x: Float): Double {
        val span = right0() - left0()
        // A view too narrow for the two thumb radii has no track, and every x maps to 0.
        if (span <= 0) {
            return 0.0
        }
        // Touches beyond the ends clamp to 0 or 1, so the thumbs stay on the track.
        return ((x - left0()) / span).toDouble().coerceIn(0.0, 1.0)
    }

    private fun toNormalized(value: T): Double {
        // Equal bounds have only one value. Returning 0 avoids dividing by zero.
        if (maxD == minD) {
            return 0.0
        }
        // Example: on 0..1000, a value of 250 gives 0.25 and 1500 clamps to 1.
        return ((value.toDouble() - minD) / (maxD - minD)).coerceIn(0.0, 1.0)
    }

    /** Back to a value of the type the bar was made with, rounded for whole-number types. */
    @Suppress("UNCHECKED_CAST")
    private fun toValue(normalized: Double): T {
        val v = minD + normalized * (maxD - minD)
        // The branch follows the runtime type of absoluteMin. A Double bar reaches the last branch
        // and gets v unchanged.
        return when (absoluteMin) {
            is Int -> Math.round(v).toInt()
            is Long -> Math.round(v)
            is Short -> Math.round(v).toInt().toShort()
            is Byte -> Math.round(v).toInt().toByte()
            is Float -> v.toFloat()
            else -> v
        } as T
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    companion object {
        private val SELECTED_COLOR = Color.parseColor("#1FFF91")
    }
}
