/*
 * Turns colors stored as numbers into hex strings and Android color ints. The value is written as
 * uppercase hex, padded with zeros to RGB or ARGB length, sometimes given an alpha prefix, and
 * parsed with Color.parseColor. One more helper changes the HSV brightness of a color.
 */
package com.rentevio.android.utils

import android.graphics.Color

import java.util.Locale

object ColorUtils {

    fun islandProfileReportFeedBg(longColor: Long): Int {
        // substring(1) removes the '#', so 0xFF0000 becomes "FF0000" and the result parses
        // "#8fFF0000", a see-through red.
        val originColor = longToColorString(longColor).substring(1)
        return Color.parseColor("#8f$originColor")
    }

    /**
     * 自定义的颜色转 Color Int
     * @param  longColor 自定义的颜色
     * @return 解析完成后的颜色
     */
    fun longToColorInt(longColor: Long): Int {
        return Color.parseColor(longToColorString(longColor))
    }

    /**
     * Int 类型的颜色转 Color Int
     * @param  longColor 自定义的颜色
     * @return 解析完成后的颜色
     */

    fun intToColorInt(longColor: Int): Int {
        // The Int is widened to Long and formatted by the Long overload, so its padding rules
        // apply.
        return Color.parseColor(longToColorString(longColor.toLong()))
    }

    /**
     * Adds the fixed alpha df in front of the padded RGB, so 0xFF parses "#df0000FF".
     */
    fun intToColorIntWithAlpha8f(intColor: Int):Int {
        return Color.parseColor(longToColorStringWithAlpha8f(intColor))
    }
    /**
     * Adds the fixed alpha af in front of the padded RGB string.
     */
    fun intToColorIntWithAlphaaf(intColor: Int):Int{
        return Color.parseColor(longToColorStringWithAlphaaf(intColor))
    }
    /**
     * Adds the fixed alpha CC in front of the padded RGB string.
     */
    fun intToColorIntWithAlpha80(intColor: Int):Int{
        return Color.parseColor(longToColorStringWithAlpha80(intColor))
    }

    /**
     * 自定义的颜色转颜色String
     * @param  longColor 自定义的颜色
     * @return 解析完成后的颜色
     */
    fun longToColorString(longColor: Int): String {
        var colorString = longColor.toString(16).uppercase(Locale.getDefault())
        when {
            // Fewer than six digits are padded to RGB, so 0xFF gives "#0000FF".
            colorString.length < 6 -> {
                for (i in 0 until 6 - colorString.length) {
                    colorString = "0" + colorString
                }
            }
            // Seven digits get one leading zero, which makes eight-digit ARGB.
            colorString.length == 7 -> {
                colorString = "0" + colorString
            }
            // More than eight digits keep only the last eight.
            colorString.length > 8 -> {
                colorString = colorString.substring(colorString.length - 8)
            }
        }
        return "#$colorString"
    }

    /**
     * Only strings shorter than six digits are padded; longer ones get the prefix as they are.
     */
    private fun longToColorStringWithAlpha8f(longColor: Int): String{
        var colorString = longColor.toString(16).uppercase(Locale.getDefault())
        if (colorString.length < 6) {
            for (i in 0 until 6 - colorString.length) {
                colorString = "0" + colorString
            }
        }
        return "#df"+"$colorString"
    }
    private fun longToColorStringWithAlphaaf(longColor: Int): String{
        var colorString = longColor.toString(16).uppercase(Locale.getDefault())
        if (colorString.length < 6) {
            for (i in 0 until 6 - colorString.length) {
                colorString = "0" + colorString
            }
        }
        return "#af"+"$colorString"
    }

    private fun longToColorStringWithAlpha80(longColor: Int): String{
        var colorString = longColor.toString(16).uppercase(Locale.getDefault())
        if (colorString.length < 6) {
            for (i in 0 until 6 - colorString.length) {
                colorString = "0" + colorString
            }
        }
        return "#CC"+"$colorString"
    }

    /**
     * 自定义的颜色转颜色String
     * @param  longColor 自定义的颜色
     * @return 解析完成后的颜色
     */
    fun longToColorString(longColor: Long): String {
        // Values shorter than 6 digits are padded to RGB and 7 digits to 8-digit ARGB; longer ones
        // pass through unchanged.
        var colorString = longColor.toString(16).uppercase(Locale.getDefault())
        // For 0xFFFF0000L the string has eight digits, so the pad loop runs zero times and the
        // result is "#FFFF0000".
        when (colorString.length) {
            6 -> {
            }
            7 -> {
                colorString = "0$colorString"
            }
            else -> {
                for (i in 0 until 6 - colorString.length) {
                    colorString = "0$colorString"
                }
            }
        }
        return "#$colorString"
    }

    /**
     * 自定义的颜色转颜色String，并设置透明度
     * @param  longColor 自定义的颜色
     * @param alpha: 0f~1f
     * @return 解析完成后的颜色
     */
    fun longToColorStringWithAlpha(longColor: Long, alpha: Float = 1f): String {
        var colorString = longColor.toString(16).uppercase(Locale.getDefault())
        when (colorString.length) {
            6 -> {
            }
            else -> {
                for (i in 0 until 6 - colorString.length) {
                    colorString = "0$colorString"
                }
            }
        }
        // alpha is scaled to 0..255 and cut to an Int, so 0.5f gives 127, hex "7F", and 0xFF0000
        // with 0.5f gives "#7FFF0000".
        var alphaString = ((alpha*255).toInt()).toString(16).uppercase(Locale.getDefault())
        when (alphaString.length) {
            // A single hex digit, such as "0" for alpha 0f, is padded to "00".
            1 -> {
                for (i in 0 until 2 - alphaString.length) {
                    alphaString = "0$alphaString"
                }
            }
            else -> {
            }
        }
        return "#$alphaString$colorString"
    }

    fun color2Brights(color: Int, values: Float): Int {
        //在0-1之间，数值越高颜色越亮
        val hsv = FloatArray(3)
        // colorToHSV fills hue, saturation and value; only value is changed, and HSVToColor gives
        // an opaque color, so any alpha in the input is lost.
        Color.colorToHSV(color, hsv)
        hsv[2] = values
        return Color.HSVToColor(hsv)
    }
}
