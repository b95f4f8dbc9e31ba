/*
 * Serializable data class pairing an Int color with a url string.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class Background(
        var color: Int = 0,
        var url: String = ""
) : Serializable
