/*
 * Drives a full-page loading view. initLoading starts the large spinner with pull-to-refresh
 * disabled and hides the view; showLoading and hideLoading then toggle its visibility.
 */
package com.rentevio.android.utils

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

object LoadingUtils {

    fun initLoading(swipeRefreshLayout: SwipeRefreshLayout?, parentView: View?) {
        swipeRefreshLayout?.isEnabled = false
        swipeRefreshLayout?.isRefreshing = true
        swipeRefreshLayout?.setSize(SwipeRefreshLayout.LARGE)

        parentView?.visibility = View.GONE
        // The empty listener makes the view clickable, so taps on it do not reach the views
        // beneath.
        parentView?.setOnClickListener {
            // nothing to do
        }
    }

    fun showLoading(parentView: View?) {
        parentView?.visibility = View.VISIBLE
    }

    fun hideLoading(parentView: View?) {
        parentView?.visibility = View.GONE
    }

}
