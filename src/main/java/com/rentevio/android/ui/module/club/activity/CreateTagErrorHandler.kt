/*
 * Adapts a no-argument error callback to a Throwable handler, ignoring the throwable.
 */
package com.rentevio.android.ui.module.club.activity

class CreateTagErrorHandler(
    private val error: () -> Unit
) : Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        error()
    }

}
