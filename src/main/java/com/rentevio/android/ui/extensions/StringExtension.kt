/*
 * Text helpers for safe parsing, newline normalisation, width-based truncation, lenient URL
 * decoding and date parsing, plus thin wrappers over the utility classes.
 */
package com.rentevio.android.ui.extensions

import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.EmojiUtils
import com.rentevio.android.utils.StringUtils
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Any parse failure, such as "12a", prints the stack trace and returns def.
 */
fun String.toIntSafe(def: Int = 0): Int =
    try {
        this.toInt()
    } catch (e: Throwable) {
        e.printStackTrace()
        def
    }


fun String.md5Hex() = CryptoUtils.getStringMD5(this)

fun String.isPassword() =
    CheckingUtils.isValidPassword(this)

fun String.isMobile() =
    CheckingUtils.nowCheckPhoneNumber(this)


/**
 * Replace 2_ newLine number to 1_ newLine number
 */
fun CharSequence.regexManyN2OneN(): CharSequence {
    // One pass turns each non-overlapping "\n\n" into "\n", so "\n\n\n" becomes "\n\n". The
    // recursion then repeats until every run of newlines is a single one.
    val matcher: Matcher = Pattern.compile("\n\n").matcher(this)
    return if (matcher.find()) {
        val replaceAll: String = matcher.replaceAll("\n")
        replaceAll.regexManyN2OneN()
    } else {
        this
    }
}


/**
 * Replace \r\n, \n\r and \r with \n
 */
fun CharSequence.regexRN(): CharSequence {
    // Pairs are replaced before a lone \r, so "\r\n" becomes one \n rather than two.
    val rn = Pattern.compile("((\r\n)|(\n\r))").matcher(this).replaceAll("\n")
    return Pattern.compile("\r").matcher(rn).replaceAll("\n")
}

/**
 * Replace newLine number to space
 */
fun CharSequence.regexN2Space(): CharSequence {
    return Pattern.compile("\n").matcher(this.regexRN()).replaceAll(" ")
}


/**
 * Replace newLine number to empty
 */
fun CharSequence.regexN2Empty(): CharSequence {
    return Pattern.compile("\n").matcher(this.regexRN()).replaceAll("")
}

// Cuts the text at the given width (ASCII counts 1, other chars 2) and appends an ellipsis
fun CharSequence.ellipsizeEnd(length: Int): String {
    // With length 5, "abcdef" passes the limit of 4 at index 4 and gives "abcd…", and "你好世界"
    // passes it at index 2 and gives "你好…". If the limit is reached at index 0, at the last char
    // or not at all, the text comes back whole.
    var splitIndex = -1
    var totalCount = 0
    for (index in indices) {
        totalCount += this[index].charLength()
        if (totalCount > length - 1) {
            splitIndex = index
            break
        }
    }
    return if (splitIndex > 0 && splitIndex != this.length - 1) {
        this.subSequence(0, splitIndex).toString() + "…"
    } else {
        this.toString()
    }
}

fun String.urLDecode(): String = try {
    // A % without two hex digits after it is escaped so the decoder does not throw. A + is escaped
    // so it stays a plus instead of becoming a space. On any failure the input is returned
    // unchanged.
    val tempStr =
        Pattern.compile("%(?![0-9a-fA-F]{2})").matcher(this).replaceAll("%25")
    URLDecoder.decode(Pattern.compile("\\+").matcher(tempStr).replaceAll("%2B"), "UTF-8")
} catch (e: Throwable) {
    this
}

fun String.lessThan(str: String?) =
    StringUtils.lessThan(this, str)

fun String.equalTo(str: String?): Boolean =
    StringUtils.equalTo(this, str)

fun String.greaterThan(str: String?) =
    StringUtils.greaterThan(this, str)

fun String.dateFormat(pattern: String): Long = try {
    // Parses in the default locale into epoch milliseconds, and unparseable text gives 0L.
    SimpleDateFormat(pattern, Locale.getDefault()).parse(this)!!.time
} catch (e: Throwable) {
    e.printStackTrace()
    0L
}

/**
 * Counts each UTF-16 unit on its own: NUL, DEL and non-ASCII units count 2, so a surrogate-pair
 * emoji counts 4.
 */
fun Char.charLength(): Int =
    if (this.code in 1..126) 1 else 2

/** True when the text holds an emoji (see EmojiUtils). */
fun String.hasEmoji(): Boolean = EmojiUtils.getInstance().getEmojiRegex().containsMatchIn(this)
