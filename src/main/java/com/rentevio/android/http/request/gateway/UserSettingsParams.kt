/*
 * Settings request reusing UserSettings response types; notifications and club start null.
 */
package com.rentevio.android.http.request.gateway

import com.rentevio.android.http.response.model.UserSettings
import java.io.Serializable

class UserSettingsParams : Serializable {
    var notifications: UserSettings.Notifications? = null
    var club: UserSettings.Club? = null
}
