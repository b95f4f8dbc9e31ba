/*
 * Gathers the app's network calls behind one class, and every method follows the same path. The
 * method forwards its arguments to httpStandard.gatewayService, then passes the returned
 * Observable through a response converter with map, so callers get the payload type rather than
 * the raw reply. Request data reaches the service in one of three shapes: plain arguments, a
 * params object or model turned into a body by the toRequestBody extension, or a JSONObject built
 * inline and converted the same way. islandAlmanac, shareConfig, updateDeviceInfo and
 * getDeviceInfo use BaseResponseFunc, and the rest use BaseResponseFunc4Gateway, whose type
 * argument is inferred from each declared return type. If a converter throws inside map, RxJava
 * ends that stream with onError instead of emitting. Apart from the injected HttpStandard the
 * class keeps no state, so no method depends on another having been called first.
 */
package com.rentevio.android.http

import com.rentevio.android.data.model.Creator
import com.rentevio.android.data.model.IVideoCountModel
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.request.gateway.AddYunxinEmoticonParams
import com.rentevio.android.http.request.gateway.ClubNoticeApplySpeakerParams
import com.rentevio.android.http.request.gateway.ClubNoticeDealApplySpeakerParams
import com.rentevio.android.http.request.gateway.ClubNoticeParams
import com.rentevio.android.http.request.gateway.ClubNoticeSubscribeParams
import com.rentevio.android.http.request.gateway.ClubRoomChangeRoleParams
import com.rentevio.android.http.request.gateway.ClubRoomDealInviteTalkingParams
import com.rentevio.android.http.request.gateway.ClubRoomInviteTalkingParams
import com.rentevio.android.http.request.gateway.ClubRoomInviteUserParams
import com.rentevio.android.http.request.gateway.ClubRoomJoinRoomParams
import com.rentevio.android.http.request.gateway.ClubRoomKickUserParams
import com.rentevio.android.http.request.gateway.ClubRoomLeaveRoomParams
import com.rentevio.android.http.request.gateway.ClubRoomRefreshTokenParams
import com.rentevio.android.http.request.gateway.ClubRoomRequestTalkParams
import com.rentevio.android.http.request.gateway.ClubRoomRespectParams
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.http.request.gateway.ClubRoomTipParams
import com.rentevio.android.http.request.gateway.ClubRoomWarningMsgParams
import com.rentevio.android.http.request.gateway.ClubSpaceJoinParams
import com.rentevio.android.http.request.gateway.ClubSpaceLeaveParams
import com.rentevio.android.http.request.gateway.CommentCreateParams
import com.rentevio.android.http.request.gateway.CreateClubRoomParams
import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.request.gateway.CreateTagParams
import com.rentevio.android.http.request.gateway.DealClubRoomRequestTalkParams
import com.rentevio.android.http.request.gateway.FavoriteParams
import com.rentevio.android.http.request.gateway.FeedTopParams
import com.rentevio.android.http.request.gateway.GetUserProfilesParams
import com.rentevio.android.http.request.gateway.LikeParams
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.http.request.gateway.PayVerifyParams
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.request.gateway.ReportParams
import com.rentevio.android.http.request.gateway.TagBlockParams
import com.rentevio.android.http.request.gateway.TagFollowParams
import com.rentevio.android.http.request.gateway.TrackingUserActiveParams
import com.rentevio.android.http.request.gateway.TrackingUserMetaParams
import com.rentevio.android.http.request.gateway.UpdateClubNoticeParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomBackgroundParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomBotTaskParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomExtScoreParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomParams
import com.rentevio.android.http.request.gateway.UpdateClubSpaceNowParams
import com.rentevio.android.http.request.gateway.UpdateDeviceInfoParams
import com.rentevio.android.http.request.gateway.UpdateUserLevelByAppParams
import com.rentevio.android.http.request.gateway.UpdateUserMobileCaptchaParams
import com.rentevio.android.http.request.gateway.UpdateUserMobileParams
import com.rentevio.android.http.request.gateway.UpdateUserPasswordParams
import com.rentevio.android.http.request.gateway.UpdateUserUsernameParams
import com.rentevio.android.http.request.gateway.UploadSignUrlParams
import com.rentevio.android.http.request.gateway.UserBlockParams
import com.rentevio.android.http.request.gateway.UserFollowParams
import com.rentevio.android.http.request.gateway.UserFollowsParams
import com.rentevio.android.http.request.gateway.UserIdentAuthCaptchaParams
import com.rentevio.android.http.request.gateway.UserIdentAuthParams
import com.rentevio.android.http.request.gateway.UserSettingsParams
import com.rentevio.android.http.response.BaseResponseFunc
import com.rentevio.android.http.response.BaseResponseFunc4Gateway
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
import com.rentevio.android.ui.extensions.toRequestBody

import io.reactivex.Observable

import java.util.ArrayList

import org.json.JSONObject

//容纳所有网络请求
class DataSource(private val httpStandard: HttpStandard) {

    //用户合规状态
    fun qualification(): Observable<Qualification> = httpStandard.gatewayService.qualification().map(BaseResponseFunc4Gateway())

    //岛TV
    fun getVideos(
        last: String?,
        count: Int,
        offset: Int,
        bigger: Int,
        island_id: String?,
        creator_id: String?
    ): Observable<ArrayList<IslandTvFeedModel>> =
        httpStandard.gatewayService.getVideos(
            last,
            count,
            offset,
            bigger,
            island_id,
            creator_id
        ).map(BaseResponseFunc4Gateway())

    //岛TV
    fun getVideosById(id: String?): Observable<IslandTvFeedModel> = httpStandard.gatewayService.getVideosById(id).map(BaseResponseFunc4Gateway())

    //岛TV 弹幕
    fun getDanmu(video_id: String, last: String, count: Int, offset: Int, group_id: String): Observable<ArrayList<IslandTvDanmuModel>> =
        httpStandard.gatewayService.getDanmu(video_id, last, count, offset, group_id).map(BaseResponseFunc4Gateway())

    /**
     * Asks for a video count under whichever filters are given. island_id, creator_id and fav_user
     * are all nullable and reach the service unchanged, so a caller can pass null for any filter
     * it does not want. For example, getIVideoCount(null, "c1", null) forwards exactly (null,
     * "c1", null). The converter's payload type, IVideoCountModel, comes from the declared return
     * type rather than from an explicit type argument, as in most methods of this class.
     */
    fun getIVideoCount(island_id: String?, creator_id: String?, fav_user: String?): Observable<IVideoCountModel> =
        httpStandard.gatewayService.getIVideoCount(island_id, creator_id, fav_user).map(BaseResponseFunc4Gateway())

    //岛tv 收藏 列表
    fun getIVideoFav(count: Int, offset: Int, user_id_of_fav: String): Observable<ArrayList<IslandTvFeedModel>> =
        httpStandard.gatewayService.getIVideoFav(count, offset, user_id_of_fav).map(BaseResponseFunc4Gateway())

    //岛tv 收藏
    fun postIVideoFav(video_id: String): Observable<Any> = httpStandard.gatewayService.postIVideoFav(JSONObject().apply {
        // The body is a one-key JSON object: for video_id "v1" it holds just video_id = "v1"
        // before toRequestBody turns it into the request body. The result is typed Any, so callers
        // can only act on whether the stream emits or errors, not on any content of the reply.
        put("video_id", video_id)
    }.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Removal passes video_id to the service as a plain argument rather than inside a JSON body,
     * unlike postIVideoFav above. The two methods form the add/remove pair for a video favourite
     * and take the same id string. Both map the reply to Any, so neither gives the caller a value
     * beyond success or error.
     */
    fun deleteIVideoFav(video_id: String): Observable<Any> = httpStandard.gatewayService.deleteIVideoFav(video_id).map(BaseResponseFunc4Gateway())

    /**
     * Parameters arrive in the order (video_id, count, offset) but are handed to the service as
     * (offset, count, video_id). A call getIVideoFavouriteUsers("v1", 20, 0) therefore reaches the
     * service as (0, 20, "v1"). Anyone changing either signature has to keep the two orders
     * matched. The payload here is typed Any, while videoFavouriteUsers below takes the same three
     * values already in the service's order and returns ArrayList<Creator>.
     */
    fun getIVideoFavouriteUsers(video_id: String, count: Int, offset: Int): Observable<Any> =
        httpStandard.gatewayService.getIVideoFavouriteUsers(offset, count, video_id).map(BaseResponseFunc4Gateway())

    /**
     * Takes the same five arguments as getDanmu and returns the same element type,
     * IslandTvDanmuModel, so comments and danmu share one model on the client. video_id, last,
     * count, offset and group_id are forwarded in the order received, with no defaulting or range
     * checks. A zero or negative count is sent as it is.
     */
    fun getComments(video_id: String, last: String, count: Int, offset: Int, group_id: String) : Observable<ArrayList<IslandTvDanmuModel>> =
        httpStandard.gatewayService.getComments(video_id, last, count, offset, group_id).map(BaseResponseFunc4Gateway())

    //发送弹幕
    fun postDanmu(video_id: String, parent_id: String?, content: String, play_time: Int): Observable<IslandTvDanmuModel> =
        httpStandard.gatewayService.postDanmu(JSONObject().apply {
            // video_id is non-null, so this key is always present in the body.
            put("video_id", video_id)
            // parent_id is nullable, and org.json's put with a null value removes the key instead
            // of storing a JSON null. A call with parent_id = null therefore sends a body with no
            // parent_id field at all, while a non-null value is sent as a string.
            put("parent_id", parent_id)
            // content is stored as given. An empty string still produces a content key with an
            // empty value, and this method does not trim it or reject it.
            put("content", content)
            // play_time uses the Int overload of put, so it is stored as a JSON number rather than
            // a string. For example, video_id "v1", no parent, content "hi" and play_time 12 yield
            // a body with video_id "v1", content "hi" and play_time 12, and no parent_id key.
            put("play_time", play_time)
        }.toRequestBody).map(BaseResponseFunc4Gateway())

    //一次删除一个弹幕
    fun deleteDanmu(id: String): Observable<Any> = httpStandard.gatewayService.deleteDanmu(id).map(BaseResponseFunc4Gateway())

    /**
     * Lists Creator entries for the item named by id and type, one page of count entries starting
     * at offset. All four values go to the service unchanged. No validation happens here, so an
     * empty id, a zero count or a negative offset reaches the service as is, and the reply decides
     * the outcome.
     */
    fun getAttitudes(id: String, type: String, count: Int, offset: Int): Observable<ArrayList<Creator>> =
        httpStandard.gatewayService.getAttitudes(id, type, count, offset).map(BaseResponseFunc4Gateway())

    /**
     * Records an attitude by posting a JSON body built from type, id and direction.
     * deleteAttitudes below takes the same three values but passes them as plain arguments instead
     * of a body. The reply is mapped to Any, so callers learn only whether the call emitted or
     * errored.
     */
    fun postAttitudes(type: String, id: String, direction: Int): Observable<Any> =
        httpStandard.gatewayService.postAttitudes(JSONObject().apply {
            // type is non-null and always written into the body.
            put("type", type)
            // id is non-null and always written, alongside type, so the body names both the kind
            // of target and its identifier.
            put("id", id)
            // direction is an Int, stored as a JSON number through the Int overload of put.
            // Whatever value the caller gives, including zero or a negative number, is forwarded
            // without checks.
            put("direction", direction)
        }.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Counterpart of postAttitudes. The same type, id and direction travel as separate service
     * arguments rather than in a JSON body, so no null-key dropping applies here. The reply is
     * discarded as Any, matching the add call.
     */
    fun deleteAttitudes(type: String, id: String, direction: Int): Observable<Any> =
        httpStandard.gatewayService.deleteAttitudes(type, id, direction).map(BaseResponseFunc4Gateway())

    /**
     * Requests playback authorisation for the given vid, which is forwarded unchanged. The
     * PlayAuth payload is whatever BaseResponseFunc4Gateway extracts from the reply for that type.
     * If the conversion fails, the stream ends with an error instead of emitting.
     */
    fun playAuth(vid: String): Observable<PlayAuth> =
        httpStandard.gatewayService.playAuth(vid).map(BaseResponseFunc4Gateway())

    /**
     * Takes offset, count and video_id in the same order the service receives them, so no
     * reordering happens here, unlike getIVideoFavouriteUsers above. The reply is decoded as a
     * typed list of Creator rather than Any, which gives callers the favouriting users directly.
     */
    fun videoFavouriteUsers(offset: Int, count: Int, video_id: String): Observable<ArrayList<Creator>> =
        httpStandard.gatewayService.videoFavouriteUsers(offset, count, video_id).map(BaseResponseFunc4Gateway())

    //app启动
    fun appconfig(): Observable<AppConfig> = httpStandard.gatewayService.appconfig().map(BaseResponseFunc4Gateway())

    //app升级
    fun upgrade(): Observable<Upgrade> = httpStandard.gatewayService.upgrade().map(BaseResponseFunc4Gateway())

    //用户资料
    fun getUserProfile(uid: String): Observable<UserProfile> = httpStandard.gatewayService.getUserProfile(uid).map(BaseResponseFunc4Gateway())
    //更新用户资料
    fun updateUserProfile(info: UserProfile.Info): Observable<Any> =
        httpStandard.gatewayService.updateUserProfile(info.toRequestBody).map(BaseResponseFunc4Gateway())
    /**
     * Sends a GetUserProfilesParams object, turned into a request body by toRequestBody, and
     * receives a list of UserProfile in one reply. This contrasts with getUserProfile, which takes
     * a single uid as a plain argument and returns one profile. The list element type comes from
     * the declared return type.
     */
    fun getUserProfiles(params: GetUserProfilesParams): Observable<ArrayList<UserProfile>> =
        httpStandard.gatewayService.getUserProfiles(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //通过PID获取用户资料
    fun getUserProfileByPId(pid: String): Observable<UserProfile> =
        httpStandard.gatewayService.getUserProfileByPId(pid = pid).map(BaseResponseFunc4Gateway())

    //获取用户关注关系
    fun getUserFollows(target: String, next: String, limit: Int): Observable<ArrayList<UserRelation>> =
        httpStandard.gatewayService.getUserFollows(target, next, limit).map(BaseResponseFunc4Gateway())

    //获取用户粉丝关系
    fun getUserFans(target: String, last_id: String, limit: Int): Observable<ArrayList<UserRelation>> =
        httpStandard.gatewayService.getUserFans(target, last_id, limit).map(BaseResponseFunc4Gateway())

    //获取用户跟谁是朋友
    fun getUserFriends(target: String, last_id: String, limit: Int): Observable<ArrayList<UserRelation>> =
        httpStandard.gatewayService.getUserFriends(target, last_id, limit).map(BaseResponseFunc4Gateway())

    //获取用户黑名单列表
    fun getUserBlocks(uid: String, last_id: String, limit: Int): Observable<ArrayList<UserRelation>> =
        httpStandard.gatewayService.getUserBlocks(uid, last_id, limit).map(BaseResponseFunc4Gateway())

    //关注
    fun userFollow(params: UserFollowParams): Observable<Any> =
        httpStandard.gatewayService.userFollow(params.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Body-based like userFollow above, but takes UserFollowsParams and calls the service's
     * userFollows. The params class alone defines what is sent. The reply is mapped to Any, so
     * callers cannot see any per-target outcome from this method.
     */
    fun userFollows(params: UserFollowsParams): Observable<Any> =
        httpStandard.gatewayService.userFollows(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消关注
    fun userCancelFollow(target: String): Observable<Any> =
        httpStandard.gatewayService.userCancelFollow(target).map(BaseResponseFunc4Gateway())

    //加入黑名单
    fun userBlock(params: UserBlockParams): Observable<Any> =
        httpStandard.gatewayService.userBlock(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //从黑名单中删除
    fun userUnBlock(target: String): Observable<Any> =
        httpStandard.gatewayService.userUnBlock(target).map(BaseResponseFunc4Gateway())

    //获取用户设置
    fun userSettings(): Observable<UserSettings> =
        httpStandard.gatewayService.userSettings().map(BaseResponseFunc4Gateway())

    //更新用户设置
    fun updateUserSettings(params: UserSettingsParams): Observable<Any> =
        httpStandard.gatewayService.updateUserSettings(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //判断用户是否可发起私信
    fun userCouldDirectMessage(target_uid: String): Observable<CouldDirectMessage> =
        httpStandard.gatewayService.userCouldDirectMessage(target_uid).map(BaseResponseFunc4Gateway())

    //搜索关注
    fun userSearchFollow(keyword: String, next: String): Observable<UserProfileByNext> =
        httpStandard.gatewayService.userSearchFollow(keyword, next).map(BaseResponseFunc4Gateway())

    //搜索用户
    fun userSearchUser(keyword: String, next: String): Observable<UserProfileByNext> =
        httpStandard.gatewayService.userSearchUser(keyword, next).map(BaseResponseFunc4Gateway())

    //谁关注了我
    fun userWhoFollowed(target: String, next: String, limit: Int): Observable<UserRelationByNext> =
        httpStandard.gatewayService.userWhoFollowed(target, next, limit).map(
            BaseResponseFunc4Gateway()
        )

    //岛上活跃好友
    fun userFriendByTime(keyword: String) : Observable<ArrayList<UserProfile>> =
        httpStandard.gatewayService.userFriendByTime(keyword).map(BaseResponseFunc4Gateway())

    //升级用户等级
    fun updateUserLevelByApp(params: UpdateUserLevelByAppParams): Observable<Any> =
        httpStandard.gatewayService.updateUserLevelByApp(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //我的表情
    fun getUserEmoticons(): Observable<ArrayList<UserEmoticon>> =
        httpStandard.gatewayService.getUserEmoticons().map(BaseResponseFunc4Gateway())

    //新增表情
    fun addUserEmoticon(params: AddYunxinEmoticonParams): Observable<UserEmoticon> =
        httpStandard.gatewayService.addUserEmoticon(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //删除表情
    fun deleteUserEmoticon(emoticonList: String): Observable<Any> =
        httpStandard.gatewayService.deleteUserEmoticon(emoticonList).map(BaseResponseFunc4Gateway())

    //更新用户名
    fun updateUserUsername(params: UpdateUserUsernameParams): Observable<Any> =
        httpStandard.gatewayService.updateUserUsername(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //实名认证验证码
    fun userIdentAuthCaptcha(params: UserIdentAuthCaptchaParams): Observable<Any> =
        httpStandard.gatewayService.userIdentAuthCaptcha(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //实名认证
    fun userIdentAuth(params: UserIdentAuthParams): Observable<UserIdentAuth> =
        httpStandard.gatewayService.userIdentAuth(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //原手机号验证码
    fun updateUserMobileCaptcha(params: UpdateUserMobileCaptchaParams): Observable<Any> =
        httpStandard.gatewayService.updateUserMobileCaptcha(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //更换绑定手机
    fun updateUserMobile(params: UpdateUserMobileParams): Observable<Any> =
        httpStandard.gatewayService.updateUserMobile(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //修改密码
    fun updateUserPassword(params: UpdateUserPasswordParams): Observable<Any> =
        httpStandard.gatewayService.updateUserPassword(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //一次认识
    fun acquaintedNoChart(): Observable<ArrayList<UserRelation>> =
        httpStandard.gatewayService.acquaintedNoChart().map(BaseResponseFunc4Gateway())

    //过往岛
    fun islandHotAlmanac(): Observable<ArrayList<IslandHotAlmanac>> =
        httpStandard.gatewayService.islandHotAlmanac().map(BaseResponseFunc4Gateway())

    //岛曝光
    fun islandHot(): Observable<ArrayList<IslandHot>> =
        httpStandard.gatewayService.islandHot().map(BaseResponseFunc4Gateway())

    //岛排行榜
    fun islandRank(islandId: String): Observable<IslandRankModel> =
        httpStandard.gatewayService.islandRank(islandId).map(BaseResponseFunc4Gateway())

    //黄历
    fun islandAlmanac(): Observable<IslandAlmanac> =
        httpStandard.gatewayService.islandAlmanac().map(BaseResponseFunc<IslandAlmanac>())

    //检查手机号或登录方式是否可用
    fun userstatus(mobile: String, country_code: String, type: String, open_id: String, access_token: String) : Observable<Any> =
        httpStandard.gatewayService.userstatus(mobile, country_code, type, open_id, access_token).map(BaseResponseFunc4Gateway())

    //获取验证码
    fun captcha(mobile: String, country_code: String) : Observable<Any> =
        httpStandard.gatewayService.captcha(mobile, country_code).map(BaseResponseFunc4Gateway())

    //登录
    fun login(params : LoginParams) : Observable<User> =
        httpStandard.gatewayService.login(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //注册用户
    fun register(params : RegisterParams) : Observable<User> =
        httpStandard.gatewayService.register(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //退出登录
    fun logout() : Observable<Any> =
        httpStandard.gatewayService.logout().map(BaseResponseFunc4Gateway())

    //标签详情
    fun tagInfo(tagId: String) : Observable<Tag> =
        httpStandard.gatewayService.tagInfo(tagId).map(BaseResponseFunc4Gateway())

    //标签分类
    fun tagCategorys(type: Int) : Observable<ArrayList<TagCategory>> =
        httpStandard.gatewayService.tagCategorys(type).map(BaseResponseFunc4Gateway())

    //标签搜索
    fun searchTags(name: String, filter: String, lastId: String, count: Int) : Observable<ArrayList<Tag>> =
        httpStandard.gatewayService.searchTags(name, filter, lastId, count).map(BaseResponseFunc4Gateway())

    //推荐标签
    fun recommendTags() : Observable<ArrayList<Tag>> =
        httpStandard.gatewayService.recommendTags().map(BaseResponseFunc4Gateway())

    //检测标签是否存在
    fun checkTag(name: String) : Observable<Tag> =
        httpStandard.gatewayService.checkTag(name).map(BaseResponseFunc4Gateway())

    //自定义标签
    fun createTag(params: CreateTagParams) : Observable<Tag> =
        httpStandard.gatewayService.createTag(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //用户标签列表
    fun userTags(uid: String = AppToken.instance.uid, filter: String = "") : Observable<ArrayList<Tag>> =
        httpStandard.gatewayService.userTags(uid, filter).map(BaseResponseFunc4Gateway())

    //用户 DNA
    fun userDna(uid: String) : Observable<Dna> =
        httpStandard.gatewayService.userDna(uid).map(BaseResponseFunc4Gateway())

    //标签关注
    fun tagFollow(params: TagFollowParams) : Observable<Any> =
        httpStandard.gatewayService.tagFollow(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //标签取消关注
    fun tagUnFollow(tagId: String) : Observable<Any> =
        httpStandard.gatewayService.tagUnFollow(tagId).map(BaseResponseFunc4Gateway())

    //获取用户设置屏蔽的标签
    fun getTagBlocks(uid: String) : Observable<ArrayList<Tag>> =
        httpStandard.gatewayService.getTagBlocks(uid).map(BaseResponseFunc4Gateway())

    //屏蔽标签
    fun tagBlock(params: TagBlockParams) : Observable<Any> =
        httpStandard.gatewayService.tagBlock(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消屏蔽
    fun tagUnBlock(tagId: String) : Observable<Any> =
        httpStandard.gatewayService.tagUnBlock(tagId).map(BaseResponseFunc4Gateway())

    //上报用户元数据
    fun trackingUserMeta(params: TrackingUserMetaParams) : Observable<TrackingUserMeta> =
        httpStandard.gatewayService.trackingUserMeta(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //上报用户活跃
    fun trackingUserActive(params: TrackingUserActiveParams) : Observable<Any> =
        httpStandard.gatewayService.trackingUserActive(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //发布评论
    fun commentCreate(params: CommentCreateParams) : Observable<Comment> =
        httpStandard.gatewayService.commentCreate(params.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Deletes the comment identified by the triple type_id, type and comment_id. comment() below
     * uses the same triple to fetch a single comment. The values go to the service as three
     * separate arguments with no body. The Any payload means success shows only as the stream
     * emitting rather than erroring.
     */
    fun commentDelete(type_id: String, type: String, comment_id: String) : Observable<Any> =
        httpStandard.gatewayService.commentDelete(type_id, type, comment_id).map(BaseResponseFunc4Gateway())

    //评论详情
    fun comment(type_id: String, type: String, comment_id: String) : Observable<Comment> =
        httpStandard.gatewayService.comment(type_id, type, comment_id).map(BaseResponseFunc4Gateway())

    //获取评论列表
    fun comments(type_id: String, type: String, group_id: String, last_id: String, count: Int) : Observable<ArrayList<Comment>> =
        httpStandard.gatewayService.comments(type_id, type, group_id, last_id, count).map(BaseResponseFunc4Gateway())

    //添加点赞
    fun like(params: LikeParams) : Observable<Any> =
        httpStandard.gatewayService.like(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消点赞
    fun likeCancel(type_id: String, type: String) : Observable<Any> =
        httpStandard.gatewayService.likeCancel(type_id, type).map(BaseResponseFunc4Gateway())

    //点赞用户列表
    fun likeUsers(type_id: String, type: String, last_id: String, count: Int) : Observable<ArrayList<LikeUserProfile>> =
        httpStandard.gatewayService.likeUsers(type_id, type, last_id, count).map(BaseResponseFunc4Gateway())

    //动态详情
    fun feed(id: String) : Observable<Feed> =
        httpStandard.gatewayService.feed(id).map(BaseResponseFunc4Gateway())

    //删除动态
    fun feedDelete(id: String) : Observable<Any> =
        httpStandard.gatewayService.feedDelete(id).map(BaseResponseFunc4Gateway())

    //创建动态
    fun feedCreate(feed: Feed) : Observable<Feed> =
        httpStandard.gatewayService.feedCreate(feed.toRequestBody).map(BaseResponseFunc4Gateway())

    //获取动态（多场景）
    fun feeds(ref: String, count: Int, next: String, home_tab: String, tag_name: String, tag_tab: String, user_target: String, user_tag: String, fav_target: String) : Observable<FeedsByNext> =
        httpStandard.gatewayService.feeds(ref, count, next, home_tab, tag_name, tag_tab, user_target, user_tag, fav_target).map(BaseResponseFunc4Gateway())

    //收藏目标
    fun favorite(params: FavoriteParams) : Observable<Favorite> =
        httpStandard.gatewayService.favorite(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消收藏
    fun favoriteDelete(type_id: String, type: String) : Observable<Any> =
        httpStandard.gatewayService.favoriteDelete(type_id, type).map(BaseResponseFunc4Gateway())

    //检查收藏状态
    fun favoriteCheck(type: String, uid: String) : Observable<Int> =
        httpStandard.gatewayService.favoriteCheck(type, uid).map(BaseResponseFunc4Gateway())

    //举报
    fun report(params: ReportParams) : Observable<Any> =
        httpStandard.gatewayService.report(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //获取FM
    fun fm() : Observable<Feed> =
        httpStandard.gatewayService.fm().map(BaseResponseFunc4Gateway())

    //获取FM下一条
    fun feedNext(id: String, count: Int) : Observable<ArrayList<Feed>> =
        httpStandard.gatewayService.feedNext(id, count).map(BaseResponseFunc4Gateway())

    //置顶动态
    fun topFeed(params: FeedTopParams) : Observable<Any> =
        httpStandard.gatewayService.topFeed(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消置顶动态
    fun topFeedDelete(id: String) : Observable<Any> =
        httpStandard.gatewayService.topFeedDelete(id).map(BaseResponseFunc4Gateway())

    //动态链接内容
    fun feedExt(id: String) : Observable<FeedExt> =
        httpStandard.gatewayService.feedExt(id).map(BaseResponseFunc4Gateway())

    //用户分享
    fun shareProfile(target: String) : Observable<ShareProfile> =
        httpStandard.gatewayService.shareProfile(target).map(BaseResponseFunc4Gateway())

    //推荐声域
    fun clubRecommendRooms() : Observable<ArrayList<ClubRoom>> =
        httpStandard.gatewayService.clubRecommendRooms().map(BaseResponseFunc4Gateway())

    //声域列表
    fun clubRooms() : Observable<ClubRooms> =
        httpStandard.gatewayService.clubRooms().map(BaseResponseFunc4Gateway())

    //推荐声域列表
    fun clubRecommends() : Observable<ClubRecommends> =
        httpStandard.gatewayService.clubRecommends().map(BaseResponseFunc4Gateway())

    //时间线声域列表
    fun clubTimelineRooms() : Observable<ClubRooms> =
        httpStandard.gatewayService.clubTimelineRooms().map(BaseResponseFunc4Gateway())

    //标签声域列表
    fun clubTagRooms(tag: String, next: String) : Observable<ClubRooms> =
        httpStandard.gatewayService.clubTagRooms(tag, next).map(BaseResponseFunc4Gateway())

    //声域详情
    fun clubRoom(id: String) : Observable<ClubRoom> =
        httpStandard.gatewayService.clubRoom(id).map(BaseResponseFunc4Gateway())

    //创建声域
    fun createClubRoom(params: CreateClubRoomParams) : Observable<CreateClubRoom> =
        httpStandard.gatewayService.createClubRoom(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //更新声域
    fun updateClubRoom(params: UpdateClubRoomParams) : Observable<Any> =
        httpStandard.gatewayService.updateClubRoom(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //更新声域封面
    fun updateClubRoomBackground(params: UpdateClubRoomBackgroundParams) : Observable<Any> =
        httpStandard.gatewayService.updateClubRoomBackground(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //更新声域分数
    fun updateClubRoomExtScore(params: UpdateClubRoomExtScoreParams) : Observable<Any> =
        httpStandard.gatewayService.updateClubRoomExtScore(params.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Like the other room update methods above, this serializes its params object into a body with
     * toRequestBody and maps the reply to Any. The fields that get updated are defined only by
     * UpdateClubRoomBotTaskParams. This method adds nothing to them and checks nothing.
     */
    fun updateClubRoomBotTask(params: UpdateClubRoomBotTaskParams): Observable<Any> =
        httpStandard.gatewayService.updateClubRoomBotTask(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //删除声域
    fun deleteClubRoom(id: String) : Observable<Any> =
        httpStandard.gatewayService.deleteClubRoom(id).map(BaseResponseFunc4Gateway())

    //加入声域并获取对应的Token
    fun clubRoomJoinRoom(params: ClubRoomJoinRoomParams) : Observable<ClubRoomToken> =
        httpStandard.gatewayService.clubRoomJoinRoom(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //申请上麦
    fun clubRoomRequestTalk(params: ClubRoomRequestTalkParams) : Observable<ClubRoomRequestTalk> =
        httpStandard.gatewayService.clubRoomRequestTalk(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消申请
    fun cancelClubRoomRequestTalk(id: String) : Observable<Any> =
        httpStandard.gatewayService.cancelClubRoomRequestTalk(id).map(BaseResponseFunc4Gateway())

    //获取声域上麦请求
    fun clubRoomRequestTalks(id: String) : Observable<ArrayList<ClubRoomUserProfile>> =
        httpStandard.gatewayService.clubRoomRequestTalks(id).map(BaseResponseFunc4Gateway())

    //处理上麦申请
    fun dealClubRoomRequestTalk(params: DealClubRoomRequestTalkParams) : Observable<Any> =
        httpStandard.gatewayService.dealClubRoomRequestTalk(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //刷新Token
    fun clubRoomRefreshToken(params: ClubRoomRefreshTokenParams) : Observable<ClubRoomToken> =
        httpStandard.gatewayService.clubRoomRefreshToken(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //退出声域
    fun clubRoomLeaveRoom(params: ClubRoomLeaveRoomParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomLeaveRoom(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //修改用户角色
    fun clubRoomChangeRole(params: ClubRoomChangeRoleParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomChangeRole(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //禁麦/取消禁麦
    fun clubRoomTalking(params: ClubRoomTalkingParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomTalking(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //踢人
    fun clubRoomKickUser(params: ClubRoomKickUserParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomKickUser(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //邀请用户加入声域
    fun clubRoomInviteUser(params: ClubRoomInviteUserParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomInviteUser(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //邀请上麦
    fun clubRoomInviteTalking(params: ClubRoomInviteTalkingParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomInviteTalking(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //处理邀请上麦
    fun dealClubRoomInviteTalking(params: ClubRoomDealInviteTalkingParams) : Observable<ClubRoomToken> =
        httpStandard.gatewayService.dealClubRoomInviteTalking(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //推荐邀请用户
    fun clubRecommendInvite(id: String, keyword: String, next: String) : Observable<ClubRecommendInvite> =
        httpStandard.gatewayService.clubRecommendInvite(id, keyword, next).map(BaseResponseFunc4Gateway())

    //点赞声域房间
    fun clubRoomRespect(params: ClubRoomRespectParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomRespect(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //发送声域警告信息
    fun clubRoomWarningMsg(params: ClubRoomWarningMsgParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomWarningMsg(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //打赏麦上
    fun clubRoomTip(params: ClubRoomTipParams) : Observable<Any> =
        httpStandard.gatewayService.clubRoomTip(params.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Passes the room id to the service unchanged and decodes the reply as ShareClubRoom. This is
     * separate from shareProfile, which takes a user target, and from shareConfig, which takes a
     * numeric type plus an id and uses the other converter.
     */
    fun shareClub(id: String) : Observable<ShareClubRoom> =
        httpStandard.gatewayService.shareClub(id).map(BaseResponseFunc4Gateway())

    //获取通知列表
    fun notifications(last_id: String, count: Int) : Observable<ArrayList<Notification>> =
        httpStandard.gatewayService.notifications(last_id, count).map(BaseResponseFunc4Gateway())

    //获取通知相关的用户列表
    fun notificationUsers(id: String, last_id: String, count: Int) : Observable<ArrayList<UserProfile>> =
        httpStandard.gatewayService.notificationUsers(id, last_id, count).map(BaseResponseFunc4Gateway())

    //获取通知红点
    fun notificationUnreadCount() : Observable<Int> =
        httpStandard.gatewayService.notificationUnreadCount().map(BaseResponseFunc4Gateway())

    //删除通知
    fun deleteNotification(id: String) : Observable<Any> =
        httpStandard.gatewayService.deleteNotification(id).map(BaseResponseFunc4Gateway())

    //上传签名
    fun uploadSignUrl(params: UploadSignUrlParams) : Observable<UploadSignUrl> =
        httpStandard.gatewayService.uploadSignUrl(params.toRequestBody).map(BaseResponseFunc4Gateway())

    /**
     * Sends the whole list of UploadSignUrlParams as a single request body, so several uploads
     * need one call rather than one uploadSignUrl call each. The reply is decoded as a list of
     * UploadSignUrl. This method does not pair reply entries with request entries. An empty list
     * is still converted and sent.
     */
    fun uploadSignUrls(params: ArrayList<UploadSignUrlParams>) : Observable<ArrayList<UploadSignUrl>> =
        httpStandard.gatewayService.uploadSignUrls(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //推荐声享
    fun clubRecommendNotices(mode: String) : Observable<ClubRecommendNotices> =
        httpStandard.gatewayService.clubRecommendNotices(mode).map(BaseResponseFunc4Gateway())

    //声享列表
    fun clubNotices(mode: String, next: String) : Observable<ClubNotices> =
        httpStandard.gatewayService.clubNotices(mode, next).map(BaseResponseFunc4Gateway())

    //声享详情
    fun clubNotice(id: String) : Observable<ClubNotice> =
        httpStandard.gatewayService.clubNotice(id).map(BaseResponseFunc4Gateway())

    //创建声享
    fun createClubNotice(params: ClubNoticeParams) : Observable<ClubNotice> =
        httpStandard.gatewayService.createClubNotice(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //更新声享
    fun updateClubNotice(params: UpdateClubNoticeParams) : Observable<Any> =
        httpStandard.gatewayService.updateClubNotice(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //删除声享
    fun deleteClubNotice(id: String) : Observable<Any> =
        httpStandard.gatewayService.deleteClubNotice(id).map(BaseResponseFunc4Gateway())

    //检查声享
    fun clubNoticeCheckNotice(id: String) : Observable<Boolean> =
        httpStandard.gatewayService.clubNoticeCheckNotice(id).map(BaseResponseFunc4Gateway())

    //申请声享发言
    fun clubNoticeApplySpeaker(params: ClubNoticeApplySpeakerParams) : Observable<Any> =
        httpStandard.gatewayService.clubNoticeApplySpeaker(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //处理声享申请发言
    fun clubNoticeDealApplySpeaker(params: ClubNoticeDealApplySpeakerParams) : Observable<Any> =
        httpStandard.gatewayService.clubNoticeDealApplySpeaker(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消申请声享
    fun cancelClubNoticeApplySpeaker(id: String) : Observable<Any> =
        httpStandard.gatewayService.cancelClubNoticeApplySpeaker(id).map(BaseResponseFunc4Gateway())

    //声享申请发言列表
    fun clubNoticeApplySpeakers(id: String, next: String) : Observable<ClubNoticeApplySpeakers> =
        httpStandard.gatewayService.clubNoticeApplySpeakers(id, next).map(BaseResponseFunc4Gateway())

    //订阅声享
    fun clubNoticeSubscribe(params: ClubNoticeSubscribeParams) : Observable<Any> =
        httpStandard.gatewayService.clubNoticeSubscribe(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //取消订阅声享
    fun cancelClubNoticeSubscribe(id: String) : Observable<Any> =
        httpStandard.gatewayService.cancelClubNoticeSubscribe(id).map(BaseResponseFunc4Gateway())

    //订阅声享的用户列表
    fun clubNoticeSubscribeUsers(id: String, next: String, count: Int) : Observable<ClubNoticeSubscribeUsers> =
        httpStandard.gatewayService.clubNoticeSubscribeUsers(id, next, count).map(BaseResponseFunc4Gateway())

    //Banner
    fun banners(kind: String) : Observable<ArrayList<Banner>> =
        httpStandard.gatewayService.banners(kind).map(BaseResponseFunc4Gateway())

    //查看个人声域状态
    fun clubSpaceStatus() : Observable<ClubSpaceUserProfile> =
        httpStandard.gatewayService.clubSpaceStatus().map(BaseResponseFunc4Gateway())

    //获取个人声域的列表
    fun clubSpace() : Observable<ClubSpace> =
        httpStandard.gatewayService.clubSpace().map(BaseResponseFunc4Gateway())

    //更新个人声域状态
    fun updateClubSpaceNow(params: UpdateClubSpaceNowParams) : Observable<Any> =
        httpStandard.gatewayService.updateClubSpaceNow(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //加入个人声域
    fun clubSpaceJoin(params: ClubSpaceJoinParams) : Observable<ClubSpaceToken> =
        httpStandard.gatewayService.clubSpaceJoin(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //退出个人声域
    fun clubSpaceLeave(params: ClubSpaceLeaveParams) : Observable<Any> =
        httpStandard.gatewayService.clubSpaceLeave(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //会员商品
    fun vipGoods() : Observable<VipGoods> =
        httpStandard.gatewayService.vipGoods().map(BaseResponseFunc4Gateway())

    /**
     * Takes no arguments and decodes the reply into SuperAcquaintIncrementalPackages, with the
     * payload type inferred from the return type. It sits with vipGoods, createOrder and
     * payWechatVerify. This class imposes no order among them; any sequence between listing goods,
     * creating an order and verifying payment is up to the caller.
     */
    fun superAcquaintIncrementalPackages() : Observable<SuperAcquaintIncrementalPackages> =
        httpStandard.gatewayService.superAcquaintIncrementalPackages().map(BaseResponseFunc4Gateway())

    //创建订单
    fun createOrder(params : CreateOrderParams) : Observable<Order> =
        httpStandard.gatewayService.createOrder(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //微信验证支付
    fun payWechatVerify(params : PayVerifyParams) : Observable<Boolean> =
        httpStandard.gatewayService.payWechatVerify(params.toRequestBody).map(BaseResponseFunc4Gateway())

    //购买说明
    fun vipPurchaseInstructions(): Observable<ArrayList<VipPurchaseInstruction>> =
        httpStandard.gatewayService.vipPurchaseInstructions().map(BaseResponseFunc4Gateway())

    //获取体验的会员
    fun trialVip() : Observable<Any> =
        httpStandard.gatewayService.trialVip().map(BaseResponseFunc4Gateway())

    //分享
    fun shareConfig(type: Int, id: String): Observable<ShareUrlModel> =
    httpStandard.gatewayService.shareConfig(type, id).map(BaseResponseFunc())

    /**
     * Although the call goes to gatewayService, the reply passes through BaseResponseFunc rather
     * than BaseResponseFunc4Gateway, as it does for shareConfig above and getDeviceInfo below.
     * Changing the converter changes which function interprets this endpoint's reply, so the two
     * must stay matched. The params object becomes the body through toRequestBody and the payload
     * is discarded as Any.
     */
    fun updateDeviceInfo(params: UpdateDeviceInfoParams): Observable<Any> =
    httpStandard.gatewayService.updateDeviceInfo(params.toRequestBody).map(BaseResponseFunc())

    /**
     * Looks up device information for targetUserId, passed to the service unchanged. Like
     * updateDeviceInfo, it maps the reply with BaseResponseFunc, whose payload type DeviceInfo is
     * inferred from the declared return type since no type argument is written.
     */
    fun getDeviceInfo(targetUserId: String): Observable<DeviceInfo> =
    httpStandard.gatewayService.getDeviceInfo(targetUserId).map(BaseResponseFunc())
}
