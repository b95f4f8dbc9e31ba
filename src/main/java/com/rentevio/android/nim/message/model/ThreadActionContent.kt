/*
 * Carries a thread action payload with text, the original content, a feed id and an image.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

/**
 * The image property reads and writes the JSON key originalImage, not image.
 */
data class ThreadActionContent(

    @SerializedName("text")
    var text: String,

    @SerializedName("original")
    var original: String,

    @SerializedName("feedId")
    var feedId: String,

    @SerializedName("originalImage")
    var image: String

)
