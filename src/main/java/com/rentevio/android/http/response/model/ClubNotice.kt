/*
 * Serializable model of a club notice whose getters turn null strings, lists and covers into empty
 * defaults. Permission flags are read from the visit_status codes, and deletion is read from both
 * status and state. Display times are derived from start_time through TimeUtils on every read.
 * getGenGIOVariable combines these values into a flat JSONObject for GIO statistics, joining
 * speaker and tag values with commas. Properties with JvmName accessors mirror the function-style
 * accessors, so both call forms can coexist on the JVM.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.utils.TimeUtils
import java.io.Serializable
import org.json.JSONObject

class ClubNotice : Serializable {
    var id: String = ""
        get() {
            // Reflective deserialization can store null despite the non-null type. The getter
            // replaces it and keeps the replacement, so later reads return the same instance.
            if (field == null) field = ""
            return field
        }

    var name: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var intro: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var start_time: Long = 0

    var speaker: ArrayList<ClubRoomUserProfile> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    var tags: ArrayList<Tag> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    var is_end: Boolean = false

    /**
     * 是否是可以报名组局
     */
    var allow_apply = ALLOW_APPLY_YES

    /** Property form of isAllowApply() and setAllowApply(), for callers that use it as a property. */
    var isAllowApply: Boolean
        /**
         * JvmName gives these accessors names distinct from isAllowApply() and setAllowApply(),
         * which would otherwise clash on the JVM.
         */
        @JvmName("isAllowApplyValue") get() = isAllowApply()
        @JvmName("isAllowApplyAssign") set(value) = setAllowApply(value)
    /**
     * Only the value 1 reads as true, so 0 or any other stored number reads false.
     */
    fun isAllowApply() = allow_apply == 1

    fun setAllowApply(value: Boolean) {
        allow_apply = when {
            value -> ALLOW_APPLY_YES
            else -> ALLOW_APPLY_NO
        }
    }

    var poster: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * 海报图片本地路径
     */
    var posterLocalPath: String = ""

    /**
     * 房间id，如果房间已经拉起过了为不空
     */
    var room_id: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * Feed ID
     */
    var feed_id: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var cover: Cover = Cover()
        get() {
            if (field == null) field = Cover()
            return field
        }

    /**
     * Visit状态
     * 1 可编辑
     * 2 可以申请成为发言人
     * 3 可以进入房间（结束了）
     * 4 可以进入房间（没结束）
     * 5 可以处理申请
     * 6 可以取消申请
     * 7 可以订阅
     * 8 可以取消订阅
     */
    var visit_status: ArrayList<Int> = arrayListOf(0)
        get() {
            // A null list becomes [0], which matches none of the listed codes, so every isCan flag
            // below reads false.
            if (field == null) field = arrayListOf(0)
            return field
        }


    /**
     * 1 可用，0 已删除
     */
    var status = 1

    /**
     * This writes only status. Setting it to false restores 1, but a state of -1 or -2 still makes
     * isDeleted() return true.
     */
    fun setDeleted(value: Boolean) {
        status = when {
            value -> 0
            else -> 1
        }
    }

    var sponsor: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * 组局状态
     *  1 ： 没问题
     * -1 : 发起房间错误
     * -2 : 录制异常
     */
    var state = 1

    var subscribe_count: Int = 0

    var comment_count: Int = 0

    /**
     * 列表item是否显示时间
     */
    var isShowTime4List: Boolean = false

    //给GIO统计时用
    var from4GIO: String = ""

    /**
     * Carries over only from4GIO and isShowTime4List from old; posterLocalPath and every other
     * field keep this instance's values.
     */
    fun copyCustomVariable(old: ClubNotice) {
        from4GIO = old.from4GIO
        isShowTime4List = old.isShowTime4List
    }

    /**
     * Recomputed from start_time on every read, so it follows later changes to start_time.
     */
    val time4List: String
        get() = TimeUtils.toClubNoticeTime4List(start_time)

    val time4WeekDay: String
        get() = TimeUtils.toClubNoticeTime4WeekDay(start_time)

    val time4Item: String
        get() = TimeUtils.toClubNoticeTime4Item(start_time)

    /**
     * Each flag tests whether visit_status contains its code from the table above, and several
     * flags can be true at once.
     */
    val isCanEdit: Boolean
        get() = visit_status.contains(1)
    val isCanApplySpeaker: Boolean
        get() = visit_status.contains(2)
    val isCan2Room: Boolean
        get() = visit_status.contains(3)
    val isCanJoinRoom: Boolean
        get() = visit_status.contains(4)
    val isCanDealApplySpeakers: Boolean
        get() = visit_status.contains(5)
    /**
     * JvmName keeps this function apart from the property getter that shares its JVM name.
     */
    @JvmName("isCanDealApplySpeakersOf") fun isCanDealApplySpeakers() = isCanDealApplySpeakers  // function form, for callers that call it
    val isCanCancelApplySpeaker: Boolean
        get() = visit_status.contains(6)
    val isCanSubscribe: Boolean
        get() = visit_status.contains(7)
    val isCanCancelSubscribe: Boolean
        get() = visit_status.contains(8)

    /** Property form of isDeleted() and setDeleted(), for callers that use it as a property. */
    var isDeleted: Boolean
        @JvmName("isDeletedValue") get() = isDeleted()
        @JvmName("isDeletedAssign") set(value) = setDeleted(value)
    /**
     * 逻辑上来说他不存在，就不应该展示在客户端
     */
    fun isDeleted() = state == -1 || state == -2 || status == 0

    /** Property form of getGenGIOVariable(), for callers that read it as a property. */
    val genGIOVariable: JSONObject
        @JvmName("genGIOVariableValue") get() = getGenGIOVariable()
    fun getGenGIOVariable(): JSONObject {
        return JSONObject().apply {
            put("announceTime", start_time.dateFormat("yyyy-MM-dd HH:mm"))
            put("announceTitle", name)
            put("announceDescription", intro)
            put("announceId", id)
            // The three speaker fields are built in one pass, each joined in speaker order.
            var guestUserId = ""
            var guestUserIslandId = ""
            var guestUserName = ""
            speaker.forEach {
                // A comma goes in only when the string is already non-empty, so uids a and b give
                // a,b. An empty first uid adds no separator, so an empty uid followed by b gives
                // just b.
                guestUserId.takeIf { it.isNotEmpty() }?.apply { guestUserId += "," }
                guestUserId += it.uid

                guestUserIslandId.takeIf { it.isNotEmpty() }?.apply { guestUserIslandId += "," }
                guestUserIslandId += it.pid

                guestUserName.takeIf { it.isNotEmpty() }?.apply { guestUserName += "," }
                guestUserName += it.info.nickname
            }
            put("guestUserId", guestUserId)
            put("guestUserIslandId", guestUserIslandId)
            put("guestUserName", guestUserName)
            var islandName = ""
            tags.forEach {
                // Tag names are joined the same way as the speaker fields.
                islandName.takeIf { it.isNotEmpty() }?.apply { islandName += "," }
                islandName += it.name
            }
            put("islandName", islandName)
            put("announceClubStatus",
                    when {
                        // A non-empty room_id takes priority. isCan2Room is checked only when no
                        // room id is set, and the third label is used otherwise.
                        room_id.isNotEmpty() -> "进行中"
                        isCan2Room -> "待创建"
                        else -> "无"
                    }
            )
            // Only the first speaker fills userId and userName, and with no speakers both are
            // empty strings.
            put("userId", if (speaker.isEmpty()) "" else speaker[0].uid)
            put("userName", if (speaker.isEmpty()) "" else speaker[0].info.nickname)
            put("announceTitleFrom", from4GIO)
            put("exposurePath", from4GIO)
            // The first label is chosen when visit_status contains code 2 or 6, and the second
            // label otherwise.
            put("applicationType",
                    if (isCanApplySpeaker || isCanCancelApplySpeaker) "组局" else "非组局"
            )
        }
    }

    /**
     * Nested cover holding a color string and an Image, both replaced by empty defaults when null.
     */
    class Cover : Serializable {
        var color: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var image: Image = Image()
            get() {
                if (field == null) field = Image()
                return field
            }


        /**
         * Image url with an Int width and height, both 0 by default.
         */
        class Image : Serializable {
            var url: String = ""
                get() {
                    if (field == null) field = ""
                    return field
                }
            var width: Int = 0
            var height: Int = 0
        }
    }

    companion object {
        const val ALLOW_APPLY_NO = 0
        const val ALLOW_APPLY_YES = 1
    }
}
