/*
 * Bot task request for a room; all numeric fields default to zero.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateClubRoomBotTaskParams : Serializable {
    var bots: Int = 0
    var stay_lower: Int = 0
    var stay_top: Int = 0
    var task_duration: Int = 0
    var room_id: String = ""
}
