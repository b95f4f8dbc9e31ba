/*
 * Turns any club rooms request failure into a null result, so the callback sees it like an empty
 * response.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRooms

internal class ClubRoomsErrorCallback(private val callback: (rooms: ClubRooms?) -> Unit) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback(null)
    }
}
