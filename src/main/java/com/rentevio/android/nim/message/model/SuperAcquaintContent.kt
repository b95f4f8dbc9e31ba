/*
 * Carries a message payload with from-side and to-side text plus one image and its width and
 * height.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

/**
 * Implements CustomMessageShellContent, so it fits wherever that type is accepted.
 */
data class SuperAcquaintContent(

    @SerializedName("contentFrom")
    var contentFrom: String,

    @SerializedName("contentTo")
    var contentTo: String,

    @SerializedName("image")
    var image: String,

    @SerializedName("imageWidth")
    var imageWidth: Int,

    @SerializedName("imageHeight")
    var imageHeight: Int

) : CustomMessageShellContent
