/*
 * Fields start at failure values (ok 0, no error, no data), so a body without ok reads as
 * unsuccessful. isLoginError is false whenever error is absent.
 */
package com.rentevio.android.http.response

/**
 * The gateway's envelope: {"ok":1,"data":...}, or {"ok":0,"error":{"code":..,"message":".."}}.
 */
class BaseResponse4Gateway<T> {
    companion object {
        /** The error code the gateway answers for a missing or stale Uid/Token. */
        const val LOGIN_ERROR_CODE = 401
    }

    var ok: Int = 0
    var error: Error? = null
    var data: T? = null

    val isSuccess: Boolean get() = ok == 1
    val isLoginError: Boolean get() = error?.code == LOGIN_ERROR_CODE

    class Error {
        var code: Int = 0
        var message: String = ""
    }
}
