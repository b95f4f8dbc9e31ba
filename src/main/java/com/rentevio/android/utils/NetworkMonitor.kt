/*
 * Both checks read ConnectivityManager's active network through activeNetwork; when there is no
 * network, they give false.
 */
package com.rentevio.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.blankj.utilcode.util.Utils

/**
 * The device's current network, asked of the system at each call.
 */
object NetworkMonitor {

    /** Callers ask both as isConnected and as isConnected(). */
    @get:JvmName("isConnectedNow")
    val isConnected: Boolean
        get() = activeNetwork()?.isConnected == true

    fun isConnected(): Boolean = isConnected

    /** True when the current network is connected over Wi-Fi. */
    fun isCurrentWIFI(): Boolean =
        activeNetwork()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    @Suppress("DEPRECATION")
    private fun activeNetwork(): NetworkInfo? {
        val manager = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo
    }
}
