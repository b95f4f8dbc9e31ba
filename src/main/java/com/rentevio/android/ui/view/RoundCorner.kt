/*
 * Glide BitmapTransformation that clips a bitmap to a rectangle with separately sized corner
 * radii. The init block stores the constructor's Int radii as floats. transform paints the source
 * through a BitmapShader into a pooled bitmap along a rounded-rect path. equals, hashCode and
 * updateDiskCacheKey are all derived from the same four radii, so Glide can match cached results
 * to this transformation.
 */
package com.rentevio.android.ui.view

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RoundCorner(leftTop: Int = 0, rightTop: Int = 0, rightBottom: Int = 0, leftBottom: Int = 0) :
    BitmapTransformation() {
    /**
     * Initialised before init runs, from the raw Int constructor arguments, so init can encode it
     * into ID_BYTES.
     */
    private val ID = "com.jadynai.kotlindiary.RoundCorner" + "$leftTop$rightTop$leftBottom$rightBottom"
    private val ID_BYTES: ByteArray

    //根据具体需要的类型作转换，此处转为float
    private val leftTop: Float
    private val rightTop: Float
    private val rightBottom: Float
    private val leftBottom: Float



    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        //从BitmapPool取一张同尺寸的位图复用
        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        bitmap.setHasAlpha(true)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        //设置抗锯齿
        paint.isAntiAlias = true
        //以原图作为着色器绘制
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        //这个是四个圆角半径的顺序
        val roundCorner = floatArrayOf(leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom)
        val path = Path()
        path.addRoundRect(rectF, roundCorner, Path.Direction.CW)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return other is RoundCorner && (leftTop == other.leftTop && rightTop == other.rightTop && leftBottom == other.leftBottom && rightBottom == other.rightBottom)
    }

    override fun hashCode(): Int {
        return ID.hashCode() + leftTop.toBits() + rightTop.toBits() + leftBottom.toBits() + rightBottom.toBits()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Only the ID, which carries all four radii, feeds the disk cache key.
        messageDigest.update(ID_BYTES)
    }

    init {
        this.leftTop = leftTop.toFloat()
        this.rightTop = rightTop.toFloat()
        this.leftBottom = leftBottom.toFloat()
        this.rightBottom = rightBottom.toFloat()
        ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
