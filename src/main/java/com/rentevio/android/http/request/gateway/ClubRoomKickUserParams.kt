/*
 * Serializable id and uid strings, each defaulting to empty.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：踢人 ，房主或管理员可踢人
 */
class ClubRoomKickUserParams : Serializable{
	var id : String = ""
	var uid : String = ""
}
