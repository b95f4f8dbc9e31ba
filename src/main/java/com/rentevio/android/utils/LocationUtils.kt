/*
 * Returns the device's last cached coordinates, preferring GPS over network among the enabled
 * providers. It returns null when no provider is enabled, no fix is cached, or the permission is
 * refused.
 */
package com.rentevio.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import com.rentevio.android.ui.application.IslandApplication

object LocationUtils {

    /**
     * 获取设备的地理位置
     */
    @SuppressLint("MissingPermission")
    fun getLocation(): LatLonData? {
        val locationManager = IslandApplication.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // 获取所有可用的位置提供器
        val providers = locationManager.getProviders(true)
        val locationProvider = when {
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> return null // 当没有可用的位置提供器时返回 null
        }

        // 获取最后一个已知的位置
        val location = try {
            // Only reads a cached fix and never requests a new one, so the result can be stale or
            // null.
            locationManager.getLastKnownLocation(locationProvider)
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        }
        return location?.let {
            LatLonData(it.latitude, it.longitude)
        }
    }
}
