/*
 * Serializable holder of a single id, empty until it is assigned.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：离开俱乐部房间
 */
class ClubRoomLeaveRoomParams: Serializable {
	var id : String = ""
}
