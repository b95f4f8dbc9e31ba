/*
 * Serializable id and target strings, both empty until they are set.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：点赞
 */
class ClubRoomRespectParams : Serializable{
    var id : String = ""
    var target: String =""
}
