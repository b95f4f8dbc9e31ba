/*
 * Serializable model grouping Tag objects under a color string and a name; a null list is replaced
 * by a new empty ArrayList on first read and kept, so later reads share that same list.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class RecommendRegisterTag : Serializable {
    // Getters guard against nulls written by deserialization
    var color: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var name: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var tags: ArrayList<Tag> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }
}
