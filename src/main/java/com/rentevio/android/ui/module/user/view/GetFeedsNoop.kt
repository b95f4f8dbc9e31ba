/*
 * Singleton () -> Unit whose invoke does nothing.
 */
package com.rentevio.android.ui.module.user.view

object GetFeedsNoop: () -> Unit {
    override fun invoke() {
        
    }
}
