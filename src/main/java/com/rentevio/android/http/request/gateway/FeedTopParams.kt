/*
 * Serializable holder carrying a single feed id, empty until a caller sets it.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class FeedTopParams : Serializable {
    // feed id
    var id = ""
}
