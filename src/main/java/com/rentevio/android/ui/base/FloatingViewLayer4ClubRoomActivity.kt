/*
 * Adds a draggable floating control for the voice-chat room to every activity that extends this
 * base, placed on the window's decor view. Its position and panel state live in companion LiveData
 * shared by all such activities, so a drag or collapse in one is replayed by each live instance,
 * and one companion animator runs the avatar rotation. afterInitViewData inflates a bottom delete
 * target and the float, installs a touch handler that tells drags from taps, and observes both
 * LiveData values. clubRoomStatusChange then attaches or detaches the float according to
 * ClubRoomManager.isJoined. onResume and EventBus events refresh the avatar and buttons from
 * ClubRoomManager.
 */
package com.rentevio.android.ui.base

import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.rentevio.android.R
import com.rentevio.android.data.model.FloatingPlayerPosition
import com.rentevio.android.http.request.gateway.ClubRoomRequestTalkParams
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setMarginPxAndGravity
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.ui.module.club.dialog.ClubRoomInviteUserDialog
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.mvp.ClubRoomRequestTalkPresenter
import com.rentevio.android.ui.view.widget.FloatingPlayerGradientView
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlin.math.roundToInt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses get the float automatically unless they override showFloatingViewIfAvailable4ClubRoom
 * to return false.
 */
abstract class FloatingViewLayer4ClubRoomActivity : FloatingViewLayerActivity() {

    companion object {

        /**
         * In milliseconds: an ACTION_UP within 200 ms of a child's ACTION_DOWN can count as a tap,
         * and a MOVE more than 200 ms after the press shows the delete target.
         */
        private const val CLICK_INTERVAL = 200
        /**
         * Converted to pixels once, when the companion is initialized; a finger offset larger than
         * this on either axis marks the gesture as a drag.
         */
        private val DRAG_TRIGGER = ScreenUtils.dpToPx(15)

        /**
         * 当前语聊房是否开启
         */
        fun isClubRoomOpen(): Boolean {
            return ClubRoomManager.getInstance().isJoined
        }

        /**
         * Shared by all instances. The default is the left edge with top at half the screen height
         * minus 25dp, for example 2000 / 2 - 75 = 925 px at density 3. It is written when a drag
         * settles and reset to this default on removal.
         */
        private val currentPosition4ClubRoom: MutableLiveData<FloatingPlayerPosition> =
            MutableLiveData<FloatingPlayerPosition>().apply {
                value = FloatingPlayerPosition(
                    0,
                    ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(25),
                    0,
                    0,
                    true
                )
            }

        /**
         * -1、移除
         * 0、拖动移除
         * 1、展开状态
         * 2、闭合状态
         * 3、面板宽度为0
         */
        private val viewState4ClubRoom: MutableLiveData<Int> =
            MutableLiveData<Int>().apply {
                value = -1
            }

        fun removeClubRoom() {
            // postValue lets this be called from any thread; the state observer then detaches the
            // float and leaves the channel with an empty reason.
            viewState4ClubRoom.postValue(-1)
        }

        /**
         * One animator for the whole process, rotating 0 to 360 every 10 s forever at constant
         * speed. clubRoomStatusChange starts, pauses or resumes it depending on the join state.
         */
        private val avatarAnimator = ValueAnimator.ofFloat(0F, 360F).apply {
            setEvaluator(FloatEvaluator())
            duration = 10000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
        }
    }

    /**
     * A tap on a collapsed float only expands the panel; a tap while it is already expanded (state
     * 1) opens ClubRoomActivity for the current room.
     */
    private fun onAvatarClicked() {
        if (viewState4ClubRoom.value != 1) {
            viewState4ClubRoom.postValue(1)
            return
        }
        ClubRoomActivity.newInstance(this, ClubRoomActivity.Params().apply {
            clubRoom = ClubRoomManager.getInstance().clubRoom
        })
    }

    private fun onInvitClicked() {
        // If either the room or the token is null, the tap does nothing.
        val clubRoom = ClubRoomManager.getInstance().clubRoom ?: return
        ClubRoomManager.getInstance().clubRoomToken ?: return
        ClubRoomInviteUserDialog(this, clubRoom, "浮球按钮点击").show()
    }

    private fun onMicrophoneClicked() {
        val clubRoom = ClubRoomManager.getInstance().clubRoom ?: return
        ClubRoomManager.getInstance().clubRoomToken ?: return
        // The tracking event names the action about to happen (open when the microphone is
        // currently off), so it is sent before the flag is flipped.
        if (!ClubRoomManager.getInstance().isMicrophoneOn) {
            GrowingIOTrackHelper.club_open_Mike(clubRoom, "浮球按钮")
        } else {
            GrowingIOTrackHelper.club_close_Mike(clubRoom, "浮球按钮")
        }
        ClubRoomManager.getInstance().isMicrophoneOn =
            !ClubRoomManager.getInstance().isMicrophoneOn
    }

    /**
     * Replaced by handleBtnRequestTalkClick2Request or handleBtnRequestTalkClick2CancelRequest. It
     * stays a no-op until refreshRequestTalkBtn has chosen a mode.
     */
    private var onApplyClickedCall: () -> Unit = {}
    private fun onApplyClicked() {
        onApplyClickedCall()
    }

    /**
     * View-local coordinates of the ACTION_DOWN. Each dx/dy is measured from them, and the view is
     * moved by that offset, so the finger's local position is what is compared.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastRawX = 0
    private var lastRawY = 0
    /**
     * ACTION_DOWN times recorded by the child listeners. On ACTION_UP they decide which child, if
     * any, was tapped.
     */
    private var lastAvatarDownTime = 0L
    private var lastInvitDownTime = 0L
    private var lastMicrophoneDownTime = 0L
    private var lastApplyDownTime = 0L

    private var moving = false
    /**
     * Becomes true once a MOVE passes DRAG_TRIGGER; on release it selects the drag branch instead
     * of tap detection.
     */
    private var isFloatingViewMove = false
    internal var floatingView4ClubRoom: View? = null
    private var bottomDeleteView4ClubRoom: View? = null
    /**
     * Registered on the shared avatarAnimator in afterInitViewData; as declared it does nothing on
     * each frame.
     */
    private var animatorListener = ValueAnimator.AnimatorUpdateListener {}

    override fun afterInitViewData() {
        super.afterInitViewData()

        // When a subclass opts out, no delete target, float, listeners or observers are created
        // for this activity.
        if(showFloatingViewIfAvailable4ClubRoom().not()) return

        // The decor view is passed only to resolve layout params; attachToRoot is false, so the
        // view is added explicitly below, pinned to the bottom.
        bottomDeleteView4ClubRoom = this.layoutInflater.inflate(
            R.layout.root_bottom_delete_player,
            window.decorView as FrameLayout,
            false
        ).apply {
            findViewById<TextView>(R.id.deleteText)?.text = "语聊拖到此处退出"
        }
        (window.decorView as FrameLayout).addView(
            bottomDeleteView4ClubRoom,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM
            })
        // Kept INVISIBLE until a press has lasted past CLICK_INTERVAL.
        showDelete(false)

        // Inflated without a parent; clubRoomStatusChange attaches it only while the room is
        // joined.
        floatingView4ClubRoom = this.layoutInflater.inflate(
            R.layout.view_floating_club_room,
            null
        )

        avatarAnimator.addUpdateListener(animatorListener)

        floatingView4ClubRoom?.apply {
            this.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Timestamp of this press, used by MOVE to decide when to reveal the
                        // delete target.
                        floatingViewTouchTime = System.currentTimeMillis()
                        isFloatingViewMove = false
                        lastX = event.x.roundToInt()
                        lastY = event.y.roundToInt()
                        lastRawX = event.rawX.roundToInt()
                        lastRawY = event.rawY.roundToInt()
                        moving = true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // A short press never reveals the delete target; only a press longer than
                        // 200 ms does.
                        if (System.currentTimeMillis() - floatingViewTouchTime > CLICK_INTERVAL) {
                            showDelete(true)
                        }
                        val x = event.x.roundToInt()
                        val y = event.y.roundToInt()
                        val dx = x - lastX
                        val dy = y - lastY
                        // Moves within 15dp of the down point are consumed without moving the
                        // view, so a slightly shaky tap still reaches the tap branch on release.
                        if (Math.abs(dx) > DRAG_TRIGGER || Math.abs(dy) > DRAG_TRIGGER) {
                            isFloatingViewMove = true
                        } else {
                            return@setOnTouchListener true
                        }

                        // The delete target is highlighted when the float's top would fall within
                        // the bottom 64dp of the screen, for example beyond 2000 - 192 = 1808 px
                        // at density 3.
                        if (this.y.toInt() + dy > ScreenUtils.screenHeight - ScreenUtils.dpToPx(64)) {
                            deleteLayoutIsSelect(true)
                        } else {
                            deleteLayoutIsSelect(false)
                        }

                        // Dragging an expanded float collapses its panel at once via state 3, so
                        // the drag moves only the avatar-sized view.
                        if (viewState4ClubRoom.value == 1) {
                            viewState4ClubRoom.postValue(3)
                        }

                        // Horizontal clamp to [0, screenWidth - width]. For example, with width
                        // 300, screen 1080 and next 900, left becomes 780.
                        val next = this.x.toInt() + dx
                        val left =
                            if (next < 0)// left edge
                                0 else if (this.width + next > ScreenUtils.screenWidth)
                                ScreenUtils.screenWidth - this.width
                            else
                                next

                        // Vertical clamp keeps the float below the status bar and inside the decor
                        // view's height.
                        val nextY = this.y.toInt() + dy
                        val top =
                            if (nextY < ScreenUtils.statusBarHeight)// will not cover the status bar.
                                ScreenUtils.statusBarHeight else if (this.height + nextY > window.decorView.height)
                                window.decorView.height - this.width
                            else
                                nextY

                        // During the drag the view is positioned by margins with left gravity; the
                        // final side is chosen on release.
                        this.setMarginPxAndGravity(left, top, 0, 0, true)

                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        // Cleared so a later gesture starts its own timing, and the delete target
                        // is hidden on every release.
                        floatingViewTouchTime = 0L
                        showDelete(false)
                        val x = event.x.roundToInt()
                        val y = event.y.roundToInt()

                        val dx = x - lastX
                        val dy = y - lastY
                        if (isFloatingViewMove) {
                            //移动事件
                            val isLeft = event.rawX < ScreenUtils.screenWidth / 2

                            // Released with its top inside the bottom 64dp: state 0 removes the
                            // float and leaves the channel with the drag-delete reason.
                            if (this.y.toInt() > ScreenUtils.screenHeight - ScreenUtils.dpToPx(64)) {
                                viewState4ClubRoom.postValue(0)
                            } else {
                                // The view slides to the nearer edge by translation. Going right
                                // from x = 400 with width 300 on a 1080 screen animates
                                // translationX to 380; going left animates it to -400.
                                val floatAnimator = ObjectAnimator.ofFloat(
                                    this,
                                    View.TRANSLATION_X,
                                    if (isLeft) {
                                        -this.x.toInt().toFloat()
                                    } else {
                                        (ScreenUtils.screenWidth - (this.x.toInt() + this.width)).toFloat()
                                    }
                                ).apply {
                                    duration = 300
                                }
                                floatAnimator.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) {
                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        // Translation is cleared and the same spot is expressed as
                                        // a margin with the chosen gravity. The resting position
                                        // therefore lives in layout params, which other activities
                                        // can reproduce.
                                        translationX = 0f
                                        setMarginPxAndGravity(
                                            0,
                                            this@apply.y.toInt(),
                                            0,
                                            0,
                                            isLeft
                                        )

                                        // Publishing the position makes every observing activity,
                                        // this one included, re-apply the same margins and side.
                                        currentPosition4ClubRoom.postValue(
                                            FloatingPlayerPosition(
                                                0,
                                                this@apply.y.toInt(),
                                                0,
                                                0,
                                                isleft = isLeft
                                            )
                                        )
                                    }

                                    override fun onAnimationCancel(animation: Animator) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator) {
                                    }
                                })
                                floatAnimator.start()
                            }
                        } else {
                            // Checked in a fixed order: avatar, invite, microphone, request talk.
                            // The first child whose press is under 200 ms old and whose offset
                            // stayed under DRAG_TRIGGER wins. Stale timestamps from earlier
                            // gestures are older than 200 ms, so they are ignored.
                            if (System.currentTimeMillis() - lastAvatarDownTime < CLICK_INTERVAL &&
                                Math.abs(dx) < DRAG_TRIGGER && Math.abs(dy) < DRAG_TRIGGER
                            ) {//点击事件
                                onAvatarClicked()
                                return@setOnTouchListener true
                            }
                            if (System.currentTimeMillis() - lastInvitDownTime < CLICK_INTERVAL &&
                                Math.abs(dx) < DRAG_TRIGGER && Math.abs(dy) < DRAG_TRIGGER
                            ) {//点击事件
                                onInvitClicked()
                                return@setOnTouchListener true
                            }
                            if (System.currentTimeMillis() - lastMicrophoneDownTime < CLICK_INTERVAL &&
                                Math.abs(dx) < DRAG_TRIGGER && Math.abs(dy) < DRAG_TRIGGER
                            ) {//点击事件
                                onMicrophoneClicked()
                                return@setOnTouchListener true
                            }
                            if (System.currentTimeMillis() - lastApplyDownTime < CLICK_INTERVAL &&
                                Math.abs(dx) < DRAG_TRIGGER && Math.abs(dy) < DRAG_TRIGGER
                            ) {//点击事件
                                onApplyClicked()
                                return@setOnTouchListener true
                            }
                        }
                    }
                }

                // Every event is consumed, so the float keeps receiving the rest of the gesture.
                true
            }
        }

        // These child listeners only stamp the ACTION_DOWN time and return false. The float's own
        // handler decides the tap on ACTION_UP.
        floatingView4ClubRoom?.findViewById<FrameLayout>(R.id.layout_avatar)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastAvatarDownTime = System.currentTimeMillis()
            }
            false
        }

        floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_invite)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastInvitDownTime = System.currentTimeMillis()
            }
            false
        }

        floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_microphone)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastMicrophoneDownTime = System.currentTimeMillis()
            }
            false
        }

        floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_request_talk)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastApplyDownTime = System.currentTimeMillis()
            }
            false
        }

        // Bound to this activity's lifecycle, so each visible activity follows position changes
        // made in any other.
        currentPosition4ClubRoom.observe(this, {
            this.floatingView4ClubRoom?.setMarginPxAndGravity(
                it.left,
                it.top,
                it.right,
                it.bottom,
                it.isleft
            )
        })

        // Every state change first cancels the pending auto-collapse, and only an expansion
        // schedules it again.
        viewState4ClubRoom.observe(this, {
            this.handler.removeCallbacks(this@FloatingViewLayer4ClubRoomActivity.runnable)
            this.floatingView4ClubRoom?.findViewById<LinearLayout>(R.id.layout_panel)
                ?.let { layoutPanel ->
                    when (it) {
                        -1, 0 -> {//移除
                            // State 0 leaves with the drag-delete reason; -1 leaves with an empty
                            // reason.
                            deleteFloatingView4ClubRoom(if(it == 0)"浮球拖动删除" else "")
                        }
                        1 -> {//展开状态
                            // Expands only from fully collapsed, animating width from 0 to 117dp
                            // over 200 ms, then schedules state 2 after 5 s.
                            if (layoutPanel.width == 0) {
                                ValueAnimator.ofFloat(0f, panelLayoutWidth().toFloat()).apply {
                                    duration = 200
                                    addUpdateListener { animation ->
                                        val float = animation.animatedValue as Float
                                        ViewUtils.setViewWidth(layoutPanel, float.toInt())
                                    }
                                }.start()
                                this@FloatingViewLayer4ClubRoomActivity.handler.postDelayed(
                                    this@FloatingViewLayer4ClubRoomActivity.runnable,
                                    5 * 1000L
                                )
                            }
                        }
                        2 -> {//闭合状态
                            // Animates closed only from exactly full width; a panel part-way
                            // through an animation is not matched here.
                            if (layoutPanel.width == panelLayoutWidth()) {
                                ValueAnimator.ofFloat(panelLayoutWidth().toFloat(), 0f).apply {
                                    duration = 200
                                    addUpdateListener { animation ->
                                        val float = animation.animatedValue as Float
                                        ViewUtils.setViewWidth(layoutPanel, float.toInt())
                                    }
                                }.start()
                            }
                            // When the width is already 0, a zero-duration animator applies the
                            // end value of 0 directly.
                            if (layoutPanel.width == 0) {
                                ValueAnimator.ofFloat(panelLayoutWidth().toFloat(), 0f).apply {
                                    duration = 0
                                    addUpdateListener { animation ->
                                        val float = animation.animatedValue as Float
                                        ViewUtils.setViewWidth(layoutPanel, float.toInt())
                                    }
                                }.start()
                            }
                        }
                        3 -> {//面板宽度为0
                            // Sets the width to 0 immediately, whatever its current width; the
                            // auto-collapse was cancelled above and is not rescheduled.
                            ValueAnimator.ofFloat(panelLayoutWidth().toFloat(), 0f).apply {
                                duration = 0
                                addUpdateListener { animation ->
                                    val float = animation.animatedValue as Float
                                    ViewUtils.setViewWidth(layoutPanel, float.toInt())
                                }
                            }.start()
                        }
                    }
                }
        })

        // Attaches or removes the float to match the current join state once setup is complete.
        clubRoomStatusChange()
    }

    /**
     * The first onResume only sets this flag. Each later resume calls clubRoomChange to refresh
     * the avatar and buttons.
     */
    private var isAlreadyShowView4ClubRoom = false

    /**
     * True: 显示浮窗，false：不显示浮窗
     */
    protected open fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return true
    }
    fun showFloatingView4ClubRoom(){
        // Posting state 1 expands the panel in every observing activity and starts the 5 s
        // auto-collapse.
        viewState4ClubRoom.postValue(1)
    }

    private fun deleteFloatingView4ClubRoom(clubLeaveType:String = "") {
        // The shared position is reset to the default left-middle spot before detaching, so the
        // next attach starts there.
        this.floatingView4ClubRoom?.apply {
            this.parent?.run {
                currentPosition4ClubRoom.postValue(
                    FloatingPlayerPosition(
                        0,
                        ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(25),
                        0,
                        0,
                        isleft = true
                    )
                )
                (this as ViewGroup).removeView(this@apply)
            }
        }
        // The channel is left even when the float had no parent.
        ClubRoomManager.getInstance().leaveChannel(clubLeaveType)
    }

    override fun onResume() {
        super.onResume()
        if(isAlreadyShowView4ClubRoom){
            this.clubRoomChange()
        }
        else{
            isAlreadyShowView4ClubRoom = true
        }
        floatingView4ClubRoom?.requestFocus()
    }

    /**
     * 0 outside a gesture; set on ACTION_DOWN and cleared on release.
     */
    private var floatingViewTouchTime: Long = 0
    /**
     * Handler() binds to the looper of the constructing thread, which is the main thread for an
     * activity.
     */
    private val handler = Handler()
    /**
     * Collapses the panel; posted 5 s after an expansion and cancelled by any later state change.
     */
    private val runnable = Runnable {
        viewState4ClubRoom.postValue(2)
    }


    /**
     * Any touch down outside the float's bounds collapses the panel. Touches inside leave the
     * state unchanged, so the float's own listener handles them.
     */
    override fun onGlobalTouchDown(ev: MotionEvent) {
        super.onGlobalTouchDown(ev)

        // Skipped while the float is detached, such as when no room is joined.
        if (this.floatingView4ClubRoom?.isAttachedToWindow != true) return

        val rawX = ev.rawX
        val rawY = ev.rawY

        val intArray = IntArray(2)
        this.floatingView4ClubRoom?.getLocationInWindow(intArray)
        if (rawX >= intArray[0] && rawX <= intArray[0] + (this.floatingView4ClubRoom?.width
                ?: 0) &&
            rawY <= (this.floatingView4ClubRoom?.height
                ?: 0) + intArray[1] && rawY >= intArray[1]
        ) {
            //点击在view内
        } else {
            //点击在view外
            viewState4ClubRoom.postValue(2)
        }
    }

    /**
     * Refreshes the avatar from the first crowd member. When the crowd is empty, the hosts are
     * appended to it so the first host is used. A null crowd leaves the avatar unchanged.
     */
    private fun clubRoomChange() {
        val clubRoom = ClubRoomManager.getInstance().clubRoom ?: return
        val floatingView = this.floatingView4ClubRoom ?: return
        val crowd = clubRoom.crowd
        if (crowd.isNullOrEmpty()) {
            crowd?.addAll(clubRoom.host)
        }
        if (crowd.isNullOrEmpty().not()) {
            val userProfile = crowd!![0]
            floatingView.findViewById<FloatingPlayerGradientView>(R.id.view_avatar_color)
                ?.setColor(
                    arrayListOf(
                        userProfile.info.startColorStr,
                        userProfile.info.endColorStr
                    )
                )
            floatingView.findViewById<ImageView>(R.id.iv_avatar)?.setImage(
                userProfile.info.avatarBePng,
                true,
                placeholderResId = R.drawable.default_avatar,
                errorResId = R.drawable.default_avatar
            )
        }
        // Buttons are refreshed even when no avatar data was available.
        refreshBtns()
    }

    private fun refreshBtns() {
        ClubRoomManager.getInstance().clubRoom ?: return
        val clubRoomToken = ClubRoomManager.getInstance().clubRoomToken ?: return
        // The microphone button is shown only to a host or speaker; its icon follows
        // ClubRoomManager.isMicrophoneOn.
        this.floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_microphone)?.visibility =
            if (clubRoomToken.isRoleHost() || clubRoomToken.isRoleSpeaker()) View.VISIBLE else View.GONE
        this.floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_microphone)?.setImageResource(
            if (ClubRoomManager.getInstance().isMicrophoneOn)
                R.drawable.btn_club_room_microphone_on_4_float
            else R.drawable.btn_club_room_microphone_off_4_float
        )

        refreshRequestTalkBtn()
    }

    private fun refreshRequestTalkBtn() {
        val clubRoom = ClubRoomManager.getInstance().clubRoom ?: return
        val clubRoomToken = ClubRoomManager.getInstance().clubRoomToken ?: return

        // Request-talk is visible only to a listener in a room where requests are not disabled.
        floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_request_talk)?.visibility =
            if (clubRoomToken.isRoleListener() && !clubRoom.isRequestTalkDisable()) View.VISIBLE else View.GONE

        // Roles that can talk get request mode directly. Otherwise the server's request list
        // decides: an entry for the current user selects cancel mode, and a missing entry or a
        // failed query selects request mode.
        if (clubRoomToken.isRoleCanTalk()) {
            handleBtnRequestTalkClick2Request()
        } else {
            requestTalks(clubRoom.id) { requestTalks ->
                if (requestTalks != null && requestTalks.any { it.isMyself }) {
                    handleBtnRequestTalkClick2CancelRequest()
                } else {
                    handleBtnRequestTalkClick2Request()
                }
            }
        }
    }

    /**
     * Shows the raise-hand icon and installs a handler that tracks the action and checks
     * permissions before sending a request for the current room.
     */
    private fun handleBtnRequestTalkClick2Request() {
        this.floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_request_talk)
            ?.setImageResource(R.drawable.btn_club_room_request_talk_4_float)
        onApplyClickedCall = onApplyClickedCall@{
            val clubRoom = ClubRoomManager.getInstance().clubRoom ?: return@onApplyClickedCall
            val clubRoomToken = ClubRoomManager.getInstance().clubRoomToken ?: return@onApplyClickedCall
            GrowingIOTrackHelper.club_raise_hand(clubRoom, "浮球按钮")
            // The request is sent from the last callback given to the permission check; the
            // callback before it is empty.
            ClubUtils.checkClubRoomPermission(this, true, {}, {
                ClubRoomRequestTalkPresenter().run {
                    clubRoomRequestTalk(ClubRoomRequestTalkParams().apply {
                        id = clubRoom.id
                    }, { clubRoomRequestTalkResponse ->
                        clubRoomRequestTalkResponse ?: return@clubRoomRequestTalk
                        // Any non-null response switches the button to cancel mode. Only an
                        // approved response renews the token, with the one it carries.
                        if (clubRoomRequestTalkResponse.isStatusWaiting()) {
                        } else if (clubRoomRequestTalkResponse.isStatusReject()) {
                        } else if (clubRoomRequestTalkResponse.isStatusThrough()) {
                            ClubRoomManager.getInstance().renewToken(clubRoomRequestTalkResponse)
                        }
                        floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_request_talk)
                            ?.setImageResource(R.drawable.btn_club_room_request_talk_ed_4_float)
                        handleBtnRequestTalkClick2CancelRequest()
                    })
                }
            })
        }
    }

    /**
     * Shows the raised-hand icon and installs a handler that cancels this user's request. Only a
     * success callback is given, which toasts and switches back to request mode.
     */
    private fun handleBtnRequestTalkClick2CancelRequest() {
        this.floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_request_talk)
            ?.setImageResource(R.drawable.btn_club_room_request_talk_ed_4_float)
        onApplyClickedCall = onApplyClickedCall@{
            val clubRoom = ClubRoomManager.getInstance().clubRoom ?: return@onApplyClickedCall
            ClubRoomManager.getInstance().clubRoomToken ?: return@onApplyClickedCall
            GrowingIOTrackHelper.club_cancel_raise_hand(clubRoom, "浮球按钮")
            ClubRoomRequestTalkPresenter().run {
                cancelClubRoomRequestTalk(clubRoom.id, {
                    toast("取消成功")

                    floatingView4ClubRoom?.findViewById<ImageView>(R.id.btn_request_talk)
                        ?.setImageResource(R.drawable.btn_club_room_request_talk_4_float)
                    handleBtnRequestTalkClick2Request()
                })
            }

        }
    }

    /**
     * Uses a new presenter for each call. The error callback passes null, so callers treat a
     * failed query like one with no entries.
     */
    private fun requestTalks(
        id: String,
        callback: (ArrayList<ClubRoomUserProfile>?) -> Unit = {}
    ) {
        ClubRoomRequestTalkPresenter().run {
            clubRoomRequestTalks(id, { clubRoomRequestTalkResponse ->
                callback(clubRoomRequestTalkResponse)
            }, {
                callback(null)
            })
        }
    }

    /**
     * While joined, this resumes the rotation if paused or otherwise starts it, refreshes content,
     * and attaches the float once. When not joined, it pauses the rotation and detaches the float.
     */
    private fun clubRoomStatusChange() {
        this.floatingView4ClubRoom?.apply {
            if (ClubRoomManager.getInstance().isJoined) {
                if (avatarAnimator.isPaused) {
                    avatarAnimator.resume()
                } else {
                    avatarAnimator.start()
                }

                this@FloatingViewLayer4ClubRoomActivity.clubRoomChange()

                // Adding a view that already has a parent throws IllegalStateException, so an
                // attached float is left in place.
                if (this@apply.isAttachedToWindow) return

                (window.decorView as FrameLayout).addView(
                    this,
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Gravity comes from the shared side; a null position yields the right
                        // edge.
                        gravity = (currentPosition4ClubRoom.value?.isleft
                            ?: false).let { bo ->
                            if (bo) {
                                Gravity.TOP or Gravity.LEFT
                            } else
                                Gravity.TOP or Gravity.RIGHT
                        }


                        // The top margin comes from the shared position, or falls back to half the
                        // screen height minus 25dp.
                        topMargin = currentPosition4ClubRoom.value?.top
                            ?: (ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(
                                25
                            ))
                    }
                )
            } else {
                // Pausing keeps the current rotation angle, so the next join resumes from it.
                avatarAnimator.pause()
                if (this@apply.isAttachedToWindow) {
                    (window.decorView as FrameLayout).removeView(this)
                }
            }
        }
    }

    private fun panelLayoutWidth(): Int {
        // The fully expanded panel width is 117dp, converted to pixels on each call.
        return ScreenUtils.dpToPx(117)
    }

    private fun resetPanelLayoutWidth() {
        // Restores the panel's layout width to the full 117dp through addJob with an argument of
        // 100L.
        addJob(100L) {
            (this@FloatingViewLayer4ClubRoomActivity.floatingView4ClubRoom?.findViewById<LinearLayout>(
                R.id.layout_panel
            )?.layoutParams as FrameLayout.LayoutParams?)?.apply {
                width = panelLayoutWidth()
                this@FloatingViewLayer4ClubRoomActivity.floatingView4ClubRoom?.findViewById<LinearLayout>(
                    R.id.layout_panel
                )?.layoutParams = this
            }
        }
    }

    /**
     * EventBus delivers on the main thread, so view updates here need no thread hop. A status
     * change re-evaluates attachment; role changes and explicit refresh requests update only the
     * buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClubStatusChange(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.ClubRoomStatusChange -> {
                this.clubRoomStatusChange()
            }
            EventCode.ClubRoomRoleChange -> {
                this.refreshBtns()
            }
            EventCode.ClubRoomRefreshBtns -> {
                this.refreshBtns()
            }
            else -> {
            }
        }
    }

    private fun showDelete(isShow: Boolean) {
        if (isShow) {
            bottomDeleteView4ClubRoom?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the delete target laid out, so showing it does not
            // shift the layout.
            bottomDeleteView4ClubRoom?.visibility = View.INVISIBLE
        }
    }

    private fun deleteLayoutIsSelect(isSelect: Boolean) {
        // Exactly one of the pressed and normal layouts is visible at a time, reflecting whether
        // the float is over the delete zone.
        if (isSelect) {
            bottomDeleteView4ClubRoom?.findViewById<LinearLayout>(R.id.deletePress)?.visibility =
                View.VISIBLE
            bottomDeleteView4ClubRoom?.findViewById<LinearLayout>(R.id.deleteNormal)?.visibility =
                View.INVISIBLE
        } else {
            bottomDeleteView4ClubRoom?.findViewById<LinearLayout>(R.id.deletePress)?.visibility =
                View.INVISIBLE
            bottomDeleteView4ClubRoom?.findViewById<LinearLayout>(R.id.deleteNormal)?.visibility =
                View.VISIBLE
        }
    }
}
