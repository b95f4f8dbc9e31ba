package com.rentevio.android.utils

import java.io.Serializable
import java.net.URLDecoder

class RouterScheme : Serializable {
    companion object {
        /**
         * Prefix shared by every TYPE_* string and checked by isRouter; genActionHost appends the
         * host directly after it.
         */
        const val ACTION_SCHEME = "rentevio://"

        // action
        fun isRouter(action: String?) = action?.startsWith(ACTION_SCHEME) ?: false

        fun genActionHost(host: String): String {
            return ACTION_SCHEME + host
        }

        /**
         * Returns null for null or empty input, and also when anything thrown while building
         * escapes splitQuery, after logging it. The action keeps the full string, query included,
         * which is why the is* checks use startsWith instead of equality.
         */
        fun genRouterScheme(content: String?): RouterScheme? {
            if (content.isNullOrEmpty()) {
                return null
            }

            return try {
                val routerScheme = RouterScheme()
                routerScheme.action = content
                routerScheme.params = splitQuery(content)
                routerScheme
            } catch (e: Throwable) {
                LogUtils.e(e)
                null
            }
        }

        private fun splitQuery(content: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            var originString = content

            if (StringUtils.isEmpty(originString)) {
                return params
            }

            // indexOf finds the first '?', so any later '?' stays part of the query text and ends
            // up inside a key or value.
            if (originString.contains("?")) {
                originString = originString.substring(
                        originString.indexOf("?", startIndex = 0, ignoreCase = false) + 1)
            }

            // trailing empty segments are dropped, as with Java's String.split
            val pairs = originString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                for (pair in pairs) {
                    val idx = pair.indexOf("=")
                    val key = pair.substring(0, idx)
                    var value = pair.substring(idx + 1)
                    val decodeKey = URLDecoder.decode(key, "UTF-8")
                    // Values beginning with data:image are stored undecoded, so their '+' and '%'
                    // sequences stay as written; keys are always decoded.
                    if (!value.startsWith("data:image")) {
                        value = URLDecoder.decode(value, "UTF-8")
                    }
                    params[decodeKey] = value
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            return params
        }

        // 开屏
        val TYPE_START: String
            get() = genActionHost("start")

        // 大首页
        val TYPE_HOMEPAGE: String
            get() = genActionHost("homePage")

        // 伊岛fm
        val TYPE_HOME_FM: String
            get() = genActionHost("homeFM")

        // 自由发现频道
        val TYPE_DRIFTING: String
            get() = genActionHost("drifting")

        // 我 页面
        val TYPE_MINE: String
            get() = genActionHost("mine")

        // 消息 页面
        val TYPE_MESSAGE: String
            get() = genActionHost("message")

        // 岛详情
        val TYPE_ISLAND_PROFILE: String
            get() = genActionHost("islandProfile")

        // 用户详情
        val TYPE_USER_PROFILE: String
            get() = genActionHost("userProfile")

        // feed详情
        val TYPE_FEED: String
            get() = genActionHost("feed")

        // 点击多媒体图片
        val TYPE_MEDIA: String
            get() = genActionHost("media")

        // 设置/用户登出之类的
        val TYPE_USER_SETTING: String
            get() = genActionHost("userSetting")

        // 邀请好友通用跳转
        val TYPE_INVITATION_FRIEND: String
            get() = genActionHost("invitationFriend")

        // webview 通用跳转
        val TYPE_WEB_VIEW: String
            get() = genActionHost("webview")

        // 岛排行榜 页面
        val TYPE_ISLAND_RANK: String
            get() = genActionHost("islandRank")

        // 分享菜单
        val TYPE_SHARE_POPUP: String
            get() = genActionHost("sharePopup")

        // 跳转到视频播放
        val TYPE_I_VIDEO: String
            get() = genActionHost("iVideo")

        // app store 应用评分
        val TYPE_APP_RATING: String
            get() = genActionHost("appRating")

        // 跳转到发布 Popup
        val TYPE_PUBLISH: String
            get() = genActionHost("publish")

        // 搜索tag 跳转
        val TYPE_SEARCH_TAG: String
            get() = genActionHost("searchTag")

        // 俱乐部
        val TYPE_CLUB: String
            get() = genActionHost("club")

        // 活动页关注活动推送
        val TYPE_EVENT_FOLLOW: String
            get() = genActionHost("eventFollow")

        // 活动页取消关注活动推送
        val TYPE_EVENT_UN_FOLLOW: String
            get() = genActionHost("eventUnfollow")

        // 推送跳转到最近新增关注/拉黑/屏蔽 页面
        val TYPE_NOTIFICATION_USER_LIST: String
            get() = genActionHost("notificationUserList")

        // 跳转到找好友页面
        val TYPE_FIND_FRIEND: String
            get() = genActionHost("findFriend")

        // 跳转到公告页
        val TYPE_NOTICE: String
            get() = genActionHost("notice")

        // 跳转到精选页
        val TYPE_NOTICES: String
            get() = genActionHost("notices")

        // 强制升级页
        val TYPE_APP_UPGRADE: String
            get() = genActionHost("appUpgrade")

        // 跳转到IM
        val TYPE_IM: String
            get() = genActionHost("im")

        // VIP Center
        val TYPE_VIP_CENTER: String
            get() = genActionHost("vipCenter")
    }

    var action: String = ""
    /**
     * Decoded query pairs from splitQuery, read through paramsValue.
     */
    var params: HashMap<String, String> = HashMap()

    // 开屏
    val isStart: Boolean
        get() = action.startsWith(TYPE_START)

    // 大首页
    val isHomePage: Boolean
        get() = action.startsWith(TYPE_HOMEPAGE)

    // 伊岛fm
    val isHomeFM: Boolean
        get() = action.startsWith(TYPE_HOME_FM)

    // 自由发现频道
    val isDrifting: Boolean
        get() = action.startsWith(TYPE_DRIFTING)

    // 我 页面
    val isMine: Boolean
        get() = action.startsWith(TYPE_MINE)

    // 消息 页面
    val isMessage: Boolean
        get() = action.startsWith(TYPE_MESSAGE)

    // 岛详情 页面
    val isIslandProfile: Boolean
        get() = action.startsWith(TYPE_ISLAND_PROFILE)

    // 用户详情
    val isUserProfile: Boolean
        get() = action.startsWith(TYPE_USER_PROFILE)

    // feed详情
    val isFeed: Boolean
        get() = action.startsWith(TYPE_FEED)

    // 多媒体
    val isMedia: Boolean
        get() = action.startsWith(TYPE_MEDIA)

    // 设置/用户登出之类的
    val isUserSetting: Boolean
        get() = action.startsWith(TYPE_USER_SETTING)

    // 邀请好友通用跳转
    val isInvitationFriend: Boolean
        get() = action.startsWith(TYPE_INVITATION_FRIEND)

    // webview 通用跳转
    val isWebView: Boolean
        get() = action.startsWith(TYPE_WEB_VIEW)

    // 岛排行榜 页面
    val isIslandRank: Boolean
        get() = action.startsWith(TYPE_ISLAND_RANK)

    // 分享菜单
    val isSharePopup: Boolean
        get() = action.startsWith(TYPE_SHARE_POPUP)

    // 跳转到视频播放页
    val isIVideo: Boolean
        get() = action.startsWith(TYPE_I_VIDEO)

    // 写评分
    val isAppRating: Boolean
        get() = action.startsWith(TYPE_APP_RATING)

    // Publish Popup
    val isPublish: Boolean
        get() = action.startsWith(TYPE_PUBLISH)

    // 搜索tag 跳转
    val isSearchTag: Boolean
        get() = action.startsWith(TYPE_SEARCH_TAG)

    // 俱乐部
    val isClub: Boolean
        get() = action.startsWith(TYPE_CLUB)

    // 活动页关注活动推送
    val isEventFollow: Boolean
        get() = action.startsWith(TYPE_EVENT_FOLLOW)

    // 活动页取消关注活动推送
    val isEventUnFollow: Boolean
        get() = action.startsWith(TYPE_EVENT_UN_FOLLOW)

    // 推送跳转到最近新增关注/拉黑/屏蔽 页面
    val isNotificationUserList: Boolean
        get() = action.startsWith(TYPE_NOTIFICATION_USER_LIST)

    // 找朋友
    val isFindFriend: Boolean
        get() = action.startsWith(TYPE_FIND_FRIEND)

    // 公告页
    val isNotice: Boolean
        get() = action.startsWith(TYPE_NOTICE) && !action.startsWith(TYPE_NOTICES)

    // 精选页
    val isNotices: Boolean
        get() = action.startsWith(TYPE_NOTICES)

    // app upgrade
    val isAppUpgrade: Boolean
        get() = action.startsWith(TYPE_APP_UPGRADE)

    // im
    val isIm: Boolean
        get() = action.startsWith(TYPE_IM)

    // vip center
    val isVipCenter: Boolean
        get() = action.startsWith(TYPE_VIP_CENTER)

    /**
     * Like every named accessor below, reads one query key through paramsValue, so an absent key
     * gives an empty string, never null.
     */
    val islandId: String
        get() = paramsValue("islandId")

    val tab: String
        get() = paramsValue("tab")

    val passportId: String
        get() = paramsValue("passportId")

    val feedId: String
        get() = paramsValue("feedId")

    val commentId: String
        get() = paramsValue("commentId")

    val url: String
        get() = paramsValue("url")

    val topFeedId: String
        get() = paramsValue("topFeedId")

    val type: String
        get() = paramsValue("type")

    val subType: String
        get() = paramsValue("subType")

    val image: String
        get() = paramsValue("image")

    val videoId: String
        get() = paramsValue("videoId")

    val openDiscover: String
        get() = paramsValue("openDiscover")

    val jumpFrom: String
        get() = paramsValue("jumpFrom")

    val jumpFromMsg: String
        get() = paramsValue("jumpFromMsg")

    val uid: String
        get() = paramsValue("uid")

    val roomId: String
        get() = paramsValue("roomId")

    val notificationId: String
        get() = paramsValue("notificationId")

    val noticeId: String
        get() = paramsValue("noticeId")

    val mode: String
        get() = paramsValue("mode")

    /**
     * Missing keys map to an empty string, so callers cannot tell an absent key from one written
     * as "key=" with no value.
     */
    fun paramsValue(param: String): String {
        return params[param] ?: ""
    }
}
