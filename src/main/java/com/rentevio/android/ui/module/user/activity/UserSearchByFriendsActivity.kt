/*
 * Lets the user pick one mutual-follow friend, either from a friends list loaded shortly after
 * start or from a keyword search, and posts the choice on EventBus. Two GeneralListViews share one
 * text field: each edit refreshes the search list, whose data provider also decides which of the
 * two lists is visible, so an empty keyword brings the friends list back. Both lists query
 * userSearchPresenter.userFriendByTime, the friends list with an empty keyword and the search list
 * with the typed one, and only refresh loads reach it. Picking a row posts the caller's timeFlag
 * with the profile, clears the field and closes the screen.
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
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.user.view.internal.UserSearchByAtAdapter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserSearchPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_user_search_by_friends.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class UserSearchByFriendsActivity : BaseActivity() {
    override fun layoutContentResID(): Int {
        return R.layout.activity_user_search_by_friends
    }

    private val userProfilePresenter = UserProfilePresenter()
    private val userSearchPresenter = UserSearchPresenter()

    /**
     * Caller options carried through the intent; isCreateClubNotice switches the title and the
     * tracking label, and timeFlag is copied unchanged into every selection event.
     */
    class Params : Serializable {
        // A getter with no backing field, so it is not part of the serialized state and is
        // recomputed from isCreateClubNotice on every read.
        val from get() = if (isCreateClubNotice) "创建通告选择嘉宾" else ""
        var isCreateClubNotice = false
        var timeFlag = ""
    }


    private val params = Params()
    private fun resolveParams(): Params {
        // Falls back to a default Params when the extra is missing or has another type; it is
        // called at each use rather than cached.
        return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params
    }

    /** 获取关键字 */
    private fun getUserKeyword(): String {
        // Returns the trimmed text, or an empty string while the field view is absent.
        return et_user?.textTrim() ?: ""
    }

    override fun initViewBindClick() {
        /* 返回 */
        btn_back?.click {
            finish()
        }
        /* 配置 搜索框 标题 说明 */
        tv_title?.text = if (resolveParams().isCreateClubNotice) "邀请岛友" else ""

        et_user?.apply {
            hint = if (resolveParams().isCreateClubNotice) "搜索岛友" else "搜索岛友"
        }

        et_user?.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs for programmatic edits too, so setText("") from the clear button, a
                    // selection or finish() also refreshes the search list and thereby shows the
                    // friends list again.
                    btn_clean?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                    /* 监听文本输入，文本变化就刷新数据 */
                    view_search_list?.loadData(true)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
        btn_clean?.click {
            et_user?.setText("")
        }
        view_user_friends?.run {
            onCreate()
            // Keeps up to 30 recycled views for the item type with this id.
            setMaxRecycledViews(R.id.activity_user_search_by_at_item, 30)
            setListAdapter(friendsAdapter)
            setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (r: GeneralListView.LoadDataResponse) -> Unit) {
                    getUserProfiles(isRefresh, callback)
                }
            })
        }
        view_search_list?.run {
            onCreate()
            // Pull-to-refresh is off here; this list refreshes only through text changes.
            setCanRefresh(false)
            setMaxRecycledViews(R.id.activity_user_search_by_at_item, 30)
            setListAdapter(searchListAdapter)
            setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (r: GeneralListView.LoadDataResponse) -> Unit) {
                    searchUser(isRefresh, callback)
                }
            })
        }
    }

    override fun initViewData() {
        addPresenters(userProfilePresenter, userSearchPresenter)

        // Refreshes the friends list 200 ms later on the main thread; the job is handed to addJob.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            view_user_friends?.refresh()
        })
    }

    private fun getUserProfiles(isRefresh: Boolean, callback: (r: GeneralListView.LoadDataResponse) -> Unit) {
        // A load-more request answers success with empty data at once, so the friends list never
        // asks for a second page; all friends come from the refresh call.
        if (!isRefresh) {
            GeneralListView.LoadDataResponse().also {
                it.isSuccess = true
                it.isDataEmpty = true
            }.also(callback)
            return
        }

        /* 查询好友 */
        userSearchPresenter.userFriendByTime("", { list ->
            if (isRefresh) {
                friendsAdapter.setData(list)
            } else {
                friendsAdapter.addDataRangeChanged(list)
            }

            GeneralListView.LoadDataResponse()
                .also {
                    it.isSuccess = true
                    it.isDataEmpty = list.isNullOrEmpty()
                    // The empty state text explains how to get friends, and tapping it refreshes
                    // the list.
                    it.emptyParams = EmptyView.Params.genEmpty()
                        .apply {
                            errorText = "你还没有岛友哦\n互相关注就能成为岛友了"
                            clickListener = {
                                view_user_friends?.refresh()
                            }
                        }
                }.also(callback)
        }, { e ->
            GeneralListView.LoadDataResponse().also {
                it.isSuccess = false
                it.isDataEmpty = true
                // The no-network check runs first, so it wins when an error matches both checks;
                // any other error is shown as a server error.
                it.emptyParams = when {
                    e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                    e.isNetworkError() -> EmptyView.Params.genSocketError()
                    else -> EmptyView.Params.genServerError()
                }.apply {
                    clickListener = {
                        view_user_friends?.loadData()
                    }
                }
            }.also(callback)
        })
    }

    private fun searchUser(isRefresh: Boolean, callback: (r: GeneralListView.LoadDataResponse) -> Unit) {
        // An empty keyword, for example after deleting the last character, clears old results,
        // reports an empty page and swaps back to the friends list without querying.
        if (getUserKeyword().isEmpty()) {
            searchListAdapter.setData(arrayListOf())
            GeneralListView.LoadDataResponse().also {
                it.isSuccess = true
                it.isDataEmpty = true
                it.endText = ""
            }.also(callback)
            view_user_friends?.visibility = View.VISIBLE
            view_search_list?.visibility = View.GONE
            return
        }

        // A non-empty keyword hides the friends list and shows the results.
        view_user_friends?.visibility = View.GONE
        view_search_list?.visibility = View.VISIBLE

        if (isRefresh) {
            try {
                // The same presenter also serves the friends list, so whatever dispose affects
                // applies to its requests as well; a throw here is only logged so the search still
                // runs.
                userSearchPresenter.dispose()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Reports an empty success before the query starts; the query's outcome then invokes
            // the same callback a second time.
            GeneralListView.LoadDataResponse().also {
                it.isSuccess = true
                it.isDataEmpty = true
                it.endText = ""
            }.also(callback)

            // Sends the keyword with the caller label from Params.from to the tracking helper.
            GrowingIOTrackHelper.search_text_input(getUserKeyword(), resolveParams().from)

            userSearchPresenter.userFriendByTime(getUserKeyword(), { list ->
                if (isRefresh) {
                    searchListAdapter.setData(list)
                } else {
                    searchListAdapter.addDataRangeChanged(list)
                }

                GeneralListView.LoadDataResponse()
                    .also {
                        it.isSuccess = true
                        it.isDataEmpty = list.isNullOrEmpty()
                        it.endText = ""
                    }.also(callback)
            }, { e ->
                GeneralListView.LoadDataResponse().also {
                    it.isSuccess = false
                    it.isDataEmpty = true
                    it.emptyParams = when {
                        e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                        e.isNetworkError() -> EmptyView.Params.genSocketError()
                        else -> EmptyView.Params.genServerError()
                    }.apply {
                        clickListener = {
                            view_search_list?.loadData()
                        }
                    }
                }.also(callback)
            })
        } else {
            // Load-more for search returns an empty page, so results are limited to one page per
            // keyword.
            GeneralListView.LoadDataResponse().also {
                it.isSuccess = true
                it.isDataEmpty = true
                it.endText = ""
            }.also(callback)
        }
    }

    companion object {
        private const val KEY_PARAMS = "params"
        /**
         * Starts the screen instead of returning an instance, and applies the fade transition only
         * when the context is an Activity.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, UserSearchByFriendsActivity::class.java).putExtra(KEY_PARAMS, params))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
            }
        }
    }


    override fun onDestroy() {
        // Both list views are torn down before the base class runs its own cleanup.
        view_user_friends?.onDestroy()
        view_search_list?.onDestroy()
        super.onDestroy()
    }

    override fun finish() {
        // With a keyword present, back only clears the field, which shows the friends list; a
        // second back closes the screen with the fade transition.
        if (getUserKeyword().isNotEmpty()) {
            et_user?.setText("")
        } else {
            super.finish()
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }


    /**
     * Returns false to the base class hook for the club room floating view.
     */
    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return false
    }

    /**
     * Built on first access, when initViewBindClick hands it to the search list; both row
     * callbacks lead to the same selection.
     */
    private val searchListAdapter by lazy {
        UserSearchByAtAdapter(LinearLayoutHelper()).also { adapter ->
            adapter.setDataProvider(object : UserSearchByAtAdapter.DataProvider() {
                override fun userProfile(userProfile: UserProfile) {
                    select(userProfile)
                }

                override fun select(userProfile: UserProfile) {
                    // Only search results send a click event to the tracking helper, with the
                    // caller label, the nickname and the uid.
                    GrowingIOTrackHelper.search_result_click(resolveParams().from, "关键词搜索", "用户", "${userProfile.info.nickname}", "${userProfile.uid}")
                    EventBus.getDefault().post(EventModel(EventCode.ChooseUserByFriends, resolveParams().timeFlag, userProfile))
                    // Clearing the field first makes the overridden finish() close the screen
                    // instead of just emptying the keyword.
                    et_user?.setText("")
                    finish()
                }
            })
        }
    }

    private val friendsAdapter by lazy {
        UserSearchByAtAdapter(LinearLayoutHelper()).also { adapter ->
            adapter.setDataProvider(object : UserSearchByAtAdapter.DataProvider() {
                override fun userProfile(userProfile: UserProfile) {
                    select(userProfile)
                }

                override fun select(userProfile: UserProfile) {
                    // Friends-list picks post the same event as search picks but send no tracking
                    // event.
                    EventBus.getDefault().post(EventModel(EventCode.ChooseUserByFriends, resolveParams().timeFlag, userProfile))
                    et_user?.setText("")
                    finish()
                }
            })
        }
    }
}
