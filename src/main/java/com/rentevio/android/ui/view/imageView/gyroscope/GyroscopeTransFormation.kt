/*
 * Resizes a bitmap inside Picasso's pipeline to the smallest size that still covers the target
 * view. GyroscopeImageView then has overflow to pan over, without holding more pixels than that.
 */
package com.rentevio.android.ui.view.imageView.gyroscope

import android.graphics.Bitmap
import com.squareup.picasso.Transformation
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Picasso transformation for a GyroscopeImageView of [width] x [height] pixels: scales the
 * bitmap so it just covers that size (like centre-crop, without cutting), keeping the part that
 * does not fit for the view to pan over. A view not measured yet (0 size) leaves it as it is.
 */
class GyroscopeTransFormation(private val width: Int, private val height: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        if (width <= 0 || height <= 0 || source.width <= 0 || source.height <= 0) {
            return source
        }
        // Example: a 4000x3000 bitmap for a 1080x1920 view gets max(0.27, 0.64) = 0.64 and becomes
        // 2560x1920.
        val scale = max(width.toFloat() / source.width, height.toFloat() / source.height)
        val targetWidth = (source.width * scale).roundToInt().coerceAtLeast(1)
        val targetHeight = (source.height * scale).roundToInt().coerceAtLeast(1)
        if (targetWidth == source.width && targetHeight == source.height) {
            return source
        }
        val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
        // Picasso expects the source to be recycled when a new bitmap is returned, and left alone
        // when the same one is.
        if (result != source) {
            source.recycle()
        }
        return result
    }

    /**
     * The key carries the size, so bitmaps made for different view sizes are cached apart.
     */
    override fun key(): String = "GyroscopeTransFormation(${width}x$height)"
}
