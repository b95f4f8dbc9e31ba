/*
 * Carries three strings from a response: id, token and rtm_token. It is open so other response
 * types can extend it. Each getter stores "" in place of a null left by Gson, which keeps every
 * property non-null for callers.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class ClubSpaceToken : Serializable {
    @SerializedName("id")
    var id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("token")
    var token: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("rtm_token")
    var rtm_token: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
}
