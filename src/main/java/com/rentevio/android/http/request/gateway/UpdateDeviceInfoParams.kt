/*
 * Wraps one deviceInfo string, empty by default, as a serializable request body.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateDeviceInfoParams : Serializable {
    var deviceInfo = ""
}
