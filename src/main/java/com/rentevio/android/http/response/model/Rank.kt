/*
 * Serializable response pair of an offset string and an integer score.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class Rank(var offset: String = "", var score: Int = 0): Serializable
