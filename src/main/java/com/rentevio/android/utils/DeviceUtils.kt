/*
 * Collects device identity and environment details: a comma-separated info string, a device ID,
 * Android ID and IMEI lookups, a one-shot AMap location fix, the Bluetooth name and manufacturer
 * checks. getDeviceId builds on getAndroidId and getImei. Both ID methods return a value from
 * their cache file under the config folder before asking the system, so once written the values
 * persist across calls. All system access goes through the IslandApplication.instance context.
 */
package com.rentevio.android.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.ServiceSettings
import com.rentevio.android.BuildConfig
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.extensions.dateFormat
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import com.netease.nimlib.sdk.NIMClient
import java.util.Locale
import java.util.UUID

object DeviceUtils {

    fun postDeviceInfo(): String {
        var xSource = ""
        try {
            // Starts with a fixed version-like prefix, adds the build time in full-width
            // parentheses for debug builds only, then brand_model. If this throws, xSource stays
            // empty and the result begins with "Android".
            xSource = "2.1.1.317${
                if (AppUtils.isDebug()) "（${
                    BuildConfig.build_time_millis.dateFormat(
                            "yyyy-MM-dd HH:mm:ss"
                    )
                }）" else ""
            },${Build.BRAND}_${Build.MODEL},"
        } catch (e: Exception) {
        }
        var androidVersion = xSource + "Android"
        try {
            androidVersion = androidVersion + "," + Build.VERSION.RELEASE + "_SDK" + Build.VERSION.SDK_INT
        } catch (e: Exception) {
        }
        // The result looks like "<prefix>,<brand>_<model>,Android,12_SDK31,level: 3,nimsdk:
        // <version>". This last part sits outside any try block.
        androidVersion = androidVersion + ",level: ${AppToken.instance.userProfile.info.level},nimsdk: ${NIMClient.getSDKVersion()}"

        return androidVersion
    }

    /**
     * 唯一设备号
     */
    fun getDeviceId(): String {
        // Sources are tried in order: the cached file, then a UUID from the Android ID, then one
        // from the IMEI, then a random UUID. The result is written to the cache so later calls
        // return the same value.
        val cacheFilePath = PathUtils.configFolder + ".deviceId"
        var deviceId: String? = FileUtils.readFile(cacheFilePath)
        if (!deviceId.isNullOrEmpty()) return deviceId

        val androidId = getAndroidId()
        //过滤掉有问题的android id
        if (androidId.isNullOrEmpty() || "9774d56d682e549c" == getAndroidId()) {
            val imei = getImei()
            if (!imei.isNullOrEmpty()) {
                // nameUUIDFromBytes gives a name-based UUID, so the same IMEI or Android ID always
                // maps to the same ID.
                deviceId = UUID.nameUUIDFromBytes(imei.toByteArray()).toString()
            }
        } else {
            deviceId = UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        }
        if (deviceId.isNullOrEmpty()) {
            // Used only when neither system ID is available; persisting it keeps it stable until
            // the cache file is deleted.
            deviceId = UUID.randomUUID().toString()
        }

        FileUtils.write(deviceId, cacheFilePath)
        return deviceId
    }

    /**
     * 获取AndroidId，安卓系统API返回的唯一设备ID
     */
    fun getAndroidId(): String {
        val cacheFilePath = PathUtils.configFolder + ".androidId"
        val cacheId: String? = FileUtils.readFile(cacheFilePath)
        if (!cacheId.isNullOrEmpty()) return cacheId

        // The first value read is cached to a file, so later calls return the stored value.
        val androidId = Settings.System.getString(IslandApplication.instance.contentResolver, Settings.Secure.ANDROID_ID)

        FileUtils.write(androidId, cacheFilePath)
        return androidId
    }

    fun getImei(): String {
        val context = IslandApplication.instance
        // Queried only when READ_PHONE_STATE is granted. Otherwise, or when the call throws, the
        // result is an empty string.
        if (context.packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context.packageName)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                val telephonyMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return telephonyMgr.deviceId
            } catch (ex: Throwable) {
                //未能正确读取imei
            }
        }
        return ""
    }

    fun getLocation(callback: (location: AMapLocation?) -> Unit = {}) {
        // Marks the privacy notice as shown and agreed before the location client is constructed.
        ServiceSettings.updatePrivacyShow(IslandApplication.instance, true, true)
        ServiceSettings.updatePrivacyAgree(IslandApplication.instance, true)
        try {
            val mLocationClient = AMapLocationClient(IslandApplication.instance)
            //初始化定位参数
            val mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
            //设置高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //设置是否只定位一次
            mLocationOption.setOnceLocation(true)
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption)
            //设置定位监听
            mLocationClient.setLocationListener { aMapLocation -> callback(aMapLocation) }
            //启动定位
            mLocationClient.startLocation()
        } catch (ex: Throwable) {
            // If creating or starting the client throws, the callback gets null right away.
            callback(null)
            ex.printStackTrace()
        }
    }

    fun getDeviceBrand(): String {
        return Build.BRAND.lowercase()
    }

    fun getDeviceName(): String {
        // Above API 31 the name comes from the Bluetooth adapter, which is null on devices without
        // one; otherwise it comes from the "bluetooth_name" secure setting. A null or empty name
        // ends as an empty string.
        var deviceName = if (Build.VERSION.SDK_INT > 31) {
            BluetoothAdapter.getDefaultAdapter()?.name
        } else {
            Settings.Secure.getString(IslandApplication.instance.contentResolver, "bluetooth_name")
        }
        if (deviceName.isNullOrEmpty()) deviceName = ""
        return deviceName
    }

    fun isXiaomi(): Boolean {
        // Lowercasing with Locale.ROOT plus a substring match means any casing of the manufacturer
        // string matches.
        return Build.MANUFACTURER.lowercase(Locale.ROOT).contains("xiaomi")
    }

    fun isVivo(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT).contains("vivo")
    }

    fun isHuawei(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT).contains("huawei")
    }

    fun isMeizu(): Boolean {
        // Unlike the other checks, this one defers to the push SDK's helper instead of reading
        // Build.MANUFACTURER.
        return MzSystemUtils.isBrandMeizu(IslandApplication.instance)
    }

    fun isOppo(): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT).contains("oppo")
    }
}
