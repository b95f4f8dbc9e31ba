/*
 * Image message payload of url and pixel size; local has no @SerializedName, so Gson writes it
 * under the key local.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImageContent(
        @SerializedName("url") var url: String = "",
        @SerializedName("width") var width: Int = 0,
        @SerializedName("height") var height: Int = 0,
        var local: String? = null
) : Serializable
