/*
 * A shared error callback that receives a Throwable and ignores it.
 */
package com.rentevio.android.ui.module.club.activity

internal object ChangeRoleError : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {

    }
}
