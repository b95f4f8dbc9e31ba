/*
 * Serializable holder for one url string that reads back as empty rather than null.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ShareProfile: Serializable {
    var url: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
}
