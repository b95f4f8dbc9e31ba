/*
 * Glide transformation that clips a bitmap to the shape of a drawable. transform draws the
 * drawable over the whole of a pooled ARGB bitmap of the source's size. It then draws the source
 * on top with SRC_IN, so source pixels remain only where the drawable painted, scaled by its
 * alpha.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest
import jp.wasabeef.glide.transformations.BitmapTransformation

class MaskDrawableTransformation(var drawable: Drawable) : BitmapTransformation() {

    companion object {
        private const val VERSION = 1
        private const val ID = "com.rentevio.android.ui.view.widget.$VERSION"
        /**
         * One paint is shared by every instance, and each constructor sets the same mode on it.
         */
        private val paint = Paint()
    }

    init {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    /**
     * Equality, hash and disk cache key all depend only on the drawable and its hashCode, so Glide
     * reuses cached results for the same or an equal drawable.
     */
    override fun hashCode() = -1094005919 + drawable.hashCode()

    override fun equals(other: Any?) = other is MaskDrawableTransformation && other.drawable == drawable

    override fun transform(
        context: Context, pool: BitmapPool, toTransform: Bitmap,
        outWidth: Int, outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888).apply {
            setHasAlpha(true)
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("$ID${drawable.hashCode()}".toByteArray(Key.CHARSET))

    override fun toString() = "MaskDrawableTransformation(drawableHashCode=${drawable.hashCode()})"
}
