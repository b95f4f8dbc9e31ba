/*
 * Shows in-room notification cards in a scrolling vertical container that fades new cards in:
 * invitations to speak, invitations to join a club room, a role-change notice, and room warning or
 * normal messages. Messages arrive through EventBus events. A MessageAdd payload goes to
 * showMessage, which builds a card for the message's type and hands it to addView; a MessageRemove
 * payload goes to removeMessage. Each card carries its Message as its view tag, which addView uses
 * to drop superseded cards and removeMessage uses to find the card to close. Every removal goes
 * through removeItemView, which posts MessageRemove and later hides the whole view once the
 * container is empty.
 */
package com.rentevio.android.ui.module.message.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.ClubRoomDealInviteTalkingParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.ui.mvp.ClubRoomInviteTalkingPresenter
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Inflates view_messages into itself, so layout_container and scroll_view are found among its own
 * descendants.
 */
class MessagesView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Loads a club room by id when an invitation to join a room is accepted.
     */
    private val clubRoomPresenter = ClubRoomPresenter()
    /**
     * Sends the user's answer to an invitation to speak, from both the accept and the decline
     * button.
     */
    val inviteTalkingPresenter = ClubRoomInviteTalkingPresenter()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_messages, this, true)

        // Both presenters are handed to the base view's addPresenters.
        addPresenters(clubRoomPresenter, inviteTalkingPresenter)

        // Cards fade in from alpha 0 to 1 when added. The disappearing animator holds alpha at 0
        // for 3 ms, so a removed card vanishes almost at once instead of fading. The animators are
        // built with a null target because LayoutTransition applies them to whichever child is
        // changing.
        val layoutTransition = LayoutTransition()
        val inAnim: ObjectAnimator =
            ObjectAnimator.ofFloat(null, "alpha", 0f, 1f)
        inAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
            }
        })
        layoutTransition.setAnimator(LayoutTransition.APPEARING, inAnim)
        val outAnim: ObjectAnimator =
            ObjectAnimator.ofFloat(null, "alpha", 0f, 0f).setDuration(3)
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, outAnim)
        // The transition is attached only if the container exists in the inflated layout;
        // otherwise cards appear without animation.
        findViewById<LinearLayout>(R.id.layout_container)?.layoutTransition = layoutTransition
    }

    /**
     * Picks one branch by message type, checked in this order: invite to speak, invite to room,
     * role to speaker, room warning, room normal. Each branch inflates its own card layout and
     * returns. A null message, or one matching none of the types, shows nothing. Layouts are
     * inflated without a parent, so nothing is on screen until addView attaches them.
     */
    private fun showMessage(message: Message? = null) {
        message ?: return
        if (message.isInviteTalking()) {
            val inviteSpeakerView =
                LayoutInflater.from(context)
                    .inflate(R.layout.view_messages_club_room_invite_speaker_item, null)
                    ?: return

            val clubRoom = ClubRoom().apply {
                id = message.room_id
                name = message.room_name
            }
            // Reports the card's exposure with the inviting user's uid, nickname and pid, using a
            // ClubRoom built only from the message's room id and name.
            GrowingIOTrackHelper.club_invite_mike_tips_exposure(
                inviteSpeakerView,
                clubRoom,
                message.from.uid,
                message.from.nickname,
                message.from.pid
            )
            inviteSpeakerView.radius(4)

            val msg = "${message.from.nickname} 邀请你加入聊天区"
            val builder: SpannableString = SpannableString(msg)
            // The nickname leads the text, so indexOf finds it at 0 and the span covers exactly
            // the name. For example, nickname "Ann" gives "Ann 邀请你加入聊天区" with color and bold on
            // characters 0 to 3. The highlight > -1 check skips styling if the name is not found.
            val highlight = msg.indexOf(message.from.nickname)
            if (highlight > -1) {
                builder.setSpan(
                    ForegroundColorSpan(ResourceUtils.getColor(R.color.white_85)),
                    highlight,
                    highlight + message.from.nickname.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    highlight,
                    highlight + message.from.nickname.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            inviteSpeakerView.findViewById<TextView>(R.id.tv_invite_speaker_content)
                ?.setText(builder, TextView.BufferType.SPANNABLE)

            inviteSpeakerView.findViewById<TextView>(R.id.btn_invite_speaker_yes)?.radius(12)
            inviteSpeakerView.findViewById<TextView>(R.id.btn_invite_speaker_yes)?.click {
                val aClubRoom = ClubRoom().apply {
                    id = message.room_id
                    name = message.room_name
                }
                // The button label "好的" or "不了" is passed to tracking so that accept and decline
                // clicks can be told apart.
                GrowingIOTrackHelper.club_invite_mike_tips_click(
                    aClubRoom,
                    message.from.uid,
                    message.from.nickname,
                    message.from.pid,
                    "好的"
                )
                // Accepting only proceeds while the user is in the invited room. Otherwise the
                // card is closed with a toast saying they are not in that room, and no request is
                // sent.
                if (!ClubRoomManager.instance.isSameClubRoom(message.room_id)) {
                    ToastUtil.toast("当前不在该房间内")
                    removeItemView(inviteSpeakerView)
                    return@click
                }
                // checkClubRoomPermission needs a BaseActivity; with any other context the card is
                // simply closed.
                val activity = context
                if (activity !is BaseActivity) {
                    removeItemView(inviteSpeakerView)
                    return@click
                }
                // 请求接口，并刷新token
                ClubUtils.checkClubRoomPermission(
                    activity,
                    isFull = true,
                    success = {
                        inviteTalkingPresenter.dealClubRoomInviteTalking(
                            ClubRoomDealInviteTalkingParams().apply {
                                id = message.room_id
                                // The accept button sends opinion 1 and the decline button sends
                                // 2. The token is renewed and the card closed only when the call
                                // succeeds with a non-null result. On a null result no callback
                                // closes it, so the card stays for another answer.
                                opinion = 1
                            }, success = {
                                it?.run {
                                    ClubRoomManager.instance.renewToken(this)
                                    removeItemView(inviteSpeakerView)
                                }
                            })
                    })
            }
            // Declining does not check whether the user is still in the room. The card closes only
            // after the request succeeds.
            inviteSpeakerView.findViewById<TextView>(R.id.btn_invite_speaker_no)?.click {
                val aClubRoom = ClubRoom().apply {
                    id = message.room_id
                    name = message.room_name
                }
                GrowingIOTrackHelper.club_invite_mike_tips_click(
                    aClubRoom,
                    message.from.uid,
                    message.from.nickname,
                    message.from.pid,
                    "不了"
                )
                inviteTalkingPresenter.dealClubRoomInviteTalking(
                    ClubRoomDealInviteTalkingParams().apply {
                        id = message.room_id
                        opinion = 2
                    }, success = {
                        removeItemView(inviteSpeakerView)
                    })
            }

            addView(inviteSpeakerView, message)
            return
        }

        // Invitation to join a room: unlike the speak invitation, accepting requires that the user
        // is not already in that room.
        if (message.isInviteRoom()) {
            val inviteRoomView =
                LayoutInflater.from(context).inflate(R.layout.view_messages_club_room_invite_item, null)
                    ?: return

            val clubRoom = ClubRoom().apply {
                id = message.room_id
                name = message.room_name
            }
            GrowingIOTrackHelper.club_invite_join_tips_exposure(
                inviteRoomView,
                clubRoom,
                message.from.uid,
                message.from.nickname,
                message.from.pid
            )
            val location = "${RouterScheme.TYPE_CLUB}${message.room_id}"
            inviteRoomView.radius(4)

            // Uses the same nickname highlighting as the speak invitation; the room name follows
            // inside quotation marks and is not styled.
            val msg = "${message.from.nickname} 邀请你开聊“${message.room_name}”"
            val builder: SpannableString = SpannableString(msg)
            val highlight = msg.indexOf(message.from.nickname)
            if (highlight > -1) {
                builder.setSpan(
                    ForegroundColorSpan(ResourceUtils.getColor(R.color.white_85)),
                    highlight,
                    highlight + message.from.nickname.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    highlight,
                    highlight + message.from.nickname.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            inviteRoomView.findViewById<TextView>(R.id.tv_invite_room_content)
                ?.setText(builder, TextView.BufferType.SPANNABLE)

            inviteRoomView.findViewById<TextView>(R.id.btn_invite_room_yes)?.radius(12)
            inviteRoomView.findViewById<TextView>(R.id.btn_invite_room_yes)?.click {
                val aClubRoom = ClubRoom().apply {
                    id = message.room_id
                    name = message.room_name
                }
                GrowingIOTrackHelper.club_invite_join_tips_click(
                    aClubRoom,
                    message.from.uid,
                    message.from.nickname,
                    message.from.pid,
                    "好的"
                )
                // If the user is already in the invited room, a toast says so and the card closes
                // without fetching anything.
                if (ClubRoomManager.instance.isSameClubRoom(message.room_id)) {
                    ToastUtil.toast("已在房间内")
                    removeItemView(inviteRoomView)
                    return@click
                }
                // The HomeMessage event carrying "2" is posted before the room is fetched, whether
                // or not the fetch succeeds. On success, the fetched room opens in
                // ClubRoomActivity and the card closes.
                EventBus.getDefault().post(EventModel(EventCode.HomeMessage, "2"))
                clubRoomPresenter.clubRoom(id = message.room_id, success = {
                    GrowingIOTrackHelper.club_participate(
                        it,
                        "站内邀请",
                        "",
                        "",
                        message.from.uid,
                        message.from.nickname,
                        message.from.pid
                    )
                    ClubRoomActivity.newInstance(context, ClubRoomActivity.Params().apply {
                        this.clubRoom = it
                    })
                    removeItemView(inviteRoomView)
                }, error = {
                    if (it is ApiException && it.resultCode == 14008) {
                        // Of the errors, only an ApiException with result code 14008 closes the
                        // card; any other error leaves it so the user can tap again.
                        removeItemView(inviteRoomView)
                    }
                })
            }
            inviteRoomView.findViewById<TextView>(R.id.btn_invite_room_no)?.click {
                val aClubRoom = ClubRoom().apply {
                    id = message.room_id
                    name = message.room_name
                }
                GrowingIOTrackHelper.club_invite_join_tips_click(
                    aClubRoom,
                    message.from.uid,
                    message.from.nickname,
                    message.from.pid,
                    "不了"
                )
                // Declining a room invitation sends no request; it only closes the card.
                removeItemView(inviteRoomView)
            }

            addView(inviteRoomView, message)
            return
        }

        // The role-change notice is shown only while the user is in the room it refers to; for
        // other rooms it is dropped silently.
        if (message.isRole2Speaker()) {
            if (!ClubRoomManager.instance.isSameClubRoom(message.room_id)) {
                return
            }
            val role2SpeakerView = LayoutInflater.from(context).inflate(R.layout.view_messages_club_room_role_2_speaker_item, null) ?: return

            role2SpeakerView.radius(4)
            role2SpeakerView.findViewById<ImageView>(R.id.btn_role_2_speaker_close)?.click {
                removeItemView(role2SpeakerView)
            }

            // The card closes itself after 3 s unless the close button is used first. The sound
            // starts after the card is attached.
            addView(role2SpeakerView, message, 3000)

            // 播放语音
            ClubRoomManager.instance.rtcManager.startAudioMixing("/assets/raw/role_2_speaker.mp3", true)
            return
        }

        if (message.isRoomWarningMsg()) {
            val warningMsgView = LayoutInflater.from(context)
                .inflate(R.layout.view_messages_club_room_warning_msg_item, null)
                ?: return

            warningMsgView.radius(4)
            warningMsgView.findViewById<TextView>(R.id.tv_warning_msg_content)?.apply {
                text = message.content
            }
            warningMsgView.findViewById<ImageView>(R.id.btn_warning_msg_close)?.click {
                removeItemView(warningMsgView)
            }

            // Warning and normal messages both stay for 15 s. Unlike the three room-specific
            // cards, they never push out existing cards in addView.
            addView(warningMsgView, message, 15000)
            return
        }

        if (message.isRoomNormalMsg()) {
            val normalMsgView = LayoutInflater.from(context)
                .inflate(R.layout.view_messages_club_room_normal_msg_item, null)
                ?: return

            normalMsgView.radius(4)
            normalMsgView.findViewById<TextView>(R.id.tv_normal_msg_content)?.apply {
                text = message.content
            }
            normalMsgView.findViewById<ImageView>(R.id.btn_normal_msg_close)?.click {
                removeItemView(normalMsgView)
            }

            addView(normalMsgView, message, 15000)
            return
        }
    }

    /**
     * Removes stale cards, attaches the new one and schedules its removal. autoRemoveDelay
     * defaults to 0, meaning the card stays until a button closes it; both invitation cards use
     * this default.
     */
    private fun addView(view: View, message: Message, autoRemoveDelay: Long = 0) {
        findViewById<LinearLayout>(R.id.layout_container)?.run {

            // Walks from the last child to the first, so removing a child does not shift the
            // indices still to be visited.
            for (i in childCount - 1 downTo 0) {
                val child = getChildAt(i) ?: continue
                val childData = child.tag
                // A child without a Message tag is treated as stray and removed.
                if (childData == null) {
                    removeView(child)
                    continue
                }
                if (childData !is Message) {
                    removeView(child)
                    continue
                }
                // An invite or role card replaces any card for the same room_id, whatever type the
                // older card is. For example, a new room invitation for room 7 removes an earlier
                // speak invitation for room 7. Warning and normal messages match none of these
                // checks and evict nothing.
                if (message.isInviteTalking() && message.room_id == childData.room_id) {
                    removeView(child)
                    continue
                }
                if (message.isInviteRoom() && message.room_id == childData.room_id) {
                    removeView(child)
                    continue
                }
                if (message.isRole2Speaker() && message.room_id == childData.room_id) {
                    removeView(child)
                    continue
                }
            }

            // removeMessage and the MessageRemove event later rely on this tag to identify the
            // card.
            view.tag = message
            // Inside run, this one-argument call resolves to the container's own addView, not this
            // class's three-argument overload.
            addView(view)

            // Makes the view visible again in case removeItemView hid it after the container
            // emptied.
            this@MessagesView.visibility = View.VISIBLE
        }

        findViewById<NestedScrollView>(R.id.scroll_view)?.run {
            // Scrolls toward the bottom, where the newest card is appended.
            fullScroll(ScrollView.FOCUS_DOWN)
        }

        if (autoRemoveDelay > 0) {
            // If the card was already closed by then, removeItemView finds no parent, posts
            // nothing and only repeats the empty check.
            addJob(autoRemoveDelay) {
                removeItemView(view)
            }
        }
    }

    /**
     * Closes the card whose tag equals the given message, searching from the newest. The return
     * inside let leaves removeMessage after the first match, so at most one card is closed per
     * call.
     */
    private fun removeMessage(message: Message? = null) {
        message ?: return

        findViewById<LinearLayout>(R.id.layout_container)?.run {

            for (i in childCount - 1 downTo 0) {
                val child = getChildAt(i) ?: continue
                child.tag?.let { tag ->
                    if (tag == message) {
                        removeItemView(child)
                        return
                    }
                }
            }
        }
    }

    /**
     * Detaches the card and posts MessageRemove with its Message tag. A card that is already
     * detached is skipped, so no second event is posted for it. Because the card is detached
     * before the event is posted, a removeMessage triggered by that event no longer finds this
     * card.
     */
    fun removeItemView(view: View) {
        // 立即发送事件
        view.parent?.run {
            (this as ViewGroup).removeView(view)
            EventBus.getDefault().post(EventModel(EventCode.MessageRemove, view.tag))
        }
        // 延迟后若已无消息则隐藏整个视图
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // The view is hidden only if the container is still empty 500 ms after the removal; a
            // card added in the meantime keeps it visible.
            delay(500)
            findViewById<LinearLayout>(R.id.layout_container)?.run {
                if (this.childCount == 0) {
                    this@MessagesView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Runs on the main thread, as the view changes it triggers require. Only the first element of
     * the event payload is read, and anything that is not a Message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {

            EventCode.MessageAdd -> {
                val message = eventModel.`object`?.firstOrNull() as? Message ?: return
                showMessage(message)
            }

            EventCode.MessageRemove -> {
                // The MessageRemove events that removeItemView posts carry the removed card's
                // Message tag as their payload, the form read here.
                val message = eventModel.`object`?.firstOrNull() as? Message ?: return
                removeMessage(message)
            }

            else -> {}
        }
    }
}
