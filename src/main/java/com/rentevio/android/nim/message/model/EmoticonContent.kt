/*
 * Describes an emoticon payload that can be the content of a CustomMessageShell, with its digests,
 * format, dimensions, color and size.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName

/**
 * All nine fields are required and have no defaults.
 */
data class EmoticonContent(
    @SerializedName("passportId")
    var passportId:String,
    @SerializedName("emoticon")
    var emoticon:String,
    @SerializedName("digest")
    var digest:String,
    @SerializedName("imageDigest")
    var imageDigest:String,
    @SerializedName("format")
    var format:String,
    @SerializedName("width")
    var width:Int,
    @SerializedName("height")
    var height:Int,
    @SerializedName("color")
    var color:Int,
    @SerializedName("size")
    var size:Int
):CustomMessageShellContent
