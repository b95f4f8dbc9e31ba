/*
 * Mobile change request: number, country code, captcha and token, initially empty.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateUserMobileParams : Serializable {
    var mobile: String = ""
    var country_code: String = ""
    var captcha: String = ""
    var token: String = ""
}
