/*
 * Checks input strings against regular expressions: web URLs through the platform WEB_URL pattern,
 * strict 11-digit phone numbers, 8 to 16 character passwords, and a looser 4 to 11 digit phone
 * check.
 */
package com.rentevio.android.utils

import android.util.Patterns

import java.util.regex.Pattern

object CheckingUtils {

    /**
     * The whole string must match: a leading 1, then a digit from 1 to 9, then nine more digits,
     * eleven in all.
     */
    private val phonePattern: Pattern = Pattern.compile("^1[1-9]\\d{9}$")
    /**
     * Either branch is enough: a digit plus a non-digit, or a letter plus a non-letter, so
     * "abcdefgh" fails and "abcdefg1" passes.
     */
    private val passWordPattern = Pattern.compile("((?=.*\\d)(?=.*\\D)" +
            "|(?=.*[a-zA-Z])(?=.*[^a-zA-Z]))^.{8,16}$") // 8-16位，由字母、数字下划线、符号两种组成

    fun isUrl(content: String?): Boolean {
        // A null input returns false rather than reaching the matcher.
        return if (content == null) false else Patterns.WEB_URL.matcher(content).matches()
    }

    fun isValidPhoneNumber(string: String): Boolean {
        return phonePattern.matcher(string).matches()
    }

    fun isValidPassword(string: String): Boolean {
        return passWordPattern.matcher(string).matches()
    }

    fun nowCheckPhoneNumber(string: String): Boolean {
        // 4~11 位数字
        val phonePattern = Pattern.compile("\\d{4,11}$")
        return phonePattern.matcher(string).matches()
    }
}
