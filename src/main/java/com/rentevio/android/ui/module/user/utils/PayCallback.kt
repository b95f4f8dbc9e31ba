package com.rentevio.android.ui.module.user.utils

/**
 * Reports a payment outcome as success() or error(), with no details.
 */
interface PayCallback {
    fun success()

    fun error()
}
