/*
 * Draws a live spectrum of an audio session as bars. setAudioSessionId() sets up a Visualizer that
 * delivers FFT captures. updateLevels() turns each capture into one level per bar that fits the
 * current width, and onDraw() paints those levels. release() stops capturing and clears the bars;
 * it also runs on detach and before a new session is followed.
 */
package com.rentevio.android.ui.view.music

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.media.audiofx.Visualizer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.hypot
import kotlin.math.log10

/**
 * Bars rising from the bottom with the loudness of the low-to-high frequency bands of a playing
 * audio session (setAudioSessionId), drawn with the paint given to setPaint. Capturing the
 * session needs the RECORD_AUDIO permission; the Visualizer throws without it. release() stops.
 */
class BarVisualizer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var visualizer: Visualizer? = null

    // Height of each bar as a fraction of the view's height, 0 to 1.
    private var levels = FloatArray(0)

    /**
     * Bar width and gap in pixels, converted from dp so the bars look alike on every screen
     * density.
     */
    private val barWidth = dp(3f)
    private val barGap = dp(2f)

    fun setPaint(paint: Paint) {
        this.paint = paint
        invalidate()
    }

    /** Starts following the session's sound, replacing any session followed before. */
    fun setAudioSessionId(audioSessionId: Int) {
        release()
        val v = Visualizer(audioSessionId)
        // The capture size may only be changed while the Visualizer is disabled. So it is switched
        // off first, and on again once the listener is set.
        v.enabled = false
        v.captureSize = Visualizer.getCaptureSizeRange()[1]
        v.setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
            override fun onWaveFormDataCapture(visualizer: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
            }

            override fun onFftDataCapture(visualizer: Visualizer?, fft: ByteArray?, samplingRate: Int) {
                fft?.let { updateLevels(it) }
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true)
        v.enabled = true
        visualizer = v
    }

    fun release() {
        visualizer?.let {
            it.enabled = false
            it.release()
        }
        visualizer = null
        levels = FloatArray(0)
        invalidate()
    }

    private fun updateLevels(fft: ByteArray) {
        // Counts the whole bars that fit, with a gap after every bar but the last, rounded down.
        // At density 3 (9 px bars, 6 px gaps), a 300 px wide view gives (300 + 6) / 15 = 20.4, so
        // 20 bars.
        val barCount = ((width + barGap) / (barWidth + barGap)).toInt()
        if (barCount <= 0) {
            return
        }
        // fft holds n/2 complex bins (real, imaginary) after the DC and Nyquist values; the lower
        // half of them, where music has most of its energy, is spread across the bars.
        val bins = (fft.size / 2 - 1) / 2
        val newLevels = FloatArray(barCount)
        for (i in 0 until barCount) {
            // Bars read evenly spaced bins, skipping bin 0. With a 1024-byte capture, bins is (512
            // - 1) / 2 = 255, and bar 19 of 20 reads bin 1 + 19 x 255 / 20 = 243.
            val bin = 1 + i * bins / barCount
            val re = fft[2 * bin].toFloat()
            val im = fft[2 * bin + 1].toFloat()
            val magnitude = hypot(re, im)
            // 0 dB for a silent bin up to about 40 dB for a full-scale one.
            val db = if (magnitude > 0) 20 * log10(magnitude) else 0f
            newLevels[i] = (db / 40f).coerceIn(0f, 1f)
        }
        levels = newLevels
        // postInvalidate works from any thread, whichever one delivers the capture.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bottom = height.toFloat()
        for ((i, level) in levels.withIndex()) {
            // Bars are laid out from the left edge. An empty levels array, as after release(),
            // draws nothing.
            val left = i * (barWidth + barGap)
            canvas.drawRect(left, bottom - level * height, left + barWidth, bottom, paint)
        }
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
