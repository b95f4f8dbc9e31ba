/*
 * Manages the one voice-room session: it holds the current room, its token and a joined flag, and
 * links the RTC and RTM managers to UI listeners and EventBus events. joinChannel stores the room
 * and token, then logs into RTM, and joins RTC only after that login succeeds. The RTC
 * join-success callback then joins the RTM channel, starts the foreground service and records the
 * join time. Received RTM messages and messages this user sent both go through handleMessage,
 * which drops duplicates on the main thread and acts by message kind. Role changes fetch a new
 * token from the server and pass it to renewToken, which may ask for permissions before applying
 * it.
 */
package com.rentevio.android.ui.module.club.manager

import android.content.Intent
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.http.request.gateway.ClubRoomChangeRoleParams
import com.rentevio.android.http.request.gateway.ClubRoomLeaveRoomParams
import com.rentevio.android.http.request.gateway.ClubRoomRefreshTokenParams
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.message.MessageGender
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.ui.mvp.ClubRoomChangeRolePresenter
import com.rentevio.android.ui.mvp.ClubRoomLeaveRoomPresenter
import com.rentevio.android.ui.mvp.ClubRoomRefreshTokenPresenter
import com.rentevio.android.ui.mvp.ClubRoomTalkingPresenter
import com.rentevio.android.ui.service.ForegroundService
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class ClubRoomManager private constructor(): SeatManager() {

    companion object {
        /**
         * The instance is built on first access under a lock, so the init block that registers the
         * RTC and RTM listeners runs only once.
         */
        val instance: ClubRoomManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ClubRoomManager()
        }

        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    override val rtcManager = RtcManager.instance
    override val rtmManager = RtmManager.instance

    private var _clubRoom: ClubRoom? = null
    private var _clubRoomToken: ClubRoomToken? = null
    private var _isJoined: Boolean = false
    /**
     * Holds the wall-clock time of the last RTC join success, and 0 when not joined. leaveChannel
     * uses it for the stay duration: a join at 1000 and a leave at 61000 report 60000 ms, and a
     * leave with no recorded join reports 0.
     */
    var timeMillis: Long = 0
        private set

    private fun setJoined(value: Boolean) {
        _isJoined = value

        val application = IslandApplication.instance
        if (value) {
            if (ForegroundService.serviceIsLive) {
                // A running service is stopped first, so each join starts it fresh.
                application.stopService(Intent(application, ForegroundService::class.java))
            }
            val intent = Intent(application, ForegroundService::class.java)
            // From Android O on, startForegroundService is needed to start a service while the app
            // may be in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                application.startForegroundService(intent)
            } else {
                application.startService(intent)
            }
        }
        else {
            if (!ForegroundService.serviceIsLive) return
            application.stopService(Intent(application, ForegroundService::class.java))
        }
    }

    private val mRtcListener = object : RtcManager.RtcEventListener {
        override fun onJoinChannelSuccess(channelId: String) {
            // The RTM channel is joined with the same id only once RTC has joined, and only at
            // that point does the session count as joined.
            rtmManager.joinChannel(channelId, null)
            setJoined(true)
            timeMillis = System.currentTimeMillis()
            val id = getClubRoom()?.id.orEmpty()
            // setClubRoom already posted a status event when the room was stored; this one marks
            // the actual join.
            EventBus.getDefault().post(EventModel(EventCode.ClubRoomStatusChange, id, true))
        }

        override fun onUserOnlineStateChanged(uid: Int, isOnline: Boolean) {
            listeners.forEach {
                it.onUserOnlineStateChanged(uid, isOnline)
            }
        }

        override fun onAudioVolumeIndication(volumeInfos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>) {
            listeners.forEach {
                it.onAudioVolumeIndication(volumeInfos)
            }
        }

        // When the RTC engine asks for a token, the room token is fetched again from the server.
        override fun refreshToken() = this@ClubRoomManager.refreshToken()
    }

    private val mRtmListener = object : RtmManager.RtmEventListener {
        override fun onMessageReceived(message: RtmMessage) {
            // While clubRtmEnable is off, incoming RTM messages are dropped completely. Messages
            // this user sends still reach handleMessage through sendMessage.
            if (!DbHelper.clubRtmEnable) return
            val m = MessageGender.fromJsonString(message.text)
            m.from4Track = "rtm"
            handleMessage(m)
        }
        override fun onInitMembers(members: ArrayList<RtmChannelMember>?) {}
        override fun onMemberJoined(userId: String, attributes: Map<String, String?>?) {}
        override fun onMemberLeft(userId: String?) {}
        override fun onChannelAttributesLoaded() {}
        override fun onChannelAttributesUpdated(attributes: Map<String, String?>?) {}
    }

    /**
     * Construction only registers the listeners. The engines themselves are set up by init().
     */
    init {
        rtcManager.setListener(mRtcListener)
        rtmManager.setListener(mRtmListener)
    }

    fun init() {
        rtcManager.init()
        rtmManager.init()
    }

    /**
     * Plain ArrayList that is walked with forEach, so a listener must not add or remove itself
     * from inside a callback, or ConcurrentModificationException is thrown.
     */
    private val listeners = ArrayList<ChatRoomEventListener>()

    interface ChatRoomEventListener {
        fun onMessage(message: Message)
        fun onUserOnlineStateChanged(rtc_uid: Int, online: Boolean)
        fun onAudioVolumeIndication(volumeInfos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?)
        fun onTokenChange()
    }

    /**
     * A null listener is ignored, and so is one that is already registered, so each listener is
     * called once per event.
     */
    fun addListener(listener: ChatRoomEventListener?) {
        if (listener == null) return
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    fun removeListener(listener: ChatRoomEventListener?) {
        if (listener == null) return
        listeners.remove(listener)
    }

    fun isJoined() = _isJoined
    /**
     * Null and "no room" both become "", so isSameClubRoom(null) is true when no room is set.
     */
    fun isSameClubRoom(roomId: String?) = (roomId ?: "") == (getClubRoom()?.id ?: "")
    fun getClubRoom() = _clubRoom
    /**
     * Without a token the user is treated as unable to talk. Only the host and speaker roles may
     * talk.
     */
    fun isRoleCanTalk() : Boolean {
        val clubRoomToken = this._clubRoomToken ?: return false
        return clubRoomToken.isRoleHost() || clubRoomToken.isRoleSpeaker()
    }
    fun getClubRoomToken() = _clubRoomToken

    // Callers read the state both through the functions above and as properties.
    @get:JvmName("clubRoomValue")
    val clubRoom: ClubRoom? get() = _clubRoom
    @get:JvmName("clubRoomTokenValue")
    val clubRoomToken: ClubRoomToken? get() = _clubRoomToken
    @get:JvmName("isJoinedValue")
    val isJoined: Boolean get() = _isJoined
    @get:JvmName("isRoleCanTalkValue")
    val isRoleCanTalk: Boolean get() = isRoleCanTalk()

    private fun setClubRoom(value: ClubRoom?) {
        _clubRoom = value

        val id = value?.id.orEmpty()
        // The active flag is whether the id is non-empty, so clearing the room posts "" with
        // false.
        EventBus.getDefault().post(EventModel(EventCode.ClubRoomStatusChange, id, id.isNotEmpty()))
    }

    //更新房间信息
    fun updateClubRoom(clubRoom: ClubRoom?) {
        if (clubRoom == null) return
        // Updates are only accepted for the room already held. Data for another room, or any
        // update when no room is set, is ignored.
        if (clubRoom.id != getClubRoom()?.id) return
        setClubRoom(clubRoom)
    }

    /**
     * Talk rights are compared before and after the change. Listener to speaker turns the mic on;
     * speaker to host or speaker to null leaves it as it is. Listeners and EventBus are told even
     * when the token is cleared.
     */
    private fun setClubRoomToken(value: ClubRoomToken?) {
        //role变化时，如果从不可发言变为可发言（listen->speaker/host），则默认开麦
        val isRoleCanTalkBefore = isRoleCanTalk()
        _clubRoomToken = value
        val isRoleCanTalkAfter = isRoleCanTalk()

        if (!isRoleCanTalkBefore && isRoleCanTalkAfter) {
            setMicrophoneOn(true)
        }

        listeners.forEach {
            it.onTokenChange()
        }

        EventBus.getDefault().post(EventModel(EventCode.ClubRoomRoleChange, getClubRoomToken()))
    }

    private var _isMicrophoneOn = true
    fun isMicrophoneOn() = _isMicrophoneOn
    @get:JvmName("isMicrophoneOnValue")
    @set:JvmName("setMicrophoneOnValue")
    var isMicrophoneOn: Boolean
        get() = _isMicrophoneOn
        set(value) = setMicrophoneOn(value)
    /**
     * The mic is muted locally and the buttons refreshed first. The server is told only while a
     * room is set.
     */
    fun setMicrophoneOn(value: Boolean) {
        _isMicrophoneOn = value
        muteMic(!value)
        EventBus.getDefault().post(EventModel(EventCode.ClubRoomRefreshBtns))

        //通知服务器开关麦
        val clubRoom = getClubRoom() ?: return
        val params = ClubRoomTalkingParams().apply {
            this.id = clubRoom.id
            // The server flag is 2 for mic on and 1 for mic off.
            this.talking = if (value) 2 else 1
            this.uid = AppToken.instance.uid
        }
        clubRoomTalking(params)
    }

    fun joinChannel(clubRoom: ClubRoom, clubRoomToken: ClubRoomToken) {
        val id = clubRoom.id
        // Joining the room already held does nothing, even if its RTC join is still pending.
        if (id == getClubRoom()?.id) return

        if (this.isJoined()) {
            // The string is the leave reason passed to tracking. A join that is still pending is
            // not left here, because isJoined is still false; its room and token are simply
            // replaced.
            leaveChannel("加入其他房间")
        }

        setClubRoom(clubRoom)
        setClubRoomToken(clubRoomToken)

        // RTC is joined only after the RTM login succeeds. On failure the room and token are
        // cleared again, and nothing retries.
        rtmManager.login(clubRoomToken.rtm_token, object : ResultCallback<Void?> {
            override fun onSuccess(result: Void?) {
                rtcManager.joinChannel(clubRoom, clubRoomToken)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                // The failure is handled on the main thread. Nothing is cleared if RTC has joined
                // in the meantime or another room has replaced this one.
                GlobalScope.launch(Dispatchers.Main) {
                    if (isJoined() || id != getClubRoom()?.id) return@launch
                    setClubRoom(null)
                    setClubRoomToken(null)
                    ToastUtil.toast(errorInfo.errorDescription)
                }
            }
        })
    }

    fun leaveChannel(clubLeaveType: String) {
        // Only a completed join is left, so a room set by a pending join stays set after this
        // call.
        if (!isJoined()) return

        // Tracking and the server notice both read the room before it is cleared below, so this
        // order must be kept.
        GrowingIOTrackHelper.club_leave(getClubRoom(), clubLeaveType, if (timeMillis > 0) (System.currentTimeMillis() - timeMillis) else 0)

        val id = getClubRoom()?.id ?: ""
        //通知服务器离开房间
        ClubRoomLeaveRoomPresenter().clubRoomLeaveRoom(ClubRoomLeaveRoomParams().apply { this.id = id }, getClubRoom(), error = { e -> handleHttpError(e) })

        // The mic is reset while the room is still set, so its talking report still carries this
        // room's id.
        setMicrophoneOn(true)
        setJoined(false)
        timeMillis = 0
        setClubRoom(null)
        setClubRoomToken(null)
        rtcManager.leaveChannel()
        rtmManager.leaveChannel()
        // setClubRoom(null) has already posted "" with false; this event carries the id of the
        // room that was left.
        EventBus.getDefault().post(EventModel(EventCode.ClubRoomStatusChange, id, false))
    }

    //更新token
    private var isCheckClubRoomPermissionIng = false
    /**
     * Talk-role tokens are applied only after the permission check succeeds, and only when the
     * current activity is a FragmentActivity; otherwise the token is dropped. If permission is
     * refused, the server is told the mic is off, then the role is changed to listener, then the
     * token is fetched again. That listener token comes back through the else branch below.
     */
    fun renewToken(clubRoomToken: ClubRoomToken?) {
        if (clubRoomToken == null) return
        if (clubRoomToken.isRoleCanTalk()) {
            //如果加入的是主播或嘉宾，需要检查是否已经开启通话权限
            val activity = AppManager.instance.currentActivity()
            if (activity !is FragmentActivity) return
            if (this.isCheckClubRoomPermissionIng) return
            this.isCheckClubRoomPermissionIng = true
            ClubUtils.checkClubRoomPermission(activity, true, success = {
                this.isCheckClubRoomPermissionIng = false
                setClubRoomToken(clubRoomToken)
                rtcManager.renewToken(clubRoomToken)
            }, fail = {
                this.isCheckClubRoomPermissionIng = false

                //如果申请权限失败，调用服务器通知更换为听众身份
                clubRoomTalking(ClubRoomTalkingParams().apply {
                    this.id = this@ClubRoomManager.getClubRoom()?.id ?: ""
                    this.talking = 1
                    this.uid = AppToken.instance.uid
                }, {
                    changeRole(ClubRoomChangeRoleParams().apply {
                        this.id = this@ClubRoomManager.getClubRoom()?.id ?: ""
                        this.uid = AppToken.instance.uid
                        this.role = "listener"
                    }, finish = {
                        this.refreshToken()
                    })
                })
            })
        }
        else {
            setClubRoomToken(clubRoomToken)
            rtcManager.renewToken(clubRoomToken)
        }
    }

    fun logout() {
        // The leave reason is empty here, and RTM is logged out after the channels are left.
        leaveChannel("")
        rtmManager.logout()
    }

    fun sendMessage(message: Message?) {
        // A sent message is handled locally only after RTM confirms delivery. Send failures are
        // ignored.
        rtmManager.sendMessage(message, object : ResultCallback<Void?> {
            override fun onSuccess(result: Void?) {
                handleMessage(message)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
            }
        })
    }

    fun sendMessageToPeer(rtm_uid: String?, message: Message?) {
        rtmManager.sendMessageToPeer(rtm_uid, message, object : ResultCallback<Void?> {
            override fun onSuccess(result: Void?) {
                handleMessage(message)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
            }
        })
    }

    /**
     * Ids stay in this set for the manager's whole life, so a repeated id is skipped even in a
     * later room.
     */
    private val historyMessageIds = HashSet<String>()
    fun handleMessage(message: Message?) {
        if (message == null) return
        // Unsupported messages are dropped before the duplicate check, so their ids are never
        // recorded.
        if (!message.isSupport()) return

        //在主线程中处理，按message_id去重，防止同一条消息被处理两次
        GlobalScope.launch(Dispatchers.Main) {
            val id = message.message_id
            // Messages with no id are dropped entirely.
            if (id.isNullOrEmpty() || historyMessageIds.contains(id)) return@launch
            historyMessageIds.add(id)

            //收到消息后，先做埋点
            GrowingIOTrackHelper.club_room_events(message)

            //如果消息内的房间id与当前的房间id不一致，直接return
            if (message.room_id != getClubRoom()?.id) return@launch

            // Only the first matching branch runs. Listeners below get every message that passed
            // the room check, including a close or kick that has just cleared the room.
            if (message.isRoleChange()) {
                refreshToken()
            }
            else if (message.isCloseRoom()) {
                leaveChannel("")
                ToastUtil.toast("这个房间已关闭，去逛逛别的")
            } else if (message.isKickUser()) {
                leaveChannel("")
                ToastUtil.toast("你被移出这个房间，去逛逛别的")
            } else if (message.isInviteTalking()) {
                EventBus.getDefault().post(EventModel(EventCode.MessageAdd, message))
            } else if (message.isRoomRequestTalkAbleClose()) {
                // The held room object is changed in place: 1 means talk requests are closed, 0
                // means they are open.
                ClubRoomManager.instance.getClubRoom()?.request_talk_disable = 1
                EventBus.getDefault().post(EventModel(EventCode.ClubRoomRefreshBtns))
            } else if (message.isRoomRequestTalkAbleOpen()) {
                ClubRoomManager.instance.getClubRoom()?.request_talk_disable = 0
                EventBus.getDefault().post(EventModel(EventCode.ClubRoomRefreshBtns))
            } else if (message.isRole2Speaker()) {
                EventBus.getDefault().post(EventModel(EventCode.MessageAdd, message))
            } else if (message.isMicStop()) {
                setMicrophoneOn(false)
                ToastUtil.toast("你已被主持人闭麦，可以选择重新开麦")
            } else if (message.isRoomWarningMsg()) {
                EventBus.getDefault().post(EventModel(EventCode.MessageAdd, message))
            } else if (message.isRoomNormalMsg()) {
                EventBus.getDefault().post(EventModel(EventCode.MessageAdd, message))
            }

            listeners.forEach {
                it.onMessage(message)
            }
        }
    }

    fun refreshToken() {
        //向服务器重新获取当前房间的token，并更新本地角色
        ClubRoomRefreshTokenPresenter().clubRoomRefreshToken(ClubRoomRefreshTokenParams().apply { this.id = this@ClubRoomManager.getClubRoom()?.id ?: "" }, { token -> renewToken(token) }, { e -> handleHttpError(e) })
    }

    private fun clubRoomTalking(params: ClubRoomTalkingParams, finish: () -> Unit = {}) {
        // Only the finish callback is passed on; no error handling is wired here.
        ClubRoomTalkingPresenter().clubRoomTalking(params, finish = finish)
    }
    private fun changeRole(params: ClubRoomChangeRoleParams, finish: () -> Unit = {}) {
        // The first two callbacks are empty, so only finish is acted on.
        ClubRoomChangeRolePresenter().clubRoomChangeRole(params, {}, {}, finish)
    }

    //请求接口遇到错误统一回调
    private fun handleHttpError(e: Throwable) {
        // Any error that is neither of these types nor a network error shows nothing.
        if (e is AuthException) {
            ToastUtil.toast(e.message)
        } else if (e is ApiException) {
            ToastUtil.errorToast(e.message, e.resultCode)
        } else if (e.isNetworkError()) {
            ToastUtil.toast(R.string.toastNetworkError)
        }
    }
}
