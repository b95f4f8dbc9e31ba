/*
 * Captcha request body with country code and mobile, both empty initially.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UserIdentAuthCaptchaParams : Serializable {
    var country_code: String = ""
    var mobile: String = ""
}
