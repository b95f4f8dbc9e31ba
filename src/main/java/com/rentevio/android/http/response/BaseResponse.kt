/*
 * isLoginError reuses the gateway's login error code, so both envelopes recognise the same
 * signed-out condition.
 */
package com.rentevio.android.http.response

/**
 * The envelope of the older API answers: code (0 = success), desc and data.
 */
class BaseResponse<T> {
    var code: Int = 0
    var desc: String? = null
    var data: T? = null

    val isSuccess: Boolean get() = code == 0
    val isLoginError: Boolean get() = code == BaseResponse4Gateway.LOGIN_ERROR_CODE
}
