/*
 * Holds one page of users who asked to speak in a room, with next as the paging cursor. A null
 * backing value reads as an empty default and is stored.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ClubRoomRequestTalks : Serializable {
    // 下一页标识
    var next: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // 申请上麦用户
    var data: ArrayList<ClubRoomUserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }
}
