/*
 * Refresh action for an empty moment list; calls onPageChange(true).
 */
package com.rentevio.android.ui.module.homepage.fragment

internal class MomentRefreshAction(private val fragment: HomePageFragment) : () -> Unit {

    override fun invoke() {
        fragment.onPageChange(true)
    }
}
