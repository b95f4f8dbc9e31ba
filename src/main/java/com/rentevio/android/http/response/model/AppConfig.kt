/*
 * Holds application configuration values and exposes them as properties, some raw and some
 * derived. Most string, list and map properties have a getter that swaps a null backing field for
 * an empty default before returning it. Several integer switches are turned into Boolean flags,
 * and two text hints are picked at random from a list on every read. Nested classes model homepage
 * tabs and their sub-tabs, message tabs, rights entries with a button, and a trial VIP notice.
 * Every class implements Serializable so an instance can be serialized as a whole.
 */
package com.rentevio.android.http.response.model

import com.netease.nimlib.sdk.StatusCode
import java.io.Serializable
import java.util.Random

class AppConfig : Serializable {

    var driftingId = 0L

    /**
     * The getter pattern used here and below catches a null that reaches the backing field by a
     * path that skips Kotlin's null checks. It stores the empty default back into the field, so
     * later reads return that same default object.
     */
    var driftingBackgroundVideo = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var feedbackSchemeUrl = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var defaultIslandId = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var androidExpectedFeedVersion = 0

    var defaultFeedBackgrounds = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var defaultPassportAvatarCategories = arrayListOf<PassportAvatarCategories>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var defaultPassportBackgroundColors: ArrayList<ArrayList<Int>> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var defaultInvitationCodeBackgrounds = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var systemConversations = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    /**
     * The fallback is an empty read-only map, so a lookup for any key then returns null, and
     * callers must handle that.
     */
    var messageTypeAdapters = mapOf<Int, Int>()
        get() {
            if (field == null) field = mapOf()
            return field
        }

    var defaultShareQrcodeImage: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var defaultQuickReplyEmoticons = arrayListOf<ArrayList<String>>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var quickReplyTexts: ArrayList<QuickReply> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var defaultFeedBackgroundColors = arrayListOf<ArrayList<Int>>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var schemeUrlWhitelist = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var universalUrlWhitelist = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var homepageTabs: ArrayList<HomepageTab> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var defaultPassportBanners = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var inputHolderText = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    /**
     * A new Random picks a fresh index on every read, so two reads can return different entries.
     * With three entries, nextInt(3) yields 0, 1 or 2. An empty list gives an empty string.
     */
    val inputTextHint: String
        get() = if (inputHolderText.isNullOrEmpty()) ""
        else inputHolderText[Random().nextInt(inputHolderText.size)]

    var search = 0

    /**
     * This is true only when search is exactly 1. The default 0, or any other value, reads as
     * false.
     */
    val isCloseSearch: Boolean
        get() = search == 1

    var mode = 0

    /**
     * This is true only when mode is exactly 1, so the default 0 is not sensitive.
     */
    val isSensitive: Boolean
        get() = mode == 1

    var full: Int = 0

    /**
     * The sense is inverted compared with the flags above. It is true when full is 0, so a fresh
     * instance reports true, and any nonzero value gives false.
     */
    val isFull: Boolean
        get() = full == 0

    var messageTabs = arrayListOf<MessageTab>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var islandStarURI = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var tvApplyURI = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var clubApplyURI = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var createRoomHolderText = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }
    /**
     * This works like inputTextHint, but an empty list falls back to a fixed hint string rather
     * than an empty one.
     */
    val createRoomTextHint: String
        get() = if (createRoomHolderText.isNullOrEmpty()) "请描述这场语聊聚会的主题…"
        else createRoomHolderText[Random().nextInt(createRoomHolderText.size)]
    var clubCreateButton = 1

    /**
     * Any nonzero value counts as on, and the default of 1 means the button is enabled unless it
     * is set to 0.
     */
    val isClubCreateButton: Boolean
        get() = clubCreateButton != 0
    /**
     * The property's getter already takes the JVM name isClubCreateButton, so this function needs
     * a different JVM name to avoid a clashing signature.
     */
    @JvmName("isClubCreateButtonOf") fun isClubCreateButton() = isClubCreateButton  // function form, for callers that call it

    var clubB = 1

    /**
     * As with isClubCreateButton, any nonzero value is true and the default of 1 is on.
     */
    val isClubB: Boolean
        get() = clubB != 0


    var deleteAccountURI = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var clubNoticeCovers = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var professions = arrayListOf<String>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var myRights = arrayListOf<MyRight>()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var welcomeCopy: ArrayList<String> = arrayListOf()
        get() {
            if (field == null) field = arrayListOf()
            return field
        }

    var paidBlockingCopy = ""
        get() {
            if (field == null) field = ""
            return field
        }

    /**
     * This defaults to a fresh TrialVipCopy rather than null, so callers can read its fields
     * without a null check.
     */
    var trialVipCopy: TrialVipCopy = TrialVipCopy()
        get() {
            if (field == null) field = TrialVipCopy()
            return field
        }

    class QuickReply : Serializable {
        var text = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }

    /**
     * The type field holds one of the companion codes. default() returns a blank tab whose type is
     * -1, which matches no code, so every isX check on it is false.
     */
    class HomepageTab : Serializable {
        companion object {
            const val TYPE_RECOMMEND = 0
            const val TYPE_FOLLOWING = 1
            const val TYPE_MOMENT = 2
            const val TYPE_TV = 3
            const val TYPE_FOLLOW_TAG = 4
            const val TYPE_CLUB = 7
            const val TYPE_CLUB_NOTICE = 8
            const val TYPE_TAG = 9
            fun default(): HomepageTab {
                return HomepageTab()
            }
        }
        var hasUnread = false

        /**
         * Only the value 1 means selected. Any other number, including the default 0, reads as not
         * selected.
         */
        var selected = 0
        val isSelected
            get() = selected == 1
        var name = ""
            get() {
                if (field == null) field = ""
                return field
            }

        /**
         * A type of -1 matches none of the constants, so all type checks stay false until a real
         * code is assigned.
         */
        var type = -1

        val isRecommend
            get() = type == TYPE_RECOMMEND
        @JvmName("isRecommendOf") fun isRecommend() = isRecommend  // function form, for callers that call it
        val isFollowing
            get() = type == TYPE_FOLLOWING
        @JvmName("isFollowingOf") fun isFollowing() = isFollowing  // function form, for callers that call it
        val isMoment
            get() = type == TYPE_MOMENT
        @JvmName("isMomentOf") fun isMoment() = isMoment  // function form, for callers that call it
        val isTV
            get() = type == TYPE_TV
        val isFollowTag
            get() = type == TYPE_FOLLOW_TAG
        @JvmName("isFollowTagOf") fun isFollowTag() = isFollowTag  // function form, for callers that call it
        val isClub
            get() = type == TYPE_CLUB

        var flag = ""
            get() {
                if (field == null) field = ""
                return field
            }
        var subtab: ArrayList<SubTab> = arrayListOf()
            get() {
                if (field == null) field = arrayListOf()
                return field
            }
        /**
         * As a nested class, SubTab reads the TYPE_ constants of HomepageTab's companion by their
         * simple names. It adds an isTag check for code 9, which the outer tab does not have.
         */
        class SubTab : Serializable {
            var selected = 0
            val isSelected
                get() = selected == 1
            var name = ""
                get() {
                    if (field == null) field = ""
                    return field
                }

            var type = -1
            val isRecommend
                get() = type == TYPE_RECOMMEND
            @JvmName("isRecommendOf") fun isRecommend() = isRecommend  // function form, for callers that call it
            val isFollowing
                get() = type == TYPE_FOLLOWING
            @JvmName("isFollowingOf") fun isFollowing() = isFollowing  // function form, for callers that call it
            val isMoment
                get() = type == TYPE_MOMENT
            @JvmName("isMomentOf") fun isMoment() = isMoment  // function form, for callers that call it
            val isTV
                get() = type == TYPE_TV
            val isFollowTag
                get() = type == TYPE_FOLLOW_TAG
            @JvmName("isFollowTagOf") fun isFollowTag() = isFollowTag  // function form, for callers that call it
            val isClub
                get() = type == TYPE_CLUB
            val isTag
                get() = type == TYPE_TAG
        }
    }

    /**
     * These codes are separate from HomepageTab's. Here 0 means club, while on a homepage tab 0
     * means recommend.
     */
    class MessageTab : Serializable {
        companion object {
            const val TYPE_Club = 0
            const val TYPE_IM = 1
            const val TYPE_NOTICES = 2
            fun default(): MessageTab {
                return MessageTab()
            }
        }
        /**
         * This stays null until it is assigned. Nothing in this class reads it.
         */
        var imStatusCode: StatusCode? = null

        var unreadCount = 0
        var selected = 0
        val isSelected
            get() = selected == 1
        var name = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var type = -1

        val isClub
            get() = type == TYPE_Club
        val isIM
            get() = type == TYPE_IM
        val isNotices
            get() = type == TYPE_NOTICES

        /**
         * The tab must have a non-empty name and a type of 0, 1 or 2. For example, a tab named
         * "Chat" with type 1 passes. The same tab with the default type -1, or with an empty name,
         * fails.
         */
        fun isSupported(): Boolean {
            return !name.isNullOrEmpty() && (isClub || isIM || isNotices)
        }
     }

    class MyRight : Serializable {
        var title = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var desc = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var icon = ""
            get() {
                if (field == null) field = ""
                return field
            }

        /**
         * This falls back to an empty Button, so nested reads such as button.url never see a null
         * button.
         */
        var button = Button()
            get() {
                if (field == null) field = Button()
                return field
            }
        /**
         * Width and height default to 0 when they are not set. The two URL strings get the same
         * null guard as the outer fields.
         */
        class Button : Serializable {
            var url = ""
                get() {
                    if (field == null) field = ""
                    return field
                }

            var width = 0
            var height = 0

            var schemaUrl = ""
                get() {
                    if (field == null) field = ""
                    return field
                }
        }
    }

    /**
     * The time field defaults to 0. The wording and button text fall back to empty strings.
     */
    class TrialVipCopy : Serializable {
        var time = 0

        var wording = ""
            get() {
                if (field == null) field = ""
                return field
            }

        var button = ""
            get() {
                if (field == null) field = ""
                return field
            }
    }
}
