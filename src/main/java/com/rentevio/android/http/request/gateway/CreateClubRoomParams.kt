/*
 * Serializable room-creation fields, with companion constants for type and for caller.
 */
package com.rentevio.android.http.request.gateway

import com.rentevio.android.http.response.model.Tag
import java.io.Serializable

/**
 *describe：创建房间实体类
 */

class CreateClubRoomParams : Serializable {
    /**
     * Empty by default; CALLER_NOTICE supplies the "notice" value.
     */
    var caller: String = ""
    var name:String=""            				//必填 名称
    var intro:String=""           				//必填 简介
    /**
     * Each instance starts with its own empty list.
     */
    var tags:ArrayList<Tag> = arrayListOf()   	    // 可必填 标签数组ID
    var type:Int=0                			//必填 俱乐部类型 0=>公共空间、1=>社交俱乐部
    /**
     * Empty unless the caller sets it.
     */
    var notice_id: String = ""

    companion object{
        const val TYPE_PUBLIC = 0
        const val TYPE_SOCIAL = 1
        const val CALLER_NOTICE = "notice"
    }
}
