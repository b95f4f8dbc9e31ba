package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Holds one boolean, first, which defaults to false when absent.
 */
class Favorite : Serializable {

    @SerializedName("first")
    var first: Boolean = false
}
