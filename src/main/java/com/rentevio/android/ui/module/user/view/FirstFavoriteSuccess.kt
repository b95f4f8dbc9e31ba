/*
 * Passes the Boolean result straight through to the callback, unchanged.
 */
package com.rentevio.android.ui.module.user.view

class FirstFavoriteSuccess(private val callback: (Boolean) -> Unit): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        callback(p1)
    }
}
