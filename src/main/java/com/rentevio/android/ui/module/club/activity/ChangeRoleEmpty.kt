/*
 * A shared no-argument callback with an empty body, so it does nothing.
 */
package com.rentevio.android.ui.module.club.activity

internal object ChangeRoleEmpty : () -> Unit {

    override fun invoke() {

    }
}
