/*
 * Holds a name plus separate upload and download URLs. Each getter swaps a null backing value for
 * an empty string and stores it.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class UploadSignUrl : Serializable {

    var name = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var download_url = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var upload_url = ""
        get() {
            if (field == null) field = ""
            return field
        }
}
