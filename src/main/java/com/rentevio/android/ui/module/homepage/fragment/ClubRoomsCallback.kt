/*
 * Passes the club rooms result straight to the callback, null included, without changing it.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRooms

internal class ClubRoomsCallback(private val callback: (rooms: ClubRooms?) -> Unit) :
    (ClubRooms?) -> Unit {
    override fun invoke(rooms: ClubRooms?) {
        callback(rooms)
    }
}
