/*
 * Groups the hot items for one date string.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class IslandHotAlmanac : Serializable {
    var date: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var value: ArrayList<IslandHot> = arrayListOf()
        get() {
            // Same guard as the text getters: a null list is replaced by a new empty list, which
            // is stored and returned.
            if (field == null) {
                field = arrayListOf()
            }
            return field
        }
}
