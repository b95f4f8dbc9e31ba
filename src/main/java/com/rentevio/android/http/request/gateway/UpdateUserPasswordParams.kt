/*
 * Password update request holding a password and a token, both empty by default.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateUserPasswordParams : Serializable {
    var password = ""
    var token: String = ""
}
