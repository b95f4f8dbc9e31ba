/*
 * Serializable id, uid and role strings, all empty until they are set.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：角色变更
 */
class ClubRoomChangeRoleParams : Serializable{
	var id : String = ""
	var uid : String = ""
	var role : String = ""
}
