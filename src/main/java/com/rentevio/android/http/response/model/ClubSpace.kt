/*
 * Holds a space id and its list of ClubSpaceUserProfile friends. Each getter swaps a Gson-set null
 * for an empty value and stores it, so later reads return that same object.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ClubSpace : Serializable {
    @SerializedName("id")
    var id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("friends")
    var friends: ArrayList<ClubSpaceUserProfile> = arrayListOf()
        get() {
            if (field == null) {
                field = arrayListOf()
            }
            return field
        }
}
