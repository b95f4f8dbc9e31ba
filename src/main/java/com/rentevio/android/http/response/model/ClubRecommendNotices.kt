/*
 * Pairs a mode string with a list of recommended room notices. Each getter replaces a null backing
 * value with an empty default and stores it.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * 房间推荐 - 通知
 */
class ClubRecommendNotices : Serializable {
    // 模式
    var mode: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // 房间通知列表
    var notices: ArrayList<ClubNotice> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }
}
