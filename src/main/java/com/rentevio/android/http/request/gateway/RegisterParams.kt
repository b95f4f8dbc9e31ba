/*
 * Collects registration input: mobile, country code, captcha and password, an optional ThirdLogin
 * for QQ or WeChat, and a verify_type with its code. verify_type starts as sms, the same string as
 * VERIFY_TYPE_SMS.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class RegisterParams : Serializable {

    companion object {
        const val TYPE_QQ = "qq"
        const val TYPE_WECHAT = "wechat"

        const val VERIFY_TYPE_SMS = "sms"
        const val VERIFY_TYPE_ALIYUN_GETMOBILE = "aliyun_getmobile"
    }

    var mobile = ""
    var country_code = ""
    var captcha = ""
    var password = ""
    var third_login: ThirdLogin? = null
    /*** 验证方式 ***/
    var verify_type = "sms"
    /*** 校验码 ***/
    var code = ""

    class ThirdLogin : Serializable {
        var open_id = ""
        var union_id = ""
        var access_token = ""
        // wechat | qq
        var type = ""
    }
}
