/*
 * Serializable id and uid strings plus an opinion code from the companion constants.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：管理员处理俱乐部房间请求发言
 */
class DealClubRoomRequestTalkParams : Serializable{
    var id : String = ""
    var uid :String=""
    /**
     * Defaults to 1, the OPINION_THROUGH value.
     */
    var opinion:Int=1
    companion object{
        const val OPINION_THROUGH=1
        const val OPINION_REJECT=2
    }
}
