/*
 * Gathers the app's entry points for club voice rooms and club notices: each one returns early on
 * a missing context, then opens an activity, shows a dialog or sends requests through presenters.
 * Room-entering paths go through checkRoomJoined, which asks ClubRoomManager.instance whether the
 * target differs from the current room and whether the user's role can talk, then decides whether
 * to confirm, leave and run the caller's callback. Presenters are created fresh on each call and
 * registered with the hosting BaseActivity before their requests are sent. Subscribing switches
 * between subscribe and cancel based on flags on the ClubNotice, and a DbHelper flag makes the
 * general tip show once.
 */
package com.rentevio.android.ui.module.club.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.request.gateway.ClubNoticeSubscribeParams
import com.rentevio.android.http.request.gateway.CreateClubRoomParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.module.club.activity.ClubNoticeApplySpeakerActivity
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.ui.module.club.activity.CreateClubNoticeActivity
import com.rentevio.android.ui.module.club.activity.CreateClubRoomActivity
import com.rentevio.android.ui.module.club.dialog.ClubNoticeSubscribeTipsDialog
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.mvp.ClubNoticeApplySpeakerPresenter
import com.rentevio.android.ui.mvp.ClubNoticePresenter
import com.rentevio.android.ui.mvp.ClubNoticeSubscribePresenter
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.island.NotificationManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

object ClubUtils {

    /**
     * Wraps PermissionUtils.clubRoomPermission: before is passed straight through, and success
     * runs when permission is granted. On failure the caller's fail runs first, then the handler
     * returned by clubRoomPermissionError(activity) receives the failure value.
     */
    fun checkClubRoomPermission(activity: FragmentActivity?, isFull: Boolean = false,
                                before: (Boolean) -> Unit = {}, success: () -> Unit,
                                fail: () -> Unit = {}) {
        // With a null activity none of the callbacks run, not even fail.
        if (activity == null) return
        PermissionUtils.clubRoomPermission(activity, isFull,
                before = before, success = { success() },
                fail = {
                    fail()
                    PermissionUtils.clubRoomPermissionError(activity)(it)
                }
        )
    }

    /**
     * 进入语聊房：从房间列表点击进入（已通过权限检查）
     */
    fun joinRoom(activity: FragmentActivity?, clubRoom: ClubRoom, clubAreaType: String) {
        if (activity == null) return
        GrowingIOTrackHelper.club_participate(clubRoom, "主动点击房间列表", clubAreaType)
        ClubRoomActivity.newInstance(activity, ClubRoomActivity.Params().apply {
            this.clubRoom = clubRoom
        })
    }

    /**
     * 创建语聊房
     */
    fun createClubRoom(activity: BaseActivity?, before: (Boolean) -> Unit = {},
                       success: () -> Unit = {}, fail: () -> Unit = {}) {
        if (activity == null) return
        // Passes isFull as true, unlike the default of false. success() runs before the
        // room-joined check, so it fires even if the user then cancels the leave dialog.
        checkClubRoomPermission(activity, true, before, {
            success()
            // Because isOnlyRoleCanTalk is false, the dialog appears whenever isSameClubRoom(null)
            // is false. The extra word in the tip text is added only when the current role can
            // talk.
            checkRoomJoined(activity, null, isOnlyRoleCanTalk = false,
                    tipsContent = "确定离开原房间${if (ClubRoomManager.instance.isRoleCanTalk) "聊天区" else ""}，发起\n一个新的语聊？") {
                CreateClubRoomActivity.newInstance(activity)
            }
        }, fail)
    }

    /**
     * 创建语聊
     */
    fun createClubNotice(activity: BaseActivity?) {
        if (activity == null) return
        CreateClubNoticeActivity.newInstance(activity)
    }

    /**
     * 申请上麦
     */
    fun clubNoticeApplySpeaker(context: Context?, clubNotice: ClubNotice) {
        if (context == null) return
        ClubNoticeApplySpeakerActivity.newInstance(context, ClubNoticeApplySpeakerActivity.Params().apply {
            this.clubNotice = clubNotice
        })
    }

    /**
     * 订阅语聊
     */
    fun clubNoticeSubscribe(context: Context?, clubNotice: ClubNotice) {
        // If the context is not a BaseActivity, the presenter is used without being attached to
        // it.
        val clubNoticeSubscribePresenter = ClubNoticeSubscribePresenter()
        if (context != null && context is BaseActivity) {
            context.addPresenter(clubNoticeSubscribePresenter)
        }
        // Subscribing takes priority over cancelling. If neither flag is set, the call does
        // nothing after creating the presenter.
        if (clubNotice.isCanSubscribe) {
            ShakeAndVibrateUtil.defaultVibrate50()

            clubNoticeSubscribePresenter.clubNoticeSubscribe(
                    ClubNoticeSubscribeParams().apply {
                        id = clubNotice.id
                    }, clubNotice, {
                // This callback runs after the request returns, so the context may be null or no
                // longer live by then.
                if (context == null) return@clubNoticeSubscribe
                if (!AppUtils.isContextIsLive(context)) return@clubNoticeSubscribe
                //判断消息通知是否开启
                val isNotificationEnable = NotificationManage.isEnabled(context)
                //未开启则始终提示，已开启看本地的同步状态（是否已经提示过）
                if (isNotificationEnable && !DbHelper.clubNoticeSubscribeTips) return@clubNoticeSubscribe
                val message = ClubNoticeSubscribeTipsDialog(context).apply {
                    this.onItemListener = (object :
                            ClubNoticeSubscribeTipsDialog.OnItemListener {
                        override fun ok() {
                            if (!isNotificationEnable) {
                                NotificationManage.gotoOpenNotice(context)
                            }
                        }
                    })
                }
                // show() comes before setNotificationTips/setGeneralTips, so the text is set on a
                // dialog that is already visible.
                message.show()
                if (!isNotificationEnable) {
                    message.setNotificationTips()
                } else {
                    message.setGeneralTips()
                    // Cleared only on the enabled path, so users with notifications disabled keep
                    // being prompted.
                    DbHelper.clubNoticeSubscribeTips = false
                }
            })
        } else if (clubNotice.isCanCancelSubscribe) {
            clubNoticeSubscribePresenter.cancelClubNoticeSubscribe(clubNotice.id, clubNotice)
        }
    }

    /**
     * 取消申请上麦
     */
    fun clubNoticeCancelApplySpeaker(activity: BaseActivity?, clubNotice: ClubNotice) {
        if (activity == null) return
        // The presenter is created and attached only after the user confirms.
        TipsDialog.showTipsDialog(activity, "确定取消申请？", cancel = "取消", ok = "确定", okCallback = {
            val clubNoticeApplySpeakerPresenter = ClubNoticeApplySpeakerPresenter()
            activity.addPresenter(clubNoticeApplySpeakerPresenter)
            clubNoticeApplySpeakerPresenter.cancelClubNoticeApplySpeaker(clubNotice.id)
        })
    }

    /**
     * 从语聊进入语聊房
     */
    fun clubNotice2Room(activity: BaseActivity?, clubNotice: ClubNotice, clubPublishFrom: String) {
        if (activity == null) return
        // Uses the same leave-room confirmation as createClubRoom, but with no permission check
        // first.
        checkRoomJoined(activity, null, isOnlyRoleCanTalk = false,
                tipsContent = "确定离开原房间${if (ClubRoomManager.instance.isRoleCanTalk) "聊天区" else ""}，发起\n一个新的语聊？") {
            //检查是否开启语聊
            val clubNoticePresenter = ClubNoticePresenter()
            activity.addPresenters(clubNoticePresenter)
            clubNoticePresenter.clubNoticeCheckNotice(clubNotice.id, {
                // Anything other than exactly true, including null, shows a failure toast and
                // stops before a room is created.
                if (it != true) {
                    ToastUtil.toast("开启语聊失败")
                    return@clubNoticeCheckNotice
                }
                //创建房间
                val clubRolePresenter = ClubRoomPresenter()
                activity.addPresenters(clubRolePresenter)
                // Type 0 and caller "notice" are fixed. notice_id ties the new room to the notice
                // it was started from.
                clubRolePresenter.createClubRoom(CreateClubRoomParams().apply {
                    this.name = clubNotice.name
                    this.tags.addAll(clubNotice.tags)
                    this.type = 0
                    this.caller = "notice"
                    this.notice_id = clubNotice.id
                }, {
                    // A null response ends the flow silently, with no toast.
                    if (it != null) {
                        // Only id, name and intro are copied into the local ClubRoom. The whole
                        // response is also passed on separately as clubRoomToken.
                        val clubRoom = ClubRoom().apply {
                            this.id = it.id
                            this.name = it.name
                            this.intro = it.intro
                        }
                        //开始埋点统计
                        GrowingIOTrackHelper.club_participate(clubRoom, "club创建", clubPublishFrom = clubPublishFrom)
                        TrackingHelper.clubCreate(clubRoom)
                        //房间创建成功再次请求语聊信息
                        val clubNoticePresenter2 = ClubNoticePresenter()
                        activity.addPresenters(clubNoticePresenter2)
                        clubNoticePresenter2.clubNotice(clubNotice.id)
                        //进入房间
                        ClubRoomActivity.newInstance(activity, ClubRoomActivity.Params().apply {
                            this.clubRoom = clubRoom
                            this.clubRoomToken = it
                            this.showInvite = true
                        }, false)
                    }
                })
            })
        }
    }

    /**
     * 检查房间是否已加入
     * destClubRoom : 目标房间
     * isOnlyRoleCanTalk : 只有麦上/讲话人角色才需要判断
     * 其他 : 无需判断是否在其他房间
     */
    fun checkRoomJoined(context: Context, destClubRoom: ClubRoom?,
                        isOnlyRoleCanTalk: Boolean = true,
                        tipsContent: String, tipsCancel: String = "取消",
                        tipsOk: String = "确定", isAutoLeaveRoom: Boolean = true,
                        callback: () -> Unit) {
        // isLeaveRoom records that the target differs from the current room. showTips decides
        // whether the user must confirm before the callback runs.
        var isLeaveRoom = false
        var showTips = true
        // Traced cases: different room, isOnlyRoleCanTalk true and role cannot talk leads to a
        // silent leave and then the callback. Any other different-room case shows the dialog. The
        // same room means no leave, no dialog and the callback runs directly.
        if (!ClubRoomManager.instance.isSameClubRoom(destClubRoom?.id)) {
            //不在当前房间切换房间，会离开原来的房间
            isLeaveRoom = true
            if (isOnlyRoleCanTalk && !ClubRoomManager.instance.isRoleCanTalk) {
                //虽然是不一样的房间，但角色不能说话，无需提示
                showTips = false
            }
        } else {
            //相同房间也无需提示
            showTips = false
        }
        //离开房间
        val leaveRoom: () -> Unit = {
            if (isAutoLeaveRoom) {
                // When isAutoLeaveRoom is false, isLeaveRoom has no effect and the caller stays in
                // the current channel.
                ClubRoomManager.instance.leaveChannel("")
            }
        }
        if (showTips) {
            // If the user cancels, nothing happens: no leave and no callback.
            TipsDialog.showTipsDialog(context, tipsContent,
                    cancel = tipsCancel, ok = tipsOk, okCallback = {
                if (isLeaveRoom) {
                    //离开房间
                    leaveRoom()
                }
                callback()
            })
        } else {
            if (isLeaveRoom) {
                //离开房间
                leaveRoom()
            }
            // Runs straight after leaveChannel is called, on the same call path.
            callback()
        }
    }
}
