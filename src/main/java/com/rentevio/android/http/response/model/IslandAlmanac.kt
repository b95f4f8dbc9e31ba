/*
 * Holds an almanac's lucky list, unlucky list and lucky word, and swaps each empty value for a
 * fixed default when it is read, so a caller sees the default instead of an empty value.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class IslandAlmanac : Serializable {

    /**
     * An empty list reads as the shared default list, so items added to that returned list go into
     * the default, not into this field.
     */
    var lucky: ArrayList<String> = arrayListOf()
        get() {
            return if (field.isNotEmpty()) field else defaultLucky
        }

    var unlucky: ArrayList<String> = arrayListOf()
        get() {
            return if (field.isNotEmpty()) field else defaultUnLucky
        }

    /**
     * Setting an empty string makes later reads return the default word.
     */
    var luckyWord: String = ""
        get() {
            return if (field.isNotEmpty()) field else defaultLuckyWord
        }

    private val defaultLucky = arrayListOf("诸事皆宜")

    private val defaultUnLucky = arrayListOf("退岛")

    private val defaultLuckyWord = "岛"
}
