/*
 * Serializable room_id, type and context strings, with companion constants "warning" and "normal"
 * for type.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：提示
 */
class ClubRoomTipParams:Serializable {
    var room_id:String =""
    /**
     * Empty by default, so neither constant applies until it is set.
     */
    var type:String=""
    var context:String=""
    companion object{
        const val TYPE_WARNING ="warning"
        const val TYPE_NORMAL = "normal"
    }
}
