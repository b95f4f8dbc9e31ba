/*
 * Describes one hot item with icon, title, description and schema text plus icon size, and each
 * text getter turns a null backing field into an empty string.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class IslandHot : Serializable {
    var icon: String = ""
        get() {
            // The field is typed non-null, yet reflective deserialization can store null here; the
            // getter writes the empty string back so later reads skip this branch.
            if (field == null) {
                field = ""
            }
            return field
        }
    var title: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var desc: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var schema: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    /**
     * Icon dimensions stay 0 unless they are set.
     */
    var icon_width: Int = 0
    var icon_height: Int = 0
}
