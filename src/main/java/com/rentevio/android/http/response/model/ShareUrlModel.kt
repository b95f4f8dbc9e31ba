/*
 * Serializable share result: an integer type plus shareId and url strings, which read as empty
 * instead of null.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ShareUrlModel: Serializable {

    var type: Int = 0

    var shareId: String = ""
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
