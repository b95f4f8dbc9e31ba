/*
 * Serializable holder pairing a target id with its type, such as TYPE_FEED.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class FavoriteParams : Serializable {

    companion object {
        const val TYPE_FEED = "feed"
    }

    var type_id = ""
    var type = ""
}
