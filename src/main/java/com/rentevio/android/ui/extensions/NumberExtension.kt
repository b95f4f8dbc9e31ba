/*
 * Formats numbers for display: color values become color strings or parsed color ints, counts
 * become compact k/w labels, epoch millis become dates, distances become m/km labels and fen
 * amounts become yuan. The Int variants widen to Long and reuse the Long logic.
 */
package com.rentevio.android.ui.extensions

import android.graphics.Color
import com.rentevio.android.utils.ColorUtils
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

fun Long.colorString(): String =
    ColorUtils.longToColorString(this)


fun Int.colorString(): String = this.toLong().colorString()


// Falls back to 0 when the color string cannot be parsed
fun Long.colorInt(): Int =
    try {
        Color.parseColor(this.colorString())
    } catch (e: Throwable) {
        e.printStackTrace()
        0
    }

fun Int.colorInt(): Int =
    try {
        Color.parseColor(this.colorString())
    } catch (e: Throwable) {
        e.printStackTrace()
        0
    }

// Property forms of the four above, for callers that read them as properties.
val Long.colorString: String get() = colorString()
val Int.colorString: String get() = colorString()
val Long.colorInt: Int get() = colorInt()
val Int.colorInt: Int get() = colorInt()


fun Long.colorStringWithAlpha(alpha: Float = 1.0f) =
    ColorUtils.longToColorStringWithAlpha(this, alpha)


fun Int.colorStringWithAlpha(alpha: Float = 1.0f) =
    this.toLong().colorStringWithAlpha(alpha)


/**
 * Unlike colorInt, this has no fallback, so a string that Color.parseColor rejects makes it throw
 * IllegalArgumentException.
 */
fun Long.colorIntWithAlpha(alpha: Float = 1.0f) =
    Color.parseColor(this.colorStringWithAlpha(alpha))


fun Int.colorIntWithAlpha(alpha: Float = 1.0f) =
    Color.parseColor(this.colorStringWithAlpha(alpha))

//计数格式化 convert number to k->w
fun Long.countFormat(isZeroToEmpty: Boolean = false): String {
    // 1000 has its own branch because the +100 offset would turn it into "1.1k". Other values:
    // 1500 gives 1600/1000, "1.6k"; 12345 gives 12445/10000, "1.24w"; 999 stays "999".
    // String.format uses the default locale, so the separator may be a comma.
    return when {
        this == 0L -> {
            if (isZeroToEmpty) "" else 0.toString()
        }
        kotlin.math.abs(this) == 1000L -> {
            "1.0k"
        }
        kotlin.math.abs(this) >= 9900 -> {
            val newLikeUtil = (this + 100) / 10000.toDouble()
            String.format("%.2fw", newLikeUtil)
        }
        kotlin.math.abs(this) >= 1000 -> {
            val newLikeMax =
                (this + 100) / 1000.toDouble()
            String.format("%.1fk", newLikeMax)
        }
        else -> {
            this.toString()
        }
    }
}

fun Int.countFormat(isZeroToEmpty: Boolean = false): String =
    this.toLong().countFormat(isZeroToEmpty)

//日期 格式化
fun Long.dateFormat(pattern: String): String {
    // Each call builds a new SimpleDateFormat in the default locale, and the Long is read as epoch
    // milliseconds.
    return SimpleDateFormat(pattern, Locale.getDefault()).format(this)
}

fun Int.dateFormat(pattern: String): String = this.toLong().dateFormat(pattern)

fun Double.apartFormat(): String {
    // 500 gives "500m", 1500 gives "1.5km" and 25000 gives "25km". Values of 100000 and up give
    // ">100km", and zero or negative values give an empty string.
    return when {
        this <= 0.0 -> ""
        this <= 999 -> String.format("%.0fm", this)
        this < 10000 -> String.format("%.1fkm", this / 1000)
        this < 100000 -> String.format("%.0fkm", this / 1000)
        else -> ">100km"
    }
}

/**
 * Divides exactly by 100 with BigDecimal, so 1234 gives 12.34.
 */
fun Int.fen2yuan() = BigDecimal.valueOf(this.toLong()).divide(BigDecimal(100)).toDouble()
fun Int.fen2yuanStr():String {
    // A zero fraction is dropped: 1200 becomes 12.0, so the result is "12", while 1205 becomes
    // 12.05, so the result is "12.05".
    val splitStr = this.fen2yuan().toString().split(".")
    var result = ""
    if(splitStr.isNotEmpty()){
        result += splitStr[0]
    }
    if(splitStr.size>1){
        val valueFloat = splitStr[1]
        if (valueFloat.toIntSafe()>0){
            result += ".$valueFloat"
        }
    }
    return result
}

/**
 * True for any value below 15, including zero and negatives.
 */
fun Int.isAutoLoadMore() = this < 15
