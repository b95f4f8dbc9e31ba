/*
 * Builds a one-line preview of a text: null gives an empty string, otherwise the trimmed,
 * regexRN-processed text is cut at its first line break, with an ellipsis when enough text
 * follows.
 */
package com.rentevio.android.nim.utils

import com.rentevio.android.ui.extensions.regexRN

object DigestUtils {
    fun digest(text: String?): String {
        if (text == null) {
            return ""
        }
        var content = ""
        val str = text.trim().regexRN()
        for (item in str) {
            if ('\r'.toString() == item.toString() || '\n'.toString() == item.toString())
                break
            content += item.toString()
        }
        // 换行符之后还有内容时加省略号
        if (content.length < str.length - 1)
            content += "…"
        return content
    }
}
