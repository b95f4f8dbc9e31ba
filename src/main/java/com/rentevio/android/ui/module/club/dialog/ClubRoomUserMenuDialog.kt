/*
 * Shows a bottom-anchored menu of actions one club-room user can take on another member or on
 * themselves. initialize hides every action button, rounds it and wires it to the matching
 * OnClickListener method followed by dismiss. setData then fills in the avatar, identity badge and
 * nickname. It reveals only the buttons allowed by the caller's role in clubRoomToken combined
 * with the target's role in userProfile, so it relies on initialize having already reset them all
 * to GONE.
 */
package com.rentevio.android.ui.module.club.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class ClubRoomUserMenuDialog(context: Context) : BaseDialog(context) {

    override var layoutId: Int = R.layout.dialog_club_room_user_menu

    /**
     * Receives the chosen action; while it is null, taps still dismiss the dialog but nothing else
     * happens.
     */
    var onClickListener: OnClickListener? = null

    override fun initialize() {
        // Tapping either the avatar or the nickname fires the same userProfile callback.
        findViewById<FrameLayout>(R.id.layout_avatar)?.click {
            onClickListener?.userProfile()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_nickname)?.click {
            onClickListener?.userProfile()
            dismiss()
        }
        // Each of the seven action buttons starts hidden and gets the same 24 radius and
        // callback-then-dismiss pattern; setData decides which ones appear.
        findViewById<LinearLayout>(R.id.btn_invite_talking)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.inviteTalking()
                dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.btn_close_mic)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.closeMic()
                dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.btn_to_host)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.toHost()
                dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.btn_be_listener)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.beListener()
                dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.btn_cancel_host)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.cancelHost()
                dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.btn_to_be_listener)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.toBeListener()
                dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.btn_kick_out)?.apply {
            visibility = View.GONE
            radius(24)
            click {
                onClickListener?.kickOut()
                dismiss()
            }
        }
        // The close icon only dismisses and never notifies the listener.
        findViewById<ImageView>(R.id.btn_close)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Only btn_close_mic can be set back to GONE here; every other button this method shows stays
     * shown across later calls on the same dialog.
     */
    fun setData(clubRoomToken: ClubRoomToken, userProfile: ClubRoomUserProfile) {
        findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
            userProfile.info.startColorStr,
            userProfile.info.endColorStr,
            userProfile.info.avatarBePng
        )
        // The badge is loaded with Glide only when an icon value is present; a null or empty icon
        // hides the badge instead.
        if (userProfile.identity.icon.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
            Glide.with(findViewById<ImageView>(R.id.view_avatar_v_flag))
                .load(userProfile.identity.icon)
                .centerCrop()
                .into(findViewById<ImageView>(R.id.view_avatar_v_flag))
        }
        var nickname = userProfile.info.nickname
        // A null or empty nickname becomes a single space, so the TextView always receives a
        // non-empty string.
        if (nickname.isNullOrEmpty()) {
            nickname = " "
        }
        findViewById<TextView>(R.id.tv_nickname)?.text = nickname
        // The role checks are exclusive and ordered host, speaker, listener; a token matching none
        // of them reveals no buttons.
        if (clubRoomToken.isRoleHost()) {
            // isMyself is tested before the target's role, so a host opening their own menu sees
            // only btn_be_listener. For a host viewing a speaker with isTalkingOff true, close mic
            // stays hidden while to-host, to-be-listener and kick-out appear; with isTalkingOff
            // false all four appear.
            if (userProfile.isMyself) {
                // 我是房主,想把自己变成观众(听众)
                findViewById<LinearLayout>(R.id.btn_be_listener)?.visibility = View.VISIBLE
            } else if (userProfile.isRoleHost) {
                // 我是房主,他是房主，我想闭麦他
                findViewById<LinearLayout>(R.id.btn_close_mic)?.visibility =
                    if (userProfile.isTalkingOff) View.GONE else View.VISIBLE
                // 我是房主,他是房主，我想取消房主
                findViewById<LinearLayout>(R.id.btn_cancel_host)?.visibility = View.VISIBLE
                // 我是房主,他是房主，我想把他变成观众
                findViewById<LinearLayout>(R.id.btn_to_be_listener)?.visibility = View.VISIBLE
            } else if (userProfile.isRoleSpeaker) {
                // 我是房主,他是发言人，我想闭麦他
                findViewById<LinearLayout>(R.id.btn_close_mic)?.visibility =
                    if (userProfile.isTalkingOff) View.GONE else View.VISIBLE
                // 我是房主,他是发言人，我想把他变成房主
                findViewById<LinearLayout>(R.id.btn_to_host)?.visibility = View.VISIBLE
                // 我是房主,他是发言人，我想把他变成观众
                findViewById<LinearLayout>(R.id.btn_to_be_listener)?.visibility = View.VISIBLE
                // 我是房主,他是发言人，我想把他踢出房间
                findViewById<LinearLayout>(R.id.btn_kick_out)?.visibility = View.VISIBLE
            } else if (userProfile.isRoleListener) {
                // 我是房主,他是听众，我想邀请他说话
                findViewById<LinearLayout>(R.id.btn_invite_talking)?.visibility = View.VISIBLE
                // 我是房主,他是听众，我想把他踢出房间
                findViewById<LinearLayout>(R.id.btn_kick_out)?.visibility = View.VISIBLE
            }
        } else if (clubRoomToken.isRoleSpeaker()) {
            // A speaker can act only on themselves; every other target leaves all actions hidden.
            if (userProfile.isMyself) {
                // 我是发言人,想把自己变成观众(听众)
                findViewById<LinearLayout>(R.id.btn_be_listener)?.visibility = View.VISIBLE
            } else if (userProfile.isRoleHost) {
                // 我是发言人,他是房主,无操作
            } else if (userProfile.isRoleSpeaker) {
                // 我是发言人,他是发言人,无操作
            } else if (userProfile.isRoleListener) {
                // 我是发言人,他是观众(听众),无操作
            }
        } else if (clubRoomToken.isRoleListener()) {
            // A listener gets no actions in any case, leaving only the header and close icon.
            if (userProfile.isMyself) {
                // 我是观众(听众),无操作
            } else if (userProfile.isRoleHost) {
                // 我是观众(听众),他是房主,无操作
            } else if (userProfile.isRoleSpeaker) {
                // 我是观众(听众),他是发言人,无操作
            } else if (userProfile.isRoleListener) {
                // 我是观众(听众),他是观众(听众),无操作
            }
        }
    }

    /**
     * These two overrides anchor the window to the bottom of the screen and apply the bottom-popup
     * animation style.
     */
    override fun windowAnimations(): Int {
        return R.style.BottomPopupDialogAnimation
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Each method maps to one tappable view in initialize and is called just before the dialog
     * dismisses itself; userProfile serves both the avatar and the nickname.
     */
    interface OnClickListener {
        fun userProfile()
        fun inviteTalking()
        fun closeMic()
        fun toHost()
        fun beListener()
        fun cancelHost()
        fun toBeListener()
        fun kickOut()
    }
}
