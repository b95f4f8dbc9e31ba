/*
 * Holds one music track record: string ids and text fields, integer source and status codes, and
 * duration and timestamps as doubles, all defaulting to empty or zero.
 */
package com.rentevio.android.http.response.model

data class Music(
    var id: String = "",
    var musicId: String = "",
    var source: Int = 0,
    var music: String = "",
    var name: String = "",
    var desc: String = "",
    var artist: String = "",
    var album: String = "",
    var cover: String = "",
    var duration: Double = 0.0,
    var status: Int = 0,
    var createTime: Double = 0.0,
    var updateTime: Double = 0.0,
)
