/*
 * Holds an accid and token pair, both defaulting to empty strings.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class Yunxin(
    var accid: String = "",
    var token: String = ""
) : Serializable
