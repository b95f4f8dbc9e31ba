/*
 * A dialog anchored to the bottom of the screen that lists the users who asked to speak in a club
 * room, lets the host approve each one, and holds a switch for the room's request-talk-disable
 * flag on the server. initialize registers both presenters, wires and styles the switch, and hands
 * a GeneralListView a data provider whose loadData calls back into this dialog's loadData. Results
 * come back through success or error, which build the LoadDataResponse that the list view renders.
 * Approving a row goes through dealClubRoomRequestTalk, and dismiss destroys the list view before
 * closing the dialog.
 */
package com.rentevio.android.ui.module.club.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.DealClubRoomRequestTalkParams
import com.rentevio.android.http.request.gateway.UpdateClubRoomParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import com.rentevio.android.ui.mvp.ClubRoomRequestTalkPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlin.math.max

class ClubRoomRequestTalksDialog(
        context: Context,
        val clubRoom: ClubRoom
): BaseDialog(context) {
    private val clubRoomPresenter = ClubRoomPresenter()
    private var clubRoomRequestTalkPresenter = ClubRoomRequestTalkPresenter()

    override var layoutId = R.layout.dialog_club_room_request_talks

    /**
     * Built lazily the first time it is used, which is the setListAdapter call in initialize. Its
     * DataProvider sends row taps either to the user's profile screen or into the approval request
     * on this dialog.
     */
    private val listAdapter by lazy {
        ClubRoomRequestTalksAdapter(LinearLayoutHelper())
                .apply {
                    dataProvider = object : ClubRoomRequestTalksAdapter.DataProvider() {
                        override fun userProfile(userProfile: ClubRoomUserProfile) {
                            UserActivity.newInstance(context = context, params = UserActivity.Params()
                                    .apply {
                                        this.userProfile = userProfile
                                        from = ""
                                    })
                        }

                        // Records a tracking event and then sends the approval. The row's callback
                        // is passed along unchanged, so it only runs if the server accepts the
                        // request.
                        override fun requestThrough(userProfile: ClubRoomUserProfile, callback: () -> Unit) {
                            GrowingIOTrackHelper.club_invite_mike(
                                    clubRoom = clubRoom,
                                    userProfile = userProfile,
                                    clubInviteType = "举手列表通过邀请"
                            )
                            dealClubRoomRequestTalk(
                                    userProfile = userProfile,
                                    callback = callback
                            )
                        }
                    }
                }
    }

    /**
     * Starts from the room's value and mirrors the server's flag. The switch handler is the only
     * place that changes it, and only after a successful update.
     */
    var isRequestTalkDisable = clubRoom.isRequestTalkDisable

    override fun initialize() {
        addPresenters(
                clubRoomPresenter,
                clubRoomRequestTalkPresenter
        )
        findViewById<FrameLayout>(R.id.btn_request_auto_through)?.click {
            clubRoomPresenter.dispose()
            clubRoomPresenter.updateClubRoom(
                    UpdateClubRoomParams().apply {
                        id = clubRoom.id
                        // Sends the opposite of the current local state. For example, if
                        // isRequestTalkDisable is false, the request sends 1, and on success the
                        // local flag becomes true.
                        request_talk_disable = if (!isRequestTalkDisable) 1 else 0
                    },
                    success = {
                        // Local state flips only once the server has accepted the change
                        isRequestTalkDisable = !isRequestTalkDisable
                        refreshRequestAutoThroughButton()
                    }
            )
        }
        // Both views start in the colours of the disabled state. refreshRequestAutoThroughButton
        // below recolours them if the flag is false.
        findViewById<View>(R.id.ic_request_auto_through_bg)?.let { button ->
            button.radius(6)
            button.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        }
        findViewById<View>(R.id.ic_request_auto_through_thumb)?.let { thumb ->
            thumb.radius(10)
            thumb.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
        }
        // Runs once at startup, so a room whose flag starts as false has its thumb slid 17dp right
        // straight away.
        refreshRequestAutoThroughButton()
        val userProfileList = findViewById<GeneralListView>(R.id.view_user_profile_list)
        userProfileList?.onCreate()
        userProfileList?.setCanRefresh(false)
        userProfileList?.setMaxRecycledViews(R.id.view_club_room_invite_user, 100)
        userProfileList?.setListAdapter(listAdapter)
        userProfileList?.dataProvider = object : GeneralListView.DataProvider() {
            override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                this@ClubRoomRequestTalksDialog.loadData(
                        isRefresh = isRefresh,
                        callback = callback
                )
            }
        }
        userProfileList?.loadData()
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Recolours the track and the thumb for the current flag. It then animates the thumb's
     * translationX over 250 ms, starting from the thumb's current x (0 if the thumb is missing).
     * When disabled the thumb moves 17dp left, and when enabled it moves 17dp right.
     */
    internal fun refreshRequestAutoThroughButton() {
        val thumb = findViewById<View>(R.id.ic_request_auto_through_thumb)
        val thumbX = thumb?.x ?: 0f
        if (isRequestTalkDisable) {
            findViewById<View>(R.id.ic_request_auto_through_bg)?.run {
                setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            }
            thumb?.run {
                setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            }
            // The max keeps the target at 0 or above. For example, with x = 40px and 17dp = 51px,
            // the thumb animates from 40 to 0 rather than to -11.
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_request_auto_through_thumb), "translationX", thumbX, max(thumbX - ScreenUtils.dpToPx(17), 0f))
                    .setDuration(250)
                    .start()
        } else {
            findViewById<View>(R.id.ic_request_auto_through_bg)?.run {
                setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_20))
            }
            thumb?.run {
                setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            }
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_request_auto_through_thumb), "translationX", thumbX, thumbX + ScreenUtils.dpToPx(17))
                    .setDuration(250)
                    .start()
        }
    }

    /**
     * Holds the uid of the last item in the most recent non-empty page, and is cleared on every
     * refresh.
     */
    private var lastId = ""

    private val pageCount = 20

    /**
     * Only a refresh asks the server for data. A load-more call passes null to success, which
     * appends nothing and reports the data as empty.
     */
    private fun loadData(
            isRefresh: Boolean,
            callback: (GeneralListView.LoadDataResponse) -> Unit
    ) {
        if (isRefresh) {
            lastId = ""
            clubRoomRequestTalkPresenter.clubRoomRequestTalks(
                    id = clubRoom.id,
                    success = {
                        success(
                                isRefresh,
                                it,
                                callback
                        )
                    },
                    error = {
                        error(it, callback)
                    }
            )
        } else {
            success(isRefresh, null, callback)
        }
    }

    private fun success(
            isRefresh: Boolean, data: ArrayList<ClubRoomUserProfile>?, callback: (GeneralListView.LoadDataResponse) -> Unit
    ) {
        // A null or empty list leaves lastId unchanged.
        data?.run {
            if (isNotEmpty()) {
                lastId = last().uid
            }
        }
        // A refresh replaces the adapter's whole data set, while any other load appends to it.
        if (isRefresh) {
            listAdapter.setData(data)
        } else {
            listAdapter.addDataRangeChanged(data)
        }
        val response =
                GeneralListView.LoadDataResponse()
        response.setSuccess(true)
        // True for both a null list and an empty list, so a load-more call always reports empty.
        response.setDataEmpty(data == null || data.isEmpty())
        val emptyParams =
                EmptyView.Params.genEmpty()
        emptyParams.errorText = "暂无申请发言的岛民"
        emptyParams.errorImageResId = 0
        // Tapping the empty view calls the list view's loadData, which comes back through the data
        // provider into loadData here.
        emptyParams.clickListener = {
            findViewById<GeneralListView>(R.id.view_user_profile_list)
                    ?.loadData()
        }
        response.setEmptyParams(emptyParams)
        response.setEndText("")
        callback(response)
    }

    /**
     * Reports a failed load. The list is marked empty so the error view is shown instead of rows.
     */
    private fun error(e: Throwable, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        val response =
                GeneralListView.LoadDataResponse()
        response.setSuccess(false)
        response.setDataEmpty(true)
        // The branches are checked in this order, so an error that counts as both a no-network
        // error and a network error gets the no-network view.
        val emptyParams = when {
            e.isNoNetworkError() -> {
                EmptyView.Params.genNoNetwork()
            }
            e.isNetworkError() -> {
                EmptyView.Params.genSocketError()
            }
            else -> {
                EmptyView.Params.genServerError()
            }
        }
        emptyParams.errorImageResId = 0
        // Like the empty case, tapping the error view runs the list's load again.
        emptyParams.clickListener = {
            findViewById<GeneralListView>(R.id.view_user_profile_list)
                    ?.loadData()
        }
        response.setEmptyParams(emptyParams)
        response.setEndText("")
        callback(response)
    }

    /**
     * Sends opinion 1 for this user in this room. No error handler is given, so callback runs only
     * on success, and it defaults to doing nothing.
     */
    internal fun dealClubRoomRequestTalk(userProfile: ClubRoomUserProfile, callback: () -> Unit = {}) {
        clubRoomRequestTalkPresenter.dealClubRoomRequestTalk(
                params = DealClubRoomRequestTalkParams()
                        .apply {
                            id = clubRoom.id
                            uid = userProfile.uid
                            opinion = 1
                        },
                success = {
                    callback()
                }
        )
    }

    /**
     * The list view's onDestroy runs before the dialog itself is dismissed.
     */
    override fun dismiss() {
        findViewById<GeneralListView>(R.id.view_user_profile_list)?.onDestroy()
        super.dismiss()
    }

    /**
     * Places the window at the bottom of the screen and uses the bottom-popup window animation.
     */
    override fun gravity() = Gravity.BOTTOM
    override fun windowAnimations() = R.style.BottomPopupDialogAnimation
}
