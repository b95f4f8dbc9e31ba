/*
 * When invoked, calls onPageChange(true) on the held UserView; GetTvFeedsFailure sets it as the
 * retry listener.
 */
package com.rentevio.android.ui.module.user.view

class TvFeedsRetryClick(private val view: UserView): () -> Unit {
    override fun invoke() {
        view.onPageChange(true)
    }

}
