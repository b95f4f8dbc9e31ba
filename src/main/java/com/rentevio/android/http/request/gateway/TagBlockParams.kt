/*
 * Serializable holder for one tag id, empty until set.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class TagBlockParams : Serializable {
    // tag id
    var tagId = ""
}
