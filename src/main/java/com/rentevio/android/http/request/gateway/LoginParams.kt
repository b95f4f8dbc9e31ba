/*
 * Describes one login attempt: login_type holds one of the LOGIN_TYPE_ strings, and the nested
 * object for that method carries its fields. Each constant's value equals the name of its payload
 * property, so a caller sets login_type and fills only the matching payload. The other five stay
 * null, and nothing here checks that the type and payload agree. Passwd, Sms and AliyunVerify each
 * pair a mobile number and country code with a secret, Wechat and QQ carry third-party tokens, and
 * AliyunGetmobile holds only a code.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

/*** 登录参数
 * 密码登录  sms登录  三方登录
 */
class LoginParams : Serializable {

    companion object {
        const val LOGIN_TYPE_PASSWD = "passwd"
        const val LOGIN_TYPE_SMS = "sms"
        const val LOGIN_TYPE_WECHAT = "wechat"
        const val LOGIN_TYPE_QQ = "qq"
        const val LOGIN_TYPE_ALIYUN_VERIFY = "aliyun_verify"
        const val LOGIN_TYPE_ALIYUN_GETMOBILE = "aliyun_getmobile"
    }

    /*** 登录方式 ***/
    var login_type = ""

    /*** 登录方式传参 ***/
    var passwd: Passwd? = null
    var sms: Sms? = null
    var aliyun_verify: AliyunVerify? = null
    var wechat: Wechat? = null
    var qq: QQ? = null
    var aliyun_getmobile: AliyunGetmobile? = null

    class Passwd : Serializable {
        var mobile = ""
        var country_code = ""
        var password = ""
    }

    class Sms : Serializable {
        var mobile = ""
        var country_code = ""
        var captcha = ""
    }

    class AliyunVerify : Serializable {
        var mobile = ""
        var country_code = ""
        var code = ""
    }

    class Wechat : Serializable {
        var open_id = ""
        var union_id = ""
        var access_token = ""
    }

    class QQ : Serializable {
        var open_id = ""
        var union_id = ""
        var access_token = ""
    }

    class AliyunGetmobile : Serializable {
        /*** 校验码 ***/
        var code = ""
    }

}
