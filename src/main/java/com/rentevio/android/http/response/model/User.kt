/*
 * Holds a login session: token, uid, expiry text, secret and nested Yunxin credentials. The string
 * getters store an empty string in place of null, and the companion constants name guide stages.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class User : Serializable {

    companion object {
        //已进入应用
        const val GUIDE_OK = 0
        //填写头像、呢称、性别
        const val GUIDE_USER_INFO = 1
    }

    var token = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var uid = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var expire_time = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var secret = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * Unlike the string getters, this one does not write back, so while the field is null each
     * read returns a new Yunxin and edits to it are not kept.
     */
    var yunxin = Yunxin()
        get() = field ?: Yunxin()

    class Yunxin : Serializable {
        var accid = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var token = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }
}
