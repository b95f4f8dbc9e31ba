/*
 * Searches island tags and, in the search scenario, users, from one text field, and shows the
 * results in paged list tabs. The launch Params come from the intent and decide which tabs exist,
 * whether typing starts a search, and whether picking a tag opens the island page or posts it back
 * through EventBus for post creation. Text changes, tab taps and swipes all lead to onPageChange,
 * which reloads the visible GeneralListView; that list's data provider calls searchTag or
 * searchUser, and each of these pages through results with its own cursor field. initViewBindClick
 * must run before initViewData, because initViewData fills pagerTitleAdapter and pagerAdapter,
 * which are lateinit and assigned only in initViewBindClick.
 */
package com.rentevio.android.ui.module.island.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils
import com.rentevio.android.ui.module.island.adapter.IslandSearchPagerTitleAdapter
import com.rentevio.android.ui.module.island.adapter.IslandSearchTagAdapter
import com.rentevio.android.ui.module.island.adapter.IslandSearchUserAdapter
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.CheckTagPresenter
import com.rentevio.android.ui.mvp.SearchTagsPresenter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserSearchPresenter
import com.rentevio.android.ui.view.widget.NameLengthFilter
import com.rentevio.android.ui.view.widget.ViewPager4App
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus

/**
 * 岛搜索
 */
class IslandSearchActivity : BaseActivity() {

    /**
     * Assigned only inside the MagicIndicator branch of initViewBindClick, so onPageChange and
     * initViewData throw if view_pager_title is missing from the layout.
     */
    private lateinit var pagerTitleAdapter: IslandSearchPagerTitleAdapter
    private lateinit var pagerAdapter: BasePagerAdapter<SearchTab>
    private val userSearchPresenter = UserSearchPresenter()
    private val searchTagsPresenter = SearchTagsPresenter()
    private val checkTagPresenter = CheckTagPresenter()
    private val userFollowPresenter = UserFollowPresenter()
    /**
     * Fallback returned by params when the intent carries no usable extra, so callers never see
     * null.
     */
    private val defaultParams = Params()
    internal val params: Params
        get() {
            // Reads the extra again on every access and is not cached; anything that is not a
            // Params falls back to defaultParams.
            return (intent.getSerializableExtra(KEY_PARAMS) as? Params)
                    ?: defaultParams
        }

    private val searchTagAdapter: IslandSearchTagAdapter by lazy {
        IslandSearchTagAdapter(LinearLayoutHelper()).apply {
            // Tapping a tag first asks checkTagPresenter whether the typed name exists, and only
            // then decides where to go.
            dataProvider = object : IslandSearchTagAdapter.DataProvider() {
                override fun select(tag: Tag) {
                    // A result with an empty id is reported to analytics under a fixed label
                    // instead of its status text.
                    GrowingIOTrackHelper.search_result_click(params.from, "关键词搜索", if (tag.id.isNullOrEmpty()) "无人岛"
                            else tag.getStatusText(), tag.name)
                    // The name is captured before the asynchronous check, so the callback always
                    // uses the tapped tag's name.
                    val name = tag.name
                    checkTag(name) {
                        // No id in the check result means the island does not exist yet: a new Tag
                        // holding only the name goes to post creation in the search scenario, or
                        // is posted as the chosen island otherwise, and the screen closes either
                        // way.
                        if (it?.id.isNullOrEmpty()) { // 圈子不存在
                            val newTag = Tag()
                            newTag.name = name
                            if (params.isSearch) {
                                CreateFeedUtils.gotoCreateFeed(this@IslandSearchActivity, newTag, "其他")
                            } else {
                                EventBus.getDefault().post(EventModel(EventCode.CreateFeedChooseIsLand, newTag))
                            }
                            finish()
                        } else {
                            if (params.isSearch) { // 搜索场景
                                val p = IslandActivity.Params()
                                p.tag = it
                                // This branch does not call finish, so pressing back from the
                                // island page returns to these search results.
                                IslandActivity.newInstance(this@IslandSearchActivity, p)
                            } else { // 创建帖子场景
                                // In the post-creation scenario the existing tag, as returned by
                                // the check, is handed over by event and the screen closes.
                                EventBus.getDefault().post(EventModel(EventCode.CreateFeedChooseIsLand, it))
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    private val searchUserAdapter: IslandSearchUserAdapter by lazy {
        IslandSearchUserAdapter(LinearLayoutHelper()).apply {
            // Selecting a user opens that user's page and leaves this screen open.
            dataProvider = object : IslandSearchUserAdapter.DataProvider() {
                override fun select(userProfile: UserProfile) {
                    GrowingIOTrackHelper.search_result_click(params.from, "关键词搜索", "用户", userProfile.info.nickname.toString(), userProfile.uid.toString())
                    val p = UserActivity.Params()
                    p.userProfile = userProfile
                    UserActivity.newInstance(this@IslandSearchActivity, p)
                }
            }
        }
    }

    /**
     * Serializable so it can travel as the KEY_PARAMS intent extra. isAutoSearch makes every
     * keystroke search, isSearch adds the users tab and opens pages instead of returning a result,
     * from is forwarded to analytics, and tag_filter is passed unchanged to the tag search.
     */
    class Params : Serializable {
        var isAutoSearch = false // 是否自动搜索
        var isSearch = false // 是否搜索场景
        var hint = "搜索更多岛" // 默认提示文字
        var from = ""
        var tag_filter = ""
    }

    /**
     * The type decides which adapter and loader a pager page gets; a type matching neither
     * constant yields a list with no adapter or provider.
     */
    class SearchTab : Serializable {
        var name = ""
        var type = ""

        fun isTypeUser() = type == TYPE_USER

        fun isTypeTag() = type == TYPE_TAG

        companion object {
            const val TYPE_USER = "user"
            const val TYPE_TAG = "tag"
        }
    }

    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, IslandSearchActivity::class.java)
                    .putExtra(KEY_PARAMS, params))
            if (context is Activity) {
                // The fade transition is applied only when the caller is an Activity; other
                // contexts start the screen with the default animation.
                context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
            }
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_island_search
    }

    override fun initViewBindClick() {
        // Tapping the edit area shows the search pager and the keyboard.
        findViewById<LinearLayout>(R.id.layout_edit_tag)?.click {
            showSearch()
        }
        findViewById<EditText>(R.id.et_tag)?.apply {
            hint = params.hint
        }
        findViewById<EditText>(R.id.et_tag)?.apply {
            // Limits input to 20 units through NameLengthFilter with the given message.
            filters = arrayOf<InputFilter>(NameLengthFilter(20, false, "字数超过20"))
        }
        findViewById<EditText>(R.id.et_tag)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The clear button is visible only while the field has text.
                    this@IslandSearchActivity.findViewById<ImageView>(R.id.btn_clean)?.apply {
                        visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                    // 非自动搜索时只在清空输入后刷新
                    if (params.isAutoSearch || s.isNullOrEmpty()) {
                        search()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            })
        }
        findViewById<EditText>(R.id.et_tag)?.apply {
            // Returning false leaves the IME action unconsumed after the keyboard is hidden and
            // the search has started.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索
                    hideSoftKeyboard(this@IslandSearchActivity.findViewById<EditText>(R.id.et_tag))
                    search()
                }
                false
            }
        }
        findViewById<EditText>(R.id.et_tag)?.apply {
            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    showSearch()
                }
                false
            }
        }
        findViewById<ImageView>(R.id.btn_clean)?.click {
            findViewById<EditText>(R.id.et_tag)?.apply {
                // Clearing the text fires afterTextChanged with empty input, which calls search(),
                // so the clear button also resets both lists.
                setText("")
            }
            showSoftKeyboard(findViewById<EditText>(R.id.et_tag))
        }
        findViewById<TextView>(R.id.btn_cancel)?.click {
            finish()
        }
        findViewById<MagicIndicator>(R.id.view_pager_title)?.also { magicIndicator ->
            val navigator = CommonNavigator(this)
            pagerTitleAdapter = IslandSearchPagerTitleAdapter().apply {
                onClickListener = object : IslandSearchPagerTitleAdapter.OnClickListener {
                    override fun onClick(position: Int) {
                        // Jumps without animation, then onPageChange(true) forces a reload, so
                        // tapping the tab that is already selected also refreshes it.
                        if (position != currentPosition) {
                            findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(position, false)
                        }
                        onPageChange(true)
                    }
                }
            }
            navigator.adapter = pagerTitleAdapter
            magicIndicator.navigator = navigator
        }
        // Keeps the indicator in step with the pager's scrolling and selection.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.view_pager_title), findViewById<ViewPager4App>(R.id.view_pager))
        findViewById<ViewPager4App>(R.id.view_pager)?.apply {
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // A swipe passes isClick as false, so the page reloads only when its list is
                    // empty.
                    onPageChange()
                }
            })
            pagerAdapter = object : BasePagerAdapter<SearchTab>() {
                // Each tab gets its own GeneralListView with pull-to-refresh disabled; loading
                // happens only through loadData calls from onPageChange.
                override fun itemView(container: ViewGroup, position: Int, data: SearchTab): View {
                    return GeneralListView(container.context).apply {
                        onCreate()
                        setCanRefresh(false)
                        when {
                            data.isTypeUser() -> {
                                // Allows up to 30 recycled item views of the default type.
                                setMaxRecycledViews(R.id.view_default_item, 30)
                                setListAdapter(searchUserAdapter)
                                dataProvider = object : GeneralListView.DataProvider() {
                                    override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                                        searchUser(isRefresh, callback)
                                    }
                                }
                            }
                            data.isTypeTag() -> {
                                setMaxRecycledViews(R.id.view_default_item, 30)
                                setListAdapter(searchTagAdapter)
                                dataProvider = object : GeneralListView.DataProvider() {
                                    override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                                        searchTag(isRefresh, callback)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            setAdapter(pagerAdapter)
        }
    }

    override fun initViewData() {
        // Registers all four presenters with the base activity before any request is made.
        addPresenters(userSearchPresenter, searchTagsPresenter, checkTagPresenter, userFollowPresenter)
        refreshDefault(true)
        // The tag tab is always added first, so position 0 is always tags; the user tab exists
        // only when isSearch is set.
        val searchTabs = mutableListOf<SearchTab>()
        searchTabs.add(SearchTab().apply {
            name = "岛Tag"
            type = SearchTab.TYPE_TAG
        })
        if (params.isSearch) {
            searchTabs.add(SearchTab().apply {
                name = "岛民"
                type = SearchTab.TYPE_USER
            })
        }
        pagerTitleAdapter.setData(searchTabs)
        pagerAdapter.setData(searchTabs)
        findViewById<ViewPager4App>(R.id.view_pager)?.apply {
            // Matches the number of tabs, so the pager keeps every page alive and the user tab's
            // list is not destroyed when tags are shown.
            offscreenPageLimit = searchTabs.size
        }
        findViewById<MagicIndicator>(R.id.view_pager_title)?.apply {
            // With a single tab, the post-creation case, the title strip is hidden.
            visibility = if (searchTabs.size > 1) View.VISIBLE else View.GONE
        }
        // The keyboard is shown through addJob(200) instead of directly.
        addJob(200) {
            showSoftKeyboard(findViewById<EditText>(R.id.et_tag))
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun refreshDefault(isFirstLoad: Boolean = false) {
        findViewById<LinearLayout>(R.id.layout_view_pager)?.apply {
            visibility = View.INVISIBLE
        }
        if (params.isSearch) {
            findViewById<LinearLayout>(R.id.layout_view_pager)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.layout_empty_users)?.apply {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
                visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
                visibility = if (searchTagAdapter.itemCount == 0 || searchTagAdapter.itemCount > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * Runs when the field or its container is touched: it shows the pager, hides the user empty
     * layout and shows the tag empty layout only outside the search scenario while the tag list
     * has no items.
     */
    private fun showSearch() {
        showSoftKeyboard(findViewById<EditText>(R.id.et_tag))
        findViewById<LinearLayout>(R.id.layout_view_pager)?.apply {
            visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_empty_users)?.apply {
            visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
            visibility = if (params.isSearch || searchTagAdapter.itemCount != 0) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
    }

    private val currentPosition: Int
        get() = findViewById<ViewPager4App>(R.id.view_pager)?.currentItem ?: 0

    /**
     * Hides the empty layout that belongs to every non-current tab, then reloads the current list
     * when forced or when it is empty. Example: tabs [tag, user] with current 1 hides
     * layout_empty_tags for i = 0, then refreshes the user list only if isClick is true or it is
     * empty. Any tab that is not a user tab is treated as tags here.
     */
    internal fun onPageChange(isClick: Boolean = false) {
        for (i in 0 until pagerTitleAdapter.count) {
            val o = pagerTitleAdapter.getItem(i)
            if (i != currentPosition) {
                if (o.isTypeUser()) {
                    findViewById<LinearLayout>(R.id.layout_empty_users)?.apply {
                        visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
                        visibility = View.GONE
                    }
                }
            }
        }
        pagerAdapter.getView(currentPosition)?.let {
            if (it is GeneralListView) {
                if (isClick || it.isListEmpty()) {
                    it.loadData(true)
                }
            }
        }
    }

    /**
     * Clears both adapters and disposes both search presenters, printing and ignoring anything
     * they throw, then force-reloads only the current page; the other tab is left with an emptied
     * adapter.
     */
    private fun search() {
        searchUserAdapter.setData(mutableListOf())
        searchTagAdapter.setData(mutableListOf())
        try {
            userSearchPresenter.dispose()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        try {
            searchTagsPresenter.dispose()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        onPageChange(true)
    }

    private fun getTagKeyword(): String {
        // Returns the trimmed text, or an empty string when the field is missing; an empty result
        // makes both loaders skip the request.
        return findViewById<EditText>(R.id.et_tag)?.textTrim() ?: ""
    }

    /**
     * Paging cursor from the last user response; an empty value means there are no more pages, and
     * a refresh resets it.
     */
    private var searchUserNext = ""
    /**
     * Loads one page of users for the current keyword and reports the outcome through callback in
     * the form GeneralListView expects. An empty keyword clears the list and reports an empty
     * success without any request.
     */
    internal fun searchUser(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        val key = getTagKeyword()
        if (key.isEmpty()) {
            searchUserAdapter.setData(mutableListOf())
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
            return
        }
        findViewById<LinearLayout>(R.id.layout_view_pager)?.apply {
            visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_empty_users)?.apply {
            visibility = View.GONE
        }
        if (isRefresh) {
            try {
                userSearchPresenter.dispose()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
            // On refresh an empty success is reported at once, before the request, and the cursor
            // is reset so the first page is fetched.
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
            searchUserNext = ""
        } else {
            // A load-more with no cursor sends no request; an empty success, scheduled through
            // addJob(200), tells the list there is nothing more to load.
            if (searchUserNext.isEmpty()) {
                addJob(200) {
                    callback(GeneralListView.LoadDataResponse().apply {
                        isSuccess = true
                        isDataEmpty = true
                        endText = ""
                    })
                }
                return
            }
        }
        // The keyword is read again from the field instead of reusing key; both hold the same
        // trimmed text unless the field changed in between.
        GrowingIOTrackHelper.search_text_input(getTagKeyword(), params.from)
        // A null result or null next leaves an empty cursor, which ends paging. A refresh replaces
        // the adapter data, while a later page is appended.
        userSearchPresenter.userSearchUser(getTagKeyword(), searchUserNext, success = { result ->
            searchUserNext = result?.next.orEmpty()
            if (isRefresh) {
                searchUserAdapter.setData(result?.data)
            } else {
                searchUserAdapter.addDataRangeChanged(result?.data)
            }
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = result?.data.isNullOrEmpty()
                endText = ""
            })
            findViewById<LinearLayout>(R.id.layout_empty_users)?.apply {
                // The "no users" layout appears only when the first page comes back empty, never
                // after an empty later page.
                visibility = if (isRefresh && result?.data.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }, error = {
            findViewById<LinearLayout>(R.id.layout_empty_users)?.apply {
                visibility = View.GONE
            }
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = false
                isDataEmpty = true
                // Picks the empty-view variant from the error kind, checking the no-network case
                // before the general network case, with a server error as the default; its retry
                // forces a reload of the current tab.
                emptyParams = when {
                    it.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                    it.isNetworkError() -> EmptyView.Params.genSocketError()
                    else -> EmptyView.Params.genServerError()
                }.apply {
                    clickListener = {
                        onPageChange(true)
                    }
                }
            })
        })
    }

    /**
     * Paging cursor for tags: the id of the last tag in the previous page. For example, a page
     * ending with id "t9" makes the next request pass "t9", and an empty page sets "" and stops
     * paging.
     */
    private var searchTagNext = ""
    /**
     * Mirrors searchUser for tags, with the same empty-keyword, refresh and load-more rules, but
     * it toggles layout_empty_tags and also sends params.tag_filter with each request.
     */
    internal fun searchTag(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        val key = getTagKeyword()
        if (key.isEmpty()) {
            searchTagAdapter.setData(mutableListOf())
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
            return
        }
        findViewById<LinearLayout>(R.id.layout_view_pager)?.apply {
            visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
            visibility = View.GONE
        }
        if (isRefresh) {
            try {
                searchTagsPresenter.dispose()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = true
                endText = ""
            })
            searchTagNext = ""
        } else {
            if (searchTagNext.isEmpty()) {
                addJob(200) {
                    callback(GeneralListView.LoadDataResponse().apply {
                        isSuccess = true
                        isDataEmpty = true
                        endText = ""
                    })
                }
                return
            }
        }
        GrowingIOTrackHelper.search_text_input(getTagKeyword(), params.from)
        searchTagsPresenter.searchTags(getTagKeyword(), params.tag_filter, searchTagNext, success = {
            searchTagNext = if (it.isNullOrEmpty()) "" else it.last().id
            if (isRefresh) {
                searchTagAdapter.setData(it)
            } else {
                searchTagAdapter.addDataRangeChanged(it)
            }
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = true
                isDataEmpty = it.isNullOrEmpty()
                endText = ""
            })
            findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
                visibility = if (isRefresh && it.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }, error = {
            findViewById<LinearLayout>(R.id.layout_empty_tags)?.apply {
                visibility = View.GONE
            }
            callback(GeneralListView.LoadDataResponse().apply {
                isSuccess = false
                isDataEmpty = true
                emptyParams = when {
                    it.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                    it.isNetworkError() -> EmptyView.Params.genSocketError()
                    else -> EmptyView.Params.genServerError()
                }.apply {
                    clickListener = {
                        onPageChange(true)
                    }
                }
            })
        })
    }

    /**
     * Only a success callback is passed, so func runs only when the check succeeds; it may receive
     * null, which the tag selection treats as "not existing".
     */
    internal fun checkTag(name: String, func: (tag: Tag?) -> Unit) {
        checkTagPresenter.checkTag(name, success = {
            func(it)
        })
    }

    override fun finish() {
        super.finish()
        // Applies the fade on every close, including the finish calls made after picking a tag.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }

    override fun touchOutsideHideKeyboard(): Boolean {
        // Returns false, so this screen does not hide the keyboard on outside touches; the
        // keyboard is shown and hidden only by the explicit calls above.
        return false
    }

}
