/*
 * Carries two room lists, recommend and room, plus three plain count fields. The list getters
 * store an empty list when the backing value is null. The counts are separate values and nothing
 * here derives them from the list sizes.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

/**
 * 房间推荐列表
 */
class ClubRecommends : Serializable {
    // 推荐列表
    var recommend: ArrayList<ClubRoom> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 房间列表
    var room: ArrayList<ClubRoom> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 推荐数量
    var recommend_count: Int = 0

    // 房间数量
    var room_count: Int = 0

    // 全部房间数量
    var total_room_count: Int = 0
}
