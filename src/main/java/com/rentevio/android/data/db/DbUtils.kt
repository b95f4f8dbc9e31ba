/*
 * Keeps app data in a local SQLite database through a single shared DAO session. Most of it goes
 * into one key-value cache table: each row is named by a type string, and per-user rows also carry
 * the current uid, either in the username column or inside the type. Separate tables hold user
 * profiles, tracking events and video records. Every save method deletes the matching rows before
 * inserting one new record, so a read can call unique() and expect at most one row. Values are
 * written as Gson JSON and parsed on read, and most read methods fall back to an empty value or
 * null when the row is missing or parsing fails.
 */
package com.rentevio.android.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentevio.android.data.db.dao.CacheDBDao
import com.rentevio.android.data.db.dao.DaoMaster
import com.rentevio.android.data.db.dao.DaoSession
import com.rentevio.android.data.db.dao.GrowingIOTrackDataDBDao
import com.rentevio.android.data.db.dao.IVideoDBDao
import com.rentevio.android.data.db.dao.UserProfileDBDao
import com.rentevio.android.data.model.CacheDB
import com.rentevio.android.data.model.GrowingIOTrackDataDB
import com.rentevio.android.data.model.IVideoDB
import com.rentevio.android.data.model.UserProfileDB
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.BaseResponse
import com.rentevio.android.http.response.BaseResponse4Gateway
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.TagCategory
import com.rentevio.android.http.response.model.TrackingUserMeta
import com.rentevio.android.http.response.model.User
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.LazyThreadSafetyMode

import org.json.JSONObject

/**
 * 缓存到本地
 */
class DbUtils private constructor() {

    /**
     * Database file name passed to the open helper below; a different name would open a separate,
     * empty database.
     */
    private val DB_NAME = "com.rentevio.android.db"
    /**
     * Built once by the daoMaster getter and reused; stays null only if the writable database
     * could not be obtained.
     */
    private var mDaoMaster: DaoMaster? = null
    private var mDaoSession: DaoSession? = null

    /**
     * Must stay declared above the init block: Kotlin runs initializers in declaration order, and
     * init reads writableDatabase through this helper.
     */
    private var mDevOpenHelper: DaoMaster.DevOpenHelper? =
        DaoMaster.DevOpenHelper(IslandApplication.getInstance(), DB_NAME)

    /**
     * Touches both getters so the master and session are built when the singleton is created;
     * later calls get the cached objects.
     */
    init {
        daoMaster
        daoSession
    }

    private val readableDatabase: SQLiteDatabase?
        get() {
            return mDevOpenHelper?.readableDatabase
        }

    private val writableDatabase: SQLiteDatabase?
        get() {
            // Opening the writable database through SQLiteOpenHelper creates the file on first use
            // if it does not exist yet.
            return mDevOpenHelper?.writableDatabase
        }

    private val daoMaster: DaoMaster?
        get() {
            // Double-checked creation locked on the class object, so threads that race on first
            // access build only one DaoMaster.
            if (mDaoMaster == null) {
                synchronized(DbUtils::class.java) {
                    if (mDaoMaster == null) {
                        mDaoMaster = DaoMaster(writableDatabase)
                    }
                }
            }
            return mDaoMaster
        }

    private val daoSession: DaoSession?
        get() {
            if (mDaoSession == null) {
                synchronized(DbUtils::class.java) {
                    if (mDaoSession == null) {
                        // If daoMaster is null the session stays null, and every later DAO call in
                        // this class is skipped through the safe calls.
                        mDaoSession = daoMaster?.newSession()
                    }
                }
            }
            return mDaoSession
        }

    /**
     * 返回保存在本地的用户信息
     * @return User
     */
    fun getUser(): User {
        try {
            // The login record is keyed only by type, with no username, so one saved user is
            // shared across accounts.
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Type.eq("login")
            )?.unique() ?: return User()
            val user = Gson().fromJson(record.content, User::class.java) ?: return User()
            // A stored user whose yunxin accid is blank or whose token is empty is treated as
            // logged out, and an empty User is returned in its place.
            return if (user.yunxin.accid.isNullOrBlank() || user.yunxin.token.isNullOrEmpty())
                User() else user
        } catch (e: Throwable) {
        }
        return User()
    }

    /**
     * 保存信息到本地
     * @param user User?
     */
    fun saveUser(user: User?) {
        // A user without a uid is never stored, and any existing login record is kept in that
        // case.
        if (user == null || user.uid.isEmpty()) {
            return
        }
        // Clearing first leaves at most one "login" row for the unique() query in getUser.
        clearUser()
        val record = CacheDB()
        record.type = "login"
        record.content = Gson().toJson(user)
        daoSession?.cacheDBDao?.insertOrReplace(record)

        // The in-memory token holder is updated after the database write.
        AppToken.instance.user = user
    }

    /**
     * 清空保存在本地的用户信息
     */
    fun clearUser() {
        // Builds "delete from CACHE_DB where <type column> = 'login'" with the literal placed in
        // the SQL text.
        val sql = String.format(
            "delete from %s where %s = '%s'",
            "CACHE_DB",
            CacheDBDao.Properties.Type.columnName,
            "login"
        )
        daoSession?.cacheDBDao?.database?.execSQL(sql)
    }

    /**
     * Each entry is followed by a blank line: entries "a" and "b" give "a\n\nb\n\n", and an empty
     * list gives "".
     */
    fun getAPIErrorsContent(): String {
        val content = StringBuilder()
        for (error in getAPIErrors()) {
            content.append(error)
            content.append("\n\n")
        }
        return content.toString()
    }

    /**
     * 返回api接口的错误信息
     * 接口出错时，保存在本地
     * @return ArrayList<String>
     */
    private fun getAPIErrors(): ArrayList<String> {
        val output: ArrayList<String> = arrayListOf()
        try {
            // Errors are scoped to the current uid, so each account sees only its own list.
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Username.eq(AppToken.instance.uid)
            )?.where(
                CacheDBDao.Properties.Type.eq("apiError")
            )?.unique() ?: return output
            // Gson may return null for empty content; that case and any parse exception both give
            // the empty list.
            return GsonUtils.instance.fromJson(
                record.content,
                object : TypeToken<ArrayList<String>>() {}.type
            ) ?: return output
        } catch (e: Throwable) {
        }
        return output
    }

    fun saveAPIError(url: String, baseResponse: BaseResponse<Any>) {
        // Successful responses are not recorded.
        if (baseResponse.isSuccess) {
            return
        }
        saveAPIError(url, baseResponse.code.toString(), baseResponse.desc ?: "")
    }

    fun saveAPIError(url: String, baseResponse4Gateway: BaseResponse4Gateway<Any>) {
        if (baseResponse4Gateway.isSuccess) {
            return
        }
        // A missing error object is stored as code "0" with empty info.
        saveAPIError(
            url,
            (baseResponse4Gateway.error?.code ?: 0).toString(),
            baseResponse4Gateway.error?.message ?: ""
        )
    }

    /**
     * 接口出错时，保存在本地
     * 格式 - 时间，api，code，info
     * @param url String
     * @param code String
     * @param info String
     */
    @Synchronized
    private fun saveAPIError(url: String, code: String, info: String) {
        // Nothing is recorded while logged out, because rows are keyed by the current uid.
        if (!AppToken.instance.isLogin) {
            return
        }

        var api: String = url.replace(HttpStandard.instance.config.host_gateway, "", false)
        val index: Int = api.indexOf("?")
        if (index >= 0) {
            api = api.substring(0, index)
        }

        val content: ArrayList<String> = arrayListOf()
        // The entry is a timestamp in yyyy-MM-dd HH:mm:ss form followed by
        // ",[api]:/v1/feed,[code]:500,[info]:..." for the example above.
        content.add(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                System.currentTimeMillis()
            ) + ",[api]:" + api + ",[code]:" + code + ",[info]:" + info
        )
        // The newest entry goes first, followed by older ones until the list holds 100; with 100
        // stored, the oldest one is dropped.
        for (item in getAPIErrors()) {
            if (content.size >= 100) {
                break
            }
            content.add(item)
        }

        // The clear must come after getAPIErrors has read the old list, or the history would be
        // lost; @Synchronized keeps two saves from interleaving read, clear and insert.
        clearAPIError()

        val record = CacheDB()
        record.username = AppToken.instance.uid
        record.type = "apiError"
        record.content = Gson().toJson(content)
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    /**
     * 清空保存在本地的api错误信息
     */
    private fun clearAPIError() {
        val sql = String.format(
            "delete from %s where %s = ? and %s = ?",
            "CACHE_DB",
            CacheDBDao.Properties.Username.columnName,
            CacheDBDao.Properties.Type.columnName
        )
        daoSession?.cacheDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>(AppToken.instance.uid, "apiError")
        )
    }

    fun getGRPCLogsContent(): String {
        val content = StringBuilder()
        for (error in getGRPCLogs()) {
            content.append(error)
            content.append("\n\n")
        }
        return content.toString()
    }

    /**
     * gRPC logs are keyed only by type, not by uid, so all accounts share one list, and nothing
     * checks login.
     */
    fun getGRPCLogs(): ArrayList<String> {
        val output: ArrayList<String> = arrayListOf()
        try {
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Type.eq("grpcLog")
            )?.unique() ?: return output
            return GsonUtils.instance.fromJson(
                record.content,
                object : TypeToken<ArrayList<String>>() {}.type
            ) ?: return output
        } catch (e: Throwable) {
        }
        return output
    }

    @Synchronized
    fun saveGRPCLog(log: String) {
        val contents: ArrayList<String> = arrayListOf()
        // Each entry is the timestamp, a newline, then the log text; the same 100-entry rolling
        // cap applies below.
        contents.add(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                System.currentTimeMillis()
            ) + "\n" + log
        )
        for (item in getGRPCLogs()) {
            if (contents.size >= 100) {
                break
            }
            contents.add(item)
        }

        // Runs after getGRPCLogs has read the old list, for the same reason as in saveAPIError.
        clearGRPCLog()

        val record = CacheDB()
        record.type = "grpcLog"
        record.content = Gson().toJson(contents)
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    /**
     * 清空保存在本地的grpc日志信息
     */
    private fun clearGRPCLog() {
        val sql = String.format(
            "delete from %s where %s = '%s'",
            "CACHE_DB",
            CacheDBDao.Properties.Type.columnName,
            "grpcLog"
        )
        daoSession?.cacheDBDao?.database?.execSQL(sql)
    }

    /**
     * 返回保存在本地的追踪数据中的用户meta数据
     * @return TrackingUserMeta
     */
    fun getTrackingUserMeta(): TrackingUserMeta {
        // Only the JSON parsing below is guarded; an exception from the query itself reaches the
        // caller.
        val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
            CacheDBDao.Properties.Username.eq(AppToken.instance.uid)
        )?.where(
            CacheDBDao.Properties.Type.eq("TrackingUserMeta")
        )?.unique() ?: return TrackingUserMeta()
        try {
            return Gson().fromJson(record.content, TrackingUserMeta::class.java)
        } catch (e: Throwable) {
        }
        return TrackingUserMeta()
    }

    /**
     * 把追踪数据中的用户meta数据保存在本地
     * @param trackingUserMeta TrackingUserMeta?
     */
    fun saveTrackingUserMeta(trackingUserMeta: TrackingUserMeta?) {
        // Metadata without an id is ignored and any stored copy is kept.
        if (trackingUserMeta == null || trackingUserMeta.id.isEmpty()) {
            return
        }
        clearTrackingUserMeta()
        val record = CacheDB()
        record.username = AppToken.instance.uid
        record.type = "TrackingUserMeta"
        record.content = Gson().toJson(trackingUserMeta)
        daoSession?.cacheDBDao?.insertOrReplace(record)

        // Also updates the in-memory copy held by AppToken after the database write.
        AppToken.instance.trackingUserMeta = trackingUserMeta
    }

    /**
     * 清空保存在本地的追踪数据中的用户meta数据
     */
    private fun clearTrackingUserMeta() {
        val sql = String.format(
            "delete from %s where %s = ? and %s = ?",
            "CACHE_DB",
            CacheDBDao.Properties.Username.columnName,
            CacheDBDao.Properties.Type.columnName
        )
        daoSession?.cacheDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>(AppToken.instance.uid, "TrackingUserMeta")
        )
    }

    /**
     * 已关注的第一个热文
     */
    fun getFollowingFirstFeed(): Feed? {
        try {
            // Per-uid record; null means no feed has been saved for this account or its JSON could
            // not be parsed.
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Username.eq(AppToken.instance.uid)
            )?.where(
                CacheDBDao.Properties.Type.eq("followingFirstFeed")
            )?.unique() ?: return null
            return Gson().fromJson(record.content, Feed::class.java)
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * 把已关注的第一个热文保存在本地
     * @param feed Feed
     */
    @Synchronized
    fun saveFollowingFirstFeed(feed: Feed) {
        // @Synchronized so concurrent saves cannot leave two rows that would make unique() fail.
        clearFollowingFirstFeed()
        val record = CacheDB()
        record.username = AppToken.instance.uid
        record.type = "followingFirstFeed"
        record.content = Gson().toJson(feed)
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    /**
     * 清空保存在本地的已关注的第一个热文
     */
    private fun clearFollowingFirstFeed() {
        val sql = String.format(
            "delete from %s where %s = ? and %s = ?",
            "CACHE_DB",
            CacheDBDao.Properties.Username.columnName,
            CacheDBDao.Properties.Type.columnName
        )
        daoSession?.cacheDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>(AppToken.instance.uid, "followingFirstFeed")
        )
    }

    fun getVersion(): String {
        try {
            // The version is stored as a raw string, not JSON, and an empty string means no
            // record.
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Type.eq("version")
            )?.unique() ?: return ""
            return record.content ?: ""
        } catch (e: Throwable) {
        }
        return ""
    }

    @Synchronized
    fun saveVersion(version: String) {
        clearVersion()
        val record = CacheDB()
        record.type = "version"
        record.content = version
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    private fun clearVersion() {
        val sql = String.format(
            "delete from %s where %s = '%s'",
            "CACHE_DB",
            CacheDBDao.Properties.Type.columnName,
            "version"
        )
        daoSession?.cacheDBDao?.database?.execSQL(sql)
    }

    /** Property form of getClubNoticeDraft(), for callers that read it as a property. */
    val clubNoticeDraft: ClubNotice?
        @JvmName("clubNoticeDraftValue") get() = getClubNoticeDraft()
    /**
     * The uid is embedded in the type itself: uid "42" gives type "clubNoticeDraft.42", with the
     * username column left unset.
     */
    fun getClubNoticeDraft(): ClubNotice? {
        try {
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Type.eq("clubNoticeDraft." + AppToken.instance.uid)
            )?.unique() ?: return null

            return Gson().fromJson(record.content, ClubNotice::class.java)
        } catch (e: Throwable) {
        }
        return null
    }

    fun saveClubNoticeDraft(clubNotice: ClubNotice?) {
        // Clearing happens before the null check, so passing null deletes the saved draft.
        clearClubNoticeDraft()
        if (clubNotice == null) {
            return
        }
        val record = CacheDB()
        record.type = "clubNoticeDraft." + AppToken.instance.uid
        record.content = GsonUtils.instance.toJson(clubNotice)
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    private fun clearClubNoticeDraft() {
        val sql = String.format(
            "delete from %s where %s = ?",
            "CACHE_DB",
            CacheDBDao.Properties.Type.columnName
        )
        daoSession?.cacheDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>("clubNoticeDraft." + AppToken.instance.uid)
        )
    }

    fun getUserTags(): ArrayList<Tag>? {
        try {
            // Tags are scoped to the current uid through the username column.
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Username.eq(AppToken.instance.uid)
            )?.where(
                CacheDBDao.Properties.Type.eq("userTags")
            )?.unique() ?: return null

            return GsonUtils.instance.fromJson(
                record.content,
                object : TypeToken<ArrayList<Tag>>() {}.type
            ) ?: return null
        } catch (e: Throwable) {
        }
        return null
    }

    fun saveUserTags(tags: ArrayList<Tag>?) {
        // Passing null only deletes the current account's tags.
        clearUserTags()
        if (tags == null) {
            return
        }
        val record = CacheDB()
        record.username = AppToken.instance.uid
        record.type = "userTags"
        record.content = GsonUtils.instance.toJson(tags)
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    private fun clearUserTags() {
        val sql = String.format(
            "delete from %s where %s = ? and %s = ?",
            "CACHE_DB",
            CacheDBDao.Properties.Username.columnName,
            CacheDBDao.Properties.Type.columnName
        )
        daoSession?.cacheDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>(AppToken.instance.uid, "userTags")
        )
    }

    fun getMineTagCategorys(): ArrayList<TagCategory>? {
        try {
            // Keyed only by type, so these categories are shared across accounts.
            val record = daoSession?.cacheDBDao?.queryBuilder()?.where(
                CacheDBDao.Properties.Type.eq("mineTagCategorys")
            )?.unique() ?: return null

            return GsonUtils.instance.fromJson(
                record.content,
                object : TypeToken<ArrayList<TagCategory>>() {}.type
            ) ?: return null
        } catch (e: Throwable) {
        }
        return null
    }

    fun saveMineTagCategorys(tagCategorys: ArrayList<TagCategory>?) {
        // Passing null deletes the stored categories.
        clearMineTagCategorys()
        if (tagCategorys == null) {
            return
        }
        val record = CacheDB()
        record.type = "mineTagCategorys"
        record.content = GsonUtils.instance.toJson(tagCategorys)
        daoSession?.cacheDBDao?.insertOrReplace(record)
    }

    private fun clearMineTagCategorys() {
        val sql = String.format(
            "delete from %s where %s = '%s'",
            "CACHE_DB",
            CacheDBDao.Properties.Type.columnName,
            "mineTagCategorys"
        )
        daoSession?.cacheDBDao?.database?.execSQL(sql)
    }

    /**
     * A null or empty uid returns null without touching the database.
     */
    fun getUserProfileByUid(uid: String?): UserProfile? {
        if (uid.isNullOrEmpty()) {
            return null
        }

        // Profiles are looked up by their own uid, not by the logged-in account, so other users'
        // profiles are cached here too.
        val record = daoSession?.userProfileDBDao?.queryBuilder()?.where(
            UserProfileDBDao.Properties.Uid.eq(uid)
        )?.unique() ?: return null

        try {
            return GsonUtils.instance.fromJson(
                record.content,
                UserProfile::class.java
            ) ?: return null
        } catch (e: Throwable) {
        }
        return null
    }

    fun saveUserProfile(userProfile: UserProfile?) {
        val userProfileTmp = userProfile ?: return
        if (userProfileTmp.uid.isEmpty()) {
            return
        }

        // For the user's own profile, AppToken is updated and the tracking helper is called before
        // the database write, so both happen even when the session is null.
        if (userProfileTmp.isMyself) {
            AppToken.instance.userProfile = userProfileTmp
            GrowingIOTrackHelper.setPeopleVariable()
        }

        // Deleting by uid first keeps one row per profile.
        deleteUserProfile(userProfileTmp.uid)

        daoSession?.userProfileDBDao?.let {
            val record = UserProfileDB()
            record.uid = userProfileTmp.uid
            record.content = GsonUtils.instance.toJson(userProfileTmp)
            it.insertOrReplace(record)
        }
    }

    private fun deleteUserProfile(uid: String?) {
        if (uid.isNullOrEmpty()) {
            return
        }

        val sql = String.format(
            "delete from %s where %s = ?",
            "USER_PROFILE_DB",
            UserProfileDBDao.Properties.Uid.columnName
        )
        daoSession?.userProfileDBDao?.database?.execSQL(sql, arrayOf<Any?>(uid))
    }

    /**
     * Returns a new list filtered by current uid and event name; it is empty when eventName is
     * null or empty or when nothing matches.
     */
    fun getGrowingIOTrackDataListByEventName(eventName: String?): ArrayList<GrowingIOTrackDataDB> {
        val output: ArrayList<GrowingIOTrackDataDB> = ArrayList()
        if (eventName.isNullOrEmpty()) {
            return output
        }

        daoSession?.growingIOTrackDataDBDao?.queryBuilder()?.where(
            GrowingIOTrackDataDBDao.Properties.PassportId.eq(AppToken.instance.uid)
        )?.where(GrowingIOTrackDataDBDao.Properties.EventName.eq(eventName))?.list()
            ?.let { output.addAll(it) }

        return output
    }

    fun saveGrowingIOTrackData(id: String?, eventName: String?, content: String?) {
        // All three values are required; if any is missing nothing is deleted or written.
        if (id.isNullOrEmpty() || eventName.isNullOrEmpty() || content.isNullOrEmpty()) {
            return
        }

        // Removing the existing row for this uid, id and event name keeps one record per
        // combination.
        deleteGrowingIOTrackData(id, eventName)

        daoSession?.growingIOTrackDataDBDao?.let {
            val record = GrowingIOTrackDataDB()
            record.passportId = AppToken.instance.uid
            record.id = id
            record.eventName = eventName
            record.content = content
            it.insertOrReplace(record)
        }
    }

    /**
     * Deletes only rows of the current uid, so records saved under another account stay in the
     * table.
     */
    fun deleteGrowingIOTrackData(id: String?, eventName: String?) {
        if (id.isNullOrEmpty() || eventName.isNullOrEmpty()) {
            return
        }

        val sql = String.format(
            "delete from %s where %s = ? and %s = ? and %s = ?",
            "GROWING_IOTRACK_DATA_DB",
            GrowingIOTrackDataDBDao.Properties.PassportId.columnName,
            GrowingIOTrackDataDBDao.Properties.Id.columnName,
            GrowingIOTrackDataDBDao.Properties.EventName.columnName
        )
        daoSession?.growingIOTrackDataDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>(AppToken.instance.uid, id, eventName)
        )
    }

    /**
     * Returns an empty JSONObject for missing arguments, a missing row or invalid content, but a
     * query exception reaches the caller.
     */
    fun getIVideoByType(id: String?, type: String?): JSONObject {
        if (id.isNullOrEmpty() || type.isNullOrEmpty()) {
            return JSONObject()
        }
        val record = daoSession?.iVideoDBDao?.queryBuilder()?.where(
            IVideoDBDao.Properties.PassportId.eq(AppToken.instance.uid)
        )?.where(IVideoDBDao.Properties.Id.eq(id))?.where(
            IVideoDBDao.Properties.Type.eq(type)
        )?.unique() ?: return JSONObject()
        try {
            // Content must be JSON object text; array text or malformed text throws and falls
            // through to an empty object.
            return JSONObject(record.content)
        } catch (e: Throwable) {
        }
        return JSONObject()
    }

    fun saveIVideo(id: String?, type: String?, content: String?) {
        if (id.isNullOrEmpty() || type.isNullOrEmpty() || content.isNullOrEmpty()) {
            return
        }

        // One row is kept per current uid, id and type.
        deleteIVideo(id, type)

        daoSession?.iVideoDBDao?.let {
            val record = IVideoDB()
            record.passportId = AppToken.instance.uid
            record.id = id
            record.type = type
            record.content = content
            it.insertOrReplace(record)
        }
    }

    private fun deleteIVideo(id: String?, type: String?) {
        if (id.isNullOrEmpty() || type.isNullOrEmpty()) {
            return
        }

        // Matches the three-column key used by saveIVideo and getIVideoByType.
        val sql = String.format(
            "delete from %s where %s = ? and %s = ? and %s = ?",
            "IVIDEO_DB",
            IVideoDBDao.Properties.PassportId.columnName,
            IVideoDBDao.Properties.Id.columnName,
            IVideoDBDao.Properties.Type.columnName
        )
        daoSession?.iVideoDBDao?.database?.execSQL(
            sql,
            arrayOf<Any?>(AppToken.instance.uid, id, type)
        )
    }

    /**
     * getInstance() and instance return the same object, and the lazy block ensures it is
     * constructed only once across threads.
     */
    companion object {
        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance

        val instance: DbUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DbUtils() }
    }
}
