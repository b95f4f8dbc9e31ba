package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName

/**
 * Holds one like entry: id, a local myId and the Passport. As a data class, equality and hashCode
 * cover all three properties. myId has no SerializedName, so Gson reads it from a JSON key named
 * myId.
 */
data class FeedLikeList(
    @SerializedName("id")
    val id: String = "", //api id
    var myId: String = "",
    @SerializedName("passport")
    var passport: Passport = Passport()
)
