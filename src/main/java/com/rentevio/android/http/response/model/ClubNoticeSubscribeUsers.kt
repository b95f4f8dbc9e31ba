/*
 * Holds one page of users subscribed to a room notice: a Page with a total and a next cursor, and
 * a list of User entries that each pair a subscribe time with a profile. Every object getter here
 * replaces a null backing value with an empty default and stores it, so later reads see that same
 * default.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * 房间通知 - 订阅用户列表
 */
class ClubNoticeSubscribeUsers : Serializable {
    // 分页
    class Page : Serializable {
        var total: Int = 0
        var next: String = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }

    // 扩展 - 用户信息
    class User : Serializable {
        // 扩展 - 订阅时间
        var subscribe_time: Long = 0
        var profile: UserProfile = UserProfile()
            get() {
                if (field == null) field = UserProfile()
                return field
            }
    }

    var page: Page = Page()
        get() {
            if (field == null) field = Page()
            return field
        }

    // 订阅用户列表
    var list: ArrayList<User> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }
}
