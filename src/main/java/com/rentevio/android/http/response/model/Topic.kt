/*
 * Serializable topic model with nullable text fields, count totals, a default two-entry
 * foregroundColor list, and a status where only 1 makes visitable() return true.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class Topic: Serializable {

    var id: String? = ""

    var name: String? = ""

    var desc: String? = ""

    var feedCount: Long = 0

    var commentCount: Long = 0

    var foregroundColor: ArrayList<Int>? = arrayListOf(0xB8FE, 0xFF2553)

    var feedLikeCount: Long = 0

    var feedUnlikeCount: Long = 0

    var status: Int = 1

    fun visitable(): Boolean {
        return status == 1
    }

    var customSendFeedText: String? = ""

}
