/*
 * Models one notification as a Serializable object whose string and list getters replace a null
 * backing value with an empty default and store it. The nested Button and Content getters instead
 * return a new default object without storing it. Button describes the right-hand button before
 * and after a click, Content pairs the rich text with its bold parts, and User carries a uid and
 * avatar for the users list. Two computed properties format create_time through TimeUtils, and the
 * list form shows a marker instead of a time for unread items.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.utils.TimeUtils
import java.io.Serializable
import java.util.ArrayList

class Notification : Serializable {
    /**
     * id : 通知的ID
     * dot_schema_uri : 动态气泡的触发URI
     * text : 通知消息标题
     * image : 图片链接
     * schema_uri : 点击后会触发的 URI
     * button : 右侧按钮的样式。
     * button_clicked : 点击后的按钮样式。
     * content : text字段中存在加粗文字的情况，使用 content 字段展示富文本结果。
     * create_time : 时间戳
     * reference_text : 文字附件，通常在评论等通知中展示
     * unread : 是否是未读
     */
    var id = ""
        get() {
            // The Kotlin type says this is never null, but reflection-based setting can still
            // store null; the getter then writes an empty string back so later reads skip the
            // check.
            if (field == null) field = ""
            return field
        }
    var dot_schema_uri = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var text = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var image = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var schema_uri = ""
        get() {
            if (field == null) field = ""
            return field
        }
    /**
     * A null field yields a new Button on each read and is not stored, so changes made to that
     * returned object are not kept.
     */
    var button = Button()
        get() = field ?: Button()
    var button_clicked = Button()
        get() = field ?: Button()
    var content = Content()
        get() = field ?: Content()
    /**
     * Raw timestamp passed unchanged to both TimeUtils formatters below.
     */
    var create_time: Long = 0
    var reference_text = ""
        get() {
            if (field == null) field = ""
            return field
        }
    var unread = false

    /**
     * users : 使用的头像
     */
    var users = ArrayList<User>()
        get() {
            // A null list is replaced with an empty ArrayList and stored, so items added to the
            // returned list are kept.
            if (field == null) field = ArrayList()
            return field
        }

    /**
     * user_count : 数量统计
     */
    var user_count = 0

    /**
     * 是否展示时间
     */
    var isShowTime4List = false

    /**
     * An unread item shows "新" whatever its create_time; only read items show a formatted time.
     */
    val time4List: String
        get() = if (unread) {
            "新"
        } else {
            TimeUtils.toNoticesTime4List(create_time)
        }

    val time4Item: String
        get() = TimeUtils.toNoticesTime4Item(create_time)

    /**
     * highlight : 按钮的样式
     * text : 按钮的文字
     * schema_uri : 点击后会触发的 URI
     */
    class Button : Serializable {
        var highlight = false
        var text = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var schema_uri = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }

    /**
     * text : 文字
     * bold : 加粗的部分
     */
    class Content : Serializable {
        var text = ""
            get() {
                if (field == null) field = ""
                return field
            }
        /**
         * Nested integer lists for the bold parts; their layout is not checked here, and null
         * becomes a stored empty list.
         */
        var bold = ArrayList<ArrayList<Int>>()
            get() {
                if (field == null) field = ArrayList()
                return field
            }
    }

    class User : Serializable {
        /** uid : 用户id */
        var uid = ""
            get() {
                if (field == null) field = ""
                return field
            }

        /** avatar : 用户头像 */
        var avatar = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }
}
