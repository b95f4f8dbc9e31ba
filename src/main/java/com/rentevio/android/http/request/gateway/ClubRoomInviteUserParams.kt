/*
 * Serializable pair of id and uid strings that default to empty.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：当前麦上发言者及管理员，可随机请麦上用户下麦
 */
class ClubRoomInviteUserParams : Serializable{
    var id : String = ""
    var uid : String = ""
}
