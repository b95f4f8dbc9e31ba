/*
 * Pans a centre-cropped image by turning the gyroscope's rotation rates into two tilt angles.
 * register() subscribes the view to gyroscope events. onSensorChanged() multiplies each rate by
 * the time since the previous event, adds it to angleY or angleX, clamps the result and requests a
 * redraw. onDraw() then builds a scale-and-translate matrix from the angles, and ImageView applies
 * it. unregister() and register() keep the angles and reset only the timestamp, so the pan resumes
 * where it stopped.
 */
package com.rentevio.android.ui.view.imageView.gyroscope

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

/**
 * ImageView that fills itself with its image (scaled like centre-crop) and, while registered,
 * pans over the part that does not fit as the phone is tilted: turning it left or right moves the
 * image sideways, tipping it forwards or back moves it up or down. Tilting by MAX_ANGLE one way
 * reaches the image's edge; level shows the centre.
 */
class GyroscopeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs), SensorEventListener {

    companion object {
        /** Radians of tilt that pan from the centre to an edge. */
        const val MAX_ANGLE = Math.PI.toFloat() / 9
        /**
         * Sensor timestamps are in nanoseconds; this factor turns a difference between them into
         * seconds.
         */
        private const val NS_TO_S = 1.0f / 1_000_000_000
    }

    // Accumulated rotation around the phone's y axis (sideways) and x axis (forwards), in radians.
    private var angleY = 0f
    private var angleX = 0f
    /**
     * Time of the previous gyroscope event. 0 means there has been none yet, so the next event
     * only records its time.
     */
    private var lastTimestamp = 0L
    private val panMatrix = Matrix()

    init {
        // Needed so ImageView draws with imageMatrix instead of scaling the drawable by itself.
        scaleType = ScaleType.MATRIX
    }

    /** Starts following the gyroscope; call from the host's onResume. */
    fun register(activity: Activity) {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) ?: return
        // Forgetting the old timestamp keeps the time spent unregistered out of the first step.
        // Otherwise that long gap would swing the pan straight to an edge.
        lastTimestamp = 0
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME)
    }

    /** Stops following the gyroscope; call from the host's onPause. */
    fun unregister(activity: Activity) {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (lastTimestamp != 0L) {
            // Gyroscope values are angular speeds in radians per second, so speed times seconds is
            // the angle turned. Example: 0.5 rad/s for 20 ms adds 0.01 rad. Clamping at MAX_ANGLE
            // (about 0.35 rad) stops the pan at the edge, and turning back moves it again at once.
            val dt = (event.timestamp - lastTimestamp) * NS_TO_S
            angleY = (angleY + event.values[1] * dt).coerceIn(-MAX_ANGLE, MAX_ANGLE)
            angleX = (angleX + event.values[0] * dt).coerceIn(-MAX_ANGLE, MAX_ANGLE)
            invalidate()
        }
        lastTimestamp = event.timestamp
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDraw(canvas: Canvas) {
        updatePan()
        super.onDraw(canvas)
    }

    private fun updatePan() {
        val d = drawable ?: return
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        val imageWidth = d.intrinsicWidth
        val imageHeight = d.intrinsicHeight
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return
        }
        // Cover scale, measured inside the padding. Example: a 2000x2000 image in a 1080x1920 area
        // gives max(0.54, 0.96) = 0.96, so the image becomes 1920x1920, with overflowX 840 and
        // overflowY 0. dx is then -420 when level, 0 at -MAX_ANGLE (left edge) and -840 at
        // +MAX_ANGLE (right edge).
        val scale = max(viewWidth.toFloat() / imageWidth, viewHeight.toFloat() / imageHeight)
        val overflowX = imageWidth * scale - viewWidth
        val overflowY = imageHeight * scale - viewHeight
        // Level: half the overflow either side; a full tilt one way shows that edge.
        val dx = -overflowX / 2 * (1 + angleY / MAX_ANGLE)
        val dy = -overflowY / 2 * (1 + angleX / MAX_ANGLE)
        panMatrix.setScale(scale, scale)
        panMatrix.postTranslate(dx, dy)
        // ImageView redraws only when the matrix really changed.
        imageMatrix = panMatrix
    }
}
