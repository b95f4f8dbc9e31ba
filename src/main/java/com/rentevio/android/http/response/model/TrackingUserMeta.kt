/*
 * Serializable holder for one id string, read back as empty when null.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class TrackingUserMeta: Serializable {

    var id: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
}
