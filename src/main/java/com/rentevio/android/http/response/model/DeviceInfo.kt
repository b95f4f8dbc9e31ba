/*
 * Describes one device record: user id, login type, ip, creation time and a device description
 * string. Its JSON keys are camelCase, unlike the snake_case keys in most sibling models. Each
 * string getter replaces a Gson-set null with "" and stores it. createTime has no guard because it
 * is a primitive Long defaulting to 0.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DeviceInfo : Serializable {
    @SerializedName("userId")
    var userId: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    @SerializedName("loginType")
    var loginType: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    @SerializedName("ip")
    var ip: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    @SerializedName("createTime")
    var createTime: Long = 0
    @SerializedName("deviceInfo")
    var deviceInfo: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
}
