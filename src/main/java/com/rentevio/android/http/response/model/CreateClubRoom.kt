/*
 * Adds id, name and intro strings to the fields inherited from ClubRoomToken. Each getter stores
 * "" in place of a null from Gson, so the three values are always non-null when read.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CreateClubRoom :  ClubRoomToken(), Serializable {
    @SerializedName("id")
    var id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("name")
    var name: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("intro")
    var intro: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
}
