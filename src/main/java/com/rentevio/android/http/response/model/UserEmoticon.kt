/*
 * Describes an emoticon image with its digests, dimensions, size, format and color. The string
 * getters store an empty string in place of null.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class UserEmoticon : Serializable {
    var emoticon = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var digest = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var imageDigest = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var width = 0
    var height = 0
    var size = 0
    var format = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var color = 0

    /**
     * Defaults to false, and no other member here reads or sets it.
     */
    var isSelected = false
}
