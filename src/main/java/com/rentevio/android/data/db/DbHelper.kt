/*
 * Stores app settings, one-time guide flags, debug switches and small cached objects in key-value
 * preferences through PreferenceUtils, each exposed as a getter/setter pair. Keys that include
 * AppToken.instance.uid are scoped to a user, so those calls read and write whichever account's
 * uid is current at the moment of the call. Structured values such as the app config,
 * qualification, emoticons, floating position and feed draft are stored as JSON strings through
 * GsonUtils and parsed again on every read, with fallbacks for empty or unparsable data. The
 * properties at the end only forward to these functions, so every property read goes back to the
 * preferences.
 */
package com.rentevio.android.data.db

import com.google.gson.reflect.TypeToken
import com.rentevio.android.data.model.FloatingPlayerPosition
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Qualification
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.FileUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.PreferenceUtils
import com.rentevio.android.utils.ScreenUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File

object DbHelper {

    // 检测App版本更新，当天用户提示的次数
    fun setAppVersionCheckToastDay(value: String) {
        // Stores whatever day string the caller passes; getAppVersionCheckToastDay returns an
        // empty string until one has been stored.
        PreferenceUtils.putString("global.appVersionCheckToastDay", value)
    }

    fun getAppVersionCheckToastDay(): String {
        return PreferenceUtils.getString("global.appVersionCheckToastDay", "")
    }

    // 是否打开IslandTV弹幕
    fun setIslandTVOpenDan(value: Boolean) {
        PreferenceUtils.putBoolean("global.isIslandTVOpenDan", value)
    }

    fun isIslandTVOpenDan(): Boolean {
        // Defaults to true, so the option reads as on until the user stores false.
        return PreferenceUtils.getBoolean("global.isIslandTVOpenDan", true)
    }

    /** Property form of isIslandTVOpenDan()/setIslandTVOpenDan(), for callers that use it as a property. */
    var isIslandTVOpenDan: Boolean
        @JvmName("isIslandTVOpenDanValue") get() = isIslandTVOpenDan()
        @JvmName("setIslandTVOpenDanValue") set(value) = setIslandTVOpenDan(value)

    fun setCreateDialogValue(value: Int) {
        PreferenceUtils.putInt("global.createDialogValue", value)
    }

    fun getCreateDialogValue(): Int {
        return PreferenceUtils.getInt("global.createDialogValue", 0)
    }

    // DEBUG 地址选择
    fun setDebugSelectIp(value: Int) {
        PreferenceUtils.putInt("global.debugSelectIp", value)
    }

    fun getDebugSelectIp(): Int {
        return PreferenceUtils.getInt("global.debugSelectIp", 2)
    }

    // 下度推荐，上次显示的时间
    fun setRecommendShowTime(value: Long) {
        // The key ends with the current uid, so each account keeps its own last-shown time, and a
        // value written under one uid is not seen after the uid changes.
        PreferenceUtils.putLong("global.recommendShowTime.${AppToken.instance.uid}", value)
    }

    fun getRecommendShowTime(): Long {
        // Returns 0 when nothing has been stored for the current uid.
        return PreferenceUtils.getLong("global.recommendShowTime.${AppToken.instance.uid}", 0)
    }

    // 是否第一次动态
    fun setFirstCreateFeed(value: Boolean) {
        PreferenceUtils.putBoolean("global.firstCreateFeed", value)
    }

    fun isFirstCreateFeed(): Boolean {
        // Defaults to true and stays true until setFirstCreateFeed(false) is called;
        // isFirstGotoDrift and isFirstAgree follow the same pattern with their own keys.
        return PreferenceUtils.getBoolean("global.firstCreateFeed", true)
    }

    fun setFirstGotoDrift(value: Boolean) {
        PreferenceUtils.putBoolean("global.firstGotoDrift", value)
    }

    fun isFirstGotoDrift(): Boolean {
        return PreferenceUtils.getBoolean("global.firstGotoDrift", true)
    }

    fun setFirstAgree(value: Boolean) {
        PreferenceUtils.putBoolean("global.firstAgree", value)
    }

    fun isFirstAgree(): Boolean {
        return PreferenceUtils.getBoolean("global.firstAgree", true)
    }

    // 是否合规同意的，默认根据是否第一次打开
    fun setCompliance(value: Boolean) {
        PreferenceUtils.putBoolean("global.is_compliance", value)
    }

    fun isCompliance(): Boolean {
        // On the first call with no stored value, compliance is seeded from the agreement flag and
        // written back. A user whose firstAgree is already false gets true, and an install where
        // firstAgree is still true gets false. After that the stored value wins, and later changes
        // to firstAgree no longer affect it.
        if (!PreferenceUtils.contains("global.is_compliance")) {
            setCompliance(!isFirstAgree())
        }
        return PreferenceUtils.getBoolean("global.is_compliance", false)
    }

    fun setLoginUsagePermissionDay(value: String) {
        PreferenceUtils.putString("global.loginUsagePermissionDay", value)
    }

    fun getLoginUsagePermissionDay(): String {
        return PreferenceUtils.getString("global.loginUsagePermissionDay", "")
    }

    fun setShowNotificationsEnabled(value: Boolean) {
        PreferenceUtils.putBoolean("global.isShowNotificationsEnabled", value)
    }

    fun isShowNotificationsEnabled(): Boolean {
        return PreferenceUtils.getBoolean("global.isShowNotificationsEnabled", true)
    }

    fun setNotificationDialog(v: Long) {
        PreferenceUtils.putLong("global.notification.dialog", v)
    }

    fun getNotificationDialog(): Long {
        return PreferenceUtils.getLong("global.notification.dialog", 0)
    }

    fun setShowWorkTimeNotice(value: Long) {
        PreferenceUtils.putLong("global.isShowWorkTimeNotice", value)
    }

    fun isShowWorkTimeNotice(): Long {
        return PreferenceUtils.getLong("global.isShowWorkTimeNotice", 0)
    }

    // 显示未读取版本号公告
    fun setShowWorkVersionNotice(value: Int) {
        PreferenceUtils.putInt("global.isShowWorkVersionNotice", value)
    }

    fun isShowWorkVersionNotice(): Int {
        // Returns an Int that is 0 until a value is stored; isShowMsgNotificationVersion works the
        // same way under its own key.
        return PreferenceUtils.getInt("global.isShowWorkVersionNotice", 0)
    }

    // 是否显示动态举报小红点
    fun setShowReportFeedNotice(value: Boolean) {
        PreferenceUtils.putBoolean("global.isShowReportFeedNotice", value)
    }

    fun isShowReportFeedNotice(): Boolean {
        return PreferenceUtils.getBoolean("global.isShowReportFeedNotice", true)
    }

    fun setShowTalkFeedNotice(value: Boolean) {
        PreferenceUtils.putBoolean("global.isShowTalkFeedNotice", value)
    }

    fun isShowTalkFeedNotice(): Boolean {
        return PreferenceUtils.getBoolean("global.isShowTalkFeedNotice", true)
    }

    // 是否显示消息通知
    fun setShowMsgNotificationVersion(value: Int) {
        PreferenceUtils.putInt("global.isShowMsgNotificationVersion", value)
    }

    fun isShowMsgNotificationVersion(): Int {
        return PreferenceUtils.getInt("global.isShowMsgNotificationVersion", 0)
    }

    fun setShowMsgNotificationEnabled(value: Boolean) {
        PreferenceUtils.putBoolean("global.isShowMsgNotificationEnabled", value)
    }

    fun isShowMsgNotificationEnabled(): Boolean {
        return PreferenceUtils.getBoolean("global.isShowMsgNotificationEnabled", true)
    }

    // 首次打开的引导提示
    fun setShowFeedWatcherGuide(value: Boolean) {
        PreferenceUtils.putBoolean("global.isShowFeedWatcherGuide", value)
    }

    fun isShowFeedWatcherGuide(): Boolean {
        return PreferenceUtils.getBoolean("global.isShowFeedWatcherGuide", true)
    }

    fun setFloatingViewPosition4FeedWatcher(value: FloatingPlayerPosition) {
        // The whole position object is written as one JSON string, so a later read restores all of
        // its fields together.
        PreferenceUtils.putString("global.floatingViewPosition4FeedWatcher", GsonUtils.getInstance().toJson(value))
    }

    fun getFloatingViewPosition4FeedWatcher(): FloatingPlayerPosition {
        // This default is returned when nothing is stored or parsing fails. Its second argument is
        // half the screen height minus dpToPx(25): a 2000 px tall screen where dpToPx(25) gives 75
        // yields 1000 - 75 = 925. The third argument is dpToPx(12).
        var portPosition =
            FloatingPlayerPosition(0, ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(25), ScreenUtils.dpToPx(12), 0, false)
        val v = PreferenceUtils.getString("global.floatingViewPosition4FeedWatcher", "")
        if (v.isNotEmpty()) {
            // A parse failure inside runCatching is swallowed, leaving the default position in
            // place.
            runCatching {
                portPosition = GsonUtils.getInstance().fromJson(v, FloatingPlayerPosition::class.java)
            }
        }
        return portPosition
    }

    fun setQualification(qualification: Qualification?) {
        // The key carries the current uid, so each account keeps its own qualification, and the
        // object is serialized exactly as passed.
        PreferenceUtils.putString(
            "global.qualification.${AppToken.instance.uid}",
            GsonUtils.getInstance().toJson(qualification)
        )
    }

    fun getQualification(): Qualification? {
        // Reads the current uid's entry and parses it with no try or runCatching, so a parse
        // exception reaches the caller. This differs from getFeedDraft and getEmoticons.
        return GsonUtils.getInstance().fromJson(
            PreferenceUtils.getString("global.qualification.${AppToken.instance.uid}", ""),
            Qualification::class.java
        )
    }

    // 群主默认打开状态
    fun setOpenIMTeamManager(value: Boolean) {
        PreferenceUtils.putBoolean("global.isOpenIMTeamManager.${AppToken.instance.uid}", value)
    }

    fun isOpenIMTeamManager(): Boolean {
        // Defaults to false, unlike most flags here, and is kept per uid.
        return PreferenceUtils.getBoolean("global.isOpenIMTeamManager.${AppToken.instance.uid}", false)
    }

    // 自动下载
    fun setAutoDownloadWifi(value: Boolean) {
        PreferenceUtils.putBoolean("global.autoDownloadMode.WIFI", value)
    }

    fun getAutoDownloadWifi(): Boolean {
        // Not scoped by uid, so this choice is shared by every account on the device.
        return PreferenceUtils.getBoolean("global.autoDownloadMode.WIFI", true)
    }

    // 应用配置
    fun setAppConfig(value: AppConfig) {
        // The config is written before the AppConfigRefresh event is posted, so a subscriber that
        // calls getAppConfig in response reads the new value.
        PreferenceUtils.putString("global.configuration", GsonUtils.getInstance().toJson(value))
        EventBus.getDefault().post(EventModel(EventCode.AppConfigRefresh))
    }

    fun getAppConfig(): AppConfig {
        // An absent key is parsed as "{}", an object with no fields. If the parser still yields
        // null, a fresh AppConfig() is returned, so callers never receive null.
        return GsonUtils.getInstance()
            .fromJson(PreferenceUtils.getString("global.configuration", "{}"), AppConfig::class.java) ?: AppConfig()
    }

    // 保存表情数据
    fun setEmoticons(emoticons: ArrayList<UserEmoticon>) {
        // The list is stored per uid, and an empty list is written as an empty string rather than
        // as JSON.
        PreferenceUtils.putString(
            "emotions_${AppToken.instance.uid}",
            if (emoticons.isNotEmpty()) GsonUtils.getInstance().toJson(emoticons) else ""
        )
    }

    fun getEmoticons(): ArrayList<UserEmoticon> {
        val config = PreferenceUtils.getString("emotions_${AppToken.instance.uid}", "")
        return try {
            // A null parse result fails the !! check and, like any parse exception, lands in the
            // catch. The method therefore returns an empty list instead of null or throwing.
            GsonUtils.getInstance()
                .fromJson<ArrayList<UserEmoticon>>(
                    config,
                    object : TypeToken<ArrayList<UserEmoticon>>() {}.type
                )!!
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    // 草稿中的本地文件先复制到缓存目录，再保存草稿
    fun setFeedDraft(feed: Feed?) {
        // A null feed clears the current uid's draft right away, on the caller's thread, without
        // starting the coroutine.
        if (feed == null) {
            PreferenceUtils.putString("global.createFeedDraft.${AppToken.instance.uid}", "")
            return
        }
        // Copying runs in a GlobalScope coroutine, so setFeedDraft returns before the draft is
        // saved, and a getFeedDraft right after may still see the previous draft. The coroutine
        // also rewrites url fields on the passed Feed object in place.
        GlobalScope.launch {
            feed.images.forEachIndexed { index, image ->
                if (!File(image.url).exists()) return@forEachIndexed
                if (image.url.contains("com.rentevio.android/cache")) return@forEachIndexed
                // The copy's name is the cache directory plus the current millis, followed
                // directly by the image index. For example, time 1000 with image 3 gives 10003,
                // plus the suffix from BitmapUtils.getMimeType.
                val cacheFile = IslandApplication.getInstance().cacheDir.path + File.separatorChar +
                        System.currentTimeMillis() + index + "." +
                        BitmapUtils.getMimeType(image.url!!)
                // After copying, the image url points at the copy, so the JSON saved below refers
                // to the cache file rather than the original location.
                FileUtils.copyFile(File(image.url!!), File(cacheFile))
                image.url = cacheFile
            }
            feed.video?.apply {
                if (!File(url).exists()) return@apply
                if (url.contains("com.rentevio.android/cache")) return@apply
                // The video gets the same checks and copy, but its name has no index and its
                // suffix comes from FileUtils.getExtensionName.
                val cacheFile = IslandApplication.getInstance().cacheDir.path + File.separatorChar +
                        System.currentTimeMillis() + "." + FileUtils.getExtensionName(url!!)
                FileUtils.copyFile(File(url!!), File(cacheFile))
                url = cacheFile
            }
            // The background image is handled last with the same existence and cache-path checks,
            // and its name also has no index.
            feed.background.image.run {
                if (!File(url).exists()) return@run
                if (url.contains("com.rentevio.android/cache")) return@run
                val cacheFile = IslandApplication.getInstance().cacheDir.path + File.separatorChar +
                        System.currentTimeMillis() + "." +
                        BitmapUtils.getMimeType(url!!)
                FileUtils.copyFile(File(url!!), File(cacheFile))
                url = cacheFile
            }
            // The draft is saved only after all three copies finish, so the stored JSON holds the
            // rewritten cache paths.
            PreferenceUtils.putString("global.createFeedDraft.${AppToken.instance.uid}", GsonUtils.getInstance().toJson(feed))
        }
    }

    fun getFeedDraft(): Feed? {
        val v = PreferenceUtils.getString("global.createFeedDraft.${AppToken.instance.uid}", "")
        // An empty or absent draft returns null, and runCatching turns a parse failure into null
        // as well.
        if (v.isEmpty()) return null
        return runCatching {
            GsonUtils.getInstance().fromJson(v, Feed::class.java)
        }.getOrNull()
    }

    fun setFeedListDebug(value: Boolean) {
        PreferenceUtils.putBoolean("global.feedListDebug", value)
    }

    fun getFeedListDebug(): Boolean {
        // Both the stored flag and AppUtils.isDebug() must be true, so in non-debug builds this
        // returns false whatever was stored. getClubDebug, getHttp_log, getDisable_gw_ssl,
        // getHostPathReplace and getGrpc follow the same rule.
        return PreferenceUtils.getBoolean("global.feedListDebug", true) && AppUtils.isDebug()
    }

    fun setClubDebug(value: Boolean) {
        PreferenceUtils.putBoolean("global.clubDebug", value)
    }

    fun getClubDebug(): Boolean {
        return PreferenceUtils.getBoolean("global.clubDebug", true) && AppUtils.isDebug()
    }

    fun setClubRtmEnable(enable: Boolean) {
        PreferenceUtils.putBoolean("global.clubRtmEnable", enable)
    }

    fun getClubRtmEnable(): Boolean {
        // This is the reverse of the other debug switches: non-debug builds always get true, and
        // only debug builds read the stored flag, which defaults to true.
        return !AppUtils.isDebug() || PreferenceUtils.getBoolean("global.clubRtmEnable", true)
    }

    // 是否提示忽略电池优化
    fun setTipIgnoringBatteryOptimizations(value: Boolean) {
        PreferenceUtils.putBoolean("global.isTipIgnoringBatteryOptimizations", value)
    }

    fun isTipIgnoringBatteryOptimizations(): Boolean {
        return PreferenceUtils.getBoolean("global.isTipIgnoringBatteryOptimizations", true)
    }

    fun setHttp_log(enable: Boolean) {
        PreferenceUtils.putBoolean("global.http_log", enable)
    }

    fun getHttp_log(): Boolean {
        return PreferenceUtils.getBoolean("global.http_log", true) && AppUtils.isDebug()
    }

    fun setDisable_gw_ssl(enable: Boolean) {
        PreferenceUtils.putBoolean("global.disable_gw_ssl", enable)
    }

    fun getDisable_gw_ssl(): Boolean {
        return PreferenceUtils.getBoolean("global.disable_gw_ssl", true) && AppUtils.isDebug()
    }

    fun setHostPathReplace(enable: Boolean) {
        PreferenceUtils.putBoolean("global.hostPathReplace", enable)
    }

    fun getHostPathReplace(): Boolean {
        // Defaults to false, so even in debug builds replacement stays off until it is stored as
        // true. The old and new strings below are stored separately and are not checked here.
        return PreferenceUtils.getBoolean("global.hostPathReplace", false) && AppUtils.isDebug()
    }

    fun setHostPathReplaceOld(value: String) {
        PreferenceUtils.putString("global.hostPathReplace.old", value)
    }

    fun getHostPathReplaceOld(): String {
        return PreferenceUtils.getString("global.hostPathReplace.old", "")
    }

    fun setHostPathReplaceNew(value: String) {
        PreferenceUtils.putString("global.hostPathReplace.new", value)
    }

    fun getHostPathReplaceNew(): String {
        return PreferenceUtils.getString("global.hostPathReplace.new", "")
    }

    fun setGrpc(enable: Boolean) {
        PreferenceUtils.putBoolean("global.grpc", enable)
    }

    fun getGrpc(): Boolean {
        return PreferenceUtils.getBoolean("global.grpc", false) && AppUtils.isDebug()
    }

    // 用户的引导弹层只弹一次
    // 动态层点赞动画
    fun setGuideFloatFeedDetailLike(value: Boolean) {
        PreferenceUtils.putBoolean("global.isGuideFloatFeedDetailLike.${AppToken.instance.uid}", value)
    }

    fun isGuideFloatFeedDetailLike(): Boolean {
        // Per-uid guide flags default to true and stay true for an account until their setter
        // stores false. isGuideCreateFeedDialog, isFirstFollow, isGuideCardViewMore and isVipGuide
        // behave the same way.
        return PreferenceUtils.getBoolean("global.isGuideFloatFeedDetailLike.${AppToken.instance.uid}", true)
    }

    // 引导动态发布按钮是否显示过了
    fun setGuideCreateFeedDialog(value: Boolean) {
        PreferenceUtils.putBoolean("global.isGuideCreateFeedDialog.${AppToken.instance.uid}", value)
    }

    fun isGuideCreateFeedDialog(): Boolean {
        return PreferenceUtils.getBoolean("global.isGuideCreateFeedDialog.${AppToken.instance.uid}", true)
    }

    // 引导关注的弹窗
    fun setGuideFollowDialogShowTime(value: Long) {
        PreferenceUtils.putLong("global.guideFollowDialogShowTime.${AppToken.instance.uid}", value)
    }

    fun getGuideFollowDialogShowTime(): Long {
        // Returns 0 until a time has been stored for the current uid.
        return PreferenceUtils.getLong("global.guideFollowDialogShowTime.${AppToken.instance.uid}", 0)
    }

    // 默认主页面布局
    fun setMainPage(value: String) {
        // The main page choice is a free string kept per uid, and the isMainPage checks below
        // match it by prefix.
        PreferenceUtils.putString("main_page.${AppToken.instance.uid}", value)
    }

    fun getMainPage(): String {
        return PreferenceUtils.getString("main_page.${AppToken.instance.uid}", "")
    }

    fun setMainPageHomePage(value: Boolean) {
        setMainPage("homepage")
    }

    fun isMainPageHomePage(): Boolean {
        // Uses startsWith, so a stored "homepage_recommend" also counts as the home page;
        // isMainPageHomePageRecommend tells the two apart.
        return getMainPage().startsWith("homepage")
    }

    fun isMainPageHomePageRecommend(): Boolean {
        return getMainPage().startsWith("homepage_recommend")
    }

    fun setMainPageSession(value: Boolean) {
        setMainPage("session")
    }

    fun isMainPageSession(): Boolean {
        return getMainPage().startsWith("session")
    }

    fun setMainPageMine(value: Boolean) {
        setMainPage("mine")
    }

    fun isMainPageMine(): Boolean {
        return getMainPage().startsWith("mine")
    }

    // 订阅社群公告提示弹窗
    fun setClubNoticeSubscribeTips(value: Boolean) {
        PreferenceUtils.putBoolean("global.clubNoticeSubscribeTips.${AppToken.instance.uid}", value)
    }

    fun getClubNoticeSubscribeTips(): Boolean {
        return PreferenceUtils.getBoolean("global.clubNoticeSubscribeTips.${AppToken.instance.uid}", true)
    }

    fun setFirstFollow(value: Boolean) {
        PreferenceUtils.putBoolean("global.isFirstFollow.${AppToken.instance.uid}", value)
    }

    fun isFirstFollow(): Boolean {
        return PreferenceUtils.getBoolean("global.isFirstFollow.${AppToken.instance.uid}", true)
    }

    fun setGuideCardViewMore(value: Boolean) {
        PreferenceUtils.putBoolean("global.isGuideCardViewMore.${AppToken.instance.uid}", value)
    }

    fun isGuideCardViewMore(): Boolean {
        return PreferenceUtils.getBoolean("global.isGuideCardViewMore.${AppToken.instance.uid}", true)
    }

    fun setCardCheckNotificationPermission(value: String) {
        PreferenceUtils.putString("global.cardCheckNotificationPermission.${AppToken.instance.uid}", value)
    }

    fun getCardCheckNotificationPermission(): String {
        // Returns an empty string until a value is stored for the current uid.
        return PreferenceUtils.getString("global.cardCheckNotificationPermission.${AppToken.instance.uid}", "")
    }

    // 保存为 当天日期 + 次数，只统计当天
    fun setCardSwipeCount(count: Int) {
        // Stores today's yyyyMMdd string with the count appended, so a count of 5 becomes the
        // eight date digits followed by 5.
        val today = System.currentTimeMillis().dateFormat("yyyyMMdd")
        PreferenceUtils.putString("global.cardSwipeCount.${AppToken.instance.uid}", today + count)
    }

    fun getCardSwipeCount(): Int {
        val c = PreferenceUtils.getString("global.cardSwipeCount.${AppToken.instance.uid}", "")
        if (c.isEmpty()) return 0
        val today = System.currentTimeMillis().dateFormat("yyyyMMdd")
        // A value saved on an earlier day does not start with today's string, so it reads as 0 and
        // the count resets daily without any clearing. On a match the date prefix is removed and
        // the rest is parsed, so the eight digits plus 12 give 12. Integer.parseInt throws if the
        // remainder is not a number.
        return if (c.startsWith(today)) Integer.parseInt(c.replace(today, "")) else 0
    }

    fun setVipGuide(isVip: Boolean) {
        PreferenceUtils.putBoolean("global.vipGuide.${AppToken.instance.uid}", isVip)
    }

    fun isVipGuide(): Boolean {
        return PreferenceUtils.getBoolean("global.vipGuide.${AppToken.instance.uid}", true)
    }

    // Property forms of the getter/setter pairs above, for callers that read and assign them as
    // properties; the JVM names differ so they do not clash with the functions.
    var appConfig: AppConfig
        /**
         * Each read parses the stored JSON again, and each assignment goes through setAppConfig,
         * which also posts AppConfigRefresh.
         */
        @JvmName("appConfigValue") get() = getAppConfig()
        @JvmName("appConfigAssign") set(value) = setAppConfig(value)
    var autoDownloadWifi: Boolean
        @JvmName("autoDownloadWifiValue") get() = getAutoDownloadWifi()
        @JvmName("autoDownloadWifiAssign") set(value) = setAutoDownloadWifi(value)
    var clubDebug: Boolean
        /**
         * Reads go through getClubDebug, so in non-debug builds this property reads false even
         * right after assigning true.
         */
        @JvmName("clubDebugValue") get() = getClubDebug()
        @JvmName("clubDebugAssign") set(value) = setClubDebug(value)
    var clubNoticeSubscribeTips: Boolean
        @JvmName("clubNoticeSubscribeTipsValue") get() = getClubNoticeSubscribeTips()
        @JvmName("clubNoticeSubscribeTipsAssign") set(value) = setClubNoticeSubscribeTips(value)
    var clubRtmEnable: Boolean
        @JvmName("clubRtmEnableValue") get() = getClubRtmEnable()
        /**
         * Reads go through getClubRtmEnable, so in non-debug builds this property reads true even
         * right after assigning false.
         */
        @JvmName("clubRtmEnableAssign") set(value) = setClubRtmEnable(value)
    var disable_gw_ssl: Boolean
        @JvmName("disable_gw_sslValue") get() = getDisable_gw_ssl()
        @JvmName("disable_gw_sslAssign") set(value) = setDisable_gw_ssl(value)
    var emoticons: ArrayList<UserEmoticon>
        /**
         * Each read parses the stored string again and returns a new list. Adding to or removing
         * from the returned list saves nothing until the list is assigned back.
         */
        @JvmName("emoticonsValue") get() = getEmoticons()
        @JvmName("emoticonsAssign") set(value) = setEmoticons(value)
    var feedListDebug: Boolean
        @JvmName("feedListDebugValue") get() = getFeedListDebug()
        @JvmName("feedListDebugAssign") set(value) = setFeedListDebug(value)
    var grpc: Boolean
        @JvmName("grpcValue") get() = getGrpc()
        @JvmName("grpcAssign") set(value) = setGrpc(value)
    var hostPathReplace: Boolean
        @JvmName("hostPathReplaceValue") get() = getHostPathReplace()
        @JvmName("hostPathReplaceAssign") set(value) = setHostPathReplace(value)
    var hostPathReplaceNew: String
        @JvmName("hostPathReplaceNewValue") get() = getHostPathReplaceNew()
        @JvmName("hostPathReplaceNewAssign") set(value) = setHostPathReplaceNew(value)
    var hostPathReplaceOld: String
        @JvmName("hostPathReplaceOldValue") get() = getHostPathReplaceOld()
        @JvmName("hostPathReplaceOldAssign") set(value) = setHostPathReplaceOld(value)
    var http_log: Boolean
        /**
         * Like the other debug-gated properties, this reads false in non-debug builds regardless
         * of what was assigned.
         */
        @JvmName("http_logValue") get() = getHttp_log()
        @JvmName("http_logAssign") set(value) = setHttp_log(value)
    var isFirstCreateFeed: Boolean
        @JvmName("isFirstCreateFeedValue") get() = isFirstCreateFeed()
        @JvmName("isFirstCreateFeedAssign") set(value) = setFirstCreateFeed(value)
    var isShowMsgNotificationEnabled: Boolean
        @JvmName("isShowMsgNotificationEnabledValue") get() = isShowMsgNotificationEnabled()
        @JvmName("isShowMsgNotificationEnabledAssign") set(value) = setShowMsgNotificationEnabled(value)
    var isShowMsgNotificationVersion: Int
        @JvmName("isShowMsgNotificationVersionValue") get() = isShowMsgNotificationVersion()
        @JvmName("isShowMsgNotificationVersionAssign") set(value) = setShowMsgNotificationVersion(value)
    var isShowNotificationsEnabled: Boolean
        @JvmName("isShowNotificationsEnabledValue") get() = isShowNotificationsEnabled()
        @JvmName("isShowNotificationsEnabledAssign") set(value) = setShowNotificationsEnabled(value)
    var isShowReportFeedNotice: Boolean
        @JvmName("isShowReportFeedNoticeValue") get() = isShowReportFeedNotice()
        @JvmName("isShowReportFeedNoticeAssign") set(value) = setShowReportFeedNotice(value)
    var isShowTalkFeedNotice: Boolean
        @JvmName("isShowTalkFeedNoticeValue") get() = isShowTalkFeedNotice()
        @JvmName("isShowTalkFeedNoticeAssign") set(value) = setShowTalkFeedNotice(value)
    var isShowWorkTimeNotice: Long
        @JvmName("isShowWorkTimeNoticeValue") get() = isShowWorkTimeNotice()
        @JvmName("isShowWorkTimeNoticeAssign") set(value) = setShowWorkTimeNotice(value)
    var isShowWorkVersionNotice: Int
        @JvmName("isShowWorkVersionNoticeValue") get() = isShowWorkVersionNotice()
        @JvmName("isShowWorkVersionNoticeAssign") set(value) = setShowWorkVersionNotice(value)
    var isTipIgnoringBatteryOptimizations: Boolean
        @JvmName("isTipIgnoringBatteryOptimizationsValue") get() = isTipIgnoringBatteryOptimizations()
        @JvmName("isTipIgnoringBatteryOptimizationsAssign") set(value) = setTipIgnoringBatteryOptimizations(value)
    var isVipGuide: Boolean
        @JvmName("isVipGuideValue") get() = isVipGuide()
        @JvmName("isVipGuideAssign") set(value) = setVipGuide(value)
    var mainPageMine: Boolean
        @JvmName("mainPageMineValue") get() = isMainPageMine()
        @JvmName("mainPageMineAssign") set(value) = setMainPageMine(value)
    var notificationDialog: Long
        @JvmName("notificationDialogValue") get() = getNotificationDialog()
        @JvmName("notificationDialogAssign") set(value) = setNotificationDialog(value)
}
