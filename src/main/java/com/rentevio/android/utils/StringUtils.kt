/*
 * Compares dot-separated numeric strings such as version numbers, segment by segment, with null or
 * blank strings sorting lowest. The three public predicates all delegate to one private
 * comparison.
 */
package com.rentevio.android.utils

object StringUtils {
    fun isEmpty(str: String?): Boolean {
        return str == null || str.trim().isEmpty()
    }

    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

    // str1 < str2?
    fun lessThan(str1: String?, str2: String?): Boolean {
        return compareTo4Number(str1, str2) < 0
    }

    fun equalTo(str1: String?, str2: String?): Boolean {
        return compareTo4Number(str1, str2) == 0
    }

    fun greaterThan(str1: String?, str2: String?): Boolean {
        return compareTo4Number(str1, str2) > 0
    }

    // str1 == str2 --> 0             str1 < str2 --> -1        str1 > str2 --> 1
    private fun compareTo4Number(str1: String?, str2: String?): Int {
        // Two blank inputs are equal, and a blank input is less than any non-blank one.
        return if (isEmpty(str1)) {
            if (isEmpty(str2)) 0 else -1
        } else {
            if (isEmpty(str2)) {
                1
            } else if (str1 == str2) {
                0
            } else {
                val arr1 = Regex("\\.").split(str1!!).dropLastWhile { it.isEmpty() }.toTypedArray()
                val arr2 = Regex("\\.").split(str2!!).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Segments compare as Long, so "1.2.10" is greater than "1.2.9", and a non-numeric
                // segment throws NumberFormatException. If str1 runs out first, "1.2" against
                // "1.2.0" gives -1.
                for (i in arr1.indices) {
                    if (i >= arr2.size) {
                        return 1
                    } else if (arr1[i].toLong() > arr2[i].toLong()) return 1 else if (arr1[i].toLong() < arr2[i].toLong()) return -1
                }
                -1
            }
        }
    }
}
