/*
 * Serializable id and uid strings plus an is_pass flag that starts false.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class ClubNoticeDealApplySpeakerParams:Serializable {
    var id:String=""
    var uid:String=""
    var is_pass:Boolean=false
}
