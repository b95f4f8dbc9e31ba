/*
 * Holds only constants: two numeric error codes and four login type strings, with no instance
 * fields.
 */
package com.rentevio.android.http.request.gateway

import java.io.Serializable

class UserStatusParams : Serializable {
    companion object {
        const val ERROR_CODE_OPEN_ID_FAIL = 4116
        const val ERROR_CODE_NOT_EXIST = 4001

        const val TYPE_APPLE = "apple"
        const val TYPE_QQ = "qq"
        const val TYPE_WECHAT = "wechat"
        const val TYPE_MOBILE = "mobile"
    }
}
