/*
 * Holds an identity-auth token and its expire_at value as a Long.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class UserIdentAuth : Serializable {
    var token = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var expire_at = 0L
}
