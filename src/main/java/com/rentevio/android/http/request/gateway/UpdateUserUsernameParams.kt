/*
 * Serializable request carrying a single username string, empty by default.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateUserUsernameParams : Serializable {
    var username: String = ""
}
