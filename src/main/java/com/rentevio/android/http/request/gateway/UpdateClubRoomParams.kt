/*
 * Room update request; name and request_talk_disable stay null unless set, unlike id.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateClubRoomParams : Serializable {
    var name: String? = null
    var request_talk_disable: Int? = null
    var id: String = ""
}
