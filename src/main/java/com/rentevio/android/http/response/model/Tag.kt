/*
 * Serializable model of a tag with display strings, status and color codes, a banner image,
 * ranking and tab lists, and an activity flag. String and list getters replace a null field with
 * an empty default and store it, while activity only falls back to "0" on read. Helper methods
 * derive values from these fields: color text and color int through extension functions, resized
 * and PNG banner URLs through ImageThumbnailUtils, and a status label. The nested Tab class
 * interprets two separate integer codes, tagType and type, through its companion constants.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.ui.extensions.colorInt
import com.rentevio.android.ui.extensions.colorString
import com.rentevio.android.utils.ImageThumbnailUtils
import java.io.Serializable
import java.util.ArrayList

class Tag : Serializable {

    var id: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var icon: String = ""
        get() {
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

    var selected: Boolean = false

    var topFeedId: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var status: Int = 0

    var color: Int = 0

    var banner: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var rankWord: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * Inside Tag the name Rank resolves to the nested Tag.Rank with uid and avatar, not to the
     * package-level Rank data class with offset and score.
     */
    var rank: ArrayList<Rank> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    var follow: Boolean = false

    var wording: ArrayList<String> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    var tabs: ArrayList<Tab> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }

    var level: Int = 0

    var energy: Int = 0

    /**
     * The getter returns "0" for a null left by a deserializer without writing it back, so
     * isActivity() treats a missing value as not active.
     */
    var activity: String = "0"  // 0 普通岛 // 1 是活动岛
        get() = field ?: "0"

    var activityWord: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var from4GIO: String = ""

    var block: Boolean = false

    /** Property form of isActivity(), for callers that read it as a property. */
    val isActivity: Boolean
        /**
         * The JVM getter of a property named isActivity would be isActivity(), clashing with the
         * function below, so it is renamed; every derived property in this file uses the same
         * pattern.
         */
        @JvmName("isActivityValue") get() = isActivity()
    fun isActivity(): Boolean {
        // Only the exact string "1" counts; "0", any other value, or a null read back as "0" gives
        // false.
        return activity == "1"
    }

    fun getColorStr(): String {
        return this.color.colorString()
    }

    fun getColorInt(): Int {
        return this.color.colorInt()
    }

    /** Property form of getBannerBeResize(), for callers that read it as a property. */
    val bannerBeResize: String
        @JvmName("bannerBeResizeValue") get() = getBannerBeResize()
    fun getBannerBeResize(): String {
        return ImageThumbnailUtils.islandBanner(this.banner)
    }

    /**
     * Chains two conversions: the resized URL from getBannerBeResize is passed to imageUrlWithPng,
     * so a change to the resize step also changes this result.
     */
    fun getBannerBePng(): String {
        return ImageThumbnailUtils.imageUrlWithPng(getBannerBeResize())
    }

    fun getStatusText(): String {
        // Maps the four known codes -1, 0, 1 and 2 to fixed labels; any other code falls back to
        // its decimal text, so a status of 5 yields "5".
        return when (this.status) {
            -1 -> "屏蔽"
            0 -> "初始"
            1 -> "正常"
            2 -> "敏感"
            else -> this.status.toString()
        }
    }

    class Rank : Serializable {

        var uid: String? = ""

        var avatar: String? = ""
    }

    /**
     * tagType is checked against the TAG_TYPE_* constants and type against the TYPE_* constants;
     * the ranges overlap, so a new Tab with both fields at 1 answers true to both isNewest() and
     * isDefault().
     */
    class Tab : Serializable {

        var id: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var name: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var tagType: Int = TAG_TYPE_NEWEST

        var type: Int = TYPE_DEFAULT

        companion object {
            const val TAG_TYPE_NEWEST = 1
            const val TAG_TYPE_HOTTEST = 2
            const val TAG_TYPE_FEATURED = 3
            const val TAG_TYPE_TV = 4

            const val TYPE_DEFAULT = 1
            const val TYPE_WATER_FALL = 2
            const val TYPE_GALLERY = 3
            /**
             * Although listed among the TYPE_* values, these two are compared with tagType, by
             * isClub() and isNewestReply(), not with type.
             */
            const val TAG_TYPE_CLUB = 5
            const val TAG_TYPE_NEWEST_REPLAY = 6

        }

        /** Property form of isFeatured(), for callers that read it as a property. */
        val isFeatured: Boolean
            @JvmName("isFeaturedValue") get() = isFeatured()
        fun isFeatured(): Boolean {
            return tagType ==  TAG_TYPE_FEATURED
        }

        /** Property form of isHottest(), for callers that read it as a property. */
        val isHottest: Boolean
            @JvmName("isHottestValue") get() = isHottest()
        fun isHottest(): Boolean {
            return tagType ==  TAG_TYPE_HOTTEST
        }

        /** Property form of isNewest(), for callers that read it as a property. */
        val isNewest: Boolean
            @JvmName("isNewestValue") get() = isNewest()
        fun isNewest(): Boolean {
            return tagType ==  TAG_TYPE_NEWEST
        }

        /** Property form of isTV(), for callers that read it as a property. */
        val isTV: Boolean
            @JvmName("isTVValue") get() = isTV()
        fun isTV(): Boolean {
            return tagType ==  TAG_TYPE_TV
        }

        /** Property form of isClub(), for callers that read it as a property. */
        val isClub: Boolean
            @JvmName("isClubValue") get() = isClub()
        fun isClub(): Boolean {
            return tagType == TAG_TYPE_CLUB
        }

        /** Property form of isNewestReply(), for callers that read it as a property. */
        val isNewestReply: Boolean
            @JvmName("isNewestReplyValue") get() = isNewestReply()
        fun isNewestReply(): Boolean {
            return tagType == TAG_TYPE_NEWEST_REPLAY
        }

        fun isDefault(): Boolean {
            return type ==  TYPE_DEFAULT
        }

        fun isWaterFall(): Boolean {
            return type ==  TYPE_WATER_FALL
        }

        fun isGallery(): Boolean {
            return type ==  TYPE_GALLERY
        }
    }
}
