/*
 * Supplies the two pages of the club room pager and stores each page view on the activity, so
 * later requests reuse the same instance. Page 0 is the room content view. Its provider sends
 * loading to activity.loadData. It turns avatar taps into profile navigation, double taps into a
 * respect request, and long presses into a menu of role, kick, invite and mic actions. Those
 * actions go through the activity and its presenters. Page 1 is the messages view, where only
 * single taps act. Any other position gets an empty FrameLayout.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rentevio.android.http.request.gateway.ClubRoomChangeRoleParams
import com.rentevio.android.http.request.gateway.ClubRoomInviteTalkingParams
import com.rentevio.android.http.request.gateway.ClubRoomKickUserParams
import com.rentevio.android.http.request.gateway.ClubRoomRespectParams
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.module.club.dialog.ClubRoomUserMenuDialog
import com.rentevio.android.ui.module.club.view.ClubRoomContentView
import com.rentevio.android.ui.module.club.view.ClubRoomMessagesView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

/**
 * 俱乐部房间 - 页面。数据适配
 */
class ClubRoomPagerAdapter(private val activity: ClubRoomActivity) : BasePagerAdapter<Any>() {

    /**
     * The data argument is not read; the page is chosen only by position.
     */
    override fun itemView(container: ViewGroup, position: Int, data: Any): View {
        var view: View? = when (position) {
            0 -> {
                // The null check means the view and its provider objects are built once; any later
                // call returns the stored view unchanged.
                if (activity.view_content == null) {
                    activity.view_content = ClubRoomContentView(container.context).also {
                        it.params = ClubRoomContentView.Params()
                        it.dataProvider = object : ClubRoomContentView.DataProvider() {

                            override fun loadData(
                                params: ClubRoomContentView.Params,
                                callback: (ClubRoomContentView.LoadDataResponse) -> Unit
                            ) {
                                // The callback is passed straight through, so the activity decides
                                // when and with what response the content view is answered.
                                activity.loadData(params, callback)
                            }

                            override fun editName(clubRoom: ClubRoom) {
                                // Opens the room-editing screen prefilled with the activity's
                                // current room object.
                                CreateClubRoomActivity.newInstance(activity, CreateClubRoomActivity.Params().also {
                                    it.clubRoom = activity.clubRoom
                                })
                            }

                            override fun userClick(userProfile: ClubRoomUserProfile, userClubArea: String) {
                                // The tracking event is sent before navigation and records the
                                // room, the tapped user and the area string from the view.
                                GrowingIOTrackHelper.club_avatar_click(activity.clubRoom, userProfile, userClubArea)
                                UserActivity.newInstance(activity, UserActivity.Params().also {
                                    it.userProfile = userProfile
                                    it.from = ""
                                })
                            }

                            override fun userDoubleClick(userProfile: ClubRoomUserProfile, userClubArea: String) {
                                // The order is a short vibration as feedback, then a tracking
                                // event, then a respect request naming this room and the tapped
                                // user as target.
                                ShakeAndVibrateUtil.defaultVibrate50()
                                GrowingIOTrackHelper.club_avatar_double_click(activity.clubRoom, userProfile)
                                // let returns the configured object itself, so the filled params
                                // are what the presenter receives.
                                activity.respectPresenter.clubRoomRespect(ClubRoomRespectParams().let {
                                    it.id = activity.clubRoom.id
                                    it.target = userProfile.uid
                                    it
                                })
                            }

                            override fun userLongClick(userProfile: ClubRoomUserProfile, userClubArea: String) {
                                // A new dialog is built on each long press, and its listener is
                                // attached before show() so every menu item is wired when it
                                // appears.
                                val dialog = ClubRoomUserMenuDialog(activity)
                                dialog.onClickListener = (object :ClubRoomUserMenuDialog.OnClickListener{
                                    override fun userProfile() {
                                        //用户主页
                                        UserActivity.newInstance(activity, UserActivity.Params().also {
                                            it.userProfile = userProfile
                                            it.from = ""
                                        })
                                    }

                                    override fun toHost() {
                                        // Each role action sends a fixed role string. toHost sends
                                        // "host", toBeListener and beListener both send
                                        // "listener", and cancelHost sends "speaker".
                                        activity.changeRole(ClubRoomChangeRoleParams().also {
                                            it.id = activity.clubRoom.id
                                            it.uid = userProfile.uid
                                            it.role = "host"
                                        })
                                    }

                                    override fun toBeListener() {
                                        activity.changeRole(ClubRoomChangeRoleParams().also {
                                            it.id = activity.clubRoom.id
                                            it.uid = userProfile.uid
                                            it.role = "listener"
                                        })
                                    }

                                    override fun cancelHost() {
                                        activity.changeRole(ClubRoomChangeRoleParams().also {
                                            it.id = activity.clubRoom.id
                                            it.uid = userProfile.uid
                                            it.role = "speaker"
                                        })
                                    }

                                    override fun beListener() {
                                        activity.changeRole(ClubRoomChangeRoleParams().also {
                                            it.id = activity.clubRoom.id
                                            it.uid = userProfile.uid
                                            it.role = "listener"
                                        })
                                    }

                                    override fun kickOut() {
                                        // Kicking goes through the kick presenter rather than the
                                        // activity, with only the room id and the target uid.
                                        activity.kickUserPresenter.clubRoomKickUser(ClubRoomKickUserParams().also {
                                            it.id = activity.clubRoom.id
                                            it.uid = userProfile.uid
                                        })
                                    }

                                    override fun inviteTalking() {
                                        // The tracking label marks this invitation as coming from
                                        // the avatar long-press menu.
                                        GrowingIOTrackHelper.club_invite_mike(activity.clubRoom, userProfile, "长按头像邀请")
                                        activity.inviteTalkingPresenter.clubRoomInviteTalking(ClubRoomInviteTalkingParams().also {
                                            it.id = activity.clubRoom.id
                                            it.uid = userProfile.uid
                                        })
                                    }

                                    override fun closeMic() {
                                        // Sends a talking request for the target user with talking
                                        // set to 1. TalkingPermissionAction sends the same flag
                                        // for the current user.
                                        activity.clubRoomTalking(ClubRoomTalkingParams().also {
                                            it.id = activity.clubRoom.id
                                            it.talking = 1
                                            it.uid = userProfile.uid
                                        })
                                    }
                                })
                                // Data is set after show(). The dialog receives the room token
                                // along with the tapped profile.
                                dialog.show()
                                dialog.setData(activity.clubRoomToken, userProfile)
                            }

                        }
                    }
                }
                activity.view_content
            }
            1 -> {
                if (activity.view_messages == null) {
                    // Unlike the content view, the messages view gets no params object, only a
                    // data provider.
                    activity.view_messages = ClubRoomMessagesView(container.context).also {
                        it.dataProvider = object : ClubRoomMessagesView.DataProvider() {
                            override fun userClick(userProfile: ClubRoomUserProfile, userClubArea: String) {
                                UserActivity.newInstance(activity, UserActivity.Params().also {
                                    it.userProfile = userProfile
                                    it.from = ""
                                })
                            }

                            // Double and long clicks on avatars in the message list do nothing.
                            override fun userDoubleClick(userProfile: ClubRoomUserProfile, userClubArea: String) {
                            }

                            override fun userLongClick(userProfile: ClubRoomUserProfile, userClubArea: String) {
                            }
                        }
                    }
                }
                activity.view_messages
            }
            else -> {
                // Positions other than 0 and 1 produce null here and fall through to the
                // placeholder below.
                null
            }
        }
        // This guarantees a non-null View. A fresh, uncached FrameLayout is created on each call
        // that reaches it.
        if (view == null) {
            view = FrameLayout(container.context)
        }
        return view
    }
}
