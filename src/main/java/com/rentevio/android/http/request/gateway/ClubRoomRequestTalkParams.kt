/*
 * Serializable holder of one id string, defaulting to empty.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：俱乐部房间发言请求 用户
 */
class ClubRoomRequestTalkParams : Serializable {
	var id : String = ""
}
