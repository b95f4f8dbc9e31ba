/*
 * Wraps a join-room callback and runs it when invoked.
 */
package com.rentevio.android.ui.module.club.activity

internal class NewInstanceAction(val joinRoom: () -> Unit) : () -> Unit {
    override fun invoke() {
        joinRoom.invoke()
    }
}
