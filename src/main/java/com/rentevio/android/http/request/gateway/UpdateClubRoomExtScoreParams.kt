/*
 * Request pairing an id with an ext_score that defaults to zero.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateClubRoomExtScoreParams : Serializable {
    var ext_score: Int = 0
    var id: String = ""
}
