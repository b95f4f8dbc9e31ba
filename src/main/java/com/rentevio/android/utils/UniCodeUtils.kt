/*
 * Decodes literal backslash-u escapes in text into UTF-16 characters and leaves all other text
 * unchanged.
 */
package com.rentevio.android.utils

/**
 * Text sent with unicode escapes, e.g. "\ud83d\ude00" (as six characters each) for 😀.
 */
object UniCodeUtils {

    /**
     * Exactly four hex digits must follow backslash-u; a shorter run stays as typed.
     */
    private val ESCAPE = Regex("\\\\u([0-9a-fA-F]{4})")

    /** Each "\uXXXX" in the text replaced by the character it names; other text is kept. */
    fun unicodeToString(text: String): String =
        ESCAPE.replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
}
