/*
 * Unwraps a BaseResponse into its data for use as an RxJava Function. A failed response throws
 * AuthException when flagged as a login error and ApiException with its code otherwise. A
 * successful response with null data throws DataNullException.
 */
package com.rentevio.android.http.response

import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.http.exception.DataNullException
import io.reactivex.functions.Function

class BaseResponseFunc<T : Any> : Function<BaseResponse<T>, T> {

    @Throws(Exception::class)
    override fun apply(baseResponse: BaseResponse<T>): T {
        when {
            !baseResponse.isSuccess -> when {
                baseResponse.isLoginError -> throw AuthException(baseResponse.desc ?: "")
                else -> throw ApiException(baseResponse.code, baseResponse.desc ?: "")
            }
            else -> return baseResponse.data ?: throw DataNullException("response data is null")
        }
    }
}
