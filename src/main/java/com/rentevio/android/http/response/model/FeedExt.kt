/*
 * Reads the ext flags of a feed and turns the integer codes into boolean checks. For the
 * documented sample {"favorite":1,"top_feed":0}, isFavorite is true, isMyself is true and isTop is
 * false.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * "ext":{"favorite":1,"top_feed":0}
 */
class FeedExt : Serializable {

    @SerializedName("favorite") //0 普通信息流 1 收藏信息流
    var favorite: Int = FAVORITE_NORMAL
    /**
     * True only for 1; 0 or any other code gives false.
     */
    val isFavorite: Boolean get() = favorite == FAVORITE_ED

    @SerializedName("top_feed")
    var top_feed: Int = -1
    /**
     * Any top_feed value except the default -1 gives true, including 0.
     */
    val isMyself: Boolean get() = top_feed != -1
    val isTop: Boolean get() = top_feed == 1


    companion object {
        const val FAVORITE_NORMAL = 0
        const val FAVORITE_ED = 1
    }
}
