/*
 * Serializable id and name pair, both defaulting to empty strings.
 */
package com.rentevio.android.data.model

import java.io.Serializable

data class Reply_to (
    var id: String = "",
    var name: String = ""
): Serializable
