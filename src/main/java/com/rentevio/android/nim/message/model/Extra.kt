/*
 * String identifiers nested under the "extra" key of BackgroundMessageShell JSON.
 */
package com.rentevio.android.nim.message.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All six fields are required strings, and implementing Serializable lets BackgroundMessageShell
 * be Java-serialized along with it.
 */
data class Extra(
    @SerializedName("passportId")
    var passportId:String,
    @SerializedName("accid")
    var accid:String,
    @SerializedName("islandId")
    var islandId:String,
    @SerializedName("feedId")
    var feedId:String,
    @SerializedName("commentId")
    var commentId:String,
    @SerializedName("feedUnitType")
    var feedUnitType:String

):Serializable
