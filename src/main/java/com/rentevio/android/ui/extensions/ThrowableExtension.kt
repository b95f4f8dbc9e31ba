package com.rentevio.android.ui.extensions

import com.rentevio.android.http.exception.NetworkException
import java.net.SocketException
import java.net.SocketTimeoutException

/* 网络相关异常 */

fun Throwable.isNetworkError() =
    this.isNoNetworkError() || this.isSocketError()

fun Throwable.isNoNetworkError() =
    this is NetworkException

/**
 * SocketTimeoutException is a separate check because it is not a subclass of SocketException.
 */
fun Throwable.isSocketError() =
    this is SocketTimeoutException || this is SocketException

// Property forms of the checks above, for callers that read them as properties.
val Throwable.isNetworkError: Boolean
    @JvmName("isNetworkErrorValue") get() = isNetworkError()

val Throwable.isNoNetworkError: Boolean
    @JvmName("isNoNetworkErrorValue") get() = isNoNetworkError()
