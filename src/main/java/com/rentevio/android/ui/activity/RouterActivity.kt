/*
 * RouterActivity turns a route action string into one in-app destination and then closes itself.
 * The companion helpers build the action and start this activity, with the action and a source
 * label as extras. initViewData reads the action back, parses it with RouterScheme.genRouterScheme
 * and picks exactly one branch. Some branches open their target and call finish right away. Others
 * wait for a presenter request and finish from its callbacks, and the home-tab branches post an
 * EventBus event and call AppManager.finishAllActivity. The presenters are registered before any
 * branch can use them.
 */
package com.rentevio.android.ui.activity

import android.content.Context
import android.content.Intent

import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.ui.activity.user.UserInviteNumberActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.club.activity.ClubNoticeInfoActivity
import com.rentevio.android.ui.module.club.activity.ClubNoticeListActivity
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.ui.module.feed.activity.FeedWatcherActivity
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherDecorationView
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.ui.module.island.activity.IslandRankActivity
import com.rentevio.android.ui.module.session.activity.NoticeUsersActivity
import com.rentevio.android.ui.module.tv.activity.TVPlayActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.activity.UserSettingActivity
import com.rentevio.android.ui.module.user.activity.UserVisitingCardActivity
import com.rentevio.android.ui.module.user.activity.VipCenterActivity
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.mvp.TagInfoPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.island.FeedDetailOrFeedWatcherManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import org.greenrobot.eventbus.EventBus

class RouterActivity : BaseActivity() {

    /**
     * Extra keys shared by newInstance, which writes them, and the action and from getters, which
     * read them back.
     */
    companion object {
        private const val KEY_ACTION = "action"
        private const val KEY_FROM = "from"

        /**
         * Null ids become empty strings rather than "null", so feedId "42" with a null commentId
         * gives "<TYPE_FEED>?feedId=42&commentId=".
         */
        fun toFeed(context: Context, feedId: String?, commentId: String? = "", from: String) {
            newInstance(
                context,
                "${RouterScheme.TYPE_FEED}?feedId=${feedId ?: ""}&commentId=${commentId ?: ""}",
                from
            )
        }

        fun toIsland(context: Context, islandId: String?, from: String) {
            newInstance(context, "${RouterScheme.TYPE_ISLAND_PROFILE}?islandId=${islandId ?: ""}", from)
        }

        fun toUser(context: Context, uid: String?, from: String) {
            newInstance(context, "${RouterScheme.TYPE_USER_PROFILE}?uid=${uid ?: ""}", from)
        }

        fun toIVideo(context: Context, videoId: String?, from: String) {
            newInstance(context, "${RouterScheme.TYPE_I_VIDEO}?videoId=${videoId ?: ""}", from)
        }

        fun toClubRoom(context: Context, roomId: String?, from: String) {
            newInstance(context, "${RouterScheme.TYPE_CLUB}?roomId=${roomId ?: ""}", from)
        }

        /**
         * Takes no source and so falls back to newInstance's default from label; type=0 and
         * subType=0 end up in the HomePage event built in initViewData.
         */
        fun toFindFriends(context: Context) {
            newInstance(context, "${RouterScheme.TYPE_HOMEPAGE}?type=0&subType=0")
        }

        /**
         * Parses the action once here only to catch image share popups; every other action is
         * passed through unchanged.
         */
        fun newInstance(context: Context, action: String?, from: String = "其他") {
            var tmpAction = action
            val routerScheme = RouterScheme.genRouterScheme(tmpAction)
            // A base64 image is not put in the Intent extras; it is decoded and saved to a
            // timestamped file in the temp folder, and the action is rewritten to carry that file
            // path.
            if (routerScheme != null && routerScheme.isSharePopup && routerScheme.type == "image") {
                // base64 图片先写入临时文件，改为传递文件路径
                val fileName = PathUtils.getTempFolder() + System.currentTimeMillis() + ".png"
                BitmapUtils.base64ToBitmap(routerScheme.image)?.let { bitmap ->
                    BitmapUtils.bitmap2Jpeg(bitmap, fileName)
                }
                // The rewritten action keeps only the type and the path, so any other query
                // parameters of the original share action are dropped.
                tmpAction =
                    "${RouterScheme.TYPE_SHARE_POPUP}?type=image&image=$fileName"
            }
            // FLAG_ACTIVITY_NEW_TASK lets the router start from any Context, including one that is
            // not an Activity.
            context.startActivity(
                Intent(context, RouterActivity::class.java)
                    .putExtra(KEY_ACTION, tmpAction)
                    .putExtra(KEY_FROM, from)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * Returns 0 instead of a layout resource, since this screen only dispatches and shows no
     * content of its own.
     */
    override fun layoutContentResID(): Int = 0

    /**
     * Read fresh from the Intent on every access; a missing extra yields "" instead of null.
     */
    val action: String
        get() = intent.getStringExtra(KEY_ACTION) ?: ""

    val from: String
        get() = intent.getStringExtra(KEY_FROM) ?: ""

    /**
     * Created with the activity and registered in initViewData; only the island, IVideo, club and
     * IM branches make requests with them.
     */
    private val tagInfoPresenter = TagInfoPresenter()
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val clubRoomPresenter = ClubRoomPresenter()
    private val userProfilePresenter = UserProfilePresenter()

    override fun initViewData() {
        // Must run before the when block, because those branches call the presenters from inside
        // it.
        addPresenters(
            tagInfoPresenter,
            iVideosGetVideosPresenter,
            clubRoomPresenter,
            userProfilePresenter
        )

        // An action that does not parse closes the router with no navigation.
        val routerScheme = RouterScheme.genRouterScheme(action) ?: run {
            finish()
            return
        }

        // Checked before the VIP gate below, so a user who is not VIP can still reach the VIP
        // center.
        if (routerScheme.isVipCenter) {
            VipCenterActivity.newInstance(this)
            finish()
            return
        }

        // Every route after this point needs a VIP profile; for anyone else the router just
        // closes.
        if (!AppToken.instance.getUserProfile().isVip) {
            finish()
            return
        }

        when {
            // The start route only closes the router.
            routerScheme.isStart -> {
                finish()
            }
            // The HomePage event carries topFeedId, type and subType from the scheme;
            // toFindFriends, for example, sends type 0 and subType 0.
            routerScheme.isHomePage -> {
                EventBus.getDefault()
                    .post(
                        EventModel(
                            EventCode.HomePage,
                            routerScheme.topFeedId,
                            routerScheme.type,
                            routerScheme.subType
                        )
                    )
                AppManager.getInstance().finishAllActivity(false)
            }
            routerScheme.isHomeFM -> {
                EventBus.getDefault().post(EventModel(EventCode.HomeFM))
                AppManager.getInstance().finishAllActivity(false)
            }
            routerScheme.isDrifting -> {
                EventBus.getDefault().post(EventModel(EventCode.HomeDrifting))
                AppManager.getInstance().finishAllActivity(false)
            }
            routerScheme.isMine -> {
                EventBus.getDefault().post(EventModel(EventCode.HomeMine))
                AppManager.getInstance().finishAllActivity(false)
            }
            routerScheme.isMessage -> {
                EventBus.getDefault()
                    .post(EventModel(EventCode.HomeMessage, routerScheme.type))
                AppManager.getInstance().finishAllActivity(false)
            }
            routerScheme.isIslandProfile -> {
                // The island, IVideo and IM branches finish on completion, so a null or empty
                // result, which returns early, finishes this screen too. Publish finishes from its
                // callbacks, club as its comment says.
                tagInfoPresenter.tagInfo(routerScheme.islandId, { info ->
                    info ?: return@tagInfo
                    // Runs only for a non-null info; tab, source and top feed id come from the
                    // scheme and the intent.
                    IslandActivity.newInstance(this, IslandActivity.Params().apply {
                        tag = info
                        targetTab = routerScheme.tab
                        from = this@RouterActivity.from
                        pushTopFeedId = routerScheme.topFeedId
                    })
                }, finish = { finish() })
            }
            routerScheme.isUserProfile -> {
                // 用户主页 - 埋点
                GrowingIOTrackHelper.jumpFromOutside(
                    routerScheme.jumpFrom,
                    routerScheme.jumpFromMsg,
                    routerScheme.action
                )
                // Opens the profile at once without loading it first; only the uid is filled in.
                UserActivity.newInstance(this, UserActivity.Params().apply {
                    userProfile = UserProfile().apply {
                        // Falls back to passportId when uid is null or empty; a result of "1" then
                        // becomes the signed-in user's uid, so uid "" with passportId "1" opens
                        // the user's own profile.
                        var tmpUid = routerScheme.uid
                        if (tmpUid.isNullOrEmpty()) tmpUid = routerScheme.passportId
                        uid = if (tmpUid == "1") AppToken.instance.uid else tmpUid
                    }
                    from = this@RouterActivity.from
                })
                finish()
            }
            // The router stays open until gotoNext calls back; a feed the watcher does not handle
            // opens in detail mode with the scheme's commentId.
            routerScheme.isFeed -> {
                FeedDetailOrFeedWatcherManage.gotoNext(
                    this@RouterActivity,
                    true,
                    Feed().apply { id = routerScheme.feedId }
                ) { isFeedWatcher, feed ->
                    showMedia(feed, routerScheme.commentId, from, !isFeedWatcher)
                    finish()
                }
            }
            // Same lookup as the feed route, but it never opens detail mode and passes no
            // commentId.
            routerScheme.isMedia -> {
                FeedDetailOrFeedWatcherManage.gotoNext(
                    this@RouterActivity,
                    true,
                    Feed().apply { id = routerScheme.feedId }
                ) { _, feed ->
                    showMedia(feed, from = from)
                    finish()
                }
            }
            routerScheme.isUserSetting -> {
                UserSettingActivity.newInstance(this)
                finish()
            }
            routerScheme.isInvitationFriend -> {
                UserInviteNumberActivity.newInstance(this)
                finish()
            }
            routerScheme.isWebView -> {
                BrowserActivity.newInstance(this, routerScheme.url)
                finish()
            }
            routerScheme.isIslandRank -> {
                IslandRankActivity.newInstance(this, routerScheme.islandId, routerScheme.tab)
                finish()
            }
            // Only image popups open anything; image here is the file path written by newInstance,
            // and download is turned on. Other popup types only close the router.
            routerScheme.isSharePopup -> {
                if (routerScheme.type == "image") {
                    SharePopupActivity.newInstance(this, SharePopupActivity.Params().apply {
                        image = routerScheme.image
                        download = true
                    })
                    finish()
                } else {
                    finish()
                }
            }
            routerScheme.isIVideo -> {
                iVideosGetVideosPresenter.getVideosById(
                    routerScheme.videoId,
                    { info ->
                        info ?: return@getVideosById
                        TVPlayActivity.newInstance(this, info, listFrom = from)
                    },
                    finish = { finish() }
                )
            }
            // Opens the app market page and closes the router at once.
            routerScheme.isAppRating -> {
                AppUtils.openApplicationMarket(this)
                finish()
            }
            // Both the completion callback and the cancel callback close the router, so it is
            // never left open after the create flow ends.
            routerScheme.isPublish -> {
                CreateFeedUtils.gotoCreateFeed(this, from = from, callback = {
                    finish()
                }, cancel = {
                    finish()
                })
            }
            // With openDiscover "1" the home page is shown and all activities are closed first;
            // the search chooser then still opens.
            routerScheme.isSearchTag -> {
                if (routerScheme.openDiscover == "1") {
                    EventBus.getDefault().post(EventModel(EventCode.HomePage))
                    AppManager.getInstance().finishAllActivity(false)
                }
                IslandChooseActivity.newInstance(this, IslandChooseActivity.Params().apply {
                    this.isSearch = true
                    this.from = this@RouterActivity.from
                })
                finish()
            }
            routerScheme.isClub -> {
                // A null info finishes this screen before any room params are built. A room found
                // keeps it open: ClubUtils.checkRoomJoined may ask on it whether to leave the
                // room the user is in.
                clubRoomPresenter.clubRoom(routerScheme.roomId, { info ->
                    info ?: run {
                        finish()
                        return@clubRoom
                    }
                    // ClubRoomActivity receives the room info already loaded, so it does not look
                    // the room up by roomId itself.
                    ClubRoomActivity.newInstance(this, ClubRoomActivity.Params().apply {
                        clubRoom = info
                    })
                }, error = { finish() })
            }
            // Only the notification id is passed; the list screen gets nothing else from the
            // scheme.
            routerScheme.isNotificationUserList -> {
                NoticeUsersActivity.newInstance(this, NoticeUsersActivity.Params().apply {
                    this.notificationId = routerScheme.notificationId
                })
                finish()
            }
            routerScheme.isFindFriend -> {
                UserVisitingCardActivity.newInstance(this)
                finish()
            }
            // The notice is passed as a ClubNotice that holds only its id.
            routerScheme.isNotice -> {
                ClubNoticeInfoActivity.newInstance(this, ClubNoticeInfoActivity.Params().apply {
                    clubNotice = ClubNotice().apply {
                        id = routerScheme.noticeId
                    }
                })
                finish()
            }
            routerScheme.isNotices -> {
                ClubNoticeListActivity.newInstance(this, ClubNoticeListActivity.Params())
                finish()
            }
            // Only posts an AppUpgrade event on EventBus and closes the router; it opens no screen
            // itself.
            routerScheme.isAppUpgrade -> {
                EventBus.getDefault().post(EventModel(EventCode.AppUpgrade))
                finish()
            }
            // A missing profile or an empty yunxin accid returns without opening a chat; the
            // finish callback closes the router either way. chatPageFrom is set to "其他" whatever
            // the from label is.
            routerScheme.isIm -> {
                userProfilePresenter.getUserProfile(
                    routerScheme.uid,
                    success = { userProfile ->
                        userProfile ?: return@getUserProfile
                        val accid = userProfile.yunxin.accid
                        if (accid.isNullOrEmpty()) return@getUserProfile
                        MemoryStaticObject.chatPageFrom = "其他"
                        SessionHelper.startP2PSession(this, accid)
                    },
                    finish = { finish() }
                )
            }
            else -> {
                // Any parsed scheme that matches none of the flags above closes the router.
                finish()
            }
        }
    }

    /**
     * A null feed opens nothing. Otherwise the feed becomes a one-item list shown from index 0,
     * with the default scour config and decoration options.
     */
    private fun showMedia(feed: Feed?, commentId: String = "", from: String, isDetail: Boolean = false) {
        feed ?: return
        FeedWatcherActivity.newInstance(
            this,
            ArrayList<Feed>().apply { add(feed) },
            feed,
            0,
            commentId,
            isDetail,
            feedScourConfig = FeedWatcherActivity.FeedScourConfig(),
            options = FeedWatcherDecorationView.Options(),
            from = from
        )
    }

    /**
     * Has nothing to bind, because this screen has no views.
     */
    override fun initViewBindClick() {

    }
}
