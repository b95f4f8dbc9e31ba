/*
 * Wraps one page of ClubRoom items with the accompanying next string. Both getters replace a null
 * that Gson may set by reflection, so callers get "" or an empty list instead of null.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ClubRooms : Serializable {

    @SerializedName("next")
    var next: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("data")
    var data: ArrayList<ClubRoom> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
}
