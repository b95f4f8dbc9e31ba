/*
 * Models one room: its id, name, creator, background image, gradient colours, tags, room type,
 * talk-request switch and users grouped by role. Each add* method first removes any entry with the
 * same uid from host, speaker, recommend and listener, then appends the user to its own list.
 * getFilterUIds reads those same four lists, and crowd is left out of both. The colour getters
 * reparse background_color on every call, and the end colour falls back to the start colour. The
 * creator getter returns a new empty profile when the field is null, but it does not store it.
 * getGenGIOVariable turns the id, name, type and tag names into a JSONObject.
 */
package com.rentevio.android.http.response.model

import com.rentevio.android.ui.extensions.colorInt
import com.rentevio.android.ui.extensions.colorString
import org.json.JSONObject
import java.io.Serializable

class ClubRoom : Serializable {
    /**
     * 背景
     */
    class Background : Serializable {
        /**
         * These are the type codes stored in Background.type. Any other value makes both
         * isTypeMoment and isTypeBackground return false.
         */
        companion object {
            // 动态
            const val TYPE_MOMENT = 0

            // 背景
            const val TYPE_BACKGROUND = 1
        }

        // 背景地址
        var url: String = ""
            get() {
                // A null can reach this non-null field when it is filled by reflection. The getter
                // writes the empty default back, so later reads see it too. The other object
                // getters in these models use the same guard.
                if (field == null) field = ""
                return field
            }

        // 背景简介
        var desc: String = ""
            get() {
                if (field == null) field = ""
                return field
            }

        // 背景来源（分享者用户信息)
        var sharer: UserProfile = UserProfile()
            get() {
                if (field == null) field = UserProfile()
                return field
            }

        // 背景类型 -- 0 动态 | 1 背景
        var type: Int = TYPE_BACKGROUND

        fun isTypeMoment(): Boolean {
            return type == TYPE_MOMENT
        }

        fun isTypeBackground(): Boolean {
            return type == TYPE_BACKGROUND
        }
    }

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

    var intro: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // 创建者
    var creator: ClubRoomUserProfile = ClubRoomUserProfile()
        get() = field ?: ClubRoomUserProfile()

    // 房间背景色 -- 颜色值字符串 23324234-122124-34353
    var background_color: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    // 背景
    var background: Background = Background()
        get() {
            if (field == null) field = Background()
            return field
        }

    // 标签
    var tags: ArrayList<Tag> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 用户数
    var user_count: Int = 0

    // 扩展 - 分数
    var score: Int = 0

    // 扩展 -- 氛围数
    var ext_score: Int = 0

    // 房间类型 -- 0开放房 | 1社交房
    var type: Int = 0

    // 是否禁止申请上麦 — 0 允许 | 1 禁止
    var request_talk_disable: Int = 0

    // 创建时间
    var create_time: Long = 0

    /**
     * 按角色分组的用户列表 start
     */
    // 主持人
    var host: ArrayList<ClubRoomUserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 讲话人
    var speaker: ArrayList<ClubRoomUserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 推荐
    var recommend: ArrayList<ClubRoomUserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 听众
    var listener: ArrayList<ClubRoomUserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 群众
    var crowd: ArrayList<ClubRoomUserProfile> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    // 扩展 - 讨论人数
    var discusser_count: Int = 0

    // 扩展 - 说话人数
    var speaker_count: Int = 0

    /**
     * A null profile is ignored. Re-adding a user moves them instead of duplicating them, because
     * any entry with the same uid is first removed from host, speaker, recommend and listener.
     * Crowd is not checked.
     */
    fun addHost(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        // Removing from host first also drops an older profile object with the same uid, so the
        // object passed in replaces it.
        removeHost(userProfile)
        removeSpeaker(userProfile)
        removeRecommend(userProfile)
        removeListener(userProfile)
        host.add(userProfile)
    }

    /**
     * Only the first entry whose uid matches is removed. Matching is by uid and not by object
     * identity, so a different profile object with the same uid still matches.
     */
    fun removeHost(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        for (up in host) {
            if (up.uid == userProfile.uid) {
                host.remove(up)
                // The loop must be left right after remove. Continuing a for-each over an
                // ArrayList after changing it would throw ConcurrentModificationException.
                break
            }
        }
    }

    /**
     * Uses the same move logic as addHost, and ends with the user appended to speaker.
     */
    fun addSpeaker(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        removeHost(userProfile)
        removeSpeaker(userProfile)
        removeRecommend(userProfile)
        removeListener(userProfile)
        speaker.add(userProfile)
    }

    /**
     * Uses the same first-match-by-uid removal as removeHost, applied to speaker.
     */
    fun removeSpeaker(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        for (up in speaker) {
            if (up.uid == userProfile.uid) {
                speaker.remove(up)
                break
            }
        }
    }

    /**
     * Uses the same move logic as addHost, and ends with the user appended to recommend.
     */
    fun addRecommend(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        removeHost(userProfile)
        removeSpeaker(userProfile)
        removeRecommend(userProfile)
        removeListener(userProfile)
        recommend.add(userProfile)
    }

    /**
     * Uses the same first-match-by-uid removal as removeHost, applied to recommend.
     */
    fun removeRecommend(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        for (up in recommend) {
            if (up.uid == userProfile.uid) {
                recommend.remove(up)
                break
            }
        }
    }

    /**
     * Uses the same move logic as addHost, and ends with the user appended to listener.
     */
    fun addListener(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        removeHost(userProfile)
        removeSpeaker(userProfile)
        removeRecommend(userProfile)
        removeListener(userProfile)
        listener.add(userProfile)
    }

    /**
     * Uses the same first-match-by-uid removal as removeHost, applied to listener.
     */
    fun removeListener(userProfile: ClubRoomUserProfile?) {
        if (userProfile == null) return

        for (up in listener) {
            if (up.uid == userProfile.uid) {
                listener.remove(up)
                break
            }
        }
    }

    /** Property form of getFilterUIds(), for callers that read it as a property. */
    val filterUIds: ArrayList<String>
        @JvmName("filterUIdsValue") get() = getFilterUIds()
    /**
     * Builds a new list of uids in the order host, speaker, recommend, listener. Crowd is not
     * included and nothing is de-duplicated, so a uid found in two lists appears twice.
     */
    fun getFilterUIds(): ArrayList<String> {
        val uids: ArrayList<String> = arrayListOf()
        for (up in host) {
            uids.add(up.uid)
        }
        for (up in speaker) {
            uids.add(up.uid)
        }
        for (up in recommend) {
            uids.add(up.uid)
        }
        for (up in listener) {
            uids.add(up.uid)
        }
        return uids
    }

    /**
     * 按角色分组的用户列表 end
     */

    /**
     * 背景色
     */
    fun getBackgroundColor(): ArrayList<Int> {
        // Splits on "-" and parses each piece as a decimal Int, so "23324234-122124-34353" gives
        // [23324234, 122124, 34353]. An empty string yields one empty piece, which fails to parse,
        // so the result is an empty list.
        val colorStrArr: List<String> = background_color.split("-")
        val colors: ArrayList<Int> = arrayListOf()
        for (str in colorStrArr) {
            // Any piece that is not a valid Int is skipped without notice, such as a blank piece,
            // a non-digit piece or one beyond Int range. The list can therefore be shorter than
            // the number of pieces.
            try {
                colors.add(Integer.parseInt(str))
            } catch (_: Throwable) {
            }
        }
        return colors
    }

    /** Property form of getStartColor(), for callers that read it as a property. */
    val startColor: Int
        @JvmName("startColorValue") get() = getStartColor()
    /**
     * Returns the first parsed colour, or 0 when nothing parses. Each call parses background_color
     * again.
     */
    fun getStartColor(): Int {
        val colors: ArrayList<Int> = getBackgroundColor()
        return if (colors.isEmpty()) 0 else colors[0]
    }

    /** Property form of getStartColorStr(), for callers that read it as a property. */
    val startColorStr: String
        @JvmName("startColorStrValue") get() = getStartColorStr()
    /**
     * The Str and Int forms of both colours start from getStartColor or getEndColor, so they
     * inherit the same fallbacks.
     */
    fun getStartColorStr(): String {
        return getStartColor().colorString()
    }

    /** Property form of getStartColorInt(), for callers that read it as a property. */
    val startColorInt: Int
        @JvmName("startColorIntValue") get() = getStartColorInt()
    fun getStartColorInt(): Int {
        return getStartColor().colorInt()
    }

    /** Property form of getEndColor(), for callers that read it as a property. */
    val endColor: Int
        @JvmName("endColorValue") get() = getEndColor()
    /**
     * Returns the second parsed colour. With zero or one colour it falls back to getStartColor, so
     * "100" gives 100 for both ends and "" gives 0 for both. Colours after the second are ignored.
     */
    fun getEndColor(): Int {
        val colors: ArrayList<Int> = getBackgroundColor()
        return if (colors.isEmpty() || colors.size <= 1) getStartColor() else colors[1]
    }

    /** Property form of getEndColorStr(), for callers that read it as a property. */
    val endColorStr: String
        @JvmName("endColorStrValue") get() = getEndColorStr()
    fun getEndColorStr(): String {
        return getEndColor().colorString()
    }

    /** Property form of getEndColorInt(), for callers that read it as a property. */
    val endColorInt: Int
        @JvmName("endColorIntValue") get() = getEndColorInt()
    fun getEndColorInt(): Int {
        return getEndColor().colorInt()
    }

    /** Property form of isRequestTalkDisable(), for callers that read it as a property. */
    val isRequestTalkDisable: Boolean
        @JvmName("isRequestTalkDisableValue") get() = isRequestTalkDisable()
    /**
     * Only the value 1 means disabled; 0 and any other value allow requests.
     */
    fun isRequestTalkDisable(): Boolean {
        return request_talk_disable == 1
    }

    /**
     * - typeOpen: 公开房
     * - typeSocial: 社交房
     */
    fun isTypeOpen(): Boolean {
        // A type other than 0 or 1 makes both isTypeOpen and isTypeSocial false.
        return type == 0
    }

    /** Property form of isTypeSocial(), for callers that read it as a property. */
    val isTypeSocial: Boolean
        @JvmName("isTypeSocialValue") get() = isTypeSocial()
    fun isTypeSocial(): Boolean {
        return type == 1
    }


    /** Property form of getGenGIOVariable(), for callers that read it as a property. */
    val genGIOVariable: JSONObject
        @JvmName("genGIOVariableValue") get() = getGenGIOVariable()
    /**
     * Joins tag names with commas in list order, so tags "a" and "b" give "a,b". A comma is added
     * only when the text so far is non-empty, so an empty first tag name produces no leading
     * comma: "" then "b" gives "b".
     */
    fun getGenGIOVariable(): JSONObject {
        var islandName = ""
        for (tag in tags) {
            if (islandName.isNotEmpty()) {
                islandName += ","
            }
            islandName += tag.name
        }
        return JSONObject().apply {
            put("clubId", id)
            put("clubTitle", name)
            // Any type other than 1 is labelled 公开房 here, including values that isTypeOpen
            // rejects.
            put("clubType", if (this@ClubRoom.isTypeSocial()) "社交房" else "公开房")
            put("islandName", islandName)
        }
    }

}
