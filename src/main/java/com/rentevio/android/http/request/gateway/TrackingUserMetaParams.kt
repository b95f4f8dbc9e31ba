/*
 * Collects device metadata for a tracking request: the private constructor packs manufacturer,
 * brand, model, screen resolution and language into a JSON string, and gen() then adds the device
 * id and OS release.
 */
package com.rentevio.android.http.request.gateway

import android.os.Build
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.DeviceUtils
import com.rentevio.android.utils.ScreenUtils
import java.io.Serializable
import java.util.Locale
import org.json.JSONObject

class TrackingUserMetaParams : Serializable {
    var device: String
    var os_version: String
    var uuid: String = ""
    var city: String
    var province: String
    var country: String
    var coordinates: String
    var installed_apps: String

    /**
     * Private, so gen() is the way to build one; properties declared without initializers must all
     * be assigned here.
     */
    private constructor() {
        // device description sent as a JSON string
        val json = JSONObject()
        json.put("manufacturer", Build.MANUFACTURER)
        json.put("brand", Build.BRAND)
        json.put("model", Build.MODEL)
        // Written as width x height, e.g. 1080x2400, with the height read through the current
        // activity.
        json.put(
            "resolution",
            "${ScreenUtils.getScreenWidth()}x${ScreenUtils.getRealScreenHeight(AppManager.getInstance().currentActivity())}"
        )
        // system language
        json.put("language", Locale.getDefault().language)
        this.device = json.toString()

        // Location and installed-app fields stay empty unless a caller sets them after gen().
        this.os_version = ""
        this.city = ""
        this.province = ""
        this.country = ""
        this.coordinates = ""
        this.installed_apps = ""
    }

    companion object {
        fun gen(): TrackingUserMetaParams {
            val out = TrackingUserMetaParams()
            out.uuid = DeviceUtils.getDeviceId()
            out.os_version = Build.VERSION.RELEASE
            return out
        }
    }
}
