/*
 * Holds five relationship flags and two passport id strings, each defaulting to false or empty, so
 * an instance can be built with no arguments.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class VisitorX(
    var blacklist: Boolean = false,
    var blacklisted: Boolean = false,
    var follower: Boolean = false,
    var following: Boolean = false,
    var friend: Boolean = false,
    var passportId: String = "",
    var visitPassportId: String = ""
) : Serializable
