/*
 * Extends UserProfile with a room role, talking state and volume, and derives boolean checks from
 * them. The role getter turns a missing role into listener, so the instance checks always see a
 * non-empty value. The companion helpers test a raw string without that step.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName

class ClubRoomUserProfile : UserProfile() {

    @SerializedName("role")
    var role: String = ROLE_LISTENER
        get() {
            // Gson sets fields by reflection, so a JSON null or "" can land here; either is
            // replaced with listener and stored back.
            if (field.isNullOrEmpty())
                field = ROLE_LISTENER

            return field
        }

    val isRoleHost: Boolean get() = "host" == role
    val isRoleSpeaker: Boolean get() = "speaker" == role
    val isRoleListener: Boolean get() = "listener" == role
    /**
     * True for host or speaker; listener or any other role string gives false.
     */
    val isRoleCanTalk: Boolean get() = isRoleHost || isRoleSpeaker

    @SerializedName("talking")
    var talking: Int = TALKING_UNKNOWN

    /**
     * With the default TALKING_UNKNOWN (0), both isTalkingOn and isTalkingOff are false.
     */
    val isTalkingOn: Boolean get() = talking == TALKING_ON
    val isTalkingOff: Boolean get() = talking == TALKING_OFF

    @SerializedName("volume")
    var volume: Int = 0
    /**
     * Divides the raw volume by 255: 255 gives 1.0 and 51 gives 0.2. A value above 255 gives more
     * than 1.0.
     */
    val volumePercent: Float get() = (volume / 255f)

    companion object {
        const val ROLE_HOST = "host"
        const val ROLE_SPEAKER = "speaker"
        const val ROLE_LISTENER = "listener"

        const val TALKING_UNKNOWN = 0
        const val TALKING_OFF = 1
        const val TALKING_ON = 2

        fun isRoleHost(role: String): Boolean {
            return ROLE_HOST == role
        }

        fun isRoleSpeaker(role: String): Boolean {
            return ROLE_SPEAKER == role
        }

        // Unlike the isRoleListener property, this gives false for "" because nothing normalizes
        // the argument.
        fun isRoleListener(role: String): Boolean {
            return ROLE_LISTENER == role
        }
    }
}
