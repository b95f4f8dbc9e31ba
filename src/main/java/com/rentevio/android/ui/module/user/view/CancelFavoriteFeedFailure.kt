/*
 * Reports a failed cancel to the callback as false and ignores the error itself.
 */
package com.rentevio.android.ui.module.user.view

class CancelFavoriteFeedFailure(private val callback: (Boolean) -> Unit): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(false)
    }

}
