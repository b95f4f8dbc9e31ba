/*
 * Request body holding a country code and mobile number, both empty initially.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateUserMobileCaptchaParams : Serializable {
    var country_code:String = ""
    var mobile:String = ""
}
