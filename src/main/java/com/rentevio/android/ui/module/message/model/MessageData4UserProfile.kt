/*
 * Holds one user's place in a room: uid, profile, role and area. Role and area are compared
 * against the four string constants, and both fall back to listener when missing.
 */
package com.rentevio.android.ui.module.message.model

import com.rentevio.android.http.response.model.ClubRoomUserProfile
import java.io.Serializable

class MessageData4UserProfile : Serializable {

    companion object {
        const val AREA_HOST = "host"
        const val AREA_SPEAKER = "speaker"
        const val AREA_RECOMMEND = "recommend"
        const val AREA_LISTENER = "listener"
    }

    var uid: String = ""                /// 用户uid
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var profile: ClubRoomUserProfile = ClubRoomUserProfile()      /// 用户信息
        get() {
            if (field == null) {
                field = ClubRoomUserProfile()
            }
            return field
        }
    var role: String = AREA_LISTENER    /// 用户当前在房间中的角色

        get() {
            // A null or empty role is replaced by listener and stored, so a role of "" makes
            // isRoleListener true.
            if (field.isNullOrEmpty()) {
                field = AREA_LISTENER
            }
            return field
        }

    var area: String = ""    /// 用户当前在房间中所在的区域
        get() {
            // Although the initial value is empty, the first read turns it into listener, so a new
            // object reports isAreaListener true.
            if (field.isNullOrEmpty()) {
                field = AREA_LISTENER
            }
            return field
        }

    fun isRoleHost(): Boolean {
        return role == AREA_HOST
    }

    fun isRoleSpeaker(): Boolean {
        return role == AREA_SPEAKER
    }

    fun isRoleListener(): Boolean {
        return role == AREA_LISTENER
    }

    /**
     * Only host and speaker may talk; recommend or any unknown role returns false.
     */
    fun isRoleCanTalk(): Boolean {
        return isRoleHost() || isRoleSpeaker()
    }

    fun isAreaHost(): Boolean {
        return area == AREA_HOST
    }

    fun isAreaSpeaker(): Boolean {
        return area == AREA_SPEAKER
    }

    fun isAreaRecommend(): Boolean {
        return area == AREA_RECOMMEND
    }

    fun isAreaListener(): Boolean {
        return area == AREA_LISTENER
    }

}
