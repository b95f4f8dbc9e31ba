/*
 * Shows the signed-in user's contacts screen. It has a pager of relationship lists (friends,
 * follows, fans) under a title indicator, and a keyword search list that replaces the pager while
 * the search box holds text. Each page loads through the pager adapter's data provider into
 * getUserProfiles, which picks a follow-presenter call by tab type and wraps results or errors
 * into LoadDataResponse objects. The search list loads through searchUser, which pages with the
 * lastId cursor. Tab counts start from the cached AppToken profile and are re-fetched by
 * refreshUserProfile on resume, on every first-page load and on follow events.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils
import com.rentevio.android.ui.module.user.adapter.UserContactsPagerAdapter
import com.rentevio.android.ui.module.user.adapter.UserContactsPagerTitleAdapter
import com.rentevio.android.ui.module.user.view.UserContactsTipsView
import com.rentevio.android.ui.module.user.view.UserProfileListView
import com.rentevio.android.ui.module.user.view.internal.UserProfileListAdapter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserSearchPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hooks into BaseActivity: layoutContentResID supplies the layout, initViewBindClick wires views
 * and adapters, and initViewData hands over presenters and feeds the tabs.
 */
class UserContactsActivity : BaseActivity() {

    /**
     * Used only for re-fetching the tab counts in refreshUserProfile.
     */
    private val userProfilePresenter = UserProfilePresenter()
    /**
     * Serves the three relationship lists in getUserProfiles.
     */
    private val userFollowPresenter = UserFollowPresenter()
    /**
     * Serves the keyword search list in searchUser.
     */
    private val userSearchPresenter = UserSearchPresenter()

    companion object {
        private const val KEY_PARAMS = "params"

        // The Params object travels as a Serializable extra under KEY_PARAMS and is read back by
        // intentParams.
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(
                    context,
                    UserContactsActivity::class.java
                ).putExtra(KEY_PARAMS, params)
            )
        }
    }

    /**
     * type picks the initial tab by matching a Tab.type; the default "friends" selects the first
     * tab.
     */
    class Params : Serializable {
        var type: String = "friends"
    }

    /**
     * Fallback when the extra is missing, so the screen opens on the friends tab.
     */
    private val params = Params()

    /**
     * The is-check covers both an absent extra (null) and an extra of another class, and both
     * return the fallback.
     */
    private fun intentParams(): Params {
        val intent = intent.getSerializableExtra(KEY_PARAMS)
        return if (intent is Params) {
            intent
        } else {
            params
        }
    }

    /**
     * Read from AppToken on every access, so uid and counts always come from the currently stored
     * profile.
     */
    private val userProfile
        get() = AppToken.instance.userProfile

    /**
     * Trimmed text, or "" when the field is not found; input made only of spaces therefore counts
     * as empty and keeps the tabs shown.
     */
    private val userKeyword
        get() = findViewById<EditText>(R.id.et_user)?.textTrim() ?: ""

    /**
     * Tab adds a display name to the list params; type and count come from the parent and are read
     * by both pager adapters.
     */
    class Tab : UserProfileListView.Params() {
        var name = ""
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        findViewById<ImageView>(R.id.btn_visiting_card)?.click {
            UserVisitingCardActivity.newInstance(it.context)
        }
        // Every edit toggles the clear button and reloads the search list from scratch through
        // searchUser, which also decides whether the tabs or the search list are visible.
        findViewById<EditText>(R.id.et_user)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.btn_clean)?.visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                findViewById<GeneralListView>(R.id.view_search_list)?.loadData(true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Setting empty text fires afterTextChanged, which hides this button and brings the tabs
        // back.
        findViewById<ImageView>(R.id.btn_clean)?.click {
            findViewById<EditText>(R.id.et_user)?.setText("")
        }
        // The navigator reads its titles from pagerTitleAdapter, whose data is set later in
        // initViewData.
        findViewById<MagicIndicator>(R.id.view_pager_title)?.apply {
            val commonNavigator = CommonNavigator(this@UserContactsActivity)
            commonNavigator.adapter = pagerTitleAdapter
            navigator = commonNavigator
        }
        // Binding makes the indicator follow pager scrolls and selections, so swipes move the
        // highlighted title.
        ViewPagerHelper.bind(
            findViewById(R.id.view_pager_title),
            findViewById(R.id.view_pager)
        )
        findViewById<ViewPager>(R.id.view_pager)?.apply {
            // onPageSelected fires only when the position actually changes, which is why
            // initViewData calls onPageChange itself when the page stays at 0.
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    onPageChange()
                }
            })
            adapter = pagerAdapter
        }
        // Pull-to-refresh is off because reloads are driven by text changes; the recycled pool for
        // the R.id.go_user_profile view type is raised to 30.
        findViewById<GeneralListView>(R.id.view_search_list)?.apply {
            onCreate()
            setCanRefresh(false)
            setMaxRecycledViews(R.id.go_user_profile, 30)
            setListAdapter(searchListAdapter)
            setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(
                    isRefresh: Boolean,
                    callback: (response: GeneralListView.LoadDataResponse) -> Unit
                ) {
                    searchUser(isRefresh, callback)
                }
            })
        }
    }

    override fun initViewData() {
        // Presenters are handed to the base class before any request is made.
        addPresenters(userProfilePresenter, userFollowPresenter, userSearchPresenter)
        // Counts start from the cached profile and are replaced once refreshUserProfile returns.
        val data = arrayListOf(
            Tab().apply {
                name = "岛友"
                type = "friends"
                count = userProfile.friend_count
            },
            Tab().apply {
                name = "我关注的"
                type = "follows"
                count = userProfile.follow_count
            },
            Tab().apply {
                name = "关注我的"
                type = "fans"
                count = userProfile.fan_count
            })
        pagerTitleAdapter.setData(data)
        pagerAdapter.setData(data)
        findViewById<ViewPager>(R.id.view_pager)?.apply {
            // A limit equal to the tab count keeps all three pages held by the pager once created.
            offscreenPageLimit = data.size
        }
        // After 300 ms the tab matching the launch type is selected; for "fans" indexOfFirst gives
        // 2, and an unknown type gives -1, which coerceAtLeast turns into 0.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            val position = data.indexOfFirst { it.type == intentParams().type }.coerceAtLeast(0)
            findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(position, false)
            if (currentPosition == 0) {
                // position 0, do not trigger pager change
                onPageChange(true)
            }
        })
    }

    /**
     * Refreshes only the page under currentPosition when it lies in 0 until count; swipes pass
     * false, while title clicks, error retries and the initial selection pass true.
     */
    fun onPageChange(forceRefresh: Boolean = false) {
        if (0 <= currentPosition && currentPosition < pagerAdapter.count) {
            val view = pagerAdapter.getView(currentPosition)
            if (view != null && view is UserProfileListView) {
                // lazy to trigger data refresh.
                view.refresh(forceRefresh)
            }
        }
    }

    /**
     * Falls back to 0 when the pager view is not found.
     */
    val currentPosition : Int
        get() = findViewById<ViewPager>(R.id.view_pager)?.currentItem ?: 0

    /**
     * Clicking the title already selected does nothing; otherwise the jump without animation also
     * fires onPageSelected, so the page sees refresh(false) followed by refresh(true).
     */
    private val pagerTitleAdapter by lazy {
        UserContactsPagerTitleAdapter().apply {
            onClickListener = object : UserContactsPagerTitleAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    if (position != currentPosition) {
                        findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(position, false)
                        onPageChange(true)
                    }
                }
            }
        }
    }

    /**
     * Every page loads through getUserProfiles with its own Tab params.
     */
    private val pagerAdapter by lazy {
        UserContactsPagerAdapter().apply {
            dataProvider4UserProfileList = object : UserProfileListView.DataProvider() {
                override fun loadData(
                    params: UserProfileListView.Params,
                    callback: (response: UserProfileListView.LoadDataResponse) -> Unit
                ) {
                    getUserProfiles(params, callback)
                }
            }
        }
    }

    /**
     * An empty next marks a first page, so the tab counts are re-fetched alongside it. The tab
     * type picks the request, and each success maps relation items to their profiles.
     */
    fun getUserProfiles(
        params: UserProfileListView.Params,
        callback: (response: UserProfileListView.LoadDataResponse) -> Unit
    ) {
        val next = params.next
        val count = params.count
        if (next.isNullOrEmpty()) {
            refreshUserProfile() // 刷新
        }
        if (params.isFriends()) {
            userFollowPresenter.getUserFriends(userProfile.uid, next, count, {
                val response = UserProfileListView.LoadDataResponse()
                response.sourceParams = params
                response.userProfiles = arrayListOf<UserProfile>().apply {
                    it?.iterator()?.forEach { relation -> add(relation.profile) }
                }
                // The friends cursor is the last relation's id; an empty or null page gives "" as
                // next.
                response.next = if (it.isNullOrEmpty()) "" else it.last().id
                response.success = true
                response.emptyParams = EmptyView.Params.genEmpty().apply {
                    errorText = "你暂时还没有互关岛友\n没有人是一座孤岛"
                    btnText_1FFF91_border_1FFF91 = "去探索"
                    clickListener = {
                        RouterActivity.toFindFriends(this@UserContactsActivity)
                    }
                }
                // Only the friends list gets the tips view as its end view.
                response.endView = userContactsTipsView
                callback(response)
            }, {
                // Failures go through errorResponse, which also sets the retry action.
                callback(errorResponse(params, it))
            })
        } else if (params.isFollows()) {
            userFollowPresenter.getUserFollows(userProfile.uid, next, count, {
                val response = UserProfileListView.LoadDataResponse()
                response.sourceParams = params
                response.userProfiles = arrayListOf<UserProfile>().apply {
                    it?.iterator()?.forEach { relation -> add(relation.profile) }
                }
                // The follows cursor is the last relation's update_time as text, not its id.
                response.next = if (it.isNullOrEmpty()) "" else it.last().update_time.toString()
                response.success = true
                response.emptyParams = EmptyView.Params.genEmpty().apply {
                    errorText = "你还没有关注任何岛民\n没有人是一座孤岛"
                    btnText_1FFF91_border_1FFF91 = "去探索"
                    clickListener = {
                        RouterActivity.toFindFriends(this@UserContactsActivity)
                    }
                }
                callback(response)
            }, {
                callback(errorResponse(params, it))
            })
        } else if (params.isFans()) {
            userFollowPresenter.getUserFans(userProfile.uid, next, count, {
                val response = UserProfileListView.LoadDataResponse()
                response.sourceParams = params
                response.userProfiles = arrayListOf<UserProfile>().apply {
                    it?.iterator()?.forEach { relation -> add(relation.profile) }
                }
                // The fans cursor is the last relation's id, as for friends.
                response.next = if (it.isNullOrEmpty()) "" else it.last().id
                response.success = true
                response.emptyParams = EmptyView.Params.genEmpty().apply {
                    errorText = "你暂时还没有被关注\n展示你的个性与多元"
                    btnText_1FFF91_border_1FFF91 = "去展示"
                    clickListener = {
                        CreateFeedUtils.gotoCreateFeed(this@UserContactsActivity, null, "其他")
                    }
                }
                callback(response)
            }, {
                callback(errorResponse(params, it))
            })
        } else {
            // An unrecognised type gets an empty success without any request.
            val response = UserProfileListView.LoadDataResponse()
            response.sourceParams = params
            response.success = true
            response.emptyParams = EmptyView.Params.genEmpty()
            callback(response)
        }
    }

    /**
     * The empty view is chosen by error kind: no network first, then other network errors, else a
     * server error. Its retry refreshes whichever page is current, not necessarily the page named
     * in params.
     */
    fun errorResponse(
        params: UserProfileListView.Params,
        e: Throwable
    ): UserProfileListView.LoadDataResponse {
        val response = UserProfileListView.LoadDataResponse()
        response.sourceParams = params
        response.success = false
        response.emptyParams = (when {
            e.isNoNetworkError() -> {
                EmptyView.Params.genNoNetwork()
            }
            e.isNetworkError() -> {
                EmptyView.Params.genSocketError()
            }
            else -> {
                EmptyView.Params.genServerError()
            }
        }).apply {
            clickListener = {
                onPageChange(true)
            }
        }
        return response
    }

    /**
     * One shared instance, created hidden, attached as the friends list's end view.
     */
    private val userContactsTipsView by lazy {
        UserContactsTipsView(this).apply {
            visibility = View.GONE
        }
    }

    /**
     * Search rows use params of type "search"; the item listener here only sends a tracking event
     * with the nickname and uid.
     */
    private val searchListAdapter by lazy {
        UserProfileListAdapter(LinearLayoutHelper()).apply {
            params = UserProfileListView.Params().apply {
                type = "search"
                from = "关系-搜索"
            }
            setOnItemClickListener(object : UserProfileListAdapter.OnItemClickListener {
                override fun userProfile(userProfile: UserProfile) {
                    GrowingIOTrackHelper.search_result_click(
                        searchPageFrom = "通讯录",
                        searchResultFrom = "关键词搜索",
                        searchResultStatus = "用户",
                        searchResultText = userProfile.info.nickname.toString(),
                        userId = userProfile.uid.toString()
                    )
                }
            })
        }
    }

    /**
     * Cursor returned by the last search page; "" means either no search yet or no further page,
     * and a load-more with "" stops without a request.
     */
    private var lastId = ""
    private val pageCount = 20

    /**
     * An empty keyword clears results and shows the tabs. Otherwise the search list is shown, and
     * a refresh resets the cursor before requesting, while a load-more with no cursor ends early.
     * Example: typing "a" refreshes with lastId "", and a later scroll sends the returned next.
     */
    private fun searchUser(
        isRefresh: Boolean,
        callback: (response: GeneralListView.LoadDataResponse) -> Unit
    ) {
        if (userKeyword.isEmpty()) {
            searchListAdapter.setData(arrayListOf())
            callback(GeneralListView.LoadDataResponse().apply {
                success = true
                dataEmpty = true
                endText = ""
            })
            findViewById<LinearLayout>(R.id.layout_tab_content)?.visibility = View.VISIBLE
            findViewById<GeneralListView>(R.id.view_search_list)?.visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.layout_tab_content)?.visibility = View.GONE
        findViewById<GeneralListView>(R.id.view_search_list)?.visibility = View.VISIBLE
        if (isRefresh) {
            try {
                // Anything dispose throws is printed and ignored so the new search still runs.
                userSearchPresenter.dispose()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // An empty success is reported at once; the request below calls the same callback
            // again with the real page.
            callback(GeneralListView.LoadDataResponse().apply {
                success = true
                dataEmpty = true
                endText = ""
            })
            lastId = ""
        } else {
            if (lastId.isEmpty()) {
                callback(GeneralListView.LoadDataResponse().apply {
                    success = true
                    dataEmpty = true
                    endText = ""
                })
                return
            }
        }

        // Tracks each keyword request, including later pages.
        GrowingIOTrackHelper.search_text_input(userKeyword, "通讯录")

        // A null response or null next leaves the cursor at "", so no further page is requested. A
        // refresh replaces the adapter data and a load-more appends to it.
        userSearchPresenter.userSearchFollow(userKeyword, lastId, {
            lastId = it?.next ?: ""
            val data = it?.data ?: arrayListOf<UserProfile>()
            if (isRefresh) {
                searchListAdapter.setData(data)
            } else {
                searchListAdapter.addDataRangeChanged(data)
            }
            callback(GeneralListView.LoadDataResponse().apply {
                success = true
                dataEmpty = it?.data.isNullOrEmpty()
                endText = ""
            })
        }, {
            // The retry button reloads the search list through its own loadData.
            callback(GeneralListView.LoadDataResponse().apply {
                success = false
                dataEmpty = true
                emptyParams = when {
                    it.isNoNetworkError() -> {
                        EmptyView.Params.genNoNetwork()
                    }
                    it.isNetworkError() -> {
                        EmptyView.Params.genSocketError()
                    }
                    else -> {
                        EmptyView.Params.genServerError()
                    }
                }.apply {
                    clickListener = {
                        findViewById<GeneralListView>(R.id.view_search_list)?.loadData()
                    }
                }
            })
        })
    }

    /**
     * Runs on the main thread. The event payload is expected as [uid String, follow Boolean]. A
     * wrong type in either slot drops the whole event, while a missing slot falls back to "" or
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.PassportFollowRefresh -> {
                val data = eventModel.`object` ?: arrayOf<Any?>()
                val uid = if (data.isNotEmpty()) {
                    data.getOrNull(0) as? String ?: return
                } else {
                    ""
                }
                val follow = if (data.size > 1) {
                    data.getOrNull(1) as? Boolean ?: return
                } else {
                    false
                }
                refreshUserFollow(uid, follow)
                refreshUserProfile()
            }
            else -> {}
        }
    }

    /**
     * Scans every search result; each row with the uid gets relation 1 for follow or 0 otherwise,
     * and only rows that still have a view holder are redrawn via refreshPart.
     */
    private fun refreshUserFollow(uid: String, follow: Boolean) {
        searchListAdapter.apply {
            for (index in 0 until itemCount) {
                if (getItem(index).uid == uid) {
                    getItem(index).visitor.relation = if (follow) 1 else 0
                    val holder =
                        findViewById<GeneralListView>(R.id.view_search_list)?.findViewHolderForAdapterPosition(
                            index
                        )
                    if (holder != null && holder is UserProfileListAdapter.ViewHolder) {
                        holder.refreshPart()
                    }
                }
            }
        }
    }

    /**
     * A null profile leaves the counts unchanged. The cast to Tab holds because initViewData only
     * gives Tab objects to the title adapter, and each matching title is notified so its count
     * redraws.
     */
    private fun refreshUserProfile() {
        userProfilePresenter.getUserProfile(userProfile.uid, {
            if (it == null) {
                return@getUserProfile
            }
            pagerTitleAdapter.run {
                for (index in 0 until count) {
                    val tab = getItem(index) as Tab
                    if (tab.isFriends()) {
                        tab.count = it.friend_count
                        pagerTitleAdapter.notifyItemChanged(index)
                    } else if (tab.isFollows()) {
                        tab.count = it.follow_count
                        pagerTitleAdapter.notifyItemChanged(index)
                    } else if (tab.isFans()) {
                        tab.count = it.fan_count
                        pagerTitleAdapter.notifyItemChanged(index)
                    }
                }
            }
        })
    }

    /**
     * Counts are re-fetched every time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshUserProfile()
    }

    /**
     * With a keyword entered, finish only clears the search box, which brings the tabs back; a
     * second call closes the screen. The back button uses the same path.
     */
    override fun finish() {
        if (userKeyword.isNotEmpty()) {
            findViewById<EditText>(R.id.et_user)?.setText("")
        } else {
            super.finish()
        }
    }

    /**
     * The search list and every page view that is a BaseView get onDestroy before the base
     * teardown.
     */
    override fun onDestroy() {
        findViewById<GeneralListView>(R.id.view_search_list)?.onDestroy()
        for (index in 0 until pagerAdapter.count) {
            val view = pagerAdapter.getView(index)
            if (view != null && view is BaseView) {
                view.onDestroy()
            }
        }
        super.onDestroy()
    }

    /**
     * Layout inflated by the base class, which must contain every view id looked up here.
     */
    override fun layoutContentResID(): Int {
        return R.layout.activity_user_contacts
    }
}
