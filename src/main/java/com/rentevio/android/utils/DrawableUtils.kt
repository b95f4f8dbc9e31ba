/*
 * Builds rounded backgrounds with a left-to-right two-color gradient, with radii given in dp and
 * converted by ScreenUtils.dpToPx. Two methods use a PaintDrawable whose shader factory rebuilds
 * the gradient to the drawable's width on every resize. The third relies on GradientDrawable's
 * built-in linear gradient. The chat variant picks each corner's radius from a background type and
 * the bubble's side.
 */
package com.rentevio.android.utils

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

object DrawableUtils {

    /**
     * 获取水平渐变背景
     */
    fun getHorizontalLineGradientColor(startColor: Int, endColor: Int, radiusDp: Int): Drawable {
        return PaintDrawable().apply {
            val px = ScreenUtils.dpToPx(radiusDp).toFloat()
            // Eight equal values give every corner the same x and y radius.
            shape = RoundRectShape(floatArrayOf(px, px, px, px, px, px, px, px), null, null)
            shaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    // The gradient runs from x=0 to the full width at y=0, so color changes only
                    // horizontally. Stops 0 and 1 put startColor at the left edge and endColor at
                    // the right.
                    return LinearGradient(0f, 0f, width.toFloat(), 0f, intArrayOf(startColor, endColor), floatArrayOf(0f, 1f), Shader.TileMode.REPEAT)
                }
            }
        }
    }

    /**
     * 获取水平渐变背景
     */
    fun getHorizontalLineGradientDrawable(startColor: Int, endColor: Int, radiusDp: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE;
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            // A single cornerRadius applies to all four corners. The method takes no shader
            // factory because the gradient scales with the bounds on its own.
            cornerRadius = ScreenUtils.dpToPx(radiusDp).toFloat()
            gradientType = GradientDrawable.LINEAR_GRADIENT
            colors = intArrayOf(startColor, endColor)
        }
    }

    /**
     * bigCorner is 20dp and smallCorner is 4dp. Type 1 on the left makes bottomRightCorner small
     * and the rest big, while on the right it makes bottomLeftCorner small. Type 2 shrinks only
     * the top corner on the bubble's own side. Type 3 shrinks both corners on that side. Any other
     * type keeps all four at 20dp.
     */
    fun getChatMessageBackground(startColor: Int, endColor: Int, backgroundType: Int, isLeft: Boolean): Drawable {
        return PaintDrawable().apply {
            // 默认大圆角
            val bigCorner = ScreenUtils.dpToPx(20).toFloat()
            // 默认小圆角
            val smallCorner = ScreenUtils.dpToPx(4).toFloat()
            val topLeftCorner = when (backgroundType) {
                1 -> bigCorner
                2 -> if (isLeft) smallCorner else bigCorner
                3 -> if (isLeft) smallCorner else bigCorner
                else -> bigCorner
            }
            val topRightCorner = when (backgroundType) {
                1 -> bigCorner
                2 -> if (isLeft) bigCorner else smallCorner
                3 -> if (isLeft) bigCorner else smallCorner
                else -> bigCorner
            }
            val bottomLeftCorner = when (backgroundType) {
                1 -> if (isLeft) bigCorner else smallCorner
                2 -> bigCorner
                3 -> if (isLeft) bigCorner else smallCorner
                else -> bigCorner
            }
            val bottomRightCorner = when (backgroundType) {
                1 -> if (isLeft) smallCorner else bigCorner
                2 -> bigCorner
                3 -> if (isLeft) smallCorner else bigCorner
                else -> bigCorner
            }

            // Each corner's value is passed twice, as its x and y radius, so corners are circular
            // arcs.
            shape = RoundRectShape(floatArrayOf(topLeftCorner, topLeftCorner, topRightCorner, topRightCorner, bottomLeftCorner, bottomLeftCorner, bottomRightCorner, bottomRightCorner), null, null)
            shaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    // The same full-width horizontal gradient as getHorizontalLineGradientColor is
                    // rebuilt on every resize, so it always spans the bubble's current width.
                    return LinearGradient(0f, 0f, width.toFloat(), 0f, intArrayOf(startColor, endColor), floatArrayOf(0f, 1f), Shader.TileMode.REPEAT)
                }
            }
        }
    }
}
