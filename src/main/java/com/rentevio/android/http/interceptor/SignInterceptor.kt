package com.rentevio.android.http.interceptor

import okhttp3.Interceptor

/**
 *  安全校验 签名拦截器
 */
abstract class SignInterceptor : Interceptor
