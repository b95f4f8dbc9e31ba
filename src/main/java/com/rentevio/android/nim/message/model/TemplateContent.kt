/*
 * Carries a titled card payload: text content, an image with its width and height, an icon and a
 * url.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

/**
 * Implements CustomMessageShellContent in the same way as the other shell payloads.
 */
data class TemplateContent(

    @SerializedName("title")
    var title: String,

    @SerializedName("image")
    var image: String,

    @SerializedName("imageWidth")
    var imageWidth: Int,

    @SerializedName("imageHeight")
    var imageHeight: Int,

    @SerializedName("content")
    var content: String,

    @SerializedName("icon")
    var icon: String,

    @SerializedName("url")
    var url: String

) : CustomMessageShellContent
