/*
 * Open Serializable holder of notice fields, with start_time 0, allow_apply 1 and an empty speaker
 * list.
 */
package com.rentevio.android.http.request.gateway

import com.rentevio.android.http.response.model.ClubNotice
import java.io.Serializable

/**
 * @Description:创建俱乐部通知请求参数类
 */
open class ClubNoticeParams:Serializable {
    var start_time:Long=0
    var tag:String=""
    var name:String=""
    var intro:String=""
    var speaker:ArrayList<String> = arrayListOf()
    var allow_apply:Int=1
    /**
     * Each instance builds its own ClubNotice.Cover, so no two instances share one.
     */
    var cover = ClubNotice.Cover()
}
