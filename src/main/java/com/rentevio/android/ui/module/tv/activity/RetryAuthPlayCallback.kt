/*
 * Retry action that reruns the activity's onCreate() and then initAuthPlay(), in that order.
 */
package com.rentevio.android.ui.module.tv.activity

internal class RetryAuthPlayCallback(private val activity: TVPlayActivity) : (() -> Unit) {
    override fun invoke() {
        activity.onCreate()
        activity.initAuthPlay()
    }
}
