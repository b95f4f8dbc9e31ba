/*
 * Serves as the base for room join results: the token and rtm_token strings and a role string that
 * reads as "listener" when null, without storing that value. The isRole checks compare exact,
 * case-sensitive text. ClubRoomRequestTalk extends this class.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

open class ClubRoomToken : Serializable {
    // token
    var token: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // rtm token
    var rtm_token: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * 角色
     */
    var role: String = "listener"
        get() = field ?: "listener"

    fun isRoleHost(): Boolean {
        return role == "host"
    }

    fun isRoleSpeaker(): Boolean {
        return role == "speaker"
    }

    fun isRoleListener(): Boolean {
        return role == "listener"
    }

    /**
     * Returns true for host or speaker; listener and any unknown role return false.
     */
    fun isRoleCanTalk(): Boolean {
        return isRoleHost() || isRoleSpeaker()
    }

}
