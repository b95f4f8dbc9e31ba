/*
 * Serializable id plus an opinion code taken from the companion constants.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：房主回复俱乐部房间上麦邀请
 */
class ClubRoomDealInviteTalkingParams : Serializable{
    var id : String = ""
    /**
     * Starts at 0, which matches neither OPINION_YES nor OPINION_NO until set.
     */
    var opinion: Int =0
    companion object{
        const val OPINION_YES = 1 //同意
        const val OPINION_NO = 2  //拒绝
    }
}
