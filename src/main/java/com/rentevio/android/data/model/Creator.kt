/*
 * Describes a serializable creator. It derives a start and an end color from the optional
 * background color list, with fallbacks, and it compares its id with the uid of the current app
 * token.
 */
package com.rentevio.android.data.model

import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.extensions.colorString
import java.io.Serializable

data class Creator(
    var avatar : String = "",
    var id : String = "",
    var name : String = "",
    var background_color : ArrayList<Int>? = arrayListOf(),
    var followed : Boolean = false
) : Serializable {
    val isMyself : Boolean
        get() = id == AppToken.instance.uid
    @JvmName("isMyselfOf") fun isMyself() = isMyself  // function form, for callers that call it

    val startColor : Int
        get() = if(!background_color.isNullOrEmpty()) background_color!![0] else 0
    val startColorStr : String
        get() = startColor.colorString()

    /**
     * With colors [a, b] the start is a and the end is b. With [a], both are a. With a null or
     * empty list, both are 0.
     */
    val endColor : Int
        get() = when {
            background_color.isNullOrEmpty() -> startColor
            background_color!!.size > 1 -> background_color!![1]
            else -> startColor
        }

    val endColorStr : String
        get() = endColor.colorString()
}
