/*
 * Turns any recommended rooms request failure into a null list for the callback and discards the
 * error.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRoom

internal class ClubRecommendRoomsErrorCallback(private val callback: (notices: ArrayList<ClubRoom>?) -> Unit) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback(null)
    }
}
