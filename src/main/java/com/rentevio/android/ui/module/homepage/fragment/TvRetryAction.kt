/*
 * Retry action for failed TV loads; calls onPageChange(true).
 */
package com.rentevio.android.ui.module.homepage.fragment

internal class TvRetryAction(private val fragment: HomePageFragment) : () -> Unit {
    override fun invoke() {
        fragment.onPageChange(true)
    }

}
