package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 *describe：俱乐部房间 请求类
 */
class ClubRoomWarningMsgParams : Serializable{
    var id : String = ""  //id	string	必填	俱乐部房间ID
    /**
     * Codes are sent as the strings "1" and "2", not as integers; the companion constants below
     * match them.
     */
    var type : String = "" //type	string	必填	类型。1=>非法名称，2=>不当言论
    companion object{
        const val TYPE_CLUB_NAME_VIOLATION = "1" //非法名称
        const val TYPE_CLUB_TALKING_VIOLATION ="2"//不当言论
    }
}
