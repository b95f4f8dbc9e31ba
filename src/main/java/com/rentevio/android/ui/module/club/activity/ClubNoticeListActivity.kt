/*
 * Shows a paged list of club notices, with a banner that prompts the user to turn on
 * notifications. The list view asks its DataProvider for each page, and the provider hands that
 * request to getClubNotices. getClubNotices either answers at once with an empty result or asks
 * ClubNoticesPresenter, then wraps the success or the error in a LoadDataResponse for the view's
 * callback. The activity forwards its lifecycle events to the list view.
 */
package com.rentevio.android.ui.module.club.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.club.view.ClubNoticeListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.mvp.ClubNoticesPresenter
import com.rentevio.android.utils.island.NotificationManage
import kotlinx.android.synthetic.main.activity_club_notice_list.*
import java.io.Serializable

class ClubNoticeListActivity: BaseActivity() {

    private val clubNoticesPresenter = ClubNoticesPresenter()
    private val params = Params()

    private fun resolveParams(): Params {
        return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
    }

    override fun initViewBindClick() {
        btn_back?.click { finish() }
        btn_apply?.click { ClubUtils.createClubNotice(this) }

        // The view's onCreate runs before its params and dataProvider are assigned. Later loads
        // therefore rely on both being set by then.
        view_club_notices?.apply {
            onCreate()
            params = ClubNoticeListView.Params().apply {
                from4GIO = "通告列表"
            }
            // Every page request from the list view, first load or next page, passes through this
            // provider into getClubNotices.
            dataProvider = object : ClubNoticeListView.DataProvider() {
                override fun loadData(params: ClubNoticeListView.Params, callback: (ClubNoticeListView.LoadDataResponse) -> Unit) {
                    getClubNotices(params, callback)
                }
            }
        }

        btn_notification_open?.click { NotificationManage.gotoOpenNotice(this) }
        // Closing the banner only hides it until the next onResume, where refreshNotification
        // decides its visibility again.
        btn_notification_close?.click { layout_notification?.visibility = View.GONE }
    }

    override fun initViewData() {
        addPresenters(clubNoticesPresenter)
        // The presenter is registered before this first refresh, so the request that refresh
        // triggers goes through a registered presenter.
        view_club_notices?.refresh(true)
    }

    private fun refreshNotification() {
        // Runs on every resume, so coming back from the system notification settings updates the
        // banner right away.
        layout_notification?.visibility = if (!NotificationManage.isEnabled(this)) View.VISIBLE else View.GONE
    }

    private fun getClubNotices(params: ClubNoticeListView.Params, callback: (ClubNoticeListView.LoadDataResponse) -> Unit) {
        val mode = params.mode
        // With no mode set, no request is made. The response reports success with no data, so the
        // view shows its empty state, and tapping it refreshes again.
        if (mode.isNullOrEmpty()) {
            val response = ClubNoticeListView.LoadDataResponse().apply {
                sourceParams = params
                success = true
                emptyParams = EmptyView.Params.genEmpty().apply {
                    errorText = "还没有通告"
                    clickListener = { view_club_notices?.refresh(true) }
                }
            }
            callback(response)
        } else {
            clubNoticesPresenter.clubNotices(mode, params.lastId,
                { clubNotices: ClubNotices? ->
                    // Only reads the params per notice; nothing is tracked
                    clubNotices?.data?.forEach { _ ->
                        params.from4GIO
                        if (!params.isFollow) {
                            params.isFollow
                        }
                    }
                    val response = ClubNoticeListView.LoadDataResponse().apply {
                        sourceParams = params
                        // A missing next cursor is stored as an empty string rather than null.
                        lastId = clubNotices?.next ?: ""
                        data = clubNotices?.data
                        success = true
                        emptyParams = EmptyView.Params.genEmpty().apply {
                            errorText = "还没有通告"
                            clickListener = { view_club_notices?.refresh(true) }
                        }
                    }
                    callback(response)
                },
                { e: Throwable ->
                    val response = ClubNoticeListView.LoadDataResponse().apply {
                        sourceParams = params
                        success = false
                        // The first matching branch wins, so a no-network error never falls
                        // through to the general network case. Each error variant gets the same
                        // retry click.
                        emptyParams = when {
                            e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                            e.isNetworkError() -> EmptyView.Params.genSocketError()
                            else -> EmptyView.Params.genServerError()
                        }.apply { clickListener = { view_club_notices?.refresh(true) } }
                    }
                    callback(response)
                })
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_club_notice_list

    override fun onResume() {
        super.onResume()
        refreshNotification()
        view_club_notices?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view_club_notices?.onPause()
    }

    override fun onDestroy() {
        // The list view is torn down before the base activity runs its own destroy logic.
        view_club_notices?.onDestroy()
        super.onDestroy()
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Starts the activity and returns nothing. The Params instance travels as a Serializable
         * extra under KEY_PARAMS.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, ClubNoticeListActivity::class.java).putExtra(KEY_PARAMS, params))
        }
    }

    /**
     * Has no fields, so serializing it carries only the type.
     */
    class Params: Serializable {

    }
}
