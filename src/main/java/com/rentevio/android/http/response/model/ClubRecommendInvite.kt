/*
 * Holds one page of users to invite from a room recommendation, with next as the paging cursor. A
 * null backing value is replaced by an empty default and stored when it is read.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * 房间推荐 - 邀请用户
 */
class ClubRecommendInvite : Serializable {
    // 下一页标识
    var next: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // 邀请用户
    var data: ArrayList<UserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }
}
