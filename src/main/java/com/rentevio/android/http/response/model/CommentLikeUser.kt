/*
 * Maps a user who liked a comment, keyed by pk. Only myId is non-null, and it has no null guard.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentLikeUser: Serializable {
    /**
     * No getter guard here, so a JSON null for pk stays null despite the non-null type.
     */
    @SerializedName("pk")
    var myId: String = ""
    @SerializedName("passport_id")
    var passportId: String? = ""
    @SerializedName("nickname")
    var nickname: String? = ""
    @SerializedName("avatar")
    var avatar: String? = ""
}
