/*
 * Upload signing request; name gets a fresh random UUID per instance unless overwritten.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable
import java.util.UUID

class UploadSignUrlParams : Serializable {
    var name: String = UUID.randomUUID().toString()
    var category: String = ""
    var digest: String = ""
    var suffix: String = ""
}
