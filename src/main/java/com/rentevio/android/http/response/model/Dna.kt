package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Holds a single list of strings under the key dna; the getter returns a stored empty list instead
 * of null.
 */
class Dna : Serializable {
    @SerializedName("dna")
    var dna: ArrayList<String> = arrayListOf()
        get() {
            if (field == null) {
                field = arrayListOf()
            }
            return field
        }

}
