package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 * Request body for a like; type must be one of the TYPE_* values below.
 */
class LikeParams : Serializable {

    companion object {
        const val TYPE_FEED = "feed"
        const val TYPE_COMMENT = "comment"
        const val TYPE_TV = "tv"
    }
    // like target id
    var type_id = ""

    // like target type: feed, comment or tv
    var type = ""
}
