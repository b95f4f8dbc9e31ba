/*
 * Models one comment: its ids, target type, grouping and parent, author and reply target, text
 * content, status, like data, nested replies and mentioned users. Most getters store a default in
 * place of a Gson null. The user, reply_user and content getters only return a fresh default
 * without storing it. The type and status checks compare against the companion constants.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Comment : Serializable {

    @SerializedName("id")
    var id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("type_id")
    var type_id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("type")
    var type: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    /**
     * The three type checks are mutually exclusive; a type matching none of the constants makes
     * all three false.
     */
    val isFeed: Boolean get() = type == TYPE_FEED
    val isTv: Boolean get() = type == TYPE_TV
    val isNotice: Boolean get() = type == TYPE_NOTICE

    @SerializedName("group_id")
    var group_id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("group_comment_count")
    var group_comment_count: Int = 0

    @SerializedName("parent_id")
    var parent_id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("user")
    var user: UserProfile = UserProfile()
        get() {
            // The fallback is not stored, so each read of a null field makes a new UserProfile,
            // and changes to it are lost on the next read.
            return field ?: UserProfile()
        }

    @SerializedName("reply_user")
    var reply_user: UserProfile = UserProfile()
        get() {
            return field ?: UserProfile()
        }

    @SerializedName("content")
    var content: Content = Content()
        get() {
            // Same as user: a null content yields a new, unstored Content on each read.
            return field ?: Content()
        }

    @SerializedName("create_time")
    var create_time: Long = 0L

    @SerializedName("update_time")
    var update_time: Long = 0L

    @SerializedName("status")
    var status: Int = STATUS_NORMAL
    /**
     * Any non-zero status counts as deleted. Both STATUS_DELETE_USER (1) and
     * STATUS_DELETE_PLATFORM (2) give true, and so would 5.
     */
    val isStatusDeleted: Boolean get() = status != STATUS_NORMAL

    @SerializedName("like_count")
    var like_count: Int = 0

    /**
     * Maps the JSON key data to a list of Comment objects of the same type, so replies nest
     * recursively.
     */
    @SerializedName("data")
    var datas: ArrayList<Comment> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

    @SerializedName("liked")
    var liked: Boolean = false

    @SerializedName("at_users")
    var at_users: ArrayList<AtUser> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }


    /**
     * Wraps the comment text; its getter stores "" when Gson leaves text null.
     */
    class Content : Serializable {

        @SerializedName("text")
        var text: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
    }


    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_DELETE_USER = 1
        const val STATUS_DELETE_PLATFORM = 2

        const val TYPE_FEED = "feed"
        const val TYPE_TV = "tv"

        const val TYPE_NOTICE = "notice"
    }
}
