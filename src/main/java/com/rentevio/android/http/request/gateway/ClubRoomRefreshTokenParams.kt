/*
 * Serializable holder of one id, typed String by its empty initializer.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：续期俱乐部头像房间
 */
class ClubRoomRefreshTokenParams : Serializable {
	var id = ""
}
