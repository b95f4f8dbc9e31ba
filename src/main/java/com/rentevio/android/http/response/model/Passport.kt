/*
 * Holds one user's account data (counts, id lists, profile fields and gradient colors) as a
 * mutable, Serializable data class. The init block fills an empty color list with two entries, and
 * the color getters read that list with fallbacks for shorter lists. The integer codes in
 * userStatus, gender, sexualOrientation and level are interpreted by the boolean is-helpers.
 * getUserProfile copies a subset of the fields into a new UserProfile.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.extensions.colorString
import com.rentevio.android.ui.extensions.dateFormat
import java.io.Serializable

/**
 * Every property has a default, so the class can be built with no arguments, and each list default
 * is a fresh ArrayList per instance.
 */
data class Passport(
    var id: String = "",
    var myId: String = "",
    var avatar: String = "",
    var banner: String = "",
    var birthday: Int = 0,
    var blacklist: List<String> = ArrayList(),
    var blacklistCount: Int = 0,
    var blacklisted: List<String> = ArrayList(),
    var blacklistedCount: Int = 0,
    var createTime: Double = 0.0,
    var feedCount: Int = 0,
    var feeds: List<String> = ArrayList(),
    var followerCount: Int = 0,
    var followers: List<String> = ArrayList(),
    var followingCount: Int = 0,
    var followings: List<String> = ArrayList(),
    var friendCount: Int = 0,
    var friends: List<String> = ArrayList(),
    var islandCount: Int = 0,
    var islands: List<String> = ArrayList(),
    var userStatus: Int = 0,
    var nickname: String = "",
    var updateTime: Double = 0.0,
    var userId: String = "",
    var visitor: VisitorX = VisitorX(false, false, false, false, false),
    var yunxin: Yunxin = Yunxin("", ""),
    var gender: Int = 0,
    var sexualOrientation: Int = 0,
    var backgroundColor: ArrayList<Int> = ArrayList(),
    var backgroundImage: String? = null,
    var intro: String? = null,
    var energy: Long = 0,
    var status: Int = 0,
    var feedLikeCount: Long = 0,
    var feedUnlikeCount: Long = 0,
    var level: Int = 0,
    var topFeedId: String? = null
) : Serializable {

    /**
     * The init block fills an empty backgroundColor with two zero colors and keeps any colors
     * passed in. getStartColor and getEndColor fall back only when a supplied list is shorter
     * than two, or the list is replaced or cleared later.
     */
    init {
        // Start with two default (zero) gradient colors when none were supplied
        if (backgroundColor.isEmpty()) {
            backgroundColor.add(0)
            backgroundColor.add(0)
        }
    }

    /**
     * This hand-written toString replaces the generated data-class one and leaves out myId,
     * sexualOrientation, feedLikeCount, feedUnlikeCount, level and topFeedId.
     */
    override fun toString(): String {
        return "Passport(avatar='$avatar', banner=$banner, birthday=$birthday, blacklist=$blacklist, blacklistCount=$blacklistCount, blacklisted=$blacklisted, blacklistedCount=$blacklistedCount, createTime=$createTime, feedCount=$feedCount, feeds=$feeds, followerCount=$followerCount, followers=$followers, followingCount=$followingCount, followings=$followings, friendCount=$friendCount, friends=$friends, id='$id', islandCount=$islandCount, islands=$islands, nickname='$nickname', updateTime=$updateTime, userId='$userId', visitor=$visitor, yunxin=$yunxin, gender=$gender, backgroundColor=$backgroundColor, backgroundImage=$backgroundImage, intro=$intro, energy=$energy, status=$status)"
    }

    /**
     * Returns 0 when the list is empty, which matches the zero entries the init block adds.
     */
    fun getStartColor(): Int {
        var color = 0
        if (backgroundColor.isNotEmpty()) {
            color = backgroundColor[0]
        }
        return color
    }

    fun getStartColorStr(): String {
        return getStartColor().colorString()
    }

    /**
     * Falls back to the start color, so a one-entry list such as [0xFF112233] yields that color
     * for both ends, and an empty list yields 0 for both.
     */
    fun getEndColor(): Int {
        var color = getStartColor()
        if (backgroundColor.isNotEmpty() && backgroundColor.size > 1) {
            color = backgroundColor[1]
        }
        return color
    }

    fun getEndColorStr(): String {
        return getEndColor().colorString()
    }

    /**
     * Only a level of exactly 99 counts, so the default level 0 returns false.
     */
    fun isOfficial(): Boolean {
        return level == 99
    }

    /**
     * Compares this passport's id, not userId or myId, with the uid held by AppToken.instance.
     */
    fun isMyself(): Boolean {
        return id == AppToken.instance.uid
    }

    /**
     * The default userStatus 0 makes a freshly constructed Passport count as unregistered, and
     * codes outside 0 to 3 match none of these four checks.
     */
    fun isStatusUnRegister(): Boolean {
        return userStatus == 0
    }

    fun isStatusNormal(): Boolean {
        return userStatus == 1
    }

    fun isStatusBlock(): Boolean {
        return userStatus == 2
    }

    fun isStatusBanned(): Boolean {
        return userStatus == 3
    }

    /**
     * With the default gender 0, a new Passport reports secret, and values above 2 match none of
     * the three gender checks.
     */
    fun isSecret(): Boolean {
        return gender == 0
    }

    fun isMale(): Boolean {
        return gender == 1
    }

    fun isFemale(): Boolean {
        return gender == 2
    }

    /**
     * The default 0 reads as secret, 3 means both, and any other value matches none of the four
     * checks.
     */
    fun isSexualOrientationSecret(): Boolean {
        return sexualOrientation == 0
    }

    fun isSexualOrientationMale(): Boolean {
        return sexualOrientation == 1
    }

    fun isSexualOrientationFemale(): Boolean {
        return sexualOrientation == 2
    }

    fun isSexualOrientationBoth(): Boolean {
        return sexualOrientation == 3
    }

    /** Property form of getUserProfile(), for callers that read it as a property. */
    val userProfile: UserProfile
        /**
         * Without the renamed JVM getter, this property's getter would clash with the
         * getUserProfile() function's signature.
         */
        @JvmName("userProfileValue") get() = getUserProfile()
    /**
     * Builds a new UserProfile on every call, so edits to the result do not change this Passport.
     * A null intro becomes an empty string, and the Int birthday goes through dateFormat with the
     * pattern yyyyMMdd.
     */
    fun getUserProfile(): UserProfile {
        val userProfile = UserProfile()
        userProfile.uid = this.id
        userProfile.info.nickname = this.nickname
        userProfile.info.intro = this.intro.orEmpty()
        userProfile.info.avatar = this.avatar
        userProfile.info.gender = this.gender
        userProfile.info.sexual_orientation = this.sexualOrientation
        userProfile.info.birthday = this.birthday.dateFormat("yyyyMMdd")
        userProfile.info.banner = this.banner
        // Colors joined with "-", e.g. "123-456"
        var background = ""
        // Each Int is appended in decimal, so a negative color keeps its sign: [-1, 255] gives
        // "-1-255", the default [0, 0] gives "0-0", and an empty list gives "".
        backgroundColor.forEachIndexed { _, c ->
            if (background.isNotEmpty()) background += "-"
            background += c
        }
        userProfile.info.background_color = background
        userProfile.yunxin.accid = yunxin.accid
        return userProfile
    }
}
