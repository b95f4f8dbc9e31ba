/*
 * Describes a report against a comment, user, feed or club room, with target_type given as the
 * digit strings from TARGET_TYPE_. Other fields default to empty, and channel defaults to 0.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class ReportParams : Serializable {

    companion object {
        const val TARGET_TYPE_COMMENT = "1"
        const val TARGET_TYPE_USER = "2"
        const val TARGET_TYPE_FEED = "3"
        const val TARGET_TYPE_CLUB_ROOM = "4"
    }

    var target_id = ""
    var target_type = ""
    var reason_id = ""
    var reason = ""
    var images_url = ""
    var video_url = ""
    var detail = ""
    var channel = 0
}
