/*
 * Unchecked exception with a message; SignInterceptor4Api throws it when no connection is
 * available.
 */
package com.rentevio.android.http.exception

class NetworkException(desc: String) : RuntimeException(desc)
