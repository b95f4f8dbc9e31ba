/*
 * Unchecked exception whose only payload is the description passed in.
 */
package com.rentevio.android.http.exception

class DataNullException(desc: String) : RuntimeException(desc)
