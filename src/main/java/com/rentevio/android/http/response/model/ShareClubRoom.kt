/*
 * Serializable holder for four share fields: image, title, desc and url. Each getter turns a null
 * field, as a reflective deserializer can leave it, into an empty string and stores that back.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ShareClubRoom : Serializable {

    var image: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var title: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var desc: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var url: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
}
