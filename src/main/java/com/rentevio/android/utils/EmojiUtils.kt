/*
 * Holds a single shared regex, built once with the only instance, that matches one emoji-related
 * code point at a time. Every code point outside the basic plane matches, emoji or not.
 */
package com.rentevio.android.utils

/**
 * Recognises emoji in text, e.g. to keep them out of names.
 */
class EmojiUtils private constructor() {

    /**
     * Emoji: characters outside the basic plane (where nearly all emoji are), the symbol and
     * dingbat blocks, and the joiners and selectors that combine emoji.
     */
    private val emojiRegex = Regex("[\\x{10000}-\\x{10FFFF}\\u2600-\\u27BF\\u2B00-\\u2BFF\\u200D\\uFE0F\\u20E3]")

    /**
     * The same compiled Regex object on every call.
     */
    fun getEmojiRegex(): Regex = emojiRegex

    companion object {
        /**
         * Built once, when the companion object is first used; the private constructor keeps it
         * the only instance.
         */
        private val instance = EmojiUtils()

        fun getInstance(): EmojiUtils = instance
    }
}
