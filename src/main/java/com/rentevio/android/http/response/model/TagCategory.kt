/*
 * Serializable category with an id, a name and its Tag list; each getter replaces a null with an
 * empty default and stores it for later reads.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable
import java.util.ArrayList

class TagCategory : Serializable {

    var id: String = ""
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
