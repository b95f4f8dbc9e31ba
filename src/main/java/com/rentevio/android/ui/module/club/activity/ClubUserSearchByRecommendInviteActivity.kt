/*
 * Search screen for inviting users to a club room: the user types a keyword, matching users are
 * fetched page by page through a presenter, users on the room's filter list are dropped, and each
 * result can be opened as a profile or sent an invite. Each edit to the search field refreshes the
 * list view, which calls back into loadData. The presenter's results are then turned into the list
 * view's response by success or error. The paging cursor lives in lastId, which is cleared on
 * refresh and replaced by the server's next value after each page.
 */
package com.rentevio.android.ui.module.club.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.ClubRoomInviteUserParams
import com.rentevio.android.http.response.model.ClubRecommendInvite
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.club.adapter.ClubUserSearchByRecommendInviteAdapter
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.ClubRecommendInvitePresenter
import com.rentevio.android.ui.mvp.ClubRoomInviteUserPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable

/* 搜索用户（频道邀请推荐） */
class ClubUserSearchByRecommendInviteActivity : BaseActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Passes params as a serializable extra; the fade transition is applied only when the
         * context is an Activity, because overridePendingTransition exists only there.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(
                    context,
                    ClubUserSearchByRecommendInviteActivity::class.java
                )
                    .putExtra(KEY_PARAMS, params)
            )
            if (context is Activity) {
                context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
            }
        }
    }

    private val recommendInvitePresenter = ClubRecommendInvitePresenter()
    internal val inviteUserPresenter = ClubRoomInviteUserPresenter()

    /**
     * Serializable so it can travel in the intent extra; clubInviteFrom is only forwarded to
     * invite tracking.
     */
    class Params : Serializable {
        var clubRoom: ClubRoom? = null
        var clubInviteFrom: String =  ""
    }

    private val params = Params()
    /**
     * Reads the extra on every call instead of caching it, and falls back to the empty default
     * params when the extra is missing or has another type.
     */
    private fun currentParams(): Params {
        val t = intent?.getSerializableExtra(KEY_PARAMS)
        return if (t is Params) t else params
    }

    /**
     * Never null: when the params carry no room, a new ClubRoom() is built on each access, so id
     * and filterUIds then come from that default.
     */
    val clubRoom: ClubRoom get() = currentParams().clubRoom ?: ClubRoom()

    private val listAdapter by lazy {
        ClubUserSearchByRecommendInviteAdapter(LinearLayoutHelper())
            .apply {
                // A profile tap logs a search click and opens the user page. An invite tap logs
                // tracking, then asks the presenter to invite that uid to this room's id, handing
                // it a lambda that runs the adapter's callback.
                dataProvider = (object : ClubUserSearchByRecommendInviteAdapter.DataProvider() {
                    override fun userProfile(userProfile: UserProfile) {
                        GrowingIOTrackHelper.search_result_click(
                            "语聊好友邀请",
                            "关键词搜索",
                            "用户",
                            userProfile.info.nickname.toString(),
                            userProfile.uid.toString()
                        )
                        UserActivity.newInstance(
                            this@ClubUserSearchByRecommendInviteActivity,
                            UserActivity.Params().apply { this.userProfile = userProfile }
                        )
                    }

                    override fun invite(userProfile: UserProfile, callback: () -> Unit) {
                        GrowingIOTrackHelper.club_invite_join(
                            clubRoom,
                            userProfile,
                            currentParams().clubInviteFrom,
                            "搜索岛友"
                        )
                        inviteUserPresenter.clubRoomInviteUser(
                            ClubRoomInviteUserParams()
                                .apply {
                                    id = clubRoom.id
                                    uid = userProfile.uid
                                },
                            { callback() }
                        )
                    }
                })
            }
    }

    /**
     * Paging cursor: an empty value means either that no page has been fetched yet or that the
     * last page was reached.
     */
    private var lastId = ""
    private val pageCount = 20

    /**
     * Trimmed search text, or an empty string when the field cannot be found.
     */
    private fun userKeyword(): String = findViewById<EditText>(R.id.et_user)?.textTrim() ?: ""

    override fun initViewBindClick() {
        // Every edit, including clearing, reloads the list as a refresh, so each typed character
        // starts a new request; the clean button is visible only while the field has text.
        findViewById<EditText>(R.id.et_user)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.btn_clean)?.visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.btn_clean)?.visibility = View.VISIBLE
                }
                findViewById<GeneralListView>(R.id.view_user_profile_list)?.loadData(true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Setting empty text fires the watcher above, which refreshes with an empty keyword and so
        // empties the list.
        findViewById<ImageView>(R.id.btn_clean)?.click { findViewById<EditText>(R.id.et_user)?.setText("") }
        findViewById<TextView>(R.id.btn_cancel)?.click { finish() }
        findViewById<GeneralListView>(R.id.view_user_profile_list)?.apply {
            onCreate()
            // Pull-to-refresh is off, so refreshes come only from text changes.
            setCanRefresh(false)
            setMaxRecycledViews(R.id.activity_club_user_search_by_recommend_invite_item, 100)
            setListAdapter(this@ClubUserSearchByRecommendInviteActivity.listAdapter)
            setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(
                    isRefresh: Boolean,
                    callback: (GeneralListView.LoadDataResponse) -> Unit
                ) {
                    this@ClubUserSearchByRecommendInviteActivity.loadData(isRefresh, callback)
                }
            })
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_club_user_search_by_recommend_invite

    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean = false

    override fun initViewData() {
        addPresenters(recommendInvitePresenter, inviteUserPresenter)
        // Opens the keyboard on the search field through a job that addJob schedules with a 200 ms
        // delay.
        addJob(200L) {
            showSoftKeyboard(findViewById<EditText>(R.id.et_user))
        }
    }

    private fun loadData(
        isRefresh: Boolean,
        callback: (GeneralListView.LoadDataResponse) -> Unit
    ) {
        // Empty keyword: clear the adapter and report an empty success without any request.
        if (userKeyword().isEmpty()) {
            listAdapter.setData(arrayListOf())
            return callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
        }
        // On refresh, any pending request is disposed and an empty result is reported at once. The
        // cursor is then cleared before the new request, so the callback fires twice on a refresh:
        // once here and once from success or error.
        if (isRefresh) {
            runCatching { recommendInvitePresenter.dispose() }.onFailure { it.printStackTrace() }
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
            lastId = ""
        } else {
            // Loading more with an empty cursor means there is no further page, so it reports
            // empty and sends no request.
            if (lastId.isEmpty()) {
                return callback(GeneralListView.LoadDataResponse().apply {
                    isSuccess = true
                    isDataEmpty = true
                    endText = ""
                })
            }
        }
        GrowingIOTrackHelper.search_text_input(userKeyword(), "语聊好友邀请")
        recommendInvitePresenter.clubRecommendInvite(
            clubRoom.id,
            userKeyword(),
            lastId,
            { data ->
                success(isRefresh, data, callback)
            },
            { e ->
                error(e, callback)
            }
        )
    }

    private fun success(
        isRefresh: Boolean,
        data: ClubRecommendInvite?,
        callback: (GeneralListView.LoadDataResponse) -> Unit
    ) {
        // For example, a next value of "abc" becomes the cursor for the following load-more, while
        // a null next gives "" and stops paging.
        lastId = data?.next ?: ""
        val userProfiles = arrayListOf<UserProfile>()
            .apply {
                data?.data?.forEach { userProfile ->
                    // skip users listed in the room's filter ids
                    if (clubRoom.filterUIds.any { filterUId -> userProfile.uid == filterUId }) {
                        return@forEach
                    }
                    add(userProfile)
                }
            }
        // A refresh replaces the adapter's list; loading more appends to it.
        if (isRefresh) {
            listAdapter.setData(userProfiles)
        } else {
            listAdapter.addDataRangeChanged(userProfiles)
        }
        callback(GeneralListView.LoadDataResponse().apply {
            isSuccess = true
            // Emptiness is judged on the unfiltered server list. If all 3 users on a page are in
            // filterUIds, nothing is added, but isDataEmpty is still false.
            isDataEmpty = data?.data.isNullOrEmpty()
            endText = ""
        })
    }

    private fun error(e: Throwable, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        callback(GeneralListView.LoadDataResponse().apply {
            isSuccess = false
            isDataEmpty = true
            // The no-network check comes before the general network-error check, and anything else
            // counts as a server error. The retry click reloads through the list view's own
            // loadData with its default arguments.
            emptyParams = when {
                e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                e.isNetworkError() -> EmptyView.Params.genSocketError()
                else -> EmptyView.Params.genServerError()
            }.apply {
                clickListener = {
                    findViewById<GeneralListView>(R.id.view_user_profile_list)?.loadData()
                }
            }
        })
    }

    /**
     * Applies the same fade on exit as on launch.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }
}
