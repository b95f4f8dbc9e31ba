/*
 * Identity auth request: auth_type takes one of the two constants, whose values match the passwd
 * and sms field names, each holding a nested credential class that stays null unless set.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UserIdentAuthParams : Serializable {
    companion object {
        const val AUTH_TYPE_PASSWD = "passwd"
        const val AUTH_TYPE_SMS = "sms"
    }

    var auth_type: String = ""
    var sms: Sms? = null
    var passwd: Passwd? = null

    class Passwd : Serializable {
        var mobile: String = ""
        var country_code: String = ""
        var password: String = ""
    }

    class Sms : Serializable {
        var mobile: String = ""
        var country_code: String = ""
        var captcha: String = ""
    }
}
