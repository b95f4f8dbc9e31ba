/*
 * Serializable holder of a single id, empty until the caller sets it.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class ClubNoticeSubscribeParams:Serializable {
    var id:String=""
}
