/*
 * Serializable holder of id, text and an is_publish_feed flag that starts false.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 * @Description:发言申请 请求参数类
 */
class ClubNoticeApplySpeakerParams:Serializable {
    var id:String=""
    var text:String=""
    var is_publish_feed:Boolean=false
}
