/*
 * Block request with one target string, empty until the caller sets it.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UserBlockParams : Serializable {
    var target = ""
}
