/*
 * A shared no-argument callback whose body is empty, so invoking it does nothing.
 */
package com.rentevio.android.ui.module.club.activity

internal object CancelRequestTalkEmpty : () -> Unit {

    override fun invoke() {
    }
}
