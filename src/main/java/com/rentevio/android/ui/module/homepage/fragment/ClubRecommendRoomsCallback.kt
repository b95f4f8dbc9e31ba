/*
 * Passes the recommended room list straight to the callback, null included, without filtering or
 * changing it.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRoom

internal class ClubRecommendRoomsCallback(
    private val callback: (notices: ArrayList<ClubRoom>?) -> Unit
) : (ArrayList<ClubRoom>?) -> Unit {
    override fun invoke(list: ArrayList<ClubRoom>?) {
        callback(list)
    }
}
