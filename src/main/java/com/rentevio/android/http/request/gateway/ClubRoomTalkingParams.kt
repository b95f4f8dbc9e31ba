/*
 * Serializable talking int plus id and uid strings; talking starts at 0.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：管理员下麦
 */
class ClubRoomTalkingParams : Serializable{
    var talking:Int=0
    var id: String =""
    var uid:String=""
}
