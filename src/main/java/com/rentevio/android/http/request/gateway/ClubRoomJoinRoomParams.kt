/*
 * Serializable holder of one id string, empty by default.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：俱乐部房间Api相关参数
 */
class ClubRoomJoinRoomParams : Serializable{
	var id : String = ""
}
