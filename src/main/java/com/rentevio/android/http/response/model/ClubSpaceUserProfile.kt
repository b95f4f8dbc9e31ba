/*
 * Describes one friend in a space: icon, online and link status codes, wording, two timestamps, a
 * nested UserProfile and the room they are in. String and profile getters replace Gson nulls with
 * defaults and store them. in_room stays nullable, so callers must handle a friend with no room.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ClubSpaceUserProfile : Serializable {

    @SerializedName("icon")
    var icon: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("online_status")
    var online_status: Int = 0
    /**
     * Any online_status other than 0 or 1 makes both this and isOnlineStatusYes false.
     */
    val isOnlineStatusNo: Boolean get() = online_status == 0 //0-下线
    val isOnlineStatusYes: Boolean get() = online_status == 1 //1-上线

    @SerializedName("link_status")
    var link_status: Int = 0
    /**
     * Exactly one of the three link checks is true only for codes 0, 1 or 2; any other code makes
     * all three false.
     */
    val isLinkStatusUnknown: Boolean
        get() = link_status == 0 //未知
    val isLinkStatusClose: Boolean get() = link_status == 1 //1-断开
    val isLinkStatusOpen: Boolean get() = link_status == 2 //2-打开

    @SerializedName("wording")
    var wording: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("last_active")
    var last_active: Long = 0

    @SerializedName("last_connect")
    var last_connect: Long = 0

    @SerializedName("profile")
    var profile: UserProfile = UserProfile()
        get() {
            if (field == null) {
                // The new UserProfile is stored, so edits made through later reads are kept.
                field = UserProfile()
            }
            return field
        }

    @SerializedName("in_room")
    var in_room: ClubRoom? = null

}
