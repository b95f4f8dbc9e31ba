/*
 * Reads a result flag and a message from a response. A body without result keeps the default true,
 * and a null message reads as "".
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CouldDirectMessage : Serializable {

    @SerializedName("result")
    var result: Boolean = true

    @SerializedName("message")
    var message: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
}
