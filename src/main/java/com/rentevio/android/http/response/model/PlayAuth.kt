/*
 * Serializable response holder for one auth string, empty by default.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class PlayAuth(var auth: String = ""): Serializable
