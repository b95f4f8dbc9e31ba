/*
 * Retry action for a failed feed load; calls the fragment's onPageChange(true).
 */
package com.rentevio.android.ui.module.homepage.fragment

internal class FeedsRetryAction(private val fragment: HomePageFragment) : () -> Unit {
    override fun invoke() {
        fragment.onPageChange(true)
    }

}
