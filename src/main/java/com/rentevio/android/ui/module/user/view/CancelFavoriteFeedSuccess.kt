/*
 * Reports success to the callback as true, whatever value the call produced.
 */
package com.rentevio.android.ui.module.user.view

class CancelFavoriteFeedSuccess(private val callback: (Boolean) -> Unit): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        callback(true)
    }

}
