/*
 * Draws a rounded, horizontally graded background behind a danmaku item only when the item's
 * islandTvIsMy tag is true, between the two color strings given to the constructor, and suppresses
 * text outlines. The shared Paint is reused on every draw and its shader is replaced each time,
 * while measure adds a fixed padding so the measured size includes room around the text.
 */
package com.rentevio.android.ui.activity.drift

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint

import com.rentevio.android.R

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer

class DanmuIslandTvBGCacheStuffer(val passportStartColor: String, val passportEndColor: String) : SpannedCacheStuffer() {
    //背景相对文字的偏移
    val DANMU_PADDING_INNER = 0f

    val paint: Paint = Paint()

    /**
     * Padding must be set before super.measure so the measured paintWidth and paintHeight already
     * include the 6 px margin that drawBackground fills.
     */
    override fun measure(danmaku: BaseDanmaku, paint: TextPaint, fromWorkerThread: Boolean) {
        //画边距（单位:像素）
        danmaku.padding = 6
        super.measure(danmaku, paint, fromWorkerThread)
    }

    override fun drawBackground(danmaku: BaseDanmaku, canvas: Canvas, left: Float, top: Float) {
        paint.isAntiAlias = true
        //判断是否是我发出的就显示背景
        if (danmaku.getTag(R.id.islandTvIsMy) as Boolean) {
            // Both gradient points share one y value, so the gradient varies only left to right
            // across paintWidth; Color.parseColor runs on every draw and throws
            // IllegalArgumentException if either color string is malformed.
            val gradient = LinearGradient(
                left + DANMU_PADDING_INNER, (top + DANMU_PADDING_INNER) / 2,
                left + danmaku.paintWidth + DANMU_PADDING_INNER, (top + DANMU_PADDING_INNER) / 2,
                Color.parseColor(passportStartColor), Color.parseColor(passportEndColor), Shader.TileMode.MIRROR
            )
            paint.shader = gradient
            canvas.drawRoundRect(left + DANMU_PADDING_INNER, top + DANMU_PADDING_INNER, left + danmaku.paintWidth + DANMU_PADDING_INNER, top + danmaku.paintHeight + DANMU_PADDING_INNER, 50f, 50f, paint)
        }
    }

    /**
     * Left empty so the base class draws no outline around the text.
     */
    override fun drawStroke(danmaku: BaseDanmaku?, lineText: String?, canvas: Canvas?, left: Float, top: Float, paint: Paint?) {
        //不绘制文字描边
    }
}
