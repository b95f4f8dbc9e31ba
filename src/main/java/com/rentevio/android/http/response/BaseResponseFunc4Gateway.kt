/*
 * Unwraps a BaseResponse4Gateway into its data as an RxJava Function, taking failure details from
 * its error object. A login error throws AuthException, any other failure throws ApiException, and
 * success with null data throws DataNullException.
 */
package com.rentevio.android.http.response

import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.http.exception.DataNullException
import io.reactivex.functions.Function

class BaseResponseFunc4Gateway<T> : Function<BaseResponse4Gateway<T>, T> {

    @Throws(Exception::class)
    override fun apply(baseResponse4Gateway: BaseResponse4Gateway<T>): T {
        when {
            !baseResponse4Gateway.isSuccess -> when {
                baseResponse4Gateway.isLoginError -> throw AuthException(baseResponse4Gateway.error?.message ?: "")

                else -> throw ApiException(baseResponse4Gateway.error?.code ?: 0, baseResponse4Gateway.error?.message ?: "")
            }

            else -> return baseResponse4Gateway.data ?: throw DataNullException("response data is null")

        }
    }
}
