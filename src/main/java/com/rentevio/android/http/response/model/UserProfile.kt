/*
 * Models a user profile decoded from JSON, with nested objects for the follower summary, identity,
 * VIP membership, visitor relationship, profile details and messaging account. fromJsonStr is the
 * entry point: it parses the text into a UserProfile and falls back to an empty profile on any
 * error. Parsing fills fields directly, so a JSON null can bypass Kotlin's non-null types. For
 * this reason the string getters replace null with an empty string and the object getters replace
 * it with a fresh default. The derived read-only properties are recomputed on every read from
 * these fields, the current clock and the signed-in uid held by AppToken, and store nothing.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.extensions.colorInt
import com.rentevio.android.ui.extensions.colorString
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.regexN2Empty
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import java.io.Serializable

open class UserProfile : Serializable {

    companion object {

        /**
         * Never throws: any Throwable from parsing is printed and a default profile with empty
         * strings and zero counts is returned, so callers cannot tell a failed parse from a
         * genuinely empty profile.
         */
        fun fromJsonStr(jsonStr: String?): UserProfile {
            return try {
                GsonUtils.getInstance().fromJson(jsonStr, UserProfile::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
                UserProfile()
            }
        }
    }

    /* 用户Uid */
    var uid: String = ""
        get() {
            // The null check is how a JSON null is absorbed: the getter writes an empty string
            // back into the field, so every later read is non-null. The same pattern repeats in
            // each string getter below.
            if (field == null) {
                field = ""
            }
            return field
        }
    /* 用户仙岛号 */
    var pid: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    /**
     * 用户仙岛号
     */
    var username: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    /**
     * 用户手机号
     */
    var mobile: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    /**
     * 用户能量值
     */
    var energy: Int = 0

    /**
     * 账号状态 status：1,正常, 2,封禁, 3禁言, 99,已注销
     */
    var status: Int = 1
    /* 封禁原因 */
    var reason: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    /**
     * 用户账号注册时间
     */
    var create_time: Long = 0

    /**
     * 最后在线，如最后在线时间超过三小时则显示离线
     */
    var last_active: Long = 0

    var apart: Double = 0.0

    /**
     * 粉丝总数
     */
    var fan_count: Int = 0
    /**
     * 关注总数
     */
    var follow_count: Int = 0
    /**
     * 好友总数
     */
    var friend_count: Int = 0
    /**
     * 好友的岛数
     */
    var island_friend_count: Int = 0

    /**
     * 最新动态的动态id
     */
    var topFeedId: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    /**
     * When the field is null this getter returns a new Followed on each read without storing it,
     * whereas vip and info write their default back into the field.
     */
    var followed: Followed = Followed()
        get() {
            return field ?: Followed()
        }
        // 被关注信息
        class Followed : Serializable {
            var count: Int = 0

            var users: ArrayList<UserProfile> = ArrayList()
                get() {
                    if (field == null) {
                        field = ArrayList()
                    }
                    return field
                }

            var wording: String = ""
                get() {
                    if (field == null) {
                        field = ""
                    }
                    return field
                }
        }


    /* 用户身份标识 identity=1, 普通用户；=2，官方用户；=3，TV特别身份 */
    var identity: Identity = Identity()
        get() {
            return field ?: Identity()
        }
        /**
         * Identity code 2 marks an official account and 3 a TV author; any other value, including
         * the default 0, makes both checks false.
         */
        class Identity : Serializable {
            var identity: Int = 0

            /** Property form of isIdentityOffcial(), for callers that read it as a property. */
            val isIdentityOffcial: Boolean
                @JvmName("isIdentityOffcialValue") get() = isIdentityOffcial()
            // 官方账号
            fun isIdentityOffcial(): Boolean {
                return identity == 2
            }

            /** Property form of isIdentityTvAuthor(), for callers that read it as a property. */
            val isIdentityTvAuthor: Boolean
                @JvmName("isIdentityTvAuthorValue") get() = isIdentityTvAuthor()
            // 是否是TV作者
            fun isIdentityTvAuthor(): Boolean {
                return identity == 3
            }

            var title: String = ""
                get() {
                    if (field == null) {
                        field = ""
                    }
                    return field
                }

            var icon: String = ""
                get() {
                    if (field == null) {
                        field = ""
                    }
                    return field
                }
        }

    /* vip */
    var vip: Vip = Vip()
        get() {
            if (field == null) {
                field = Vip()
            }
            return field
        }

    /**
     * 当前位于的圈子房间
     */
    var in_club_room: ClubRoom? = null



    /* 访客行为 */
    var visitor: Visitor = Visitor()
        get() {
            return field ?: Visitor()
        }

    // 访客行为
    class Visitor : Serializable {
        companion object {
            /**
             * relation and reverse_relation are compared against these codes; for example relation
             * -1 with reverse_relation 1 means the visitor blocked the target while the target
             * follows the visitor.
             */
            const val RELATION_BLOCK = -1
            const val RELATION_NORMAL = 0
            const val RELATION_FOLLOW = 1
        }

        /** Property form of isBlocked(), for callers that read it as a property. */
        val isBlocked: Boolean
            @JvmName("isBlockedValue") get() = isBlocked()
        // 访客对目标用户的关系
        //    relation: -1,访客拉黑了该目标用户; 0,正常; 1,访客关注了该目标用户;
        // 访客是否拉黑了目标用户
        fun isBlocked(): Boolean {
            return relation == RELATION_BLOCK
        }
        /** Property form of isFollowed(), for callers that read it as a property. */
        val isFollowed: Boolean
            @JvmName("isFollowedValue") get() = isFollowed()
        // 访客是否关注了目标用户
        fun isFollowed(): Boolean {
            return relation == RELATION_FOLLOW
        }

        var relation: Int = 0

        // 目标用户对访客的关系
        var reverse_relation: Int = 0
        /** Property form of isBeBlocked(), for callers that read it as a property. */
        val isBeBlocked: Boolean
            @JvmName("isBeBlockedValue") get() = isBeBlocked()
        //    relation: -1, 该目标用户拉黑了访客; 0,正常; 1, 该目标用户关注了访客
        // 目标用户是否拉黑了访客
        fun isBeBlocked(): Boolean {
            return reverse_relation == RELATION_BLOCK
        }
        /** Property form of isBeFollowed(), for callers that read it as a property. */
        val isBeFollowed: Boolean
            @JvmName("isBeFollowedValue") get() = isBeFollowed()
        // 目标用户是否关注了访客
        fun isBeFollowed(): Boolean {
            return reverse_relation == RELATION_FOLLOW
        }
    }

    // 用户资料
    var info: Info = Info()
        get() {
            if (field == null) {
                field = Info()
            }
            return field
        }
    class Info : Serializable {

        var nickname: String = ""
            get() {
                if (field == null) {
                    field = ""
                }

                // The cleanup chain runs on every read and its result is not written back, so the
                // field keeps the raw nickname while every reader, including the isNullOrEmpty
                // check in isNeedGuideUserInfo, sees the cleaned text.
                return field.regexRN().regexN2Empty().toString()
            }

        var intro: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        var avatar: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        /**
         * Both avatar URLs are rebuilt from avatar on each read; avatarBePng converts the already
         * resized URL, so it also carries the passport resizing.
         */
        val avatarBeResize: String
            get() = ImageThumbnailUtils.passportAvatar(avatar)

        val avatarBePng: String
            get() {
                return ImageThumbnailUtils.imageUrlWithPng(avatarBeResize)
            }
        var isAvatarBlur: Boolean = false

        var birthday: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        /**
         * The birthday text is expected in yyyyMMdd form, for example 19990101, before the
         * dateFormat extension turns it into a Long.
         */
        val birthdayTimeMillis: Long
            get() = birthday.dateFormat("yyyyMMdd")

        var banner: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var background_color: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        val backgroundColor : ArrayList<Int>
            get(){
                val arr = ArrayList<Int>()
                // Each piece is parsed as a decimal integer, and pieces that fail, such as empty
                // text or #FF0000, are dropped silently. For example, "16711680-255" gives
                // [16711680, 255], while an empty background_color gives an empty list.
                for(it in background_color.split("-")){
                    try {
                        val colorInt = Integer.parseInt(it)
                        arr.add(colorInt)
                    }catch (e : Throwable){

                    }
                }
                return arr
            }
        val startColor : Int
            get(){
                // Gives the first parsed colour, or 0 when none parsed; backgroundColor is split
                // and parsed again on every read, and both startColor and endColor call it.
                return this.backgroundColor.takeIf {
                    it.isNullOrEmpty().not()
                }?.takeIf {
                    0 < it.size
                }?.get(0)?.toInt()
                    ?: 0
            }
        val startColorStr : String
            get() = startColor.colorString()
        val startColorInt : Int
            get() = startColor.colorInt()
        val endColor : Int
            get(){
                // Uses the second parsed colour when there are at least two, otherwise startColor.
                // One parsed colour therefore gives the same value at both ends, and none gives 0
                // for both.
                return this.backgroundColor.takeIf {
                    it.isNullOrEmpty().not()
                }?.takeIf {
                    0 < it.size
                }?.let {
                    when(it.size > 1){
                        true -> it[1].toInt() ?: startColor
                        else -> startColor
                    }

                }
                    ?: startColor
            }
        val endColorStr : String
            get() = endColor.colorString()
        val endColorInt : Int
            get() = endColor.colorInt()

        var city: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var university: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var profession: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var gender: Int = 0
        /**
         * Gender -1 and -2 act as guide markers outside the 0 to 2 range that genderStr names; -2
         * or an empty cleaned nickname both trigger the profile-info guide.
         */
        val isNeedGuideSocialGenderSetting : Boolean
            get() = gender == -1

        val isNeedGuideUserInfo : Boolean
            get(){
                return (-2 == gender) || nickname.isNullOrEmpty()
            }

        val isGenderSecret: Boolean
            get() = gender == 0
        val isGenderMale: Boolean
            get() = gender == 1
        val isGenderFemale: Boolean
            get() = gender == 2

        val genderStr: String
            get() {
                // Any value other than 1 or 2, including -1 and -2, shows the same secret label as
                // 0.
                return when {
                    isGenderSecret -> {
                        "保密"
                    }
                    isGenderMale -> {
                        "男"
                    }
                    isGenderFemale -> {
                        "女"
                    }
                    else -> {
                        "保密"
                    }
                }

            }

        var sexual_orientation: Int = SEXUAL_ORIENTATION_SECRET

        val isSexualOrientationSecret : Boolean
            get() = sexual_orientation == SEXUAL_ORIENTATION_SECRET
        val isSexualOrientationMale : Boolean
            get() = sexual_orientation == SEXUAL_ORIENTATION_MALE
        val isSexualOrientationFemale : Boolean
            get() = sexual_orientation == SEXUAL_ORIENTATION_FEMALE
        val isSexualOrientationBoth : Boolean
            get() = sexual_orientation == SEXUAL_ORIENTATION_BOTH

        val sexualOrientationStr: String
            get() {
                // Orientation codes 0 to 3 map to secret, male, female and either; any other value
                // falls back to the secret label.
                return when {
                    isSexualOrientationSecret -> {
                        "保密"
                    }
                    isSexualOrientationMale -> {
                        "男性"
                    }
                    isSexualOrientationFemale -> {
                        "女性"
                    }
                    isSexualOrientationBoth -> {
                        "不限"
                    }
                    else -> {
                        "保密"
                    }
                }

            }
        var level: Int = 0

        companion object {
            const val GENDER_SECRET = 0
            const val GENDER_MALE = 1
            const val GENDER_FEMALE = 2

            val SEXUAL_ORIENTATION_SECRET = 0
            val SEXUAL_ORIENTATION_MALE = 1
            val SEXUAL_ORIENTATION_FEMALE = 2
            val SEXUAL_ORIENTATION_BOTH = 3
        }

        var prologue: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        var horoscope: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        var is_face: Int = 0

        var lnglat: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        var location: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        // 取位置中最后一段非空内容作为城市
        val location_city: String
            get() {
                // Empty segments are filtered out before the last one is taken, so
                // "CN;Zhejiang;Hangzhou;" yields "Hangzhou", and "" or ";;" yields an empty
                // string.
                return location.split(";").filter {
                    it.isNullOrEmpty().not()
                }.takeIf {
                    it.isEmpty().not()
                }?.last() ?: ""
            }
    }


    /**
     * Like followed, a null yunxin is replaced by a new default on each read, and that default is
     * not stored.
     */
    var yunxin: Yunxin = Yunxin()
        get() {
            return field ?: Yunxin()
        }

    class Yunxin : Serializable {
        var accid: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var uid: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
    }

    class Vip : Serializable {
        /**
         * Because the default is stored, isVip and the expiry checks can read vip.vip_info without
         * null checks; an absent vip block reads as non-VIP with all times at zero.
         */
        var vip_info: VipInfo = VipInfo()
        get() {
            if (field == null) {
                field = VipInfo()
            }
            return field
        }
        class VipInfo : Serializable {
            var sku_id: String = ""
                get() {
                    if (field == null) {
                        field = ""
                    }
                    return field
                }
            var auto_renew: Int = 0
            var is_vip: Int = 0
            var is_trialed: Int = 0
            var start_time: Long = 0
            var end_time: Long = 0
            var expire_time: Long = 0
            var trial_expire_time: Long = 0
        }
    }

    /**
     * 是否是自己的资料
     */
    val isMyself: Boolean get() {
        // Compares against the uid held by AppToken at the moment of the call, so the result can
        // change after the signed-in account changes.
        return uid == AppToken.getInstance().uid
    }
    /**
     * JvmName gives this function a distinct JVM name, because the isMyself property getter
     * already compiles to isMyself().
     */
    @JvmName("isMyselfOf") fun isMyself() = isMyself  // function form, for callers that call it
    /**
     * 账号状态 status：1,正常, 2,封禁, 3禁言, 99,已注销
     */
    val isStatusNormal : Boolean get() {
        return status == 1
    }
    val isStatusBanned : Boolean get() {
        return status == 2
    }
    val isStatusShutUp : Boolean get() {
        return status == 3
    }
    val isStatusUnRegister : Boolean get() {
        return status == 99
    }
    /**
     * 已经注册多少天
     */
    val registerDays: Int get() {
        // create_time is compared with currentTimeMillis, so it is treated as milliseconds. The
        // elapsed time is divided by 86,400,000 ms per day, truncated, and counted from 1. For
        // example, a profile created 36 hours ago gives 129,600,000 / 86,400,000 = 1, plus 1,
        // which is 2 days.
        return (((System.currentTimeMillis() - create_time).div(1000.times(60.times(60.times(24))))).toInt() + 1)
    }
    /**
     * 获取用户岛号
     *
     * 岛号分两个字段，优先使用username，为空时用pid兜底
     */
    val islandId : String get() {
        return username.takeIf {
            it.isNullOrEmpty().not()
        } ?: pid
    }

    /**
     * 在线状态 online：true,在线，false,离线
     */
    val isOnline: Boolean get() {
        // 最后在线，如最后在线时间超过三小时则显示离线
        return System.currentTimeMillis() - last_active < 1000.times(60.times(60.times(3)))

    }
    /**
     * The online window is 10,800,000 ms, which is three hours. With the default last_active of 0
     * the difference far exceeds that, so a profile with no activity time reads as offline.
     * JvmName keeps this function apart from the property getter.
     */
    @JvmName("isOnlineOf") fun isOnline() = isOnline  // function form, for callers that call it
    /** Vip 用户 **/
    val isVip : Boolean get() {
        // Any nonzero is_vip counts as VIP; this check ignores expiry, which isVipExpire reports
        // separately.
        return vip.vip_info.is_vip != 0
    }
    /** Property form of isVipExpire(), for callers that read it as a property. */
    val isVipExpire: Boolean
        @JvmName("isVipExpireValue") get() = isVipExpire()
    fun isVipExpire() : Boolean {
        val endTime = vip.vip_info.expire_time
        val nowTime = System.currentTimeMillis()
        // An expire_time of 0 or less means no expiry is recorded, so the result is false; only a
        // positive time already in the past counts as expired.
        return endTime > 0 && endTime < nowTime
    }
    /** Vip 免费试用版用户 **/
    val isTrialed : Boolean get() {
        return vip.vip_info.is_trialed != 0
    }
    /** Property form of isTrialExpire(), for callers that read it as a property. */
    val isTrialExpire: Boolean
        @JvmName("isTrialExpireValue") get() = isTrialExpire()
    fun isTrialExpire() : Boolean {
        val endTime = vip.vip_info.trial_expire_time
        val nowTime = System.currentTimeMillis()
        // Follows the same rule as isVipExpire, applied to trial_expire_time.
        return endTime > 0 && endTime < nowTime
    }

    /**
     * 外接接口的 rtc uid
     */
    fun getRtc_uid(): Int {
        return try {
            // pid must be a decimal number within Int range; empty, non-numeric or too-large
            // values yield 0. For example, "123456" gives 123456 and "" gives 0.
            pid.toInt()
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * 判断目标的 rtc uid
     */
    fun isTargetRtcUser(rtc_uid : Int): Boolean {
        // The non-zero guard keeps a profile whose pid cannot be parsed from matching a caller
        // that passes 0.
        return getRtc_uid() != 0 && getRtc_uid() == rtc_uid
    }

    /**
     * 外接接口的 rtm uid
     */
    fun getRtm_uid() : String {
        return uid
    }
    /**
     * 判断目标的 rtm uid
     */
    fun isTargetRtmUser(rtm_uid : String): Boolean {
        // An empty uid never matches, even when rtm_uid is also empty.
        return getRtm_uid().isNullOrEmpty().not() && getRtm_uid() == rtm_uid
    }

    var selected: Boolean = false

}
