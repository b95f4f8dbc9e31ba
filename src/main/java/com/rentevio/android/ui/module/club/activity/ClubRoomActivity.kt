/*
 * Drives one voice chat room screen. It resolves the room and the role token from the launch
 * Params and the shared ClubRoomManager, hands the start to ClubRoomInitAction, and then keeps the
 * views in step with server data and channel events. Assigning clubRoom is the hub: it writes the
 * room back to params and the manager, then redraws the seats, the talker list, the title, the
 * background and the buttons. The role buttons follow clubRoomToken, which changes through join,
 * renewToken and onTokenChange, each followed by refreshBtns. Updates arrive through EventBus on
 * the main thread, through onMessage, and through voice callbacks that post their work with
 * runOnUiThread.
 */
package com.rentevio.android.ui.module.club.activity

import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.request.gateway.ClubRoomChangeRoleParams
import com.rentevio.android.http.request.gateway.ClubRoomJoinRoomParams
import com.rentevio.android.http.request.gateway.ClubRoomRefreshTokenParams
import com.rentevio.android.http.request.gateway.ClubRoomRequestTalkParams
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomBackgroundParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.club.dialog.ClubRoomInviteUserDialog
import com.rentevio.android.ui.module.club.dialog.ClubRoomRequestTalksDialog
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.club.view.ClubRoomContentView
import com.rentevio.android.ui.module.club.view.ClubRoomMessagesView
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.ui.mvp.ClubRoomChangeRolePresenter
import com.rentevio.android.ui.mvp.ClubRoomInviteTalkingPresenter
import com.rentevio.android.ui.mvp.ClubRoomJoinRoomPresenter
import com.rentevio.android.ui.mvp.ClubRoomKickUserPresenter
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.ui.mvp.ClubRoomRefreshTokenPresenter
import com.rentevio.android.ui.mvp.ClubRoomRequestTalkPresenter
import com.rentevio.android.ui.mvp.ClubRoomRespectPresenter
import com.rentevio.android.ui.mvp.ClubRoomTalkingPresenter
import com.rentevio.android.ui.mvp.ClubRoomTipPresenter
import com.rentevio.android.ui.mvp.ClubRoomWarningMsgPresenter
import com.rentevio.android.ui.mvp.ReportPresenter
import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeImageView
import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeTransFormation
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.squareup.picasso.Picasso
import io.agora.rtc.IRtcEngineEventHandler
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

/**
 * 语聊房间。
 *
 * The room is joined on the server (join_room gives the role token), loaded (room), then the
 * channel is joined through ClubRoomManager. Leaving the screen with back only minimises the room:
 * the channel stays joined and the floating room bar of the other screens takes over. Leaving the
 * room is the leave button, a kick, or the room closing.
 *
 * The split-out helpers of this package drive the steps; they read and write the members marked
 * internal below.
 */
class ClubRoomActivity : BaseActivity(), ClubRoomManager.ChatRoomEventListener {

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * With isCheckRoomJoined, a user still in another room is taken out of it first (asked
         * when they hold a talking role there). ClubUtils.clubNotice2Room has made that check
         * already and passes false.
         */
        fun newInstance(context: Context?, params: Params, isCheckRoomJoined: Boolean = true) {
            // A null context or a Params without a room starts nothing and reports nothing.
            context ?: return
            val clubRoom = params.clubRoom ?: return
            val roomManager = ClubRoomManager.instance
            // Reopening the room the user is in (the floating bar, a share card) skips joining.
            params.alreadyJoined = roomManager.isJoined() && roomManager.isSameClubRoom(clubRoom.id)
            // The start action is built once, so the direct path and the check path launch with
            // the same params, including the alreadyJoined flag set just above.
            val start = NewInstanceAction(NewInstanceJoinRoom(context, params))
            if (isCheckRoomJoined) {
                // The confirm text mentions the talk area only when the user's current role can
                // talk in the room being left.
                ClubUtils.checkRoomJoined(context, clubRoom,
                        tipsContent = "确定离开原房间${if (roomManager.isRoleCanTalk()) "聊天区" else ""}，进入\n新的语聊？",
                        callback = start)
            } else {
                start()
            }
        }
    }

    /**
     * Carried as a Serializable intent extra under KEY_PARAMS and read once through the lazy
     * params property.
     */
    class Params : Serializable {
        var clubRoom: ClubRoom? = null

        // The token the caller already holds (a room just created); join_room replaces it.
        var clubRoomToken: ClubRoomToken? = null

        // Open the invite dialog once the room is shown.
        var showInvite = false
        /**
         * isShowInvite and isAlreadyJoined are read-only views of the two flags; writes go to the
         * plain vars.
         */
        val isShowInvite: Boolean get() = showInvite

        // Set by newInstance when the user is already in this room's channel.
        var alreadyJoined = false
        val isAlreadyJoined: Boolean get() = alreadyJoined
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_room
    }

    // The room screen is the room itself: no floating room bar and no floating FM player here.
    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return false
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    /**
     * The launch parameters.
     */
    internal val params: Params by lazy {
        // A missing extra, or one of another type, gives an empty Params with no room.
        // initViewData then falls back to a new ClubRoom and closes the screen when its id is
        // empty.
        val extra = intent.getSerializableExtra(KEY_PARAMS)
        if (extra is Params) extra else Params()
    }

    /**
     * The process-wide manager. The screen registers as its listener in initViewData and
     * unregisters in onDestroy.
     */
    internal val roomManager: ClubRoomManager = ClubRoomManager.instance

    /**
     * Every assignment, even of the same room, writes params, updates the manager and runs
     * refreshContent. The first assignment in initViewData comes before the pages exist, which is
     * why refreshContent is posted again after layout.
     */
    internal var clubRoom: ClubRoom = ClubRoom()
        set(value) {
            field = value
            params.clubRoom = value
            roomManager.updateClubRoom(value)
            refreshContent()
        }

    /**
     * Starts empty. initViewData sets it before clubRoom, so the buttons drawn by that first
     * refreshContent already follow the right role.
     */
    internal var clubRoomToken: ClubRoomToken = ClubRoomToken()

    /**
     * The internal presenters are reached by the helper actions. All twelve presenters are
     * registered together through addPresenters in initViewData.
     */
    internal val clubRoomPresenter = ClubRoomPresenter()
    internal val respectPresenter = ClubRoomRespectPresenter()
    internal val kickUserPresenter = ClubRoomKickUserPresenter()
    internal val inviteTalkingPresenter = ClubRoomInviteTalkingPresenter()
    internal val reportPresenter = ReportPresenter()
    internal val tipPresenter = ClubRoomTipPresenter()
    internal val warningMsgPresenter = ClubRoomWarningMsgPresenter()
    private val joinRoomPresenter = ClubRoomJoinRoomPresenter()
    private val refreshTokenPresenter = ClubRoomRefreshTokenPresenter()
    private val talkingPresenter = ClubRoomTalkingPresenter()
    private val changeRolePresenter = ClubRoomChangeRolePresenter()
    private val requestTalkPresenter = ClubRoomRequestTalkPresenter()

    // The two pages, created by ClubRoomPagerAdapter: the seats and the talkers list.
    internal var view_content: ClubRoomContentView? = null
    /**
     * Both stay null until the pager builds its pages, so every use goes through ?. and is skipped
     * while they are absent.
     */
    internal var view_messages: ClubRoomMessagesView? = null

    /**
     * Lazy, so the adapter is built on first use in initViewBindClick, when the activity can be
     * handed to it.
     */
    private val pagerAdapter by lazy { ClubRoomPagerAdapter(this) }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            onBackPressed()
        }
        // Unlike the back button, which goes through onBackPressed, this button runs the full
        // ClubRoomLeaveAction.
        findViewById<TextView>(R.id.btn_leave)?.click {
            ClubRoomLeaveAction(this).invoke()
        }
        findViewById<ImageView>(R.id.btn_more)?.click {
            showMoreMenu()
        }
        findViewById<TextView>(R.id.tv_tab_room)?.click {
            // Tab indexes match the order given to setData below: 0 is the seats page and 1 is the
            // talkers list.
            findViewById<ViewPager>(R.id.view_pager)?.currentItem = 0
        }
        findViewById<TextView>(R.id.tv_tab_messages)?.click {
            findViewById<ViewPager>(R.id.view_pager)?.currentItem = 1
        }
        findViewById<FrameLayout>(R.id.btn_invite)?.click {
            // Opening the invite dialog first ends the invite animation, removing its float and
            // pausing the border.
            stopAnimInviteBtn()
            ClubRoomInviteUserDialog(this, clubRoom, "房间邀请按钮").show()
        }
        findViewById<FrameLayout>(R.id.btn_request_talks)?.click {
            // Opening the queue counts as seeing it: back to the plain icon.
            ClubRoomRequestTalksDialog(it.context, clubRoom).show()
            findViewById<ImageView>(R.id.icon_request_talks)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_avatar_request_talks)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_avatar_request_talks)?.setImageDrawable(null)
            stopAnimRequestTalksBtn()
        }
        findViewById<ImageView>(R.id.btn_microphone)?.click {
            // The current state picks both the analytics event and the new value, so the tracked
            // event always names the action taken.
            val isOn = roomManager.isMicrophoneOn()
            if (isOn) {
                GrowingIOTrackHelper.club_close_Mike(clubRoom, "房间按钮")
            } else {
                GrowingIOTrackHelper.club_open_Mike(clubRoom, "房间按钮")
            }
            // The manager posts ClubRoomRefreshBtns, which redraws the button.
            roomManager.setMicrophoneOn(!isOn)
        }
        findViewById<FrameLayout>(R.id.btn_background_add)?.click {
            // Only the x from getLocationOnScreen is passed on, as marginLeft.
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            ClubRoomBackgroundAddActivity.newInstance(this, ClubRoomBackgroundAddActivity.Params().apply {
                marginLeft = location[0]
            })
        }
        findViewById<ViewPager>(R.id.view_pager)?.apply {
            adapter = pagerAdapter
            addOnPageChangeListener(ViewPagerPageChangeListener(this@ClubRoomActivity))
        }
        // The list is typed Any because its two entries differ: a ClubRoomContentView mode and a
        // plain string.
        pagerAdapter.setData(listOf<Any>(ClubRoomContentView.Params.MODE_SPEAKER, "messages"))
        // Sets the tab alphas for page 0 before any scroll happens: the room tab at 1 and the
        // messages tab at 0.5.
        onPageScrolled(0, 0f)
    }

    override fun initViewData() {
        addPresenters(
                clubRoomPresenter, respectPresenter, kickUserPresenter, inviteTalkingPresenter,
                reportPresenter, tipPresenter, warningMsgPresenter, joinRoomPresenter,
                refreshTokenPresenter, talkingPresenter, changeRolePresenter, requestTalkPresenter
        )
        // Creates the voice and messaging clients on first use; later calls keep them.
        roomManager.init()
        // From here until onDestroy the screen receives onMessage, onTokenChange and the voice
        // callbacks below.
        roomManager.addListener(this)

        // A screen reopened on the joined room takes the manager's live token; otherwise it takes
        // the token handed in, then an empty one. For example, alreadyJoined with a null manager
        // token still falls back to params.clubRoomToken.
        clubRoomToken = (if (params.isAlreadyJoined) roomManager.getClubRoomToken() else null)
                ?: params.clubRoomToken ?: ClubRoomToken()
        clubRoom = params.clubRoom ?: ClubRoom()
        // A room without an id cannot be joined or loaded, so the screen closes before any request
        // is made.
        if (clubRoom.id.isEmpty()) {
            finish()
            return
        }
        ClubRoomInitAction(this).invoke()
        // The pages exist only after the first layout; fill them then.
        findViewById<ViewPager>(R.id.view_pager)?.post { refreshContent() }
        // Delayed, so the invite dialog, when params asks for it, opens over an already drawn
        // room.
        addJob(500, ShowInviteAction(this))
    }

    /**
     * First entry: join on the server, report the talking state for a talking role, load the
     * room, then join the channel (see InitClubRoomTokenListener).
     */
    internal fun initClubRoom() {
        joinRoom(InitClubRoomTokenListener(this))
    }

    /**
     * The caller's callback is handed to both the success wrapper and the error wrapper. The
     * default callback ignores the token.
     */
    internal fun joinRoom(success: (ClubRoomToken) -> Unit = ClubRoomTokenIgnorer) {
        joinRoomPresenter.clubRoomJoinRoom(
                ClubRoomJoinRoomParams().apply { id = clubRoom.id },
                clubRoom,
                ClubRoomJoinRoomSuccess(this, success),
                ClubRoomJoinRoomError(this, success)
        )
    }

    /**
     * Joins the voice channel with the room and token held now; a talking role asks for the
     * microphone first.
     */
    internal fun joinChannel() {
        ClubRoomJoinChannelAction(this).invoke()
        // alreadyJoined is set once at launch, so the nudge is scheduled only on a fresh entry
        // with a talking role, never when reopening the joined room.
        if (!params.isAlreadyJoined && clubRoomToken.isRoleCanTalk()) {
            // Nudge the talkers to invite people a while after they come in.
            addJob(3000, ClubRoomRefreshBtnsAction(this))
        }
    }

    /**
     * The finish step goes to both ClubRoomFailure and ClubRoomFinish, so callers such as loadData
     * can hook a closing step on either outcome.
     */
    internal fun clubRoom(success: (ClubRoom) -> Unit = ClubRoomReceiver, finish: () -> Unit = ClubRoomEmpty) {
        clubRoomPresenter.clubRoom(
                clubRoom.id,
                ClubRoomSuccess(this, success),
                ClubRoomFailure(this, success, finish),
                ClubRoomFinish(this, finish)
        )
    }

    /**
     * Pull to refresh on the seats page reloads the room.
     */
    internal fun loadData(params: ClubRoomContentView.Params, callback: (ClubRoomContentView.LoadDataResponse) -> Unit) {
        // The params argument is not used. The reload always uses the room id held by the screen,
        // and the pull-to-refresh callback is wrapped as the finish step.
        clubRoom(finish = ClubRoomLoadDataAction(callback))
    }

    internal fun clubRoomTalking(params: ClubRoomTalkingParams, finish: () -> Unit = ClubRoomTalkingEmpty) {
        talkingPresenter.clubRoomTalking(params, finish = finish)
    }

    internal fun changeRole(params: ClubRoomChangeRoleParams, finish: () -> Unit = ChangeRoleEmpty) {
        // The acknowledgement and error handlers are fixed; only the finish step varies by caller.
        changeRolePresenter.clubRoomChangeRole(params, ChangeRoleAck, ChangeRoleError, finish)
    }

    /**
     * Only the success step varies; the error and completion handlers are fixed.
     */
    internal fun refreshToken(success: () -> Unit = ClubRoomRefreshTokenNoop) {
        refreshTokenPresenter.clubRoomRefreshToken(
                ClubRoomRefreshTokenParams().apply { id = clubRoom.id },
                ClubRoomRefreshTokenSuccess(this, success),
                ClubRoomRefreshTokenErrorNoop,
                ClubRoomRefreshTokenDoneNoop
        )
    }

    /**
     * A new role token (a talk request let through, a role change): the manager applies it to
     * the channel and tells the listeners, which redraws the buttons.
     */
    internal fun renewToken(clubRoomToken: ClubRoomToken) {
        // Stored before refreshBtns, which reads this field to decide the role buttons.
        this.clubRoomToken = clubRoomToken
        roomManager.renewToken(clubRoomToken)
        refreshBtns()
    }

    internal fun requestTalk(success: () -> Unit = ClubRoomRequestTalkNoop) {
        // Tracked on every tap, before the permission check, so it counts even when permission is
        // refused.
        GrowingIOTrackHelper.club_raise_hand(clubRoom, "房间按钮")
        // The request is sent only from the permission check's success block; without permission
        // nothing reaches the server.
        ClubUtils.checkClubRoomPermission(this, true, success = {
            requestTalkPresenter.clubRoomRequestTalk(
                    ClubRoomRequestTalkParams().apply { id = clubRoom.id },
                    ClubRoomRequestTalkResult(this, success)
            )
        })
    }

    private fun cancelRequestTalk(success: () -> Unit = CancelRequestTalkEmpty) {
        GrowingIOTrackHelper.club_cancel_raise_hand(clubRoom, "房间按钮")
        requestTalkPresenter.cancelClubRoomRequestTalk(clubRoom.id, CancelRequestTalkSuccess(this, success))
    }

    /**
     * The queue of talk requests; null when it could not be loaded.
     */
    private fun requestTalks(callback: (ArrayList<ClubRoomUserProfile>?) -> Unit) {
        // Both wrappers share the callback, which lets callers tell a failed load (null) from an
        // empty list.
        requestTalkPresenter.clubRoomRequestTalks(
                clubRoom.id,
                ClubRoomRequestTalksSuccess(callback),
                ClubRoomRequestTalksError(callback)
        )
    }

    // The raise-hand button asks to talk...
    internal fun handleBtnRequestTalkClick2Request() {
        // The icon and the click action are swapped together, so the look always matches what a
        // tap will do.
        findViewById<ImageView>(R.id.icon_request_talk)?.setImageResource(R.drawable.btn_club_room_request_talk)
        findViewById<LinearLayout>(R.id.btn_request_talk)?.click {
            RequestTalkAction(this).invoke()
        }
    }

    // ...or, while the request waits, withdraws it.
    internal fun handleBtnRequestTalkClick2CancelRequest() {
        findViewById<ImageView>(R.id.icon_request_talk)?.setImageResource(R.drawable.btn_club_room_request_talk_ed)
        findViewById<LinearLayout>(R.id.btn_request_talk)?.click {
            cancelRequestTalk(HandleBtnRequestTalkCancelAction(this))
        }
    }

    internal fun deleteClubRoom() {
        // The block acknowledges the result and then runs the same leave action as the leave
        // button.
        clubRoomPresenter.deleteClubRoom(clubRoom.id, {
            DeleteClubRoomAck(it)
            ClubRoomLeaveAction(this).invoke()
        })
    }

    // ---------------------------------------------------------------------------------------------
    // Background

    internal fun uploadBackground(path: String, type: Int) {
        // The add icon is swapped for a spinner while the upload runs.
        findViewById<ImageView>(R.id.iv_background_add)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.layout_progressbar_background_add)?.visibility = View.VISIBLE
        FileUploader.upload(1, arrayListOf(ComplexImage().apply {
            this.type = 0
            // A null or empty compression result falls back to the original path.
            local = FileUploader.imageCompress4Background(path)?.takeIf { it.isNotEmpty() } ?: path
        }), false, ClubRoomUploadBackgroundCallback(this, type))
    }

    internal fun updateBackground(url: String, type: Int) {
        clubRoomPresenter.updateClubRoomBackground(UpdateClubRoomBackgroundParams().apply {
            room_id = clubRoom.id
            this.url = url
            this.type = type
        }, {
            ClubRoomUpdateBackgroundSuccess(this, type).invoke(it)
            // The room is reloaded after the server accepts the new background, and
            // ClubRoomRefreshBackgroundAction runs as the finish step, so the picture shown comes
            // from the reloaded room.
            clubRoom(finish = ClubRoomRefreshBackgroundAction(this))
        }, finish = ClubRoomUpdateBackgroundEmpty)
    }

    /**
     * The room's background image over its gradient colours; gifs play in the plain image view,
     * other images pan with the gyroscope.
     */
    internal fun refreshBackground() {
        // The gradient is set on every refresh. It shows under the image, and shows alone when the
        // room has no image.
        findViewById<View>(R.id.layout_club_room_root)?.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(clubRoom.getStartColorInt(), clubRoom.getEndColorInt())
        )
        val image = clubRoom.background.url
        if (image.isEmpty()) {
            findViewById<FrameLayout>(R.id.layout_bg_image)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_bg_image)?.setImageDrawable(null)
            return
        }
        findViewById<FrameLayout>(R.id.layout_bg_image)?.visibility = View.VISIBLE
        // Any URL containing ".gif", in any case and anywhere, goes to the plain view. For
        // example, "A.GIF?x=1" counts as a gif.
        if (image.lowercase().contains(".gif")) {
            findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_bg_image)?.apply {
                visibility = View.VISIBLE
                Picasso.get().load(image).fit().centerCrop().into(this)
            }
            return
        }
        findViewById<ImageView>(R.id.iv_bg_image)?.visibility = View.INVISIBLE
        findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.apply {
            visibility = View.VISIBLE
            // The transformation needs the view's size: wait for the first layout.
            if (width == 0 || height == 0) {
                // Retries the whole refresh after 200 and returns; this repeats until the
                // gyroscope view has a size.
                addJob(200, ClubRoomRefreshBackgroundAction(this@ClubRoomActivity))
                return
            }
            Picasso.get()
                    .load(image)
                    .transform(GyroscopeTransFormation(width, height))
                    .into(this, ClubRoomBackgroundCallback(this@ClubRoomActivity, this))
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Content and buttons

    private fun refreshContent() {
        val room = clubRoom
        view_content?.apply {
            setInfoData(room)
            // The setters pad the lists with blank seats, so they get copies.
            setTalkAreaData(ArrayList(room.host + room.speaker))
            setRecommendAreaData(ArrayList(room.recommend))
            setListenerAreaData(ArrayList(room.listener))
        }
        // The talkers list gets its own copy, with hosts first and then speakers, the same order
        // as the seats' talk area.
        view_messages?.setTalks(ArrayList(room.host + room.speaker))
        findViewById<TextView>(R.id.tv_room_name)?.text = room.name
        refreshBackground()
        refreshBtns()
    }

    /**
     * Shows the buttons the role allows: talkers get the microphone, listeners the raise-hand
     * button (unless the room turned requests off), hosts the request queue and the background.
     */
    internal fun refreshBtns() {
        // The token, not the room, decides every role button here; isHost alone controls the queue
        // button and the background button.
        val isHost = clubRoomToken.isRoleHost()
        findViewById<FrameLayout>(R.id.btn_request_talks)?.visibility = if (isHost) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.btn_background_add)?.visibility = if (isHost) View.VISIBLE else View.GONE
        // The microphone image follows the manager's live state rather than the token, so it is
        // right straight after setMicrophoneOn.
        findViewById<ImageView>(R.id.btn_microphone)?.setImageResource(
                if (roomManager.isMicrophoneOn()) R.drawable.btn_club_room_microphone_on_4_float
                else R.drawable.btn_club_room_microphone_off_4_float
        )
        val btnRequestTalk = findViewById<LinearLayout>(R.id.btn_request_talk)
        if (clubRoomToken.isRoleCanTalk()) {
            if (btnRequestTalk?.visibility == View.VISIBLE) {
                // Just got a seat: the raise-hand button folds into the microphone.
                animRequestTalk2Microphone()
            } else if (!isTvRequestTalkAnimatoring) {
                findViewById<ImageView>(R.id.btn_microphone)?.visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.btn_microphone)?.visibility = View.GONE
            // The raise-hand button is hidden when the room turned requests off. Non-talkers then
            // fetch the queue on every refresh.
            btnRequestTalk?.visibility = if (clubRoom.isRequestTalkDisable()) View.GONE else View.VISIBLE
            requestTalks(ClubRoomRefreshBtnsCheck(this))
        }
        if (isHost) {
            // Hosts fetch the queue again to update the queue button, so one refresh can issue two
            // queue requests.
            requestTalks(ClubRoomRequestTalksBtnUpdater(this))
        }
    }

    /**
     * Read here to block a second fold and to keep refreshBtns from showing the microphone
     * mid-fold. It is internal so the helper listener can change it.
     */
    internal var isTvRequestTalkAnimatoring = false

    private fun animRequestTalk2Microphone() {
        if (isTvRequestTalkAnimatoring) return
        val tvRequestTalk = findViewById<TextView>(R.id.tv_request_talk) ?: return
        val width = tvRequestTalk.width
        // Shrinks the label from its measured width to 0 over 300 ms, for example 120 px down to
        // 0. The listener also receives the starting width.
        ValueAnimator.ofInt(width, 0).apply {
            duration = 300
            addUpdateListener {
                ViewUtils.setViewWidth(tvRequestTalk, it.animatedValue as Int)
            }
            addListener(ClubRoomRequestTalkAnimListener(this@ClubRoomActivity, width))
            start()
        }
    }

    /**
     * The two tab titles follow the pager: the page being left fades as the other comes in.
     */
    internal fun onPageScrolled(position: Int, positionOffset: Float) {
        // position plus offset is 0 on the seats page and 1 on the talkers page, clamped because
        // there are only two pages. For example, halfway gives progress 0.5, and both tabs get
        // alpha 0.75.
        val progress = (position + positionOffset).coerceIn(0f, 1f)
        findViewById<TextView>(R.id.tv_tab_room)?.alpha = 1f - 0.5f * progress
        findViewById<TextView>(R.id.tv_tab_messages)?.alpha = 0.5f + 0.5f * progress
    }

    // ---------------------------------------------------------------------------------------------
    // Button animations: a turning border and a bobbing float above the button for 3 s.

    internal var animFloatViewInviteBtn: View? = null
    internal var animFloatViewRequestTalksBtn: View? = null
    private var yAnimatorInviteBtn: ObjectAnimator? = null
    private var yAnimatorRequestTalksBtn: ObjectAnimator? = null

    /**
     * Creating these as fields touches no view; the border is looked up by id on each frame.
     */
    private val rotationAnimatorInviteBorder = borderRotation(R.id.view_invite_anim_border)
    private val rotationAnimatorRequestTalksBorder = borderRotation(R.id.view_request_talks_anim_border)

    /**
     * One linear full turn every 3000 ms, repeating until paused or cancelled. A pause keeps the
     * angle, so resume continues from it.
     */
    private fun borderRotation(borderId: Int) = ValueAnimator.ofFloat(0f, 360f).apply {
        setEvaluator(FloatEvaluator())
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = LinearInterpolator()
        addUpdateListener {
            this@ClubRoomActivity.findViewById<ImageView>(borderId)?.rotation = it.animatedValue as Float
        }
    }

    internal fun animInviteBtn() {
        // A visible border means the effect is already running, so a second call does nothing.
        if (findViewById<ImageView>(R.id.view_invite_anim_border)?.visibility == View.VISIBLE) return
        findViewById<ImageView>(R.id.view_invite_anim_border)?.visibility = View.VISIBLE
        // A paused animator resumes where it stopped; start is used only for the first run.
        if (rotationAnimatorInviteBorder.isPaused) rotationAnimatorInviteBorder.resume() else rotationAnimatorInviteBorder.start()
        // The float is scheduled just after the border, and the whole effect is scheduled to end
        // 3000 later unless it is stopped first.
        addJob(50, AnimInviteBtnStart(this))
        addJob(3000, AnimInviteBtnStop(this))
    }

    internal fun stopAnimInviteBtn() {
        // Also called on the invite click and in onDestroy. Every step copes with an already
        // stopped state, because the float and the animator may be null.
        findViewById<ImageView>(R.id.view_invite_anim_border)?.visibility = View.GONE
        rotationAnimatorInviteBorder.pause()
        removeFloat(animFloatViewInviteBtn)
        animFloatViewInviteBtn = null
        yAnimatorInviteBtn?.cancel()
        yAnimatorInviteBtn = null
    }

    internal fun animInviteBtnFloat(): View? {
        // Any older float is removed first, so repeated starts never stack floats. Returns null
        // when the button is missing or hidden.
        removeFloat(animFloatViewInviteBtn)
        val float = animFloat(R.id.btn_invite) ?: return null
        yAnimatorInviteBtn = bob(float)
        return float
    }

    /**
     * Someone waits in the queue: the request button turns and a sound plays.
     */
    internal fun animRequestTalksBtn() {
        // Already showing a waiting avatar: no replay.
        if (findViewById<FrameLayout>(R.id.layout_avatar_request_talks)?.visibility == View.VISIBLE) return
        findViewById<ImageView>(R.id.view_request_talks_anim_border)?.visibility = View.VISIBLE
        if (rotationAnimatorRequestTalksBorder.isPaused) rotationAnimatorRequestTalksBorder.resume() else rotationAnimatorRequestTalksBorder.start()
        addJob(50, AnimRequestTalksBtnStart(this))
        // Sound errors are caught and dropped, so the visual cue still runs. The player releases
        // itself when playback completes.
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared, and then ?.apply
            // skips playback.
            MediaPlayer.create(this, R.raw.request_talks)?.apply {
                isLooping = false
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener { it.release() }
                start()
            }
        } catch (e: Throwable) {
        }
        addJob(3000, AnimRequestTalksBtnStop(this))
    }

    internal fun stopAnimRequestTalksBtn() {
        findViewById<ImageView>(R.id.view_request_talks_anim_border)?.visibility = View.GONE
        rotationAnimatorRequestTalksBorder.pause()
        // Mirrors stopAnimInviteBtn for the queue button and is just as tolerant of repeat calls.
        removeFloat(animFloatViewRequestTalksBtn)
        animFloatViewRequestTalksBtn = null
        yAnimatorRequestTalksBtn?.cancel()
        yAnimatorRequestTalksBtn = null
    }

    internal fun animRequestTalksBtnFloat(): View? {
        removeFloat(animFloatViewRequestTalksBtn)
        val float = animFloat(R.id.btn_request_talks) ?: return null
        yAnimatorRequestTalksBtn = bob(float)
        return float
    }

    /**
     * A float centred over the target button, its bottom on the button's top, drawn on the
     * window so it can leave the button bar.
     */
    private fun animFloat(targetId: Int): View? {
        // Adds nothing and returns null when the button is missing or not visible, for example the
        // host-only queue button for a listener.
        val target = findViewById<View>(targetId) ?: return null
        if (target.visibility != View.VISIBLE) return null
        val position = IntArray(2)
        target.getLocationOnScreen(position)
        val width = ScreenUtils.dpToPx(64)
        val height = ScreenUtils.dpToPx(31.5f)
        val float = ImageView(this).apply {
            setImageResource(R.drawable.btn_club_notice_apply_speakers_anim_float)
            layoutParams = ViewGroup.LayoutParams(width, height)
            // Centres the float by shifting it left by half the width difference; for example, a
            // 192 px float over a 120 px button starts 36 px to the button's left.
            x = (position[0] - (width - target.width) / 2).toFloat()
            // The float's bottom edge rests on the button's top edge.
            y = (position[1] - height).toFloat()
        }
        (window.decorView as ViewGroup).addView(float)
        return float
    }

    private fun bob(view: View): ObjectAnimator {
        // The start y is captured once, so each 1000 ms loop rises 12dp and returns to the same
        // spot without drifting.
        val y = view.y
        return ObjectAnimator.ofFloat(view, "y", y, y - ScreenUtils.dpToPx(12), y).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Does nothing for null or for a view that is already detached.
     */
    private fun removeFloat(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    // ---------------------------------------------------------------------------------------------
    // More menu

    private fun showMoreMenu() {
        val dialog = MenuDialog(this)
        val items = arrayListOf<MenuDialog.BottomMenuItem>()
        // Host-only items come first, and the report item is always added last for every role.
        if (clubRoomToken.isRoleHost()) {
            items.add(MenuDialog.BottomMenuItem("发送提示", ShowTipDialogAction(this)))
            items.add(MenuDialog.BottomMenuItem("氛围分", ShowScoreDialogAction(this)))
            items.add(MenuDialog.BottomMenuItem("伴奏", OpenAudioMixingAction(this)))
            items.add(MenuDialog.BottomMenuItem("机器人", OpenRobotConfigAction(this)))
            items.add(MenuDialog.BottomMenuItem("警告：非法名称", WarningMsgType1Action(this)))
            items.add(MenuDialog.BottomMenuItem("警告：不当言论", WarningMsgType2Action(this)))
            // Closing asks for confirmation before DeleteClubRoomConfirmAction runs.
            items.add(MenuDialog.BottomMenuItem("关闭房间", {
                TipsDialog.showTipsDialog(this, "确定关闭这个房间？", okCallback = DeleteClubRoomConfirmAction(this))
            }))
        }
        items.add(MenuDialog.BottomMenuItem("举报", ShowReportConfirmAction(dialog, this)))
        dialog.show()
        dialog.setData(items)
    }

    // ---------------------------------------------------------------------------------------------
    // Room events

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        // objects holds the event's arguments by position. Each case reads them with getOrNull and
        // a safe cast, so a short or mistyped list is ignored rather than throwing.
        val objects = eventModel.`object`
        when (eventModel.eventCode) {
            EventCode.ClubRoomRefreshBtns -> refreshBtns()
            EventCode.ClubRoomStatusChange -> {
                // This room's channel was left (kicked, closed, left from the floating bar).
                val id = objects?.getOrNull(0) as? String
                val isOpen = objects?.getOrNull(1) as? Boolean
                // Only an explicit false for this room's id closes the screen; a missing flag or
                // another room's id does nothing.
                if (isOpen == false && id == clubRoom.id) {
                    finish()
                }
            }
            EventCode.ClubRoomBackgroundAdd -> {
                // A mutable IntRef starting at TYPE_BACKGROUND is handed to the camera or gallery
                // action, which holds the box rather than a copied value.
                val type = Ref.IntRef().apply { element = ClubRoom.Background.TYPE_BACKGROUND }
                // Argument 0 equal to 0 picks the camera; any other value, including a missing
                // argument, picks the gallery.
                if (objects?.getOrNull(0) == 0) {
                    PermissionUtils.cameraPermission(this, EventReceiveCameraAction(this, type),
                            PermissionUtils.cameraPermissionError(this))
                } else {
                    PermissionUtils.galleryPermission(this, EventReceiveGalleryAction(this, type),
                            PermissionUtils.galleryPermissionError(this))
                }
            }
            else -> {
            }
        }
    }

    override fun onMessage(message: Message) {
        // Messages for other rooms are dropped first, so only this room's events touch the views.
        if (message.room_id != clubRoom.id) return
        when {
            message.isRequestSpeaker() -> {
                // Only hosts refetch the queue when someone raises a hand.
                if (clubRoomToken.isRoleHost()) requestTalks(ClubRoomRequestTalksBtnUpdater(this))
            }
            message.isSpeakerRespect() -> view_content?.refreshSpeakerRespect(message.to.uid)
            message.isMicOpen() || message.isMicClose() -> {
                view_content?.refreshSpeakerTalking(message.from.uid, message.isMicOpen())
                view_messages?.refreshSpeakerTalking(message.from.uid, message.isMicOpen())
            }
        }
        // Independent of the when above: one message can both update a single seat and trigger a
        // full room reload with the default callbacks.
        val isRoomChanged = message.isRoomChange() || message.isRoomInfoChange() ||
                message.isUserChange() || message.isRoleChange() || message.isRoomUserJoin() ||
                message.isRoomUserLeave() || message.isRoomUserChange()
        if (isRoomChanged || message.isRefresh()) {
            clubRoom()
        }
    }

    override fun onUserOnlineStateChanged(rtc_uid: Int, online: Boolean) {
        // Only this user's own connection state moves the offline banner, and the view work is
        // posted with runOnUiThread.
        if (rtc_uid != AppToken.getInstance().userProfile.getRtc_uid()) return
        runOnUiThread {
            val banner = findViewById<LinearLayout>(R.id.layout_net_offline) ?: return@runOnUiThread
            if (!online) {
                // clearAnimation stops any fade still running, so going offline mid-fade shows the
                // banner at full strength.
                banner.clearAnimation()
                banner.visibility = View.VISIBLE
            } else if (banner.visibility == View.VISIBLE) {
                // Coming back online fades the banner only while it is shown;
                // HideNetOfflineAnimationListener handles the end of the 300 ms fade.
                banner.startAnimation(AlphaAnimation(1f, 0f).apply {
                    duration = 300
                    setAnimationListener(HideNetOfflineAnimationListener(this@ClubRoomActivity))
                })
            }
        }
    }

    override fun onAudioVolumeIndication(volumeInfos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?) {
        // A shallow copy is taken before posting, so the UI reads its own array even if the caller
        // reuses its array afterwards.
        val infos = volumeInfos?.let { arrayOf(*it) }
        runOnUiThread {
            view_content?.refreshAudioVolumeIndication(infos)
            view_messages?.refreshAudioVolumeIndication(infos)
        }
    }

    override fun onTokenChange() {
        // Leaving clears the manager's token; the screen keeps its last one until it closes.
        val token = roomManager.getClubRoomToken() ?: return
        // A token for a different room leaves this screen's token and buttons unchanged.
        if (!roomManager.isSameClubRoom(clubRoom.id)) return
        clubRoomToken = token
        refreshBtns()
    }

    override fun onResume() {
        super.onResume()
        // The gyroscope view listens only while the screen is in front; onPause unregisters it.
        findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.register(this)
    }

    override fun onPause() {
        super.onPause()
        findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.unregister(this)
    }

    override fun onDestroy() {
        // Stops listening first so no late manager callback reaches this screen. It then removes
        // the floats and cancels both border animators before the base teardown.
        roomManager.removeListener(this)
        stopAnimInviteBtn()
        stopAnimRequestTalksBtn()
        rotationAnimatorInviteBorder.cancel()
        rotationAnimatorRequestTalksBorder.cancel()
        super.onDestroy()
    }
}
