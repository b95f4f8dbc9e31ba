/*
 * Request with a target uid and a level; level defaults to zero.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UpdateUserLevelByAppParams : Serializable {
    var target_uid:String = ""
    var level:Int = 0
}
