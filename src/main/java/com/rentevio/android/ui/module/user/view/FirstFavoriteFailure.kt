/*
 * Maps any error to false, so the callback cannot tell a failure from a false result.
 */
package com.rentevio.android.ui.module.user.view

class FirstFavoriteFailure(private val callback: (Boolean) -> Unit): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        callback(false)
    }
}
