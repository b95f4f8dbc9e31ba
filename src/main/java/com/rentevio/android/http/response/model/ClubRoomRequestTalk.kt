/*
 * Holds a talk request result: the token fields and role from ClubRoomToken plus a status code,
 * where 1 means waiting, 3 rejected and 5 passed. Status defaults to waiting, and any other code
 * makes all three checks false.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class ClubRoomRequestTalk : ClubRoomToken(), Serializable {
    companion object {
        const val STATUS_WAITING = 1
        const val STATUS_REJECT = 3
        const val STATUS_THROUGH = 5
    }

    // 申请状态
    var status: Int = STATUS_WAITING

    /**
     * - statusWaiting: 申请中
     * - statusReject: 申请被拒绝
     * - statusThrough: 申请已通过
     */
    fun isStatusWaiting(): Boolean {
        return status == STATUS_WAITING
    }

    fun isStatusReject(): Boolean {
        return status == STATUS_REJECT
    }

    fun isStatusThrough(): Boolean {
        return status == STATUS_THROUGH
    }

}
