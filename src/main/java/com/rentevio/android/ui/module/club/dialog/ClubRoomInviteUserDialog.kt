/*
 * Shows a dialog anchored to the bottom of the screen for inviting people to a club room. It has a
 * five-column grid of recommended users and a row of share targets. The grid pages through the
 * recommendation endpoint using the cursor in lastId and pads each page with blank UserProfile
 * items so the last row is full. Tapping a user sends an invite through inviteUserPresenter. The
 * share buttons read the room's share info, which shareClub fetches once in initialize and caches
 * in shareClubRoom. show() starts the first list load and dismiss() destroys the list.
 */
package com.rentevio.android.ui.module.club.dialog

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.ClubRoomInviteUserParams
import com.rentevio.android.http.response.model.ClubRecommendInvite
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ShareClubRoom
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.club.activity.ClubUserSearchByRecommendInviteActivity
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.mvp.ClubRecommendInvitePresenter
import com.rentevio.android.ui.mvp.ClubRoomInviteUserPresenter
import com.rentevio.android.ui.mvp.ShareClubRoomPresenter
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataClubRoom
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * clubInviteFrom is passed to every tracking call and to the search activity.
 */
class ClubRoomInviteUserDialog(val activity: Activity, val clubRoom: ClubRoom, val clubInviteFrom: String) : BaseDialog(activity) {
    override var layoutId: Int = R.layout.dialog_club_room_invite_user
    /**
     * Stays null until a shareClub request succeeds. clipboard and shareUrl fall back to
     * refetching while it is null.
     */
    private var shareClubRoom: ShareClubRoom? = null
    private val clubRecommendInvitePresenter = ClubRecommendInvitePresenter()
    private val inviteUserPresenter = ClubRoomInviteUserPresenter()
    private val shareClubRoomPresenter = ShareClubRoomPresenter()
    override fun initialize() {
        addPresenters(clubRecommendInvitePresenter, inviteUserPresenter, shareClubRoomPresenter)
        /*自建APP分享*/
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.click {
            shareToIslandFriend()
        }
        /*海报分享*/
        findViewById<LinearLayout>(R.id.download4Share)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.download4Share)?.click {
        }
        /*微信好友*/
        findViewById<LinearLayout>(R.id.wechatfriend)?.visibility = if (UmengHelper.isInstallWechat(activity)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.wechatfriend)?.click {
            // If share info is cached, this shares to WeChat at once. Otherwise it fetches the
            // info and retries the same platform. The retry has an empty fallback, so a second
            // miss does nothing. dismiss runs straight away in both cases, without waiting for the
            // share.
            shareUrl(SHARE_MEDIA.WEIXIN) { shareClub { shareUrl(SHARE_MEDIA.WEIXIN) } }
            dismiss()
        }
        /*微信朋友圈*/
        findViewById<LinearLayout>(R.id.wecharcircle)?.visibility = if (UmengHelper.isInstallWechat(activity)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.wecharcircle)?.click {
            shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE) { shareClub { shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE) } }
            dismiss()
        }
        /*QQ*/
        findViewById<LinearLayout>(R.id.qq)?.visibility = if (UmengHelper.isInstallQQ(activity)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.qq)?.click {
            shareUrl(SHARE_MEDIA.QQ) { shareClub { shareUrl(SHARE_MEDIA.QQ) } }
            dismiss()
        }
        /*微博*/
        findViewById<LinearLayout>(R.id.weibo)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.weibo)?.click {
            shareUrl(SHARE_MEDIA.SINA) { shareClub { shareUrl(SHARE_MEDIA.SINA) } }
            dismiss()
        }
        /*复制链接*/
        findViewById<LinearLayout>(R.id.btn_share_copy_link)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.btn_share_copy_link)?.click {
            // Unlike the platform buttons, copying the link leaves the dialog open.
            clipboard { shareClub { clipboard() } }
        }
        findViewById<LinearLayout>(R.id.btn_search_user)?.click {
            ClubUserSearchByRecommendInviteActivity.newInstance(activity, ClubUserSearchByRecommendInviteActivity.Params().also {
                it.clubRoom = clubRoom
                it.clubInviteFrom = clubInviteFrom
            })
        }
        // The list is set to not refresh (setCanRefresh(false)). Its data requests go through the
        // DataProvider to this dialog's loadData, and its rows come from listAdapter.
        findViewById<GeneralListView>(R.id.view_user_profile_list)?.let {
            it.onCreate()
            it.setCanRefresh(false)
            it.setMaxRecycledViews(R.id.view_club_room_invite_user, 100)
            it.setListAdapter(listAdapter)
            it.setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                    this@ClubRoomInviteUserDialog.loadData(isRefresh, callback)
                }
            })
        }
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { dismiss() }
        // Prefetches the share info so the share buttons usually find shareClubRoom already
        // filled.
        shareClub()
    }

    /**
     * Paging cursor from the last response. An empty value means "start over" on refresh, and "no
     * more pages" when loading more.
     */
    private var lastId = ""
    /**
     * A refresh clears the cursor and requests the first page. A load-more with an empty cursor
     * reports success with empty data and sends no request, which ends paging.
     */
    private fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        if (isRefresh) {
            lastId = ""
        } else if (lastId.isNullOrEmpty()) {
            return callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
        }
        clubRecommendInvitePresenter.clubRecommendInvite(clubRoom.id, "", lastId, success = { success(isRefresh, it, callback) }, error = { error(it, callback) })
    }

    private fun success(isRefresh: Boolean, data: ClubRecommendInvite?, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        // A null response or a missing next value clears the cursor, so the following load-more
        // stops.
        lastId = data?.next ?: ""
        //不显示房间过滤列表中的用户
        val filterUsers = data?.data?.filter { user -> clubRoom.getFilterUIds().none { user.uid == it } } as? ArrayList ?: arrayListOf()
        if (isRefresh) {
            /*补齐空item，使最后一行占满LANES个*/
            listAdapter.setData(filterUsers.also {
                // Example: 7 users with LANES = 5 gives 7 % 5 = 2, so 3 blank items are added and
                // the grid ends with 10 cells.
                val size = it.size % LANES
                if (size > 0) repeat(LANES - size) { _ -> it.add(UserProfile()) }
            })
        } else {
            /*移除末尾的空item*/
            for (index in listAdapter.itemCount - 1 downTo 0) {
                if (!listAdapter.getItem(index).uid.isNullOrEmpty()) break
                listAdapter.remove(index)
            }
            listAdapter.addDataRangeChanged(filterUsers.also {
                // Example: 7 real items remain after stripping, and a new page brings 4 users. (7
                // + 4) % 5 = 1, so 4 blanks are added, making 15 cells.
                val size = (listAdapter.itemCount + it.size) % LANES
                if (size > 0) repeat(LANES - size) { _ -> it.add(UserProfile()) }
            })
        }
        callback(GeneralListView.LoadDataResponse().apply {
            isSuccess = true
            // Emptiness is judged on the raw page before filtering. A page whose users were all
            // filtered out still counts as non-empty.
            isDataEmpty = data?.data.isNullOrEmpty()
            emptyParams = EmptyView.Params.genEmpty().apply {
                errorText = "暂时没有关注任何人\n不要错过有趣的岛民"
                errorImageResId = 0
                // Tapping the empty view reloads the list.
                clickListener = { findViewById<GeneralListView>(R.id.view_user_profile_list)?.loadData() }
            }
            endText = ""
        })
    }

    private fun error(e: Throwable, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        // Chooses the empty view by error type: no network, a socket-level network error, and
        // anything else shown as a server error.
        callback(GeneralListView.LoadDataResponse().also { it.isSuccess = false; it.isDataEmpty = true; it.emptyParams = if (e.isNoNetworkError()) EmptyView.Params.genNoNetwork() else if (e.isNetworkError()) EmptyView.Params.genSocketError() else EmptyView.Params.genServerError() }.apply {
            // emptyParams was assigned in the also block just above, so it is non-null here. The
            // retry reloads the list.
            emptyParams!!.clickListener = { findViewById<GeneralListView>(R.id.view_user_profile_list)?.loadData() }
        })
    }

    /**
     * Built lazily on first use. It uses a grid of LANES columns with 12dp horizontal and 16dp
     * vertical gaps.
     */
    private val listAdapter by lazy {
        ClubRoomInviteAdapter(GridLayoutHelper(LANES).also {
            it.setHGap(ScreenUtils.dpToPx(12f))
            it.setVGap(ScreenUtils.dpToPx(16f))
        }).also {
            it.dataProvider = (object : ClubRoomInviteAdapter.DataProvider() {
                override fun userProfile(profile: UserProfile, callback: () -> Unit) {
                    // Records the tap, then sends the invite. The adapter's callback runs only
                    // when the invite succeeds.
                    GrowingIOTrackHelper.club_invite_join(clubRoom, profile, clubInviteFrom, "点击岛友头像")
                    inviteUserPresenter.clubRoomInviteUser(ClubRoomInviteUserParams().also {
                        it.id = clubRoom.id
                        it.uid = profile.uid
                    }, success = { _ -> callback() })
                }
            })
        }
    }
    /**
     * Number of grid columns. It also sets the padding arithmetic in success.
     */
    private val LANES = 5
    /**
     * 分享群聊房间到自建APP好友
     */
    private fun shareToIslandFriend() {
        /*岛专友*/
        GrowingIOTrackHelper.club_invite_join(clubRoom, null, clubInviteFrom, "岛友")
        // Opens the in-app friend picker with this room as the share payload. It excludes the
        // room's filtered uids and does not need shareClubRoom.
        ShareToFriendActivity.newInstance(activity, object : ShareToFriendActivity.ShareOption {
            override fun onShare() {
            }

            override fun getShareData(): ShareData = ShareDataClubRoom().also {
                it.clubRoom = clubRoom
            }
        }, filterUsers = clubRoom.getFilterUIds())
    }
    /**
     * 获取群聊房间的分享信息
     */
    private fun shareClub(getConfigCallback: () -> Unit = {}) {
        shareClubRoomPresenter.dispose()
        shareClubRoomPresenter.shareClub(clubRoom.id, success = {
            shareClubRoom = it
            getConfigCallback()
        })
    }

    private fun clipboard(urlEmptyCallback: () -> Unit = {}) {
        // With no cached share info, this runs the fallback and returns without copying.
        val shareClubRoom = shareClubRoom ?: return urlEmptyCallback()
        GrowingIOTrackHelper.club_invite_join(clubRoom, null, clubInviteFrom, "复制链接")
        // The link is tagged with platform=cl to mark the copy-link channel.
        val url = "${shareClubRoom.url}&platform=cl"
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(url)
        ToastUtil.toast("已复制到粘贴板")
    }

    private fun shareUrl(shareMedia: SHARE_MEDIA, urlEmptyCallback: () -> Unit = {}) {
        // The connectivity check comes before the cache check. When offline, only the toast
        // appears and no fetch or retry is started.
        if (!NetworkMonitor.isConnected()) return ToastUtil.toast("无网络连接")
        val shareClubRoom = shareClubRoom ?: return urlEmptyCallback()
        GrowingIOTrackHelper.club_invite_join(clubRoom, null, clubInviteFrom, platformName(shareMedia))
        val url = "${shareClubRoom.url}&platform=${platform(shareMedia)}"
        val image = shareClubRoom.image
        val title = shareClubRoom.title
        val desc = shareClubRoom.desc
        // Uses the bundled default drawable as the thumbnail when the share info has no image URL.
        ShareAction(activity).setPlatform(shareMedia).withMedia(if (image.isNullOrEmpty()) UMWeb(url, title, desc, UMImage(activity, BitmapFactory.decodeResource(ResourceUtils.resources, R.drawable.image_umeng_share_default)))else UMWeb(url, title, desc, UMImage(activity, image))).setCallback(object : UMShareListener {
            override fun onResult(share_media: SHARE_MEDIA?) {
                // onResult, onCancel and onError each call onBackPressed.
                onBackPressed()
            }

            override fun onStart(share_media: SHARE_MEDIA?) {
            }

            override fun onCancel(share_media: SHARE_MEDIA?) {
                onBackPressed()
            }

            override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                onBackPressed()
            }
        }).share()
    }
    /**
     * Platform code appended to the share URL. Any medium not listed gets an empty value.
     */
    private fun platform(shareMedia: SHARE_MEDIA) = when (shareMedia) {
        SHARE_MEDIA.WEIXIN -> "wechat"
        SHARE_MEDIA.WEIXIN_CIRCLE -> "pyq"
        SHARE_MEDIA.QQ -> "qq"
        SHARE_MEDIA.SINA -> "weibo"
        else -> ""
    }
    /**
     * Label reported to the tracking call for each medium. Any medium not listed gets an empty
     * label.
     */
    private fun platformName(shareMedia: SHARE_MEDIA) = when (shareMedia) {
        SHARE_MEDIA.WEIXIN -> "微信好友"
        SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
        SHARE_MEDIA.QQ -> "QQ"
        SHARE_MEDIA.SINA -> "微博"
        else -> ""
    }

    override fun show() {
        super.show()
        // The first page loads only after the dialog is shown.
        findViewById<GeneralListView>(R.id.view_user_profile_list)?.loadData()
    }
    override fun dismiss() {
        // The list is torn down before the dialog itself is dismissed.
        findViewById<GeneralListView>(R.id.view_user_profile_list)?.onDestroy()
        super.dismiss()
    }
    /**
     * Together with gravity(), this makes the dialog slide in as a bottom popup.
     */
    override fun windowAnimations() = R.style.BottomPopupDialogAnimation
    override fun gravity() = Gravity.BOTTOM
}
