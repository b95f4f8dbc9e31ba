/*
 * Shows a bottom sheet listing users who applied to speak at a club notice, and lets the viewer
 * approve them. A GeneralListView drives paging: its loadData callback calls
 * clubNoticeApplySpeakers. That method fetches a page through the presenter, fills the lazily
 * built adapter, and reports either success or an error-specific empty state back to the list. An
 * approval from a row goes from the adapter's data provider to clubNoticeDealApplySpeaker and then
 * to the presenter. The list view is created in initialize and destroyed in dismiss, and lastId
 * carries the paging cursor between loads.
 */
package com.rentevio.android.ui.module.club.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.ClubNoticeDealApplySpeakerParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.ClubNoticeApplySpeakerPresenter

class ClubNoticeApplySpeakersDialog(context: Context, val clubNotice: ClubNotice) : BaseDialog(context) {
    private val clubNoticeApplySpeakerPresenter = ClubNoticeApplySpeakerPresenter()

    /**
     * Paging cursor sent as next on each request, where empty means start from the first page. It
     * is reset on refresh and replaced by the server's next value, or set to empty when none is
     * returned.
     */
    private var lastId: String = ""

    /**
     * Built on first use, which is setListAdapter in initialize. Tapping a user opens their
     * profile page. An approve request from a row is passed to clubNoticeDealApplySpeaker with the
     * row's callback, so the row can update when the presenter finishes.
     */
    private val applySpeakersAdapter by lazy {
        val applySpeakersAdapter = ClubNoticeApplySpeakersAdapter(LinearLayoutHelper())
        applySpeakersAdapter.dataProvider = object : ClubNoticeApplySpeakersAdapter.DataProvider() {
            override fun userProfile(userProfile: UserProfile) {
                with(UserActivity.Params()) {
                    this.userProfile = userProfile
                    from = "其他"
                    UserActivity.newInstance(context, params = this)
                }
            }

            override fun requestThrough(userProfile: UserProfile, callback: () -> Unit) {
                clubNoticeDealApplySpeaker(userProfile, callback)
            }
        }
        applySpeakersAdapter
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override var layoutId: Int = R.layout.dialog_club_notice_apply_speakers

    override fun windowAnimations(): Int {
        return R.style.BottomPopupDialogAnimation
    }

    override fun initialize() {
        addPresenters(clubNoticeApplySpeakerPresenter)

        with(findViewById<GeneralListView>(R.id.view_apply_speakers)) {
            // If the layout lacks the list, setup is skipped and nothing is loaded.
            if (this == null) {
                return@with
            }
            onCreate()
            setCanRefresh(false)
            setCanScroll(false)
            setMaxRecycledViews(R.id.dialog_club_notice_apply_speakers_item, 100)
            setListAdapter(applySpeakersAdapter)
            dataProvider = object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                    clubNoticeApplySpeakers(isRefresh, callback)
                }
            }
            // Starts the first load once the adapter and data provider are attached.
            loadData()
        }
        with(findViewById<ImageView>(R.id.btn_close)) {
            if (this == null) {
                return@with
            }
            setOnClickListener {
                dismiss()
            }
        }
    }

    private fun clubNoticeApplySpeakers(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        // When the notice does not allow handling applications, no request is made. The list
        // instead gets a successful, empty response with no empty-view parameters.
        if (!clubNotice.isCanDealApplySpeakers) {
            with(GeneralListView.LoadDataResponse()) {
                success = true
                isDataEmpty = true
                emptyParams = null
                endText = ""
                callback(this)
            }
            return
        }

        if (isRefresh) {
            lastId = ""
        }
        clubNoticeApplySpeakerPresenter.clubNoticeApplySpeakers(id = clubNotice.id,
                next = lastId,
                success = { speakers ->
                    lastId = speakers?.next ?: ""
                    if (isRefresh) {
                        // A refresh replaces the rows, while a later page is appended. For
                        // example, a first page of 20 and then a second of 5 gives 25 rows, with
                        // lastId taken from the second response.
                        applySpeakersAdapter.setData(speakers?.data)
                    } else {
                        applySpeakersAdapter.addDataRangeChanged(speakers?.data)
                    }

                    with(GeneralListView.LoadDataResponse()) {
                        success = true
                        // A null response or null data counts as empty, the same as an empty list.
                        isDataEmpty = speakers?.data?.isEmpty() ?: true
                        val emptyParams = EmptyView.Params.genEmpty()
                        emptyParams.errorText = "暂无申请加入的岛民"
                        emptyParams.errorImageResId = 0
                        // Tapping the empty view reloads the list, looked up again from the
                        // dialog.
                        emptyParams.clickListener = {
                            findViewById<GeneralListView>(R.id.view_apply_speakers)?.loadData()
                        }
                        this.emptyParams = emptyParams
                        endText = ""

                        callback(this)
                    }
                },
                error = {
                    with(GeneralListView.LoadDataResponse()) {
                        success = false
                        isDataEmpty = true
                        // The empty state is chosen by the first matching check: no network, then
                        // other network failures, and otherwise a server error.
                        val emptyParams = if (it.isNoNetworkError()) {
                            EmptyView.Params.genNoNetwork()
                        } else if (it.isNetworkError()) {
                            EmptyView.Params.genSocketError()
                        } else {
                            EmptyView.Params.genServerError()
                        }
                        emptyParams.errorImageResId = 0
                        emptyParams.clickListener = {
                            findViewById<GeneralListView>(R.id.view_apply_speakers)?.loadData()
                        }
                        this.emptyParams = emptyParams
                        endText = ""

                        callback(this)
                    }
                })
    }

    /**
     * 处理申请通过
     */
    fun clubNoticeDealApplySpeaker(userProfile: UserProfile, callback: () -> Unit = {}) {
        val clubNoticeDealApplySpeakerParams = ClubNoticeDealApplySpeakerParams().apply {
            id = clubNotice.id
            uid = userProfile.uid
            is_pass = true
        }
        // The presenter sends the request with the notice and the user. The row's callback runs
        // only when the presenter calls finish.
        clubNoticeApplySpeakerPresenter.clubNoticeDealApplySpeaker(clubNoticeDealApplySpeakerParams, clubNotice, userProfile, finish = { callback() })
    }

    override fun dismiss() {
        // Tears down the list view that onCreate set up in initialize, before the dialog closes.
        findViewById<GeneralListView>(R.id.view_apply_speakers)?.onDestroy()

        super.dismiss()
    }
}
