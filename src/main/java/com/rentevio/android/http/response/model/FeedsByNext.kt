/*
 * Wraps one page of Feed items with the accompanying next string. The getters store "" or an empty
 * list when Gson leaves a field null, so callers never read null.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FeedsByNext: Serializable {

    @SerializedName("next")
    var next: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("data")
    var data: ArrayList<Feed> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
}
