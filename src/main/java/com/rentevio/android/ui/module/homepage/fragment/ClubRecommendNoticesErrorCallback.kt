/*
 * Turns any recommended notices request failure into a null result for the callback and drops the
 * error.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRecommendNotices

internal class ClubRecommendNoticesErrorCallback(private val callback: (notices: ClubRecommendNotices?) -> Unit) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback(null)
    }
}
