/*
 * Models one feed post as a Serializable object, covering its creator, island tags, text, images,
 * links, video, rich media, notice, interaction counts, location and recommendation metadata.
 * Nested classes hold each media or metadata part. Getters turn null backing fields into empty
 * defaults, and the link and video getters report a part whose URL is blank as absent. Computed
 * properties such as feedType, islandId, islandName and category are derived from those getters
 * and feed genGIOVariable, which rebuilds a JSONObject on every read. category also reads
 * DbHelper.appConfig, so it depends on app configuration being available at call time.
 */
package com.rentevio.android.http.response.model

import androidx.annotation.Keep
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.extensions.colorInt
import com.rentevio.android.ui.extensions.colorString

import java.io.Serializable

import org.json.JSONObject

@Keep
class Feed : Serializable {

    // id
    var id = ""
        get() {
            // The backing field is declared non-null, but reflection-based deserialization can
            // still store null in it. The getter writes "" back, so later reads need no check; the
            // same pattern repeats in the other string and list getters.
            if (field == null) {
                field = ""
            }
            return field
        }

    var uid = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    // 创建者信息
    var creator: UserProfile = UserProfile()
        get() {
            // Unlike the string getters, this fallback is not stored. Each read of a null field
            // returns a new UserProfile, so changes made to it are lost; Background, Visitor,
            // Location and Background.image behave the same way.
            return field ?: UserProfile()
        }

    var create_time: Long = 0
    var favorite_time: Long = 0
    var featured_time: Long = 0
    var public_visible: Long = 0
    var last_reply_time: Long = 0
    var score: Int = 0

    // islands
    var tags: ArrayList<Tag> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }


    // 相关背景信息
    var background: Background = Background()
        get() {
            return field ?: Background()
        }

    // 岛页面内容
    var text = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var at_users: ArrayList<AtUser> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
    var images: ArrayList<Image> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
    var rich_media: RichMedia = RichMedia()
        get() {
            if (field == null) {
                field = RichMedia()
            }
            return field
        }
    var music_link: MusicLink? = null
        get() {
            // field?.url is null when there is no link, and isNullOrEmpty treats that the same as
            // an empty URL. A MusicLink object with a blank url therefore reads as null, although
            // the field still holds the object.
            if (field?.url.isNullOrEmpty()) {
                return null
            }
            return field
        }
    var web_link: WebLink? = null
        get() {
            // Same rule as music_link: feedType only counts a web link that has a non-empty url.
            if (field?.url.isNullOrEmpty()) {
                return null
            }
            return field
        }
    var video: Video? = null
        get() {
            // A video without a URL reads as null, so feedType does not classify the post as
            // video.
            if (field?.url.isNullOrEmpty()) {
                return null
            }
            return field
        }

    // ral notice
    var clubNotice: ClubNotice = ClubNotice()
        get() {
            if (field == null) {
                field = ClubNotice()
            }

            // 通告类型的帖子缺少 id 时，使用 rich_media 中的 id
            if (field.id.isNullOrEmpty() && rich_media.isNotice) {
                // The copied id is written into the stored notice, so it stays after the first
                // read. For example, with rich_media.type "notice", info.id "n1" and an empty
                // notice id, every later read returns id "n1". A notice id that is already set is
                // never overwritten.
                field.id = rich_media.info.id
            }
            return field
        }

    // 岛页面互动
    var like_count: Int = 0
    var comment_count: Int = 0

    // 当前用户对帖子的互动编辑（无：0，喜欢：1，不喜欢：-1）
    var visitor: Visitor = Visitor()
        get() {
            return field ?: Visitor()
        }

    // 通用软件位置开关
    var location: Location = Location()
        get() {
            return field ?: Location()
        }

    /**
     * MusicLink inherits url from WebLink, and the music_link getter checks that inherited url.
     */
    @Keep
    class MusicLink : WebLink() {
        var duration: Int = 0
        var source: Int = 0
        var source_url = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var name = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var artist = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var album = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var cover = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var musicId = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
    }

    @Keep
    open class WebLink : Serializable {
        var url = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var logo_url = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var title = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var summary = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
    }

    @Keep
    class Image : Serializable {
        var url = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var width: Int = 0
        var height: Int = 0
    }

    @Keep
    class Video : Serializable {
        var url = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var duration: Int = 0
        var width: Int = 0
        var height: Int = 0
        var format = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
    }

    @Keep
    class Background : Serializable {
        var image = Image()
            get() {
                return field ?: Image()
            }
        var color = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        /**
         * Splits color on "-" and parses each piece as an Int, silently dropping pieces that fail
         * to parse. For example, "16711680-255" gives [16711680, 255] and "abc-12" gives [12].
         * Because "-" is the separator, a negative number cannot be encoded. The list is rebuilt
         * on every read.
         */
        val backgroundColor: ArrayList<Int>
            get() {
                val items: ArrayList<Int> = ArrayList()
                if (color.isEmpty()) {
                    return items
                }
                val colors = color.split("-")
                colors.forEach {
                    try {
                        items.add(it.toInt())
                    } catch (ignore: Throwable) {

                    }
                }
                return items
            }

        val startColor: Int
            get() {
                // When no color parses, the start color is 0.
                return if (backgroundColor.isEmpty()) 0
                else backgroundColor[0]
            }

        val startColorStr: String
            get() {
                return startColor.colorString()
            }

        val startColorInt: Int
            get() {
                return startColor.colorInt()
            }

        val endColor: Int
            get() {
                // With fewer than two parsed values, the end color falls back to the start color,
                // giving a flat fill. For example, "5" gives start and end both 5, and an empty
                // color gives both 0.
                return if (backgroundColor.isEmpty() || backgroundColor.size <= 1) startColor
                else backgroundColor[1]
            }

        val endColorStr: String
            get() {
                return endColor.colorString()
            }

        val endColorInt: Int
            get() {
                return endColor.colorInt()
            }
    }

    /*
    * string  type 固定值：notice
    * string  info.id ral 专有id
    * */
    @Keep
    class RichMedia : Serializable {
        var type = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var info: Info = Info()
            get() {
                if (field == null) {
                    field = Info()
                }
                return field
            }

        /**
         * Returns true for an empty type or "notice"; any other type, such as "video", returns
         * false.
         */
        val isSupport: Boolean
            get() {
                return type.isEmpty() || isNotice
            }

        val isNotice: Boolean
            get() {
                return type == TYPE_NOTICE
            }

        @Keep
        class Info : Serializable {
            var id = ""
                get() {
                    if (field == null) {
                        field = ""
                    }
                    return field
                }
        }

        companion object {
            const val TYPE_NOTICE = "notice"// ral
        }
    }

    @Keep
    class Visitor : Serializable {
        var interact: Int = 0

        /**
         * Only the exact values 1 and -1 count. Any other interact value, such as 2, is neither
         * liked nor disliked.
         */
        val isLiked: Boolean
            get() {
                return interact == INTERACT_LIKE
            }

        val isDisliked: Boolean
            get() {
                return interact == INTERACT_DISLIKE
            }

        companion object {
            // normal
            const val INTERACT_NORMAL = 0

            // liked
            const val INTERACT_LIKE = 1

            // disliked
            const val INTERACT_DISLIKE = -1
        }
    }

    /*
    * 位置开关使用
    * string  location.location_visibile 是否显示位置（ 0关闭，1：打开。）
    * string  location.coordinates 经纬度
    * string  location.country 国家
    * string  location.province 省份
    * string  location.city 城市
    * */
    @Keep
    class Location : Serializable {
        var location_visible: Int = 0
        /**
         * Only location_visible == 1 counts as visible; 0 and any other value hide the location.
         */
        val isLocationVisible: Boolean
            get() {
                return location_visible == LOCATION_VISIBLE
            }

        var coordinates: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var country: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var province: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var city: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        companion object {
            /*
            * 是否显示位置（ 0关闭，1：打开。）
            * */
            const val LOCATION_VISIBLE_UN = 0
            const val LOCATION_VISIBLE = 1

        }
    }

    /*
    * FeedTextUnit
    * FeedImageUnit
    * FeedMimUnit
    * FeedMiuUnit
    * FeedMusicUnit
    * FeedVideoUnit
    * FeedUrlUnit
    * FeedAdUnit
    * */

    // ui
    val isDeleted: Boolean
        get() {
            return false
        }

    val isTop: Boolean
        get() {
            // is_top is a plain var declared further down without a null guard; only the value 1
            // marks the post as top.
            return is_top == 1
        }

    val feedType: String
        get() {
            // Images take precedence, and then music over web link. For example, images plus a
            // video give "图片" (image), and images plus music give "图片+音乐". Without images, the
            // order is music, link, video, notice, then plain text. Because of the link getters, a
            // link with an empty url does not count here.
            val value = if (images.isNotEmpty()) {
                if (music_link != null) "图片+音乐" else if (web_link != null) "图片+链接" else "图片"
            } else if (music_link != null) "音乐" else if (web_link != null) "链接" else if (video != null) "视频" else if (rich_media.isNotice) "通告" else "纯文本"

            return value
        }

    val islandId: String
        get() {
            var islandId = ""
            // Joins tag ids with commas, and an empty tag list gives "". A comma is added only
            // once the accumulated text is non-empty, so leading entries that contribute no text
            // add no separator.
            for (tag in tags) {
                if (islandId.isNotEmpty()) {
                    islandId += ","
                }
                islandId += tag.id
            }
            return islandId
        }

    val islandName: String
        get() {
            var islandName = ""
            for (tag in tags) {
                if (islandName.isNotEmpty()) {
                    islandName += ","
                }
                islandName += tag.name
            }
            return islandName
        }

    val category: String
        get() {
            // Both "" and "-1" map to "". Otherwise the getter scans every homepage tab's subtabs
            // for one whose type, as a string, equals recommend_category. For example, "3"
            // matching a subtab of type 3 returns that subtab's name, and no match returns "3"
            // unchanged.
            if (recommend_category.isNotEmpty() && recommend_category != "-1") {
                val tabs = DbHelper.appConfig.homepageTabs
                tabs.forEach {
                    it.subtab.forEach { subtab ->
                        if (subtab.type.toString() == recommend_category) {
                            // forEach is inline, so this return exits the whole category getter at
                            // the first match, not just the lambda.
                            return subtab.name
                        }
                    }
                }
                return recommend_category
            }
            return ""
        }

    val genGIOVariable: JSONObject
        get() {
            // A new JSONObject is built on every read. Assembling it runs feedType, islandId,
            // islandName and category, and category queries DbHelper.appConfig, so each read can
            // be costly.
            val variable = JSONObject()
            variable.put("feedId", id)
            variable.put("feedType", feedType)
            variable.put("feedFlowLevel", recommend_level)
            variable.put("feedFlowStatus", recommend_status)
            variable.put("userId", creator.uid)
            variable.put("userIslandId", creator.pid)
            variable.put("userName", creator.info.nickname)
            variable.put("userLevel", creator.info.level)
            variable.put("userIdentity", creator.identity.identity)
            variable.put("islandId", islandId)
            variable.put("islandName", islandName)
            variable.put("category", category)
            var atIds = ""
            // The mentioned users' uids are joined with commas in at_users order; with no mentions
            // the value is "".
            at_users.forEach {
                if (atIds.isNotEmpty()) {
                    atIds += ","
                }
                atIds += it.uid
            }
            variable.put("mentionUserId", atIds)

            var atNames = ""
            at_users.forEach {
                // Only texts longer than two characters are included, and each loses its first
                // character. For example, "@Amy" becomes "Amy", while a two-character text such as
                // "@A" is skipped entirely.
                if (it.text.length > 2) {
                    if (atNames.isNotEmpty()) {
                        atNames += ","
                    }
                    atNames += it.text.substring(1, it.text.length)
                }
            }
            variable.put("mentionUser", atNames)

            return variable
        }

    var timeLineMonth = ""
    var timeLineDay = ""
    var isShowTimeLine: Boolean = false
    var is_top = 0

    var from4Tracking = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    // 首页接口tab 下发
    var recommend_category = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    var recommend_status = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var recommend_level = 0
    var recommend_read_limit: Long = 0
    var recommend_read_count: Long = 0

    /**
     * These unit-type names match the list in the comment above. No member of this class refers to
     * them, and feedType returns its own labels instead.
     */
    companion object {
        const val TYPE_AD = "FeedAdUnit"
        const val TYPE_TEXT = "FeedTextUnit"
        const val TYPE_IMAGE = "FeedImageUnit"
        const val TYPE_VIDEO = "FeedVideoUnit"
        const val TYPE_MUSIC = "FeedMusicUnit"
        const val TYPE_URL = "FeedUrlUnit"
        const val TYPE_IMAGE_MUSIC = "FeedMimUnit"
        const val TYPE_IMAGE_URL = "FeedMiuUnit"
    }
}
