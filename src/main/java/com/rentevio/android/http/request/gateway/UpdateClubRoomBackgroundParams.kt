/*
 * Room background update request; type defaults to 1 unless set.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateClubRoomBackgroundParams : Serializable {
    var room_id: String = ""
    var url: String = ""
    var type: Int = 1
}
