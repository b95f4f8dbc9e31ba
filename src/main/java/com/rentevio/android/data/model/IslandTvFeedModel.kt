package com.rentevio.android.data.model

import com.rentevio.android.http.response.model.Island
import java.io.Serializable
import org.json.JSONObject

/**
 * Serializable so a feed item can be passed whole; nested Creator and Island are serialized with
 * it, so they must be Serializable too.
 */
data class IslandTvFeedModel(
        var bigger: Int = 0,
        var cover_url: String = "",
        var created_at: Long = 0,
        var deleted_at: Long = 0,
        var creator: Creator = Creator(),
        var danmu_count: Int = 0,
        var dislike_count: Int = 0,
        var duration: Int = 0,
        var height: Int = 0,
        var id: String = "",
        var introduction: String = "",
        var tags: ArrayList<String> = arrayListOf(),
        var source_type: Int = 0,
        var island: Island = Island(),
        var like_count: Int = 0,
        var play_count: Int = 0,
        var status: Int = 0,
        var title: String = "",
        var video_url: String = "",
        var width: Int = 0,
        var vid: String = "",
        var attitude: Int = 0,
        var favoured: Boolean = false
) : Serializable {

    /**
     * Maps the three known source types to display labels; any other value falls back to its
     * number as text rather than failing.
     */
    fun getSourceTypeName(): String {
        return when (source_type) {
            0 -> "原创"
            1 -> "二次创作"
            2 -> "转载"
            else -> source_type.toString()
        }
    }


    /** Property form of isLiked(), for callers that read it as a property. */
    val isLiked: Boolean
        @JvmName("isLikedValue") get() = isLiked()
    /**
     * attitude is 1 for liked and -1 for disliked; any other value means neither.
     */
    fun isLiked(): Boolean {
        return attitude == 1
    }

    /**
     * Property form of isUnLiked(). TVPlayActivity's like handlers set it and isLoved together
     * with attitude, which alone decides both, so the setters keep nothing.
     */
    var isUnLiked: Boolean
        @JvmName("isUnLikedValue") get() = isUnLiked()
        set(value) {}
    fun isUnLiked(): Boolean {
        return attitude == -1
    }

    /** Property form of isLiked(), set with isUnLiked. */
    var isLoved: Boolean
        get() = isLiked()
        set(value) {}

    /** The like (attitude 1000) and dislike (attitude -1000) counts, read and written through like_count and dislike_count. */
    val attitude_count_map: AttitudeCountMap?
        get() = AttitudeCountMap(this)

    class AttitudeCountMap(private val feed: IslandTvFeedModel) {
        var attitude_1000: Int
            get() = feed.like_count
            set(value) { feed.like_count = value }
        var attitude_minus1000: Int
            get() = feed.dislike_count
            set(value) { feed.dislike_count = value }
    }

    /**
     * Built fresh on every read, so later edits to the fields show up in the next call.
     */
    val genGIOVariable: JSONObject
        get() {
            val variable = JSONObject()
            variable.put("userId", creator.id)
            variable.put("userName", creator.name)
            variable.put("islandId", island.id)
            variable.put("islandName", island.name)
            variable.put("ivideoId", id)
            variable.put("ivideoName", title)
            variable.put("ivideoIntro", introduction)
            // duration appears to be milliseconds; integer division drops the remainder, so 2500
            // gives 2.
            variable.put("ivideoLength", duration / 1000)

            var gioTagList = ""

            // Comma-separated list of the non-empty tags
            tags.forEach {
                if (it.isNotEmpty()) {

                    // The comma goes in only before the second and later kept tags, so ["a", "",
                    // "b"] gives "a,b" and an empty list gives "".
                    if (gioTagList.isNotEmpty()) gioTagList += ","
                    gioTagList += it
                }
            }

            variable.put("ivideoTag", gioTagList)
            variable.put("ivideoType", getSourceTypeName())
            return variable
        }
}
