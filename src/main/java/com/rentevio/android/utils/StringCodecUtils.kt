/*
 * Classifies and measures strings with a Base64 character check, blank-line cleanup, null-aware
 * case-insensitive comparison and a display-length count. The length count runs the private
 * single-character regex predicates on each character in turn. The other functions stand alone,
 * and none of them keeps state.
 */
package com.rentevio.android.utils

import java.util.regex.Pattern

object StringCodecUtils {
    fun isBase64(str: String?): Boolean {
        // Rejects null input, text shorter than 4 after trimming, and any length that is not a
        // multiple of 4, before scanning any characters.
        if (str == null || str.trim().length < 4 || str.length % 4 != 0) {
            return false
        } else {
            for (ch in str.toCharArray()) {
                // The exclusive bounds '{', '[' and ':' are the characters right after 'z', 'Z'
                // and '9', so this admits a–z, A–Z, 0–9, '+', '/' and '='.
                if (!('a' <= ch && ch < '{' || 'A' <= ch && ch < '[' || '0' <= ch && ch < ':' || ch == '+' || ch == '/' || ch == '=')) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 去除空换行
     */
    fun replackAllBlank(value: String?): String {
        var value = value
        if (value != null) {
            value = value.trim()
            value = value.replace("\n\n", "\n")
            // After trimming and halving double newlines, any newline followed by whitespace
            // (including more newlines) collapses to one newline, so "a\n  \n b" becomes "a\nb".
            val p = Pattern.compile("\\n\\s+")
            val m = p.matcher(value)
            value = m.replaceAll("\n")
            return value
        }
        return ""
    }

    fun compareIgnoreCase(str1: String, str2: String): Int {
        return compareIgnoreCase(str1, str2, true)
    }

    fun compareIgnoreCase(str1: String?, str2: String?, nullIsLess: Boolean): Int {
        // Identity equality also returns 0 when both are null, before either null branch is
        // reached.
        if (str1 === str2) {
            return 0
        }
        if (str1 == null) {
            return if (nullIsLess) {
                -1
            } else {
                1
            }
        }
        if (str2 == null) {
            return if (nullIsLess) {
                1
            } else {
                -1
            }
        }
        return str1.compareTo(str2, ignoreCase = true)
    }

    fun isEmpty(cs: CharSequence?) = cs == null || cs.isEmpty()

    fun countIslandStringLength(values: String): Int {
        var f = 0f
        (0 until values.length).forEach {
            val charAt = values[it]
            // Digits, latin letters, punctuation and surrogate halves count as half a unit
            if (isNumber(charAt) || isEnNumber(charAt) || fuhao(charAt) || !isEmojiCharacter(charAt) && !isChinese(charAt)) {
                f += 0.5f
            } else {
                f += 1.0f
            }
        }
        // The float total is truncated, so "ab中" gives 0.5+0.5+1 = 2 and a lone "a" gives 0.
        return f.toInt()
    }

    private fun isNumber(c: Char): Boolean {
        return Regex("[0-9]+").matches(c.toString())
    }

    private fun isEnNumber(c: Char): Boolean {
        return Regex("[a-z]+", RegexOption.IGNORE_CASE).matches(c.toString())
    }

    private fun isChinese(checkChar: Char): Boolean {
        return Regex("[\\u4e00-\\u9fa5]").matches(checkChar.toString())
    }


    private fun fuhao(c: Char): Boolean {
        return Regex("[ _`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t", RegexOption.IGNORE_CASE).matches(c.toString())
    }

    private fun isEmojiCharacter(codePoint: Char): Boolean {
        // A Char is one UTF-16 unit, so these ranges accept everything except surrogate halves,
        // most control characters, 0xFFFE and 0xFFFF.
        return codePoint == 0.toChar() || codePoint == 0x9.toChar() || codePoint == 0xA.toChar()
                || codePoint == 0xD.toChar() || codePoint >= 0x20.toChar() && codePoint <= 0xD7FF.toChar()
                || codePoint >= 0xE000.toChar() && codePoint <= 0xFFFD.toChar() || codePoint.toInt() >= 0x10000
                && codePoint.toInt() <= 0x10FFFF
    }
}
