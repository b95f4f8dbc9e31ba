/*
 * Reports a count of zero to the callback for any error.
 */
package com.rentevio.android.ui.module.user.view

class GetIVideoCountFailure(private val callback: (Int) -> Unit): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(0)
    }

}
