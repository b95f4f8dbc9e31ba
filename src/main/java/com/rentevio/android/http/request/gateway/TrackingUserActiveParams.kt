/*
 * Builds activity-tracking records that name an object kind, an object id, an event and an origin,
 * each stamped with the current user meta id. The companion's gen functions create a fresh
 * instance, set object to one OBJECT_ constant and copy in their arguments.
 */
package com.rentevio.android.http.request.gateway

import com.rentevio.android.http.AppToken
import java.io.Serializable

class TrackingUserActiveParams : Serializable {

    companion object {
        const val OBJECT_USER = "user"
        const val OBJECT_PAGE = "page"
        const val OBJECT_FEED = "feed"
        const val OBJECT_CLUB = "club"

        /**
         * Event strings are not unique across objects: "create" serves both feeds and clubs, so an
         * event reads correctly only together with object.
         */
        const val EVENT_USER_SIGN = "sign"
        const val EVENT_USER_FOLLOW = "follow"

        const val EVENT_FEED_CREATE = "create"
        const val EVENT_FEED_CLICK = "click"
        const val EVENT_FEED_READ = "read"
        const val EVENT_FEED_LIKE = "like"
        const val EVENT_FEED_SHARE = "share"
        const val EVENT_FEED_COMMENT = "comment"
        const val EVENT_FEED_FAVORITE = "favorite"

        const val EVENT_PAGE_DISCOVER = "discover"

        const val EVENT_CLUB_CREATE = "create"
        const val EVENT_CLUB_JOIN = "join"
        const val EVENT_CLUB_LEAVE = "leave"

        fun genFeed(object_id: String, event: String, from: String): TrackingUserActiveParams {
            val params = TrackingUserActiveParams()
            params.`object` = OBJECT_FEED
            params.object_id = object_id
            params.event = event
            params.from = from
            return params
        }

        /**
         * Unlike genFeed, this leaves from empty, and genUser does the same.
         */
        fun genClub(object_id: String, event: String): TrackingUserActiveParams {
            val params = TrackingUserActiveParams()
            params.`object` = OBJECT_CLUB
            params.object_id = object_id
            params.event = event
            return params
        }

        fun genUser(object_id: String, event: String): TrackingUserActiveParams {
            val params = TrackingUserActiveParams()
            params.`object` = OBJECT_USER
            params.object_id = object_id
            params.event = event
            return params
        }

        /**
         * Page events carry no object id, so object_id stays empty.
         */
        fun genPage(event: String): TrackingUserActiveParams {
            val params = TrackingUserActiveParams()
            params.`object` = OBJECT_PAGE
            params.event = event
            return params
        }
    }

    /**
     * Read once from AppToken when the instance is constructed, so later changes to the user meta
     * id do not reach an existing instance.
     */
    var user_meta_id = AppToken.instance.getUserMetaId()
    var `object` = ""
    var object_id = ""
    var event = ""
    var from = ""
}
