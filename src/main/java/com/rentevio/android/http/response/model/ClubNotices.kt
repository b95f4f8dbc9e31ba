/*
 * Holds one page of room notices: data holds the items and next holds the cursor for the following
 * page. Both getters store an empty default when the backing value is null.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * 房间通知列表
 */
class ClubNotices : Serializable {
    // 下一页标识
    var next: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // 房间通知列表
    var data: ArrayList<ClubNotice> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }
}
