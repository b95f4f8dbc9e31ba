/*
 * Request naming one target string, empty until set by the caller.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UserAcquaintParams : Serializable {
    var target: String = ""
}
