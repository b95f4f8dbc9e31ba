/*
 * Serializable id and uid strings, both empty until the caller sets them.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：房主邀请用户上麦
 */
class ClubRoomInviteTalkingParams: Serializable {
    var id : String = ""
    var uid : String = ""
}
