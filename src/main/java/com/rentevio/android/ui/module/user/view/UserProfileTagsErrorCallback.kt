/*
 * Serves as a handler that takes any Throwable and returns without rethrowing it or changing any
 * state.
 */
package com.rentevio.android.ui.module.user.view

private object UserProfileTagsErrorCallback : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Errors are ignored.
    }
}
