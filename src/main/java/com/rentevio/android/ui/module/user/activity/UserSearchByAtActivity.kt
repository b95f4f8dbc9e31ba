/*
 * Lets the user pick someone to mention, then posts the choice on the EventBus and closes. With an
 * empty keyword it shows a default view fed by getUserProfiles: its first page holds the current
 * user and up to five recent one-to-one IM contacts, merged with a page of followed users, and
 * later pages hold follows only. Typing a keyword switches to a search list that searchUser pages
 * through, using lastId as its cursor. Choosing a user posts an AtUserProfile event with the
 * caller's timeFlag and needInsertAtInText flag. It then clears the input and finishes.
 */
package com.rentevio.android.ui.module.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.GetUserProfilesParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.NIMHelper
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.user.view.UserSearchByAtView
import com.rentevio.android.ui.module.user.view.internal.UserSearchByAtAdapter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserSearchPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import kotlinx.android.synthetic.main.activity_user_search_by_at.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class UserSearchByAtActivity : BaseActivity() {

    /**
     * The three presenters are registered through addPresenters in initViewData.
     */
    private val userProfilePresenter = UserProfilePresenter()
    private val userFollowPresenter = UserFollowPresenter()
    private val userSearchPresenter = UserSearchPresenter()

    /**
     * Default used when the intent carries no usable Params extra; its from is "" and all flags
     * are false.
     */
    private val params = Params()

    /**
     * Reads the intent on every call, so each click and event sees the extra the activity was
     * started with.
     */
    private fun currentParams(): Params {
        val p = intent.getSerializableExtra(KEY_PARAMS) as? Params
        return p ?: params
    }

    /**
     * Adapter for keyword results. A row either opens the user's profile or selects the user; both
     * actions are tracked with the current from value.
     */
    private val searchListAdapter: UserSearchByAtAdapter by lazy {
        val result = UserSearchByAtAdapter(LinearLayoutHelper())
        result.setDataProvider(object : UserSearchByAtAdapter.DataProvider() {
            override fun userProfile(userProfile: UserProfile) {
                GrowingIOTrackHelper.search_result_click(currentParams().from, "关键词搜索", "用户", userProfile.info.nickname.toString(), userProfile.uid.toString())
                UserActivity.newInstance(this@UserSearchByAtActivity, UserActivity.Params().apply {
                    this.userProfile = userProfile
                })
            }

            override fun select(userProfile: UserProfile) {
                GrowingIOTrackHelper.search_result_click(currentParams().from, "关键词搜索", "用户", userProfile.info.nickname.toString(), userProfile.uid.toString())
                EventBus.getDefault().post(EventModel(EventCode.AtUserProfile, currentParams().timeFlag, userProfile, currentParams().needInsertAtInText))
                // The text must be cleared before finish(), because finish() only closes the
                // screen when the keyword is empty.
                et_user?.setText("")
                finish()
            }
        })
        result
    }

    // 下一页数据标记，为 "" 表示无更多
    private var lastId: String = ""
    private val pageCount: Int = 20

    /**
     * Trimmed input text. A missing view yields "", which counts as an empty keyword.
     */
    private val userKeyword: String
        get() = et_user?.textTrim() ?: ""

    override fun layoutContentResID(): Int = R.layout.activity_user_search_by_at

    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean = false

    override fun initViewBindClick() {
        btn_back?.click { finish() }

        tv_title?.text = "@我的岛友"
        // Every edit reloads the search list as a refresh, and searchUser then decides which of
        // the two views is visible.
        et_user?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btn_clean?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                view_search_list?.loadData(true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        btn_clean?.click { et_user?.setText("") }
        // Default list shown while the keyword is empty; its pages come from getUserProfiles.
        view_user_search_by_at?.let { view ->
            view.onCreate()
            view.setDataProvider(object : UserSearchByAtView.DataProvider() {
                override fun loadData(params: UserSearchByAtView.Params, callback: (UserSearchByAtView.LoadDataResponse) -> Unit) = this@UserSearchByAtActivity.getUserProfiles(params, callback)

                override fun userProfile(userProfile: UserProfile) {
                    UserActivity.newInstance(this@UserSearchByAtActivity, UserActivity.Params().apply { this.userProfile = userProfile })
                }

                // Same as the search adapter's select, but without the tracking call; clearing the
                // text lets finish() close.
                override fun select(userProfile: UserProfile) {
                    EventBus.getDefault().post(EventModel(EventCode.AtUserProfile, currentParams().timeFlag, userProfile, currentParams().needInsertAtInText))
                    et_user?.setText("")
                    finish()
                }
            })
        }
        // Keyword result list with pull-to-refresh disabled; each page is loaded through
        // searchUser.
        view_search_list?.let { view ->
            view.onCreate()
            view.setCanRefresh(false)

            view.setMaxRecycledViews(R.id.activity_user_search_by_at_item, 30)
            view.setListAdapter(searchListAdapter)
            view.setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) = searchUser(isRefresh, callback)
            })
        }
    }

    override fun initViewData() {
        addPresenters(userProfilePresenter, userFollowPresenter, userSearchPresenter)

        // The first load of the default view runs 200 ms later on the main thread, as a job handed
        // to addJob.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(200)

            view_user_search_by_at?.refresh(true)
        })
    }

    /**
     * A null or empty lastId marks the first page: recent contacts are fetched, the current user
     * is put at index 0, and follows are appended. Later pages pass an empty recents list, so
     * recents appear only once.
     */
    private fun getUserProfiles(params: UserSearchByAtView.Params, callback: (UserSearchByAtView.LoadDataResponse) -> Unit) {
        val next = params.lastId
        val count = params.count

        if (next.isNullOrEmpty()) {
            // 仅在第一页时获取最近联系人和联系人列表，并合并
            getRecentContacts { recents ->
                recents.add(0, AppToken.getInstance().userProfile)

                getUserFollows(recents, params, callback)
            }
        } else {
            getUserFollows(ArrayList(), params, callback)
        }
    }

    /**
     * Only a result with code 200 and a non-null list is used. Team sessions are removed, only P2P
     * sessions are kept, and the first five are taken in the order returned. Any other outcome
     * yields an empty list.
     */
    private fun getRecentContacts(callback: (ArrayList<UserProfile>) -> Unit) {
        NIMClient
                .getService(MsgService::class.java)
                .queryRecentContacts()
                .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                    override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                        if (code == 200 && result != null) {
                            val recents = ArrayList<RecentContact>()
                            val filtered = NIMHelper.filterTeam(result)
                                    .filter { it.sessionType == SessionTypeEnum.P2P }
                            // 取出最近联系人前 5
                            for (each in filtered) {
                                if (recents.size == 5) {
                                    break
                                }

                                recents.add(each)
                            }

                            // The success lambda fills this list with whatever profiles the server
                            // returns; the final lambda reads it to build the ordered result.
                            val needUpdateds = ArrayList<UserProfile>()

                            // 从网络获取用户资料
                            userProfilePresenter.getUserProfiles(GetUserProfilesParams().apply { recents.forEach { if (it.sessionType == SessionTypeEnum.P2P) this.targets.add(it.contactId) } }, {
                                if (it != null) {
                                    needUpdateds.addAll(it)
                                }
                            }) {
                                // Keeps the order of the recent contacts. A contact with no server
                                // profile gets one built from the IM user info, with only user id,
                                // avatar and nickname set.
                                val ret = ArrayList<UserProfile>()
                                // Matches on uid == contactId. For example, recents A, B, C with
                                // server profiles for C and A give A(server), B(built locally),
                                // C(server).
                                for (each in recents) {
                                    var existed = false
                                    for (needUpdated in needUpdateds) {
                                        if (needUpdated.uid == each.contactId) {
                                            existed = true

                                            ret.add(needUpdated)
                                            break
                                        }
                                    }

                                    if (!existed) {
                                        ret.add(UserProfile().apply {
                                            this.uid = each.contactId
                                            this.info.avatar = UserInfoHelper.getAvatar(each.contactId, each.sessionType)
                                            this.info.nickname = UserInfoHelper.getUserTitleName(each.contactId, each.sessionType).regexRN().toString()
                                        })
                                    }
                                }

                                callback(ret)
                            }
                        } else callback(ArrayList())
                    }
                })
    }

    /**
     * Loads one page of the current user's follows, starting after params.lastId. It always
     * reports recentContacts with that page, so the first page carries both lists.
     */
    private fun getUserFollows(recentContacts: ArrayList<UserProfile>, params: UserSearchByAtView.Params, callback: (UserSearchByAtView.LoadDataResponse) -> Unit) {
        val next = params.lastId
        val count = params.count

        userFollowPresenter.getUserFollows(AppToken.getInstance().uid, next, count, { users ->
            callback(UserSearchByAtView.LoadDataResponse().apply {
                this.recents = recentContacts
                this.follows = users
                // The cursor is the update_time of the last follow; for example, a last
                // update_time of 1700 gives next "1700". An empty or null page gives "", which
                // ends paging.
                this.next = if (users.isNullOrEmpty()) "" else users.last().update_time.toString()
                this.success = true
                this.emptyParams = EmptyView.Params.genEmpty().apply {
                    this.errorText = "暂时没有关注任何人\n不要错过有趣的岛民"
                    // Retrying from the empty state reloads the default view from its first page.
                    this.clickListener = { view_user_search_by_at?.refresh(true) }
                }
            })
        }, {
            callback(UserSearchByAtView.LoadDataResponse().apply {
                this.success = false
                // Checked in this order, so the no-network case takes precedence over the general
                // network case; anything else is treated as a server error.
                this.emptyParams = when {
                    it.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                    it.isNetworkError() -> EmptyView.Params.genSocketError()
                    else -> EmptyView.Params.genServerError()
                }.apply { this.clickListener = { view_user_search_by_at?.refresh(true) } }
            })
        })
    }

    /**
     * Feeds the keyword search list. lastId holds the next-page cursor, and "" means no more pages
     * once a search has started.
     */
    private fun searchUser(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        // With no keyword, the results are cleared, an empty page is reported, and the default
        // view is shown instead of the search list.
        if (userKeyword.isEmpty()) {
            searchListAdapter.setData(ArrayList())

            callback(GeneralListView.LoadDataResponse().apply {
                this.success = true
                this.dataEmpty = true
                this.endText = ""
            })

            view_user_search_by_at?.visibility = View.VISIBLE
            view_search_list?.visibility = View.GONE
        } else {
            view_user_search_by_at?.visibility = View.GONE
            view_search_list?.visibility = View.VISIBLE

            // A refresh means a new keyword: pending searches in the presenter are disposed and
            // the cursor is reset, so the request below starts from the first page.
            if (isRefresh) {
                try {
                    userSearchPresenter.dispose()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                callback(GeneralListView.LoadDataResponse().apply {
                    this.success = true
                    this.dataEmpty = true
                    this.endText = ""
                })

                lastId = ""
            } else if (lastId.isEmpty()) {
                callback(GeneralListView.LoadDataResponse().apply {
                    this.success = true
                    this.dataEmpty = true
                    this.endText = ""
                })

                return
            }

            GrowingIOTrackHelper.search_text_input(userKeyword, currentParams().from)
            userSearchPresenter.userSearchFollow(userKeyword, lastId, {
                // A null response or null next leaves lastId as "", which stops further load-more
                // requests.
                lastId = it?.next ?: ""
                val datas = it?.data ?: ArrayList()
                // A refresh replaces the adapter contents; a load-more appends the new rows.
                if (isRefresh) searchListAdapter.setData(datas) else searchListAdapter.addDataRangeChanged(datas)

                callback(GeneralListView.LoadDataResponse().apply {
                    this.success = true
                    this.dataEmpty = it?.data.isNullOrEmpty()
                    this.endText = ""
                })
            }, {
                callback(GeneralListView.LoadDataResponse().apply {
                    this.success = false
                    this.dataEmpty = true

                    this.emptyParams = when {
                        it.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                        it.isNetworkError() -> EmptyView.Params.genSocketError()
                        else -> EmptyView.Params.genServerError()
                    }.apply {
                        // Retrying calls loadData with its default argument.
                        this.clickListener = {
                            view_search_list?.loadData()
                        }
                    }
                })
            })
        }
    }

    /**
     * Both custom views are torn down before the base class finishes its own teardown.
     */
    override fun onDestroy() {
        view_user_search_by_at?.onDestroy()
        view_search_list?.onDestroy()

        super.onDestroy()
    }

    /**
     * While a keyword is present, finish only clears it: one back press returns to the default
     * view and a second one closes the screen.
     */
    override fun finish() {
        if (userKeyword.isNotEmpty()) {
            et_user?.setText("")
            return
        }

        super.finish()
        // Uses the same fade animations that newInstance applies on entry.
        this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }

    /**
     * Serializable so it can travel as an intent extra under KEY_PARAMS.
     */
    class Params : Serializable {
        var timeFlag: String = ""
        var isComment: Boolean = false

        /**
         * Tracking label for the entry point; isFeed wins if both flags are set, and neither flag
         * gives "".
         */
        val from: String
            get() = if (isFeed) "feed发布@人" else if (isComment) "评论发布@人" else ""

        var isFeed: Boolean = false
        var needInsertAtInText: Boolean = false
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * The fade animation is applied only when the caller is an Activity, since
         * overridePendingTransition is an Activity method.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, UserSearchByAtActivity::class.java).also { it.putExtra(KEY_PARAMS, params) })

            if (context is Activity) {
                context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
            }
        }
    }
}
