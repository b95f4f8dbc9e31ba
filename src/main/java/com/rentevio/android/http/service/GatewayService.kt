/*
 * Declares the Retrofit contract for the app's gateway API. Each method maps one HTTP verb and
 * relative path to a call: its arguments become query-string entries or a caller-built request
 * body, and its result arrives as an RxJava Observable of a response wrapper. Nothing runs here.
 * Retrofit builds the implementation when a Retrofit instance creates this interface, resolves
 * every path against that instance's base URL, and decodes the wrapper with the converter it was
 * given. The methods share no state and enforce no call order, though many features pair a create,
 * join or set call with a matching delete, leave or cancel call on the same path.
 */
package com.rentevio.android.http.service

import com.rentevio.android.data.model.Creator
import com.rentevio.android.data.model.IVideoCountModel
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.BaseResponse
import com.rentevio.android.http.response.BaseResponse4Gateway
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.Banner
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubNoticeApplySpeakers
import com.rentevio.android.http.response.model.ClubNoticeSubscribeUsers
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.http.response.model.ClubRecommendInvite
import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.http.response.model.ClubRecommends
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomRequestTalk
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.http.response.model.ClubSpace
import com.rentevio.android.http.response.model.ClubSpaceToken
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.CouldDirectMessage
import com.rentevio.android.http.response.model.CreateClubRoom
import com.rentevio.android.http.response.model.DeviceInfo
import com.rentevio.android.http.response.model.Dna
import com.rentevio.android.http.response.model.Favorite
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.FeedExt
import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.http.response.model.IslandAlmanac
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.http.response.model.IslandHotAlmanac
import com.rentevio.android.http.response.model.IslandRankModel
import com.rentevio.android.http.response.model.LikeUserProfile
import com.rentevio.android.http.response.model.Notification
import com.rentevio.android.http.response.model.Order
import com.rentevio.android.http.response.model.PlayAuth
import com.rentevio.android.http.response.model.Qualification
import com.rentevio.android.http.response.model.RecommendRegisterTag
import com.rentevio.android.http.response.model.ShareClubRoom
import com.rentevio.android.http.response.model.ShareProfile
import com.rentevio.android.http.response.model.ShareUrlModel
import com.rentevio.android.http.response.model.SuperAcquaintIncrementalPackages
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.TagCategory
import com.rentevio.android.http.response.model.TrackingUserMeta
import com.rentevio.android.http.response.model.Upgrade
import com.rentevio.android.http.response.model.UploadSignUrl
import com.rentevio.android.http.response.model.User
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.http.response.model.UserIdentAuth
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.UserProfileByNext
import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.http.response.model.UserRelationByNext
import com.rentevio.android.http.response.model.UserSettings
import com.rentevio.android.http.response.model.VipGoods
import com.rentevio.android.http.response.model.VipPurchaseInstruction

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Every method returns io.reactivex.Observable, so the Retrofit instance that creates this
 * interface needs an RxJava 2 call adapter. With the standard adapter each subscription sends its
 * own HTTP request, so subscribing twice sends the call twice. Most payloads come in
 * BaseResponse4Gateway; the device-info pair, islandAlmanac and shareConfig use BaseResponse, and
 * callers must unwrap each type accordingly.
 */
interface GatewayService {
    @GET("v1/banner/banners")
    fun banners(@Query("kind")kind:String?): Observable<BaseResponse4Gateway<ArrayList<Banner>>>

    /**
     * Takes no arguments, so nothing in this declaration narrows the config to a user or device.
     */
    @GET("v1/app-config/appconfig")
    fun appconfig(): Observable<BaseResponse4Gateway<AppConfig>>

    @GET("v1/app-config/upgrade")
    fun upgrade(): Observable<BaseResponse4Gateway<Upgrade>>

    /**
     * Returns a plain list with no cursor. A null keyword is omitted from the URL, while an empty
     * string is still sent as keyword=.
     */
    @GET("v1/user/friend_by_time")
    fun userFriendByTime(@Query("keyword")keyword:String?): Observable<BaseResponse4Gateway<ArrayList<UserProfile>>>

    //<editor-fold desc="REGIST LOGIN LOGOUT">
    @GET("v2/login/captcha")
    fun captcha(@Query("mobile")mobile:String?, @Query("country_code")country_code:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Any of the five parameters may be null and is then left out of the URL, so callers send only
     * the subset they have. The payload is declared as Any, so its runtime type is whatever the
     * converter produces, and callers must cast it or rely only on the wrapper.
     */
    @GET("v2/login/userstatus")
    fun userstatus(@Query("mobile")mobile:String?,
                   @Query("country_code")country_code:String?,
                   @Query("type")type:String?,
                   @Query("open_id")open_id:String?,
                   @Query("access_token")access_token:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * The body is passed through as-is, so its content type and field names are set entirely by
     * the caller that builds the RequestBody. The decoded payload is a User, the same type login
     * returns.
     */
    @POST("v2/login/register")
    fun register(@Body body: RequestBody): Observable<BaseResponse4Gateway<User>>

    /**
     * Lives under v2 while logout below is under v1; each path must be kept exactly as written,
     * since Retrofit sends it verbatim.
     */
    @POST("v2/login/login")
    fun login(@Body body: RequestBody): Observable<BaseResponse4Gateway<User>>

    @PUT("v1/login/logout")
    fun logout(): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Profile">
    @PUT("v1/user/profile")
    fun updateUserProfile(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Looks a profile up by uid; getUserProfileByPId below returns the same UserProfile type but
     * keys it by pid, so the two differ only in which identifier the server matches.
     */
    @GET("v1/user/profile")
    fun getUserProfile(@Query("uid")uid:String?): Observable<BaseResponse4Gateway<UserProfile>>

    @GET("v1/user/profile_by_pid")
    fun getUserProfileByPId(@Query("pid")pid:String?): Observable<BaseResponse4Gateway<UserProfile>>

    /**
     * Lookup criteria travel in a POST body instead of the query string, so the request size is
     * not tied to URL length. The result is a list in whatever order the server returns.
     */
    @POST("v1/user/profiles")
    fun getUserProfiles(@Body body: RequestBody): Observable<BaseResponse4Gateway<ArrayList<UserProfile>>>

    /**
     * 更新用户等级数据
     */
    @PUT("v1/user/level_by_app")
    fun updateUserLevelByApp(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * 请求修改手机验证码
     */
    @POST("v1/user/captcha")
    fun updateUserMobileCaptcha(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * 修改手机号码
     */
    @PUT("v1/user/mobile")
    fun updateUserMobile(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * 修改密码
     */
    @PUT("v1/user/password")
    fun updateUserPassword(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * 修改用户名
     */
    @PUT("v1/user/username")
    fun updateUserUsername(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Returns a typed UserIdentAuth, while the captcha call below returns an untyped payload; both
     * take caller-built bodies.
     */
    @POST("v1/user/ident_auth")
    fun userIdentAuth(@Body body: RequestBody): Observable<BaseResponse4Gateway<UserIdentAuth>>

    /**
     * Same path prefix as userIdentAuth with a separate endpoint for the captcha step; no ordering
     * between the two is enforced here.
     */
    @POST("v1/user/ident_auth_captcha")
    fun userIdentAuthCaptcha(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    @GET("v1/ivideo/play_auth")
    fun playAuth(@Query("vid")vid:String?): Observable<BaseResponse4Gateway<PlayAuth>>


    //<editor-fold desc="Settings">
    @GET("v1/user/settings")
    fun userSettings(): Observable<BaseResponse4Gateway<UserSettings>>

    /**
     * Writes to the same path that userSettings reads with GET, so the body should carry the
     * fields that UserSettings decodes from.
     */
    @PUT("v1/user/settings")
    fun updateUserSettings(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Device">
    @PUT("v1/user/device_info")
    fun updateDeviceInfo(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * Both device-info calls decode into BaseResponse, not BaseResponse4Gateway. The query key
     * targetUserId is camelCase, unlike most keys here, and Retrofit sends the key exactly as
     * spelled.
     */
    @GET("v1/user/device_info")
    fun getDeviceInfo(@Query("targetUserId")targetUserId:String?): Observable<BaseResponse<DeviceInfo>>
    //</editor-fold>

    //推荐
    @GET("v1/recommend/users")
    fun recommendUsers(): Observable<BaseResponse4Gateway<ArrayList<UserProfile>>>

    /**
     * Takes no arguments and returns the tag list that recommendRegisterUsers can then be given.
     */
    @GET("v1/recommend/register_tags")
    fun recommendRegisterTags(): Observable<BaseResponse4Gateway<ArrayList<RecommendRegisterTag>>>

    /**
     * tags is a single String, so several tags can only be sent if the caller joins them into one
     * value before the call.
     */
    @GET("v1/recommend/register_users")
    fun recommendRegisterUsers(@Query("tags")tags:String?): Observable<BaseResponse4Gateway<ArrayList<UserProfile>>>

    /**
     * A null target is dropped from the query, so the server receives the request without one.
     */
    @GET("v1/recommend/follow")
    fun recommendFollow(@Query("target")target:String?): Observable<BaseResponse4Gateway<ArrayList<UserProfile>>>

    //<editor-fold desc="Feed">
    @GET("v2/feed/feeds")
    fun feeds(@Query("ref")ref:String?,
              @Query("count")count:Int,
              @Query("next")next:String?,
              @Query("home_tab")home_tab:String?,
              @Query("tag_name")tag_name:String?,
              @Query("tag_tab")tag_tab:String?,
              @Query("user_target")user_target:String?,
              @Query("user_tag")user_tag:String?,
              @Query("fav_target")fav_target:String?): Observable<BaseResponse4Gateway<FeedsByNext>>

    /**
     * Unlike feeds above, which takes a nullable next cursor and returns the FeedsByNext wrapper,
     * this call pages from a non-null feed id and returns a bare list. The caller has to take the
     * next id from the last item itself. Both arguments are non-null Kotlin types, so id and count
     * are always sent.
     */
    @GET("v1/feed/next")
    fun feedNext(@Query("id")id:String,@Query("count")count:Int): Observable<BaseResponse4Gateway<ArrayList<Feed>>>

    /**
     * Fetches the core Feed; feedExt below uses the same id but a separate endpoint and result
     * type, so a full view needs both calls.
     */
    @GET("v1/feed/feed")
    fun feed(@Query("id")id:String): Observable<BaseResponse4Gateway<Feed>>

    @GET("v1/feed/feed_ext")
    fun feedExt(@Query("id")id:String): Observable<BaseResponse4Gateway<FeedExt>>

    /**
     * Takes no arguments and returns a single Feed rather than a list.
     */
    @GET("v1/feed/fm")
    fun fm(): Observable<BaseResponse4Gateway<Feed>>

    /**
     * Returns the created Feed, so callers can use the server's copy instead of rebuilding it from
     * the request.
     */
    @POST("v1/feed/feed")
    fun feedCreate(@Body body: RequestBody): Observable<BaseResponse4Gateway<Feed>>

    /**
     * DELETE calls in this interface carry identifiers as query parameters and never declare a
     * body. A null id removes the parameter entirely.
     */
    @DELETE("v1/feed/feed")
    fun feedDelete(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Setting a top feed sends a body, but topFeedDelete below removes it by an id query
     * parameter, so the two calls carry the identifier differently.
     */
    @POST("v1/feed/top_feed")
    fun topFeed(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @DELETE("v1/feed/top_feed")
    fun topFeedDelete(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Comment">
    @GET("v1/comment/comments")
    fun comments(@Query("type_id")type_id:String?,@Query("type")type:String?,@Query("group_id")group_id:String?,@Query("last_id")last_id:String?,@Query("count")count:Int): Observable<BaseResponse4Gateway<ArrayList<Comment>>>

    /**
     * Identifies one comment by the triple type_id, type and comment_id. commentDelete below uses
     * the same three keys, while comments above pages with last_id and count.
     */
    @GET("v1/comment/comment")
    fun comment(@Query("type_id")type_id:String?,@Query("type")type:String?,@Query("comment_id")comment_id:String?): Observable<BaseResponse4Gateway<Comment>>

    /**
     * Returns the created Comment decoded from the response.
     */
    @POST("v1/comment/comment")
    fun commentCreate(@Body body: RequestBody): Observable<BaseResponse4Gateway<Comment>>

    @DELETE("v1/comment/comment")
    fun commentDelete(@Query("type_id")type_id:String?,@Query("type")type:String?,@Query("comment_id")comment_id:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    @GET("v1/island-hot/almanac")
    fun islandHotAlmanac(): Observable<BaseResponse4Gateway<ArrayList<IslandHotAlmanac>>>

    /**
     * Takes no arguments and returns a bare list with no paging.
     */
    @GET("v1/island-hot/hot")
    fun islandHot(): Observable<BaseResponse4Gateway<ArrayList<IslandHot>>>

    /**
     * Returns a single IslandRankModel for one island_id rather than a list.
     */
    @GET("v1/island-hot/rank")
    fun islandRank(@Query("island_id")island_id:String?): Observable<BaseResponse4Gateway<IslandRankModel>>

    /**
     * The v2 almanac differs from the v1 islandHotAlmanac above in three ways: it decodes into
     * BaseResponse, it returns a single IslandAlmanac rather than a list, and it has a different
     * path version.
     */
    @GET("v2/island-hot/almanac")
    fun islandAlmanac(): Observable<BaseResponse<IslandAlmanac>>

    /**
     * No arguments; returns one Qualification object.
     */
    @GET("v1/quiz/qualification")
    fun qualification(): Observable<BaseResponse4Gateway<Qualification>>

    //<editor-fold desc="Favorite">
    @POST("v1/favorite/favorite")
    fun favorite(@Body body: RequestBody): Observable<BaseResponse4Gateway<Favorite>>

    /**
     * The payload is an Int, not a Boolean, so callers must interpret the number themselves. This
     * call takes type and uid, while favoriteDelete below takes type_id and type.
     */
    @GET("v1/favorite/check")
    fun favoriteCheck(@Query("type")type:String?,@Query("uid")uid:String?): Observable<BaseResponse4Gateway<Int>>

    /**
     * Removes a favorite by type_id and type, whereas creating one above sends a body and returns
     * the Favorite.
     */
    @DELETE("v1/favorite/favorite")
    fun favoriteDelete(@Query("type_id")type_id:String?,@Query("type")type:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Like">
    @POST("v1/like/like")
    fun like(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Cancels a like by the same type_id and type pair that likeUsers below uses to list likers.
     */
    @DELETE("v1/like/like")
    fun likeCancel(@Query("type_id")type_id:String?,@Query("type")type:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Pages with last_id and count. count is a non-null Int, so it is always sent even when the
     * caller passes 0.
     */
    @GET("v1/like/users")
    fun likeUsers(@Query("type_id")type_id:String?,@Query("type")type:String?,@Query("last_id")last_id:String?,@Query("count")count:Int): Observable<BaseResponse4Gateway<ArrayList<LikeUserProfile>>>
    //</editor-fold>

    //<editor-fold desc="Pay">
    @POST("v1/order/order")
    fun createOrder(@Body body: RequestBody): Observable<BaseResponse4Gateway<Order>>

    /**
     * Decodes a Boolean payload, unlike most write calls here, which return Any.
     */
    @PUT("v1/pay/wechat_verify")
    fun payWechatVerify(@Body body: RequestBody): Observable<BaseResponse4Gateway<Boolean>>
    //</editor-fold>

    //<editor-fold desc="Report">
    @POST("v1/report/report")
    fun report(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Block">
    @POST("v1/user/black")
    fun userBlock(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Unblocking goes by target in the query, while userBlock above sends a body.
     */
    @DELETE("v1/user/black")
    fun userUnBlock(@Query("target")target:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Paging uses last_id with limit rather than count, so the parameter name must match this
     * endpoint.
     */
    @GET("v1/user/blacks")
    fun getUserBlocks(@Query("uid")uid:String?,@Query("last_id")last_id:String?,@Query("limit")limit:Int): Observable<BaseResponse4Gateway<ArrayList<UserRelation>>>
    //</editor-fold>

    //<editor-fold desc="Follow">
    @POST("v1/user/follow")
    fun userFollow(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Mirrors userUnBlock: the follow is created with a body and removed by target in the query.
     */
    @DELETE("v1/user/follow")
    fun userCancelFollow(@Query("target")target:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * A POST to the plural path, separate from the single userFollow above; the body decides which
     * users are affected.
     */
    @POST("v1/user/follows")
    fun userFollows(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Fans and friends page by last_id, but getUserFollows below pages by next, so the caller must
     * keep the right kind of cursor for each list.
     */
    @GET("v1/user/fans")
    fun getUserFans(@Query("target")target:String?,
                    @Query("last_id")last_id:String?,
                    @Query("limit")limit:Int): Observable<BaseResponse4Gateway<ArrayList<UserRelation>>>

    /**
     * Pages with a next cursor, yet returns a bare list with no cursor wrapper, so the next value
     * has to come from what the caller already holds.
     */
    @GET("v1/user/follows")
    fun getUserFollows(@Query("target")target:String?,
                       @Query("next")next:String?,
                       @Query("limit")limit:Int): Observable<BaseResponse4Gateway<ArrayList<UserRelation>>>

    @GET("v1/user/friends")
    fun getUserFriends(@Query("target")target:String?,
                       @Query("last_id")last_id:String?,
                       @Query("limit")limit:Int): Observable<BaseResponse4Gateway<ArrayList<UserRelation>>>

    /**
     * Unlike the other relation lists, this returns a UserRelationByNext wrapper rather than a
     * bare list.
     */
    @GET("v1/user/who_followed")
    fun userWhoFollowed(@Query("target")target:String?,@Query("next")next:String?,@Query("limit")limit:Int): Observable<BaseResponse4Gateway<UserRelationByNext>>

    /**
     * No arguments and no paging; the whole list comes in one response.
     */
    @GET("v1/user/acquainted_no_chart")
    fun acquaintedNoChart(): Observable<BaseResponse4Gateway<ArrayList<UserRelation>>>

    /**
     * Both search calls return UserProfileByNext and page with next; a null next is omitted, which
     * leaves the server to choose the starting point.
     */
    @GET("v1/user/search_follow")
    fun userSearchFollow(@Query("keyword")keyword:String?,@Query("next")next:String?): Observable<BaseResponse4Gateway<UserProfileByNext>>

    @GET("v1/user/search_user")
    fun userSearchUser(@Query("keyword")keyword:String?,@Query("next")next:String?): Observable<BaseResponse4Gateway<UserProfileByNext>>

    /**
     * Returns a CouldDirectMessage object for one target_uid rather than a plain flag.
     */
    @GET("v1/user/could_direct_message")
    fun userCouldDirectMessage(@Query("target_uid")target_uid:String?): Observable<BaseResponse4Gateway<CouldDirectMessage>>
    //</editor-fold>

    //<editor-fold desc="Notification">
    @GET("v1/notification/unread_count")
    fun notificationUnreadCount(): Observable<BaseResponse4Gateway<Int>>

    /**
     * Pages by last_id and count, the same scheme as comments and likes.
     */
    @GET("v1/notification/notifications")
    fun notifications(@Query("last_id")last_id:String?,
                      @Query("count")count:Int): Observable<BaseResponse4Gateway<ArrayList<Notification>>>

    /**
     * Lists users for one notification id, paged by last_id and count.
     */
    @GET("v1/notification/users")
    fun notificationUsers(@Query("id")id:String?,@Query("last_id")last_id:String?,@Query("count")count:Int): Observable<BaseResponse4Gateway<ArrayList<UserProfile>>>

    /**
     * Deletes a single notification by id in the query.
     */
    @DELETE("v1/notification/notification")
    fun deleteNotification(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Upload">
    @POST("v1/upload/sign_url")
    fun uploadSignUrl(@Body body: RequestBody): Observable<BaseResponse4Gateway<UploadSignUrl>>

    /**
     * The batch form of uploadSignUrl above, returning one UploadSignUrl per entry as a list.
     */
    @POST("v1/upload/sign_urls")
    fun uploadSignUrls(@Body body: RequestBody): Observable<BaseResponse4Gateway<ArrayList<UploadSignUrl>>>
    //</editor-fold>

    //<editor-fold desc="Tag">
    @POST("v1/tag/tag")
    fun createTag(@Body body: RequestBody): Observable<BaseResponse4Gateway<Tag>>

    /**
     * Looks a tag up by name and returns a Tag, so the same type serves name checks and lookups by
     * id.
     */
    @GET("v1/tag/check_tag")
    fun checkTag(@Query("name")name:String?): Observable<BaseResponse4Gateway<Tag>>

    /**
     * The key tagId is camelCase, and it is sent exactly as spelled, unlike the snake_case keys
     * elsewhere.
     */
    @GET("v1/tag/tag")
    fun tagInfo(@Query("tagId")tagId:String?): Observable<BaseResponse4Gateway<Tag>>

    /**
     * Pages with lastId in camelCase, not the last_id used by other lists, so the key must stay as
     * written.
     */
    @GET("v1/tag/search_tags")
    fun searchTags(@Query("name")name:String?,@Query("filter")filter:String?,@Query("lastId")lastId:String?,@Query("count")count:Int): Observable<BaseResponse4Gateway<ArrayList<Tag>>>

    /**
     * No arguments; returns a bare list of tags.
     */
    @GET("v1/tag/recommend_tags")
    fun recommendTags(): Observable<BaseResponse4Gateway<ArrayList<Tag>>>

    /**
     * type is a non-null Int, so it is always present in the query string.
     */
    @GET("v1/tag/categorys")
    fun tagCategorys(@Query("type")type:Int): Observable<BaseResponse4Gateway<ArrayList<TagCategory>>>

    /**
     * Tag follow and block live under v1/user-tag. Each is set with a POST body and cleared by a
     * DELETE with a tagId query parameter on the same path.
     */
    @POST("v1/user-tag/follow")
    fun tagFollow(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @DELETE("v1/user-tag/follow")
    fun tagUnFollow(@Query("tagId")tagId:String?): Observable<BaseResponse4Gateway<Any>>

    @POST("v1/user-tag/block")
    fun tagBlock(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @DELETE("v1/user-tag/block")
    fun tagUnBlock(@Query("tagId")tagId:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Returns the blocked tags for one uid with no paging.
     */
    @GET("v1/user-tag/block_tags")
    fun getTagBlocks(@Query("uid")uid:String?): Observable<BaseResponse4Gateway<ArrayList<Tag>>>

    /**
     * filter is passed through as a nullable string; when null, the server receives no filter key.
     */
    @GET("v1/user-tag/tags")
    fun userTags(@Query("uid")uid:String?,@Query("filter")filter:String?): Observable<BaseResponse4Gateway<ArrayList<Tag>>>

    /**
     * Returns a single Dna object for one uid.
     */
    @GET("v1/user-tag/user_dna")
    fun userDna(@Query("uid")uid:String?): Observable<BaseResponse4Gateway<Dna>>
    //</editor-fold>

    //<editor-fold desc="SHARE">
    @GET("v1/share/share_profile")
    fun shareProfile(@Query("target")target:String?): Observable<BaseResponse4Gateway<ShareProfile>>

    /**
     * Returns a ShareClubRoom for one id; shareProfile above takes a user target instead.
     */
    @GET("v1/share/share_club")
    fun shareClub(@Query("id")id:String?): Observable<BaseResponse4Gateway<ShareClubRoom>>

    /**
     * Decodes into BaseResponse, not BaseResponse4Gateway. type is a non-null Int, so it is always
     * sent, while a null id is dropped.
     */
    @GET("v1/share/config")
    fun shareConfig(@Query("type")type:Int,@Query("id")id:String?): Observable<BaseResponse<ShareUrlModel>>
    //</editor-fold>

    //<editor-fold desc="Tracking">
    @POST("v1/tracking/user_active")
    fun trackingUserActive(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Unlike trackingUserActive above, this call returns a typed TrackingUserMeta payload.
     */
    @POST("v1/tracking/user_meta")
    fun trackingUserMeta(@Body body: RequestBody): Observable<BaseResponse4Gateway<TrackingUserMeta>>
    //</editor-fold>

    //<editor-fold desc="VIP">
    @POST("v1/vip/trial_vip")
    fun trialVip(): Observable<BaseResponse4Gateway<Any>>

    /**
     * Returns a list of VipPurchaseInstruction with no arguments.
     */
    @GET("v1/vip/purchase_instructions")
    fun vipPurchaseInstructions(): Observable<BaseResponse4Gateway<ArrayList<VipPurchaseInstruction>>>

    /**
     * No arguments; returns one SuperAcquaintIncrementalPackages object.
     */
    @GET("v1/goods/super_acquaint_incremental_packages")
    fun superAcquaintIncrementalPackages(): Observable<BaseResponse4Gateway<SuperAcquaintIncrementalPackages>>

    /**
     * No arguments; returns one VipGoods object rather than a list.
     */
    @GET("v1/goods/vip_goods")
    fun vipGoods(): Observable<BaseResponse4Gateway<VipGoods>>
    //</editor-fold>

    //<editor-fold desc="Club Recommend">
    @GET("v1/club/recommend_rooms")
    fun clubRecommendRooms(): Observable<BaseResponse4Gateway<ArrayList<ClubRoom>>>

    /**
     * Returns one ClubRecommends object, while clubRecommendRooms above returns a bare list of
     * ClubRoom.
     */
    @GET("v1/club/recommends")
    fun clubRecommends(): Observable<BaseResponse4Gateway<ClubRecommends>>

    /**
     * All three parameters are nullable, and each null one is omitted; paging continues with next.
     */
    @GET("v1/club/recommend_invite")
    fun clubRecommendInvite(@Query("id")id:String?,@Query("keyword")keyword:String?,@Query("next")next:String?): Observable<BaseResponse4Gateway<ClubRecommendInvite>>
    //</editor-fold>

    //<editor-fold desc="Club Rooms">
    @GET("v1/club/rooms")
    fun clubRooms(): Observable<BaseResponse4Gateway<ClubRooms>>

    /**
     * Pages by next within one tag and returns the same ClubRooms type as clubRooms and
     * clubTimelineRooms.
     */
    @GET("v1/club/tag_rooms")
    fun clubTagRooms(@Query("tag")tag:String?,@Query("next")next:String?): Observable<BaseResponse4Gateway<ClubRooms>>

    /**
     * No arguments or cursor; returns a single ClubRooms object.
     */
    @GET("v1/club/timeline_rooms")
    fun clubTimelineRooms(): Observable<BaseResponse4Gateway<ClubRooms>>
    //</editor-fold>

    //<editor-fold desc="Club Room">
    @GET("v1/club/room")
    fun clubRoom(@Query("id")id:String?): Observable<BaseResponse4Gateway<ClubRoom>>

    /**
     * Creation returns CreateClubRoom, not ClubRoom, so callers read the new room from a different
     * type than clubRoom above returns.
     */
    @POST("v1/club/room")
    fun createClubRoom(@Body body: RequestBody): Observable<BaseResponse4Gateway<CreateClubRoom>>

    /**
     * General room edits and the background change below go to separate paths, so a change to the
     * background needs its own call.
     */
    @PUT("v1/club/room")
    fun updateClubRoom(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @PUT("v1/club/background")
    fun updateClubRoomBackground(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Deletes a room by id in the query.
     */
    @DELETE("v1/club/room")
    fun deleteClubRoom(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Role changes are a PUT with a body; the body decides whose role changes and to what.
     */
    @PUT("v1/club/role")
    fun clubRoomChangeRole(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @POST("v1/club/room_warning_msg")
    fun clubRoomWarningMsg(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @POST("v1/club/room_tip")
    fun clubRoomTip(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Joining, refreshing and answering a talk invite each return a ClubRoomToken, so callers that
     * hold a token can replace it with any of these results.
     */
    @POST("v1/club/join_room")
    fun clubRoomJoinRoom(@Body body: RequestBody): Observable<BaseResponse4Gateway<ClubRoomToken>>

    @POST("v1/club/refresh_token")
    fun clubRoomRefreshToken(@Body body: RequestBody): Observable<BaseResponse4Gateway<ClubRoomToken>>

    /**
     * A PUT with a caller-built body, returning an untyped payload.
     */
    @PUT("v1/club/room_ext_score")
    fun updateClubRoomExtScore(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Leaving sends a body through POST rather than using DELETE.
     */
    @POST("v1/club/leave_room")
    fun clubRoomLeaveRoom(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * A PUT with a caller-built body, returning an untyped payload.
     */
    @PUT("v1/club/talking")
    fun clubRoomTalking(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @POST("v1/club/invite_user")
    fun clubRoomInviteUser(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * POST creates a talk invite; the PUT on the same path below answers it and returns a token.
     */
    @POST("v1/club/invite_talking")
    fun clubRoomInviteTalking(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Shares its path with clubRoomInviteTalking; only the HTTP verb tells the server which action
     * is meant.
     */
    @PUT("v1/club/invite_talking")
    fun dealClubRoomInviteTalking(@Body body: RequestBody): Observable<BaseResponse4Gateway<ClubRoomToken>>

    /**
     * Kicking is a PUT with a body, not a DELETE.
     */
    @PUT("v1/club/kick_user")
    fun clubRoomKickUser(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Returns a ClubRoomRequestTalk. The same path is answered with PUT and withdrawn with DELETE
     * by id, so one resource has three verbs.
     */
    @POST("v1/club/request_talk")
    fun clubRoomRequestTalk(@Body body: RequestBody): Observable<BaseResponse4Gateway<ClubRoomRequestTalk>>

    @PUT("v1/club/request_talk")
    fun dealClubRoomRequestTalk(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    @DELETE("v1/club/request_talk")
    fun cancelClubRoomRequestTalk(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * Returns the pending requests for room id as ClubRoomUserProfile entries, with no paging.
     */
    @GET("v1/club/request_talks")
    fun clubRoomRequestTalks(@Query("id")id:String?): Observable<BaseResponse4Gateway<ArrayList<ClubRoomUserProfile>>>

    /**
     * A POST with a caller-built body, returning an untyped payload.
     */
    @POST("v1/club/respect")
    fun clubRoomRespect(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * A POST despite the update name; it returns an untyped payload.
     */
    @POST("v1/club/bot_task")
    fun updateClubRoomBotTask(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Club Space">
    @GET("v1/club/space")
    fun clubSpace(): Observable<BaseResponse4Gateway<ClubSpace>>

    /**
     * Returns the caller's status as a ClubSpaceUserProfile, separate from the ClubSpace that
     * clubSpace above returns.
     */
    @GET("v1/club/space_status")
    fun clubSpaceStatus(): Observable<BaseResponse4Gateway<ClubSpaceUserProfile>>

    /**
     * A PUT with a caller-built body, returning an untyped payload.
     */
    @PUT("v1/club/space_now")
    fun updateClubSpaceNow(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Joining a space yields a ClubSpaceToken, a different type from the ClubRoomToken that rooms
     * use.
     */
    @POST("v1/club/join_space")
    fun clubSpaceJoin(@Body body: RequestBody): Observable<BaseResponse4Gateway<ClubSpaceToken>>

    /**
     * Leaving a space sends a body through POST, matching clubRoomLeaveRoom.
     */
    @POST("v1/club/leave_space")
    fun clubSpaceLeave(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="Club Broadcast">
    /**
     * 设置动态
     */
    @POST("v2/club-notice/notice")
    fun createClubNotice(@Body body: RequestBody): Observable<BaseResponse4Gateway<ClubNotice>>

    /**
     * 修改动态
     */
    @PUT("v1/club-notice/notice")
    fun updateClubNotice(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     *微群圈动态大厅列表
     */
    @GET("v1/club-notice/notices")
    fun clubNotices(@Query("mode")mode:String?,@Query("next")next:String?): Observable<BaseResponse4Gateway<ClubNotices>>

    /**
     * 申请发言
     */
    @POST("v1/club-notice/apply_speaker")
    fun clubNoticeApplySpeaker(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     *处理申请发言
     */
    @PUT("v1/club-notice/apply_speaker")
    fun clubNoticeDealApplySpeaker(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     *取消申请发言
     */
    @DELETE("v1/club-notice/apply_speaker")
    fun cancelClubNoticeApplySpeaker(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     *申请发言列表
     */
    @GET("v1/club-notice/apply_speakers")
    fun clubNoticeApplySpeakers(@Query("id")id:String?,@Query("next")next:String?): Observable<BaseResponse4Gateway<ClubNoticeApplySpeakers>>

    /**
     *微群圈动态详情
     */
    @GET("v1/club-notice/notice")
    fun clubNotice(@Query("id")id:String?): Observable<BaseResponse4Gateway<ClubNotice>>

    /**
     * Deletion uses the v1 notice path while createClubNotice above posts to v2, so the two
     * version prefixes must be kept as written.
     */
    @DELETE("v1/club-notice/notice")
    fun deleteClubNotice(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * 订阅
     */
    @POST("v1/club-notice/subscribe")
    fun clubNoticeSubscribe(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * 取消订阅
     */
    @DELETE("v1/club-notice/subscribe")
    fun cancelClubNoticeSubscribe(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>

    /**
     * 动态订阅用户列表
     */
    @GET("v1/club-notice/subscribe_users")
    fun clubNoticeSubscribeUsers(@Query("id")id:String?,@Query("next")next:String?,@Query("count")count:Int): Observable<BaseResponse4Gateway<ClubNoticeSubscribeUsers>>

    /**
     *检查动态
     */
    @GET("v1/club-notice/check_notice")
    fun clubNoticeCheckNotice(@Query("id")id:String?): Observable<BaseResponse4Gateway<Boolean>>

    /**
     *微群圈大厅的推荐动态列表
     */
    @GET("v1/club-notice/recommend_notices")
    fun clubRecommendNotices(@Query("mode")mode:String?): Observable<BaseResponse4Gateway<ClubRecommendNotices>>
    //</editor-fold>

    //<editor-fold desc="TV">
    @GET("v1/ivideo/videos")
    fun getVideos(
            @Query("last")last:String?,
            @Query("count")count:Int,
            @Query("offset")offset:Int,
            @Query("bigger")bigger:Int,
            @Query("island_id")island_id:String?,
            @Query("creator_id")creator_id:String?
    ): Observable<BaseResponse4Gateway<ArrayList<IslandTvFeedModel>>>

    /**
     * Shares the v1/ivideo/videos path with getVideos but sends only id and declares a single
     * IslandTvFeedModel instead of a list. The converter decodes by the declared type, so the
     * reply to an id request must have the single-object shape.
     */
    @GET("v1/ivideo/videos")
    fun getVideosById(
            @Query("id")id:String?
    ): Observable<BaseResponse4Gateway<IslandTvFeedModel>>

    //<editor-fold desc="TV Favorite">
    @GET("v1/ivideo/video_favourite")
    fun getIVideoFav(
            @Query("count")count:Int,
            @Query("offset")offset:Int,
            @Query("user_id_of_fav")user_id_of_fav:String?
    ): Observable<BaseResponse4Gateway<ArrayList<IslandTvFeedModel>>>

    /**
     * Favoriting sends a body, while deleteIVideoFav below removes the favorite by video_id in the
     * query.
     */
    @POST("v1/ivideo/video_favourite")
    fun postIVideoFav(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Deletes one video favorite identified by video_id in the query.
     */
    @DELETE("v1/ivideo/video_favourite")
    fun deleteIVideoFav(@Query("video_id")video_id:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="TV Count">
    @GET("v1/ivideo/videos_count")
    fun getIVideoCount(
            @Query("island_id")island_id:String?,
            @Query("creator_id")creator_id:String?,
            @Query("fav_user")fav_user:String?
    ): Observable<BaseResponse4Gateway<IVideoCountModel>>

    /**
     * Same endpoint and arguments as videoFavouriteUsers below, but the payload is declared as
     * Any, so the decoded object is untyped; videoFavouriteUsers gives the same reply as a list of
     * Creator.
     */
    @GET("v1/ivideo/video_favourite_users")
    fun getIVideoFavouriteUsers(
            @Query("offset")offset:Int,
            @Query("count")count:Int,
            @Query("video_id")video_id:String?
    ): Observable<BaseResponse4Gateway<Any>>

    /**
     * Parameter order is offset, count, video_id, the reverse of the count-then-offset order that
     * getVideos uses; Retrofit maps by annotation, so only argument order at call sites matters.
     */
    @GET("v1/ivideo/video_favourite_users")
    fun videoFavouriteUsers(
            @Query("offset")offset:Int,
            @Query("count")count:Int,
            @Query("video_id")video_id:String?
    ): Observable<BaseResponse4Gateway<ArrayList<Creator>>>
    //</editor-fold>

    //<editor-fold desc="TV Danmu">
    @GET("v1/ivideo/danmu")
    fun getDanmu(
            @Query("video_id")video_id:String?,
            @Query("last")last:String?,
            @Query("count")count:Int,
            @Query("offset")offset:Int,
            @Query("group_id")group_id:String?
    ): Observable<BaseResponse4Gateway<ArrayList<IslandTvDanmuModel>>>

    /**
     * Returns the created IslandTvDanmuModel. getComments above decodes into the same model, so
     * danmu and comments share one type.
     */
    @POST("v1/ivideo/danmu")
    fun postDanmu(@Body body: RequestBody): Observable<BaseResponse4Gateway<IslandTvDanmuModel>>

    /**
     * Deletes one danmu by id in the query.
     */
    @DELETE("v1/ivideo/danmu")
    fun deleteDanmu(@Query("id")id:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>

    //<editor-fold desc="TV Comment">
    @GET("v1/ivideo/comments")
    fun getComments(
            @Query("video_id")video_id:String?,
            @Query("last")last:String?,
            @Query("count")count:Int,
            @Query("offset")offset:Int,
            @Query("group_id")group_id:String?
    ): Observable<BaseResponse4Gateway<ArrayList<IslandTvDanmuModel>>>
    //</editor-fold>

    //<editor-fold desc="TV Attitudes">
    @DELETE("v1/ivideo/attitudes")
    fun deleteAttitudes(@Query("type")type:String?,@Query("id")id:String?,@Query("direction")direction:Int): Observable<BaseResponse4Gateway<Any>>

    /**
     * deleteAttitudes above passes type, id and a required Int direction in the query, while
     * posting puts all of its fields into the body.
     */
    @POST("v1/ivideo/attitudes")
    fun postAttitudes(@Body body: RequestBody): Observable<BaseResponse4Gateway<Any>>

    /**
     * Lists Creator entries for one id and type, paged by count and offset, both always sent as
     * non-null Ints.
     */
    @GET("v1/ivideo/attitudes")
    fun getAttitudes(
            @Query("id")id:String?,
            @Query("type")type:String?,
            @Query("count")count:Int,
            @Query("offset")offset:Int
    ): Observable<BaseResponse4Gateway<ArrayList<Creator>>>
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Emoticon">
    @POST("v1/user/emoticon")
    fun addUserEmoticon(@Body body: RequestBody): Observable<BaseResponse4Gateway<UserEmoticon>>

    /**
     * No arguments or paging; returns the caller's whole emoticon list.
     */
    @GET("v1/user/emoticon")
    fun getUserEmoticons(): Observable<BaseResponse4Gateway<ArrayList<UserEmoticon>>>

    /**
     * emoticonList is one String, so deleting several emoticons needs the caller to combine their
     * identifiers into a single value before the call.
     */
    @DELETE("v1/user/emoticon")
    fun deleteUserEmoticon(@Query("emoticonList")emoticonList:String?): Observable<BaseResponse4Gateway<Any>>
    //</editor-fold>
}
