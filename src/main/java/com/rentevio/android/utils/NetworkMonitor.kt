package com.rentevio.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.blankj.utilcode.util.Utils

/**
 * The device's current network, asked of the system at each call.
 */
object NetworkMonitor {

    /** Callers ask both as isConnected and as isConnected(). */
    @get:JvmName("isConnectedNow")
    val isConnected: Boolean
        get() = capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    fun isConnected(): Boolean = isConnected

    /** True when the current network goes over Wi-Fi. */
    fun isCurrentWIFI(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    private fun capabilities(): NetworkCapabilities? {
        val manager = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.activeNetwork
        } else {
            manager.allNetworks.firstOrNull { manager.getNetworkInfo(it)?.isConnected == true }
        } ?: return null
        return manager.getNetworkCapabilities(network)
    }
}
