/*
 * Builds analytics payloads as org.json JSONObject instances for user actions across feeds, island
 * videos, clubs, announcements, IM messages, search, payments and list exposures. A typical method
 * returns early when a required argument is null or empty. It then starts from a model's
 * genGIOVariable (or from a new JSONObject), adds keys specific to the event, and passes the
 * result with an event name to the private track function. Exposure methods need a View and pass
 * their payload to the private View.markViewImpression extension instead. The object keeps no
 * mutable state of its own, so calls can come in any order. The one two-step flow is that
 * genIVideoPlayVariable returns a payload that the caller later hands to ivideo_play.
 */
package com.rentevio.android.utils.thirdparty

import android.view.View
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.AtUser
import com.rentevio.android.http.response.model.Banner
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.UserSettings
import com.rentevio.android.http.response.model.ViewerCount
import com.rentevio.android.nim.uikit.business.session.fragment.MessageFragment
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.util.string.StringUtil
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.ui.module.user.fragment.UserFragment
import com.rentevio.android.ui.module.user.utils.PayParams
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import org.json.JSONObject

/**
 * This is a singleton with no fields beyond one constant. Every public method returns Unit except
 * genIVideoPlayVariable, which returns the payload it builds instead of recording it.
 */
object GrowingIOTrackHelper {

    /**
     * Holds the same text that ivideo_play passes to track as its event name.
     */
    const val ivideo_play_key = "ivideo_play"

    // No-op: events are not reported anywhere.
    private fun track(eventName: String, variable: JSONObject? = null) {
    }


    fun setPageVariable(fragment: MessageFragment, userProfile: UserProfile?, from: String) {
    }

    fun setPageVariable(activity: IslandActivity, tag: Tag?, from: String) {
    }

    fun setPageVariable(fragment: UserFragment, userProfile: UserProfile?, from: String) {
    }

    fun setPeopleVariable(
        signupBy: String = "",
        userSettings: UserSettings? = null,
        viewerCount: ViewerCount? = null
    ) {
    }

    /**
     * Like, unlike and favorite events send the feed's genGIOVariable with no extra keys. A null
     * feed records nothing.
     */
    fun feedLike(feed: Feed?) {
        if (feed == null) return
        track("feed_like", feed.genGIOVariable)
    }

    fun feedUnLike(feed: Feed?) {
        if (feed == null) return
        track("feed_unlike", feed.genGIOVariable)
    }

    /**
     * An empty from is replaced with the fallback label, so this event never carries an empty
     * origin. backgroundType is written exactly as given, even when it is empty.
     */
    fun feed_publish_success(feed: Feed?, backgroundType: String, from: String) {
        if (feed == null) return
        val variable = feed.genGIOVariable

        variable.put("backgroundType", backgroundType)
        variable.put("from", from.ifEmpty { "其他" })

        track("feed_publish_success", variable)
    }

    /**
     * Both the feed and the share target are required. A null shareTo drops the whole event, but
     * an empty string is still sent.
     */
    fun feedShare(feed: Feed?, shareTo: String?) {
        if (feed == null) return
        if (shareTo == null) return

        val variable = feed.genGIOVariable

        variable.put("shareTo", shareTo)
        track("feed_share", variable)
    }

    /**
     * A null reportReason drops the event, but an empty reason is recorded as an empty string.
     */
    fun feedReport(feed: Feed?, reportReason: String?) {
        if (feed == null) return
        if (reportReason == null) return

        val variable = feed.genGIOVariable
        variable.put("reportReason", reportReason)


        track("feed_report", variable)
    }

    /**
     * The comment text and type are written as given. The two mention fields are built from
     * at_users so the whole list travels as two comma-separated strings.
     */
    fun feedComment(
        feed: Feed?,
        commentType: String,
        commentContent: String,
        at_users: ArrayList<AtUser>
    ) {
        if (feed == null) return
        val variable = feed.genGIOVariable

        variable.put("commentType", commentType)
        variable.put("commentContent", commentContent)

        // Joins the uid of every mention with commas and no trailing separator. For example, uids
        // "7" and "9" give "7,9". An empty at_users list leaves an empty string, which is still
        // sent.
        var mentionUserId = String()
        for (child in at_users) {
            if (mentionUserId.isNotEmpty()) {
                mentionUserId += ","
            }
            mentionUserId += child.uid
        }

        variable.put("mentionUserId", mentionUserId)

        // Takes each mention's text with its first character removed and skips texts of two
        // characters or fewer. For the texts "@Bo" and "@X" the result is "Bo". Uids are never
        // skipped, so mentionUserId and mentionUser can differ in length and in position.
        var mentionUser = String()
        for (child in at_users) {
            val atStr = child.text
            if (atStr.length > 2) {
                if (mentionUser.isNotEmpty()) {
                    mentionUser += ","
                }
                mentionUser += atStr.substring(1, atStr.length)
            }
        }
        variable.put("mentionUser", mentionUser)

        track("feed_comment", variable)
    }

    fun feedFavoriteDel(feed: Feed?) {
        if (feed == null) return
        track("feed_favorite_del", feed.genGIOVariable)
    }

    fun feedFavoriteAdd(feed: Feed?) {
        if (feed == null) return
        track("feed_favorite_add", feed.genGIOVariable)
    }

    /**
     * A null or empty from falls back to the same label that feed_publish_success uses.
     */
    fun show_feed(feed: Feed?, from: String?) {
        if (feed == null) return
        val variable = feed.genGIOVariable
        variable.put("from", if (from.isNullOrEmpty()) "其他" else from)

        track("show_feed", variable)
    }

    /**
     * Only outgoing messages that carry a remote extension are recorded. A null message, a message
     * with no extension, or an incoming message returns before any payload is built.
     */
    fun imSend(message: IMMessage?, from: String = String()) {
        if (message == null) return
        val ext = message.remoteExtension ?: return
        if (message.direct != MsgDirectionEnum.Out) return

        val variable = JSONObject()

        // The session id and its display title describe the conversation the message went to.
        // regexRN is applied to the title before it is stored.
        variable.put("userId", message.sessionId)
        variable.put(
            "userName",
            UserInfoHelper.getUserTitleName(message.sessionId, message.sessionType).regexRN()
        )

        // These defaults stay in place when messageType matches none of the codes below. The
        // character count stays 0 for every type except plain text.
        var type = "其他"
        var length = 0
        // The when compares the raw extension value with Int literals using equals. A value stored
        // as another numeric type, such as Long, or as a string matches no branch and keeps the
        // defaults.
        when (ext["messageType"]) {
            0 -> {
                type = "纯文本"
                // Only plain text (code 0) is measured, using StringUtil.counterChars on the
                // message content.
                length = StringUtil.counterChars(message.content)
            }

            10 -> {
                type = "背景(图片)"
            }

            11 -> {
                type = "背景(此刻)"
            }

            12 -> {
                type = "图片"
            }

            20 -> {
                type = "语音"
            }

            113 -> {
                type = "表情包"
            }

            200 -> {
                type = "分享岛记"
            }

            201 -> {
                type = "分享岛"
            }

            202 -> {
                type = "分享岛友"
            }

            203 -> {
                type = "分享群"
            }
            204 -> {
                type = "分享岛榜单"
            }

        }

        variable.put("imType", type)
        variable.put("imTextCount", length)
        // from defaults to an empty string and is written even when empty.
        variable.put("from", from)
        track("im_send", variable)
    }

    /**
     * Video like and unlike events send the video model's genGIOVariable unchanged, mirroring the
     * feed versions.
     */
    fun ivideoLike(feed: IslandTvFeedModel?) {
        if (feed == null) return
        track("ivideo_like", feed.genGIOVariable)
    }

    fun ivideoUnLike(feed: IslandTvFeedModel?) {
        if (feed == null) return
        track("ivideo_unlike", feed.genGIOVariable)
    }

    /**
     * shareTo is non-nullable here, so unlike feedShare there is no share-target guard, and an
     * empty string is sent as is.
     */
    fun ivideoShare(feed: IslandTvFeedModel?, shareTo: String) {
        if (feed == null) return

        val variable = feed.genGIOVariable

        variable.put("shareTo", shareTo)
        track("ivideo_share", variable)
    }

    /**
     * The comment type and content are written as given. Unlike feedComment, no mention fields are
     * added.
     */
    fun ivideoComment(feed: IslandTvFeedModel?, commentType: String, commentContent: String) {
        if (feed == null) return
        val variable = feed.genGIOVariable

        variable.put("commentType", commentType)
        variable.put("commentContent", commentContent)
        track("ivideo_comment", variable)
    }

    fun ivideoFavoriteDel(feed: IslandTvFeedModel?) {
        if (feed == null) return
        track("ivideo_favorite_del", feed.genGIOVariable)
    }

    fun ivideoFavoriteAdd(feed: IslandTvFeedModel?) {
        if (feed == null) return
        track("ivideo_favorite_add", feed.genGIOVariable)
    }

    /**
     * Accepts a ready payload and adds nothing to it. A null payload is dropped, which is what
     * genIVideoPlayVariable returns for a null feed.
     */
    fun ivideo_play(variable: JSONObject?) {
        if (variable == null) return
        track("ivideo_play", variable)
    }

    /**
     * Needs both a feed and its music_link. musicPlayPercent is stored as the caller's Float with
     * no range check. A NaN or infinite value makes JSONObject.put throw JSONException.
     */
    fun playMusic(feed: Feed?, musicPlayPercent: Float) {
        if (feed == null) return
        val music = feed.music_link ?: return

        val variable = feed.genGIOVariable

        variable.put("musicName", music.name)

        variable.put("musicPlayPercent", musicPlayPercent)

        track("play_music", variable)
    }

    /**
     * Builds the island fields from the Tag itself rather than from a genGIOVariable. Tag.energy
     * is stored under islandVolume. A null shareTo drops the event.
     */
    fun islandShare(tag: Tag?, shareTo: String?) {
        if (tag == null) return
        if (shareTo == null) return
        val variable = JSONObject()

        variable.put("islandId", tag.id)
        variable.put("islandName", tag.name)
        variable.put("islandVolume", tag.energy)
        variable.put("islandLevel", tag.level)

        variable.put("shareTo", shareTo)


        track("island_share", variable)
    }


    /**
     * Has no guard, so any event name, including an empty one, is recorded.
     */
    fun calendar_event(eventName: String) {
        val variable = JSONObject()
        variable.put("eventName", eventName)
        track("calendar_event", variable)
    }

    /**
     * The caller's JSONObject is passed straight through as the payload. A null object records
     * nothing.
     */
    fun examBrowserClose(quizStep: JSONObject?) {
        if (quizStep == null) return
        track("exam_browserClose", quizStep)
    }

    /**
     * Needs a Tag. loginIslandFrom is written as given, even when empty.
     */
    fun loginIsland(tag: Tag?, loginIslandFrom: String) {
        if (tag == null) return
        val variable = JSONObject()
        variable.put("islandId", tag.id)
        variable.put("islandName", tag.name)
        variable.put("loginIslandFrom", loginIslandFrom)

        track("login_island", variable)
    }

    /**
     * Both values are written as given, with no guard for empty strings.
     */
    fun quickComments(quickCommentContent: String, quickCommentType: String) {
        val variable = JSONObject()
        variable.put("quickCommentContent", quickCommentContent)
        variable.put("quickCommentType", quickCommentType)

        track("quick_comments", variable)
    }

    /**
     * Needs a non-empty exposurePath. The other keys depend on which inputs are present. Path
     * alone gives one key. Adding a Tag adds islandId and islandName. Adding a profile adds four
     * user keys. exposureSonPath is added only when it is not empty.
     */
    fun list_exposure(
        exposurePath: String?,
        exposureSonPath: String = String(),
        tag: Tag? = null,
        userProfile: UserProfile? = null
    ) {
        if (exposurePath.isNullOrEmpty()) return
        val variable = JSONObject()

        variable.put("exposurePath", exposurePath)
        if (tag != null) {
            variable.put("islandId", tag.id)
            variable.put("islandName", tag.name)
        }
        if (userProfile != null) {
            variable.put("userId", userProfile.uid)
            variable.put("userName", userProfile.info.nickname)
            variable.put("userLevel", userProfile.info.level)
            variable.put("userIdentity", userProfile.identity.identity)
        }
        if (exposureSonPath.isNotEmpty()) {
            variable.put("exposureSonPath", exposureSonPath)
        }

        track("list_exposure", variable)
    }

    /**
     * Only a null url is dropped. An empty url is still recorded.
     */
    fun browserOpen(url: String?) {
        if (url == null) return
        val variable = JSONObject()
        variable.put("browserUrl", url)
        track("browser_open", variable)
    }

    /**
     * Same fallback rule for from as show_feed, but recorded under the media event name.
     */
    fun showMedia(feed: Feed?, from: String?) {
        if (feed == null) return
        val variable = feed.genGIOVariable
        variable.put("from", if (from.isNullOrEmpty()) "其他" else from)
        track("show_media", variable)
    }

    /**
     * Adds the comment's id, text and author to the feed payload. Both the feed and the comment
     * are required.
     */
    fun commentLike(feed: Feed?, comment: Comment?) {
        if (feed == null) return
        if (comment == null) return
        val variable = feed.genGIOVariable
        variable.put("commentId", comment.id)
        variable.put("commentContent", comment.content.text)
        variable.put("commentUserId", comment.user.uid)
        variable.put("commentUserName", comment.user.info.nickname)

        // A null or empty parent_id marks a direct comment on the feed. Any other parent_id marks
        // a reply.
        val commentType = if (comment.parent_id.isNullOrEmpty()) "评论feed" else "回复评论"
        variable.put("commentType", commentType)

        track("comment_like", variable)
    }


    /**
     * Same shape as commentLike, with the video payload as its base. A direct comment gets the
     * video-specific label.
     */
    fun ivideoCommentLike(tvFeed: IslandTvFeedModel?, comment: Comment?) {
        if (tvFeed == null) return
        if (comment == null) return
        val variable = tvFeed.genGIOVariable
        variable.put("commentId", comment.id)
        variable.put("commentContent", comment.content.text)
        variable.put("commentUserId", comment.user.uid)
        variable.put("commentUserName", comment.user.info.nickname)

        val commentType = if (comment.parent_id.isNullOrEmpty()) "评论TV" else "回复评论"
        variable.put("commentType", commentType)

        track("ivideo_comment_like", variable)
    }

    /**
     * Converts both lengths to whole seconds, skips plays shorter than one second, and reports the
     * share of the video that was played.
     */
    fun playVideo(feed: Feed?, videoLength: Int, playDuration: Int) {
        if (feed == null) return
        // Integer division drops the remainder. For example, 30500 and 12999 become 30 and 12.
        val videoSeconds = videoLength / 1000
        val playSeconds = playDuration / 1000

        // A playDuration under 1000 gives playSeconds 0, so such a play is not recorded.
        if (playSeconds <= 0) return

        // The ratio is rounded to two decimals through String.format and parsed back, then clamped
        // to 0..1. For example, 12 / 30 formats as "0.40", which parses to 0.4. A video under one
        // second gives videoSeconds 0, and the Float division yields Infinity rather than
        // throwing; the clamp turns that into 1. Any exception while formatting or parsing yields
        // 0.
        val playPercentage = runCatching {
            ("%.2f".format(playSeconds.toFloat() / videoSeconds)).toFloat()
        }.getOrElse { 0F }.let { if (it > 1F) 1F else if (it < 0F) 0F else it }

        val variable = feed.genGIOVariable
        variable.put("videoLength", videoSeconds)
        variable.put("playDuration", playSeconds)
        variable.put("playPercentage", playPercentage)
        track("play_video", variable)
    }

    /**
     * All five fields are written as given. userId defaults to an empty string and is sent even
     * when empty.
     */
    fun search_result_click(
        searchPageFrom: String,
        searchResultFrom: String,
        searchResultStatus: String,
        searchResultText: String,
        userId: String = String()
    ) {
        val variable = JSONObject()

        variable.put("searchPageFrom", searchPageFrom)
        variable.put("searchResultFrom", searchResultFrom)
        variable.put("searchResultStatus", searchResultStatus)
        variable.put("searchResultText", searchResultText)
        variable.put("userId", userId)

        track("search_result_click", variable)
    }


    /**
     * Records the input text and page origin with no guard, so empty text is recorded too.
     */
    fun search_text_input(searchInputText: String, searchPageFrom: String) {
        val variable = JSONObject()
        variable.put("searchInputText", searchInputText)
        variable.put("searchPageFrom", searchPageFrom)


        track("search_text_input", variable)
    }

    /**
     * The profile, reason and channel must all be non-null, or nothing is recorded. Empty strings
     * still pass.
     */
    fun user_report(userProfile: UserProfile?, reportReason: String?, reportChannel: String?) {
        if (userProfile == null) return
        if (reportReason == null) return
        if (reportChannel == null) return

        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("reportReason", reportReason)
        variable.put("reportChannel", reportChannel)

        track("user_report", variable)
    }

    /**
     * This and the next two events send no payload, relying on track's null default for variable.
     */
    fun showPhoto() {
        track("show_photo")
    }

    fun screenShot() {
        track("screen_shot")
    }

    fun leaveIsland() {
        track("leave_island")
    }

    /**
     * Returns the payload instead of recording it. A null feed gives null, which ivideo_play then
     * drops. JSONObject.put removes the key when the value is null. A null listFrom or sonFrom
     * therefore leaves playPath or playSonPath absent, while the empty default writes an empty
     * string. playSumTime is truncated after dividing by 1000, so 90500 gives 90.
     */
    fun genIVideoPlayVariable(
        feed: IslandTvFeedModel?,
        enterPlayerTime: String,
        playSumTime: Long,
        reportType: String,
        listFrom: String? = String(),
        sonFrom: String? = String()
    ): JSONObject? {
        if (feed == null) return null
        val variable = feed.genGIOVariable

        variable.put("enterPlayerTime", enterPlayerTime)
        variable.put("playPath", listFrom)
        variable.put("playSonPath", sonFrom)
        variable.put("playSumTime", playSumTime / 1000)
        variable.put("reportType", reportType)

        return variable
    }

    /**
     * The push is dropped only when both title and content are empty. If either has text, both are
     * written.
     */
    fun pushClick(pushTitle: String, pushContent: String) {
        if (pushTitle.isEmpty() && pushContent.isEmpty()) return
        val variable = JSONObject()

        variable.put("pushTitle", pushTitle)
        variable.put("pushContent", pushContent)

        track("push_click", variable)
    }

    /**
     * Combines the feed payload with the comment's id, text, author and kind. The direct-or-reply
     * rule is the same parent_id test as commentLike. All three inputs must be non-null.
     */
    fun commentReport(feed: Feed?, comment: Comment?, reportReason: String?) {
        if (feed == null) return
        if (comment == null) return
        if (reportReason == null) return

        val variable = feed.genGIOVariable

        variable.put("commentId", comment.id)
        variable.put("commentContent", comment.content.text)

        variable.put("commentUserId", comment.user.uid)
        variable.put("commentUserName", comment.user.info.nickname)

        variable.put(
            "commentType", if (comment.parent_id.isNullOrEmpty()) "评论feed" else "回复评论"
        )
        variable.put("reportReason", reportReason)

        track("comment_report", variable)
    }

    /**
     * super_know, know and skip all build the same three keys, with the origin stored under
     * knowFrom. Only the event name differs.
     */
    fun super_know(userProfile: UserProfile?, from: String) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("knowFrom", from)
        track("super_know", variable)
    }

    fun know(userProfile: UserProfile?, from: String) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("knowFrom", from)

        track("know", variable)
    }

    fun skip(userProfile: UserProfile?, from: String) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("knowFrom", from)

        track("skip", variable)
    }

    fun remove_know(userProfile: UserProfile?, unfollowUserFrom: String) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)

        track("remove_know", variable)
    }

    /**
     * The gender filter value is written as given, with no guard.
     */
    fun filter(gender: String) {
        val variable = JSONObject()

        variable.put("gender", gender)

        track("filter", variable)
    }

    /**
     * The local jumpFrom shadows the parameter and replaces an empty value with the fallback
     * label. jumpFromMsg and jumpTo are sent unchanged.
     */
    fun jumpFromOutside(jumpFrom: String, jumpFromMsg: String, jumpTo: String) {
        val jumpFrom = jumpFrom.ifEmpty { "其他" }
        val variable = JSONObject()

        variable.put("jumpFrom", jumpFrom)
        variable.put("jumpFromMsg", jumpFromMsg)
        variable.put("jumpTo", jumpTo)

        track("jump_from_outside", variable)
    }

    /**
     * Needs a non-empty listFrom and a feed whose id is neither null nor empty. Feeds without an
     * id are never recorded.
     */
    fun feed_click(feed: Feed?, listFrom: String) {
        if (feed == null) return
        if (listFrom.isEmpty()) return
        if (feed.id.isNullOrEmpty()) return

        val variable = feed.genGIOVariable
        variable.put("listFrom", listFrom)

        track("feed_click", variable)
    }

    /**
     * Needs a room and a non-empty clubJoinInFrom. The optional strings default to empty and are
     * always written, so the payload carries all six keys even when the caller leaves them out.
     */
    fun club_participate(
        clubRoom: ClubRoom?,
        clubJoinInFrom: String,
        clubAreaType: String = String(),
        clubPublishFrom: String = String(),
        userId: String = String(),
        userName: String = String(),
        userIslandId: String = String(),
    ) {
        if (clubRoom == null) return
        if (clubJoinInFrom.isEmpty()) return
        val variable = clubRoom.genGIOVariable

        variable.put("clubJoinInFrom", clubJoinInFrom)
        variable.put("clubAreaType", clubAreaType)
        variable.put("clubPublishFrom", clubPublishFrom)


        variable.put("userId", userId)
        variable.put("userName", userName)
        variable.put("userIslandId", userIslandId)

        track("club_participate", variable)
    }

    /**
     * Adds the tapped member's id, nickname, pid, role and club area to the room payload. Both the
     * room and the member are required.
     */
    fun club_avatar_click(
        clubRoom: ClubRoom?, userProfile: ClubRoomUserProfile?, userClubArea: String
    ) {
        if (clubRoom == null) return
        if (userProfile == null) return

        val variable = clubRoom.genGIOVariable


        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("userIslandId", userProfile.pid)
        // Roles are checked in the order host, speaker, listener, and the first flag that is true
        // wins. A member flagged as both host and speaker reports host. A member with no flag set
        // gets an empty string.
        val userClubRole = if (userProfile.isRoleHost) {
            "岛主"
        } else if (userProfile.isRoleSpeaker) {
            "speaker"
        } else if (userProfile.isRoleListener) {
            "围观"
        } else {
            ""
        }

        variable.put("userClubRole", userClubRole)

        variable.put("userClubArea", userClubArea)

        track("club_avatar_click", variable)
    }

    /**
     * The profile is optional. Without it, only the invite source and type are added to the room
     * payload. With it, the user keys are added and isOnline picks one of two state labels.
     */
    fun club_invite_join(
        clubRoom: ClubRoom?,
        userProfile: UserProfile? = null,
        clubInviteFrom: String,
        clubInviteType: String
    ) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable

        variable.put("clubInviteFrom", clubInviteFrom)
        variable.put("clubInviteType", clubInviteType)

        if (userProfile != null) {
            variable.put("userId", userProfile.uid)
            variable.put("userName", userProfile.info.nickname)
            variable.put("userIslandId", userProfile.pid)
            variable.put("userState", if (userProfile.isOnline) "在线" else "非在线")
        }

        track("club_invite_join", variable)
    }

    /**
     * Same as club_invite_join without the source and online-state fields. The user keys appear
     * only when a profile is given.
     */
    fun club_invite_mike(
        clubRoom: ClubRoom?, userProfile: UserProfile? = null, clubInviteType: String
    ) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("clubInviteType", clubInviteType)

        if (userProfile != null) {
            variable.put("userId", userProfile.uid)
            variable.put("userName", userProfile.info.nickname)
            variable.put("userIslandId", userProfile.pid)
        }
        track("club_invite_mike", variable)
    }

    /**
     * The user fields and clickButton default to empty strings and are always written. Only a null
     * room drops the event.
     */
    fun club_invite_join_tips_click(
        clubRoom: ClubRoom?,
        userId: String = String(),
        userName: String = String(),
        userIslandId: String = String(),
        clickButton: String = String()
    ) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable

        variable.put("userId", userId)
        variable.put("userName", userName)
        variable.put("userIslandId", userIslandId)

        variable.put("clickButton", clickButton)

        track("club_invite_join_tips_click", variable)
    }

    /**
     * Same shape as club_invite_join_tips_click, under the mike invite event name.
     */
    fun club_invite_mike_tips_click(
        clubRoom: ClubRoom?,
        userId: String = String(),
        userName: String = String(),
        userIslandId: String = String(),
        clickButton: String = String()
    ) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable

        variable.put("userId", userId)
        variable.put("userName", userName)
        variable.put("userIslandId", userIslandId)

        variable.put("clickButton", clickButton)

        track("club_invite_mike_tips_click", variable)
    }

    /**
     * Sends the room payload with nothing added.
     */
    fun club_shrink(clubRoom: ClubRoom?) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        track("club_shrink", variable)
    }

    /**
     * playSumTime is divided by 1000 with the remainder dropped, so 90500 is stored as 90.
     */
    fun club_leave(clubRoom: ClubRoom?, clubLeaveType: String, playSumTime: Long) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("clubLeaveType", clubLeaveType)
        variable.put("playSumTime", playSumTime / 1000)
        track("club_leave", variable)
    }

    /**
     * Raise-hand, cancel-raise-hand and mike open/close events each add only their origin string
     * to the room payload.
     */
    fun club_raise_hand(clubRoom: ClubRoom?, clubRaiseHandFrom: String) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("clubRaiseHandFrom", clubRaiseHandFrom)
        track("club_raise_hand", variable)
    }

    fun club_open_Mike(clubRoom: ClubRoom?, clubMikeFrom: String) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("clubMikeFrom", clubMikeFrom)
        track("club_open_Mike", variable)
    }

    fun club_close_Mike(clubRoom: ClubRoom?, clubMikeFrom: String) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("clubMikeFrom", clubMikeFrom)
        track("club_close_Mike", variable)
    }

    fun recent_visit(recentVisit: String) {
        val variable = JSONObject()
        variable.put("recentVisit", recentVisit)
        track("recent_visit", variable)
    }

    fun interact_mes_click(mesContent: String) {
        val variable = JSONObject()
        variable.put("mesContent", mesContent)
        track("interact_mes_click", variable)
    }

    /**
     * Announcement events start from the ClubNotice's genGIOVariable instead of the room's.
     */
    fun yuliao_announce(clubNotice: ClubNotice?) {
        if (clubNotice == null) return
        val variable = clubNotice.genGIOVariable
        track("yuliao_announce", variable)
    }

    fun yuliao_report(clubRoom: ClubRoom?) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        track("yuliao_report", variable)
    }

    fun club_cancel_raise_hand(clubRoom: ClubRoom?, clubRaiseHandFrom: String) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("clubRaiseHandFrom", clubRaiseHandFrom)
        track("club_cancel_raise_hand", variable)
    }

    fun club_avatar_double_click(clubRoom: ClubRoom?, userProfile: ClubRoomUserProfile?) {
        if (clubRoom == null) return
        if (userProfile == null) return
        val variable = clubRoom.genGIOVariable

        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("userIslandId", userProfile.pid)

        val userClubRole = if (userProfile.isRoleHost) {
            "岛主"
        } else if (userProfile.isRoleSpeaker) {
            "speaker"
        } else if (userProfile.isRoleListener) {
            "围观"
        } else {
            ""
        }
        variable.put("userClubRole", userClubRole)

        track("club_avatar_double_click", variable)
    }

    /**
     * The payload comes entirely from Message.getGenGIOVariable().
     */
    fun club_room_events(message: Message?) {
        if (message == null) return
        val variable = message.getGenGIOVariable()
        track("club_room_events", variable)
    }

    /**
     * Codes 0 and 1 get their own labels. Any other code is written as its decimal text, so 5
     * becomes "5".
     */
    fun club_background(clubRoom: ClubRoom?, backgroundType: Int) {
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable
        variable.put("backgroundType", when (backgroundType) {
            0 -> "此刻"
            1 -> "本地图片"
            else -> backgroundType.toString()
        })
        track("club_background", variable)
    }

    /**
     * Needs a profile. Its uid, nickname and pid are combined with the caller's from value.
     */
    fun recommend_avatar_click(userProfile: UserProfile?, from: String) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userName", userProfile.info.nickname)
        variable.put("userIslandId", userProfile.pid)
        variable.put("from", from)

        track("recommend_avatar_click", variable)
    }

    /**
     * Records the connection result string as given.
     */
    fun grpc_connet(result: String) {
        val variable = JSONObject()
        variable.put("result", result)
        track("grpc_connet", variable)
    }

    fun yuliao_announce_publish_success(clubNotice: ClubNotice?, publishType: String) {
        if (clubNotice == null) return
        val variable = clubNotice.genGIOVariable

        variable.put("publishType", publishType)

        track("yuliao_announce_publish_success", variable)
    }

    /**
     * Both the announcement and the guest profile are required. The guest fields are stored under
     * guest-prefixed keys so they do not clash with keys the announcement payload may already
     * hold.
     */
    fun yuliao_announce_add_guest(clubNotice: ClubNotice?, userProfile: UserProfile?) {
        if (clubNotice == null) return
        if (userProfile == null) return
        val variable = clubNotice.genGIOVariable

        variable.put("guestUserId", userProfile.uid)
        variable.put("guestUserIslandId", userProfile.pid)
        variable.put("guestUserName", userProfile.info.nickname)

        track("yuliao_announce_add_guest", variable)
    }

    fun yuliao_announce_share(clubNotice: ClubNotice?, shareTo: String) {
        if (clubNotice == null) return

        val variable = clubNotice.genGIOVariable

        variable.put("shareTo", shareTo)

        track("yuliao_announce_share", variable)
    }

    fun yuliao_announce_join(clubNotice: ClubNotice?, content: String) {
        if (clubNotice == null) return

        val variable = clubNotice.genGIOVariable

        variable.put("content", content)

        track("yuliao_announce_join", variable)
    }

    /**
     * Builds the mention fields with the same rules as feedComment. Uids are joined with commas,
     * and names keep only texts longer than two characters with their first character removed.
     */
    fun yuliao_announce_comment(
        clubNotice: ClubNotice?,
        commentType: String,
        commentContent: String,
        at_users: ArrayList<AtUser>
    ) {
        if (clubNotice == null) return

        val variable = clubNotice.genGIOVariable

        variable.put("commentType", commentType)
        variable.put("commentContent", commentContent)

        var mentionUserId = String()
        for (child in at_users) {
            if (mentionUserId.isNotEmpty()) {
                mentionUserId += ","
            }
            mentionUserId += child.uid
        }
        variable.put("mentionUserId", mentionUserId)

        var mentionUser = String()
        for (child in at_users) {
            var atStr = child.text

            if (atStr.length > 2) {
                if (mentionUser.isNotEmpty()) {
                    mentionUser += ","
                }
                mentionUser += atStr.substring(1, atStr.length)
            }
        }
        variable.put("mentionUser", mentionUser)
        track("yuliao_announce_comment", variable)
    }

    /**
     * Same as commentLike, but uses the announcement payload and the announcement-specific label
     * for a direct comment.
     */
    fun yuliao_announce_comment_like(clubNotice: ClubNotice?, comment: Comment?) {
        if (clubNotice == null) return

        if (comment == null) return

        val variable = clubNotice.genGIOVariable

        variable.put("commentId", comment.id)
        variable.put("commentContent", comment.content.text)

        variable.put("commentUserId", comment.user.uid)
        variable.put("commentUserName", comment.user.info.nickname)

        val commentType = if (comment.parent_id.isNullOrEmpty()) "评论通告" else "回复评论"
        variable.put("commentType", commentType)

        track("yuliao_announce_comment_like", variable)
    }

    /**
     * Mark and unmark events send the announcement payload with nothing added.
     */
    fun yuliao_announce_mark(clubNotice: ClubNotice?) {
        if (clubNotice == null) return

        val variable = clubNotice.genGIOVariable

        track("yuliao_announce_mark", variable)
    }

    fun yuliao_announce_mark_del(clubNotice: ClubNotice?) {
        if (clubNotice == null) return

        val variable = clubNotice.genGIOVariable

        track("yuliao_announce_mark_del", variable)
    }

    /**
     * Banner events use the Banner's genGIOVariable as the whole payload.
     */
    fun announce_banner(banner: Banner?) {
        if (banner == null) return

        val variable = banner.genGIOVariable

        track("announce_banner", variable)
    }

    /**
     * Only the uid and pid are sent for this event and for the password change. No nickname is
     * included.
     */
    fun user_change_phone_number(userProfile: UserProfile?) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userIslandId", userProfile.pid)

        track("user_change_phone_number", variable)
    }

    fun user_change_password(userProfile: UserProfile?) {
        if (userProfile == null) return
        val variable = JSONObject()
        variable.put("userId", userProfile.uid)
        variable.put("userIslandId", userProfile.pid)

        track("user_change_password", variable)
    }

    /**
     * The payment request, success and failure events all send the same PayParams payload; only
     * the event name differs.
     */
    fun request_payment(payParams: PayParams?) {
        if (payParams == null) return

        val variable = payParams.getGenGIOVariable()

        track("request_payment", variable)
    }

    fun pay_success(payParams: PayParams?) {
        if (payParams == null) return

        val variable = payParams.getGenGIOVariable()

        track("pay_success", variable)
    }

    fun pay_failure(payParams: PayParams?) {
        if (payParams == null) return

        val variable = payParams.getGenGIOVariable()

        track("pay_failure", variable)
    }

    /**
     * Reads the current user's profile from the AppToken singleton at the time of the call. isVip
     * picks one of two labels.
     */
    fun vip_center() {
        val variable = JSONObject()
        variable.put(
            "vipCenterType",
            if (AppToken.getInstance().userProfile.isVip) "VIP" else "普通用户"
        )

        track("vip_center", variable)
    }

    /**
     * The caller's from value is stored under the exposurePath key, not under a from key.
     */
    fun pay_pop(payType: String, from: String) {
        val variable = JSONObject()

        variable.put("payType", payType)
        variable.put("exposurePath", from)

        track("pay_pop", variable)
    }


    /**
     * Impression version of feed_click, with the same listFrom and feed-id guards plus a required
     * View.
     */
    fun feedList(view: View?, feed: Feed?, listFrom: String) {
        if (view == null) return
        if (feed == null) return
        if (listFrom.isEmpty()) return
        if (feed.id.isNullOrEmpty()) return

        val variable = feed.genGIOVariable
        variable.put("listFrom", listFrom)
        view.markViewImpression("feed_list", variable = variable)
    }

    /**
     * A null or empty listFrom drops the impression. A null sonFrom leaves exposureSonPath out,
     * because JSONObject.put with null removes the key. The empty default writes an empty string.
     */
    fun iVideoExposure(
        view: View?, feed: IslandTvFeedModel?, listFrom: String? = String(), sonFrom: String? = String()
    ) {
        if (view == null) return
        if (feed == null) return
        if (listFrom.isNullOrEmpty()) return

        val variable = feed.genGIOVariable
        variable.put("exposurePath", listFrom)
        variable.put("exposureSonPath", sonFrom)
        view.markViewImpression("ivideo_exposure", variable = variable)
    }

    /**
     * Needs only a View. The event name is written as given.
     */
    fun calendarEventExposure(view: View?, eventName: String) {
        if (view == null) return
        val variable = JSONObject()
        variable.put("eventName", eventName)
        view.markViewImpression("calendar_event_exposure", variable = variable)
    }

    /**
     * Rooms with a null or empty id are skipped. areaType is added as given.
     */
    fun club_list(view: View?, clubRoom: ClubRoom?, areaType: String) {
        if (view == null) return
        if (clubRoom == null) return
        if (clubRoom.id.isNullOrEmpty()) return
        val variable = clubRoom.genGIOVariable
        variable.put("areaType", areaType)

        view.markViewImpression("club_list", variable = variable)
    }

    /**
     * Impression counterpart of club_invite_join_tips_click. It has no clickButton field, and the
     * user fields default to empty strings.
     */
    fun club_invite_join_tips_exposure(
        view: View?,
        clubRoom: ClubRoom?,
        userId: String = String(),
        userName: String = String(),
        userIslandId: String = String(),
    ) {
        if (view == null) return
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable

        variable.put("userId", userId)
        variable.put("userName", userName)
        variable.put("userIslandId", userIslandId)

        view.markViewImpression("club_invite_join_tips_exposure", variable = variable)
    }

    /**
     * Same shape as club_invite_join_tips_exposure, under the mike invite impression name.
     */
    fun club_invite_mike_tips_exposure(
        view: View?,
        clubRoom: ClubRoom?,
        userId: String = String(),
        userName: String = String(),
        userIslandId: String = String(),
    ) {
        if (view == null) return
        if (clubRoom == null) return
        val variable = clubRoom.genGIOVariable

        variable.put("userId", userId)
        variable.put("userName", userName)
        variable.put("userIslandId", userIslandId)

        view.markViewImpression("club_invite_mike_tips_exposure", variable = variable)
    }

    /**
     * Requires both the View and the announcement. The announcement payload is sent unchanged.
     */
    fun yuliao_announce_exposure(view: View?, clubNotice: ClubNotice?) {
        if (view == null) return
        if (clubNotice == null) return
        val variable = clubNotice.genGIOVariable

        view.markViewImpression("yuliao_announce_exposure", variable = variable)
    }

    /**
     * Requires both the View and the banner. The banner payload is sent unchanged.
     */
    fun announce_banner_exposure(view: View?, banner: Banner?) {
        if (view == null) return
        if (banner == null) return
        val variable = banner.genGIOVariable

        view.markViewImpression("announce_banner_exposure", variable = variable)
    }

    // No-op: impressions are not reported anywhere.
    private fun View.markViewImpression(
        eventName: String,
        visibleScale: Float = 0.8f,
        variable: JSONObject
    ) {
    }


}
