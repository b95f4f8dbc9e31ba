/*
 * A shared callback that accepts any result, including null, and ignores it.
 */
package com.rentevio.android.ui.module.club.activity

internal object ChangeRoleAck : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
    }
}
