package com.rentevio.android.utils.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.MessageSender
import com.rentevio.android.nim.message.model.ShareTeamYunyingContent
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.mvp.UserCouldDirectMessagePresenter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserSearchPresenter
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.trello.rxlifecycle2.android.ActivityEvent
import com.yalantis.ucropisland.util.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.util.concurrent.TimeUnit
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 分享到岛友
class ShareToFriendActivity : BaseActivity() {
    companion object {
        private const val KEY_FROM_SESSION_ID = "fromSessionId"
        private const val KEY_FILTER_USERS = "filterUsers"

        private const val ANIMATION_DURATION = 300L // ms
        /**
         * Set in initViewData and cleared in onDestroy; setData polls it so the ShareOption, which
         * is not put into the Intent, can reach the running screen.
         */
        private var instance: ShareToFriendActivity? = null

        /**
         * Starts the screen and delivers the option afterwards; fromSessionId and the filter list
         * travel as Intent extras, and getFilterUsers reads the filter list back.
         */
        fun newInstance(
                context: Context,
                option: ShareOption,
                fromSessionId: String? = null,
                filterUsers: ArrayList<String>? = null
        ) {
            @Suppress("NAME_SHADOWING")
            val filterUsers = filterUsers ?: ArrayList<String>()
            // System conversation ids are appended to the filter list, so searchUser drops them
            // from results; when the caller passes a list, that same list object is the one
            // extended.
            filterUsers.addAll(DbHelper.getAppConfig().systemConversations)
            val intent = Intent(context, ShareToFriendActivity::class.java)
            intent.putExtra(KEY_FROM_SESSION_ID, fromSessionId)
            intent.putExtra(KEY_FILTER_USERS, filterUsers)
            context.startActivity(intent)
            if (context is Activity) {
                // The up_in enter animation pairs with the down_out exit set in finish.
                context.overridePendingTransition(R.anim.up_in, 0)
            }
            // 页面创建完成后才有 instance，这里异步设置分享数据
            setData(option)
        }

        @SuppressLint("CheckResult")
        private fun setData(option: ShareOption) {
            Observable.timer(200L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                instance?.apply {
                    shareOption = option
                } ?: run {
                    setData(option)
                }
            }
        }
    }

    /**
     * getShareData is read only when the user picks a target, not when the screen opens; onShare
     * is called after a message has been sent.
     */
    interface ShareOption {
        fun getShareData(): ShareData?
        fun onShare()
    }

    /**
     * A pager tab: name is the title shown, and type selects the data source in getUserProfiles; a
     * type matching none of the three constants makes all three flags false.
     */
    class Tab : Serializable {
        companion object {
            const val TYPE_RECENT_CONTACTS = "recentContacts"
            const val TYPE_FOLLOWINGS = "followings"
            const val TYPE_FOLLOWERS = "followers"
        }

        var name = ""
        var type = ""

        val isRecentContacts: Boolean
            get() {
                return type == TYPE_RECENT_CONTACTS
            }

        val isFollowing: Boolean
            get() {
                return type == TYPE_FOLLOWINGS
            }

        val isFollowers: Boolean
            get() {
                return type == TYPE_FOLLOWERS
            }
    }

    /**
     * Stays null until setData delivers it; share shows a failure toast if a target is picked
     * before then.
     */
    private var shareOption: ShareOption? = null
    /**
     * Both adapters are assigned in initViewBindClick, which must run before initViewData and
     * onDestroy touch them, or reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: ShareToFriendPagerAdapter
    private lateinit var pagerTitleAdapter: ShareToFriendPagerTitleAdapter
    internal val userProfilePresenter = UserProfilePresenter()
    private val userFollowPresenter = UserFollowPresenter()
    private val userSearchPresenter = UserSearchPresenter()
    private val userCouldDirectMessagePresenter = UserCouldDirectMessagePresenter()
    /**
     * Created on first use; row clicks go to SearchListItemClickListener, which is given this
     * activity.
     */
    private val searchListAdapter by lazy {
        val searchListAdapter = ShareToFriendListAdapter(LinearLayoutHelper())
        searchListAdapter.setOnItemClickListener(SearchListItemClickListener(this))
        searchListAdapter
    }
    /**
     * Cursor for search paging: "" means start over or no further page, otherwise the next value
     * from the last search response.
     */
    private var lastId = ""
    private val pageCount = 20


    override fun layoutContentResID(): Int {
        return R.layout.activity_share_to_friend
    }

    /**
     * Trimmed keyword, or "" if the field is missing; both searchUser and finish branch on it.
     */
    private fun getUserKeyword(): String {
        return findViewById<EditText>(R.id.et_user)?.textTrim() ?: ""
    }

    /**
     * Reads the Intent extra afresh on each call and falls back to an empty list.
     */
    internal fun getFilterUsers(): ArrayList<String> {
        return intent.getStringArrayListExtra(KEY_FILTER_USERS) ?: return ArrayList<String>()
    }

    /**
     * Falls back to 0 when the pager view is missing.
     */
    private fun getCurrentPosition(): Int {
        return findViewById<ViewPager>(R.id.view_pager)?.currentItem ?: 0
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        findViewById<EditText>(R.id.et_user)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit shows the clear button only while text is present and reloads the
                // search list, whose data provider below routes into searchUser.
                findViewById<ImageView>(R.id.btn_clean)?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                findViewById<GeneralListView>(R.id.view_search_list)?.loadData(true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<ImageView>(R.id.btn_clean)?.click {
            // Clearing the text fires afterTextChanged, so searchUser takes its empty-keyword
            // branch and shows the tabs again.
            findViewById<EditText>(R.id.et_user)?.setText("")
        }
        findViewById<MagicIndicator>(R.id.view_pager_title)
                ?.apply {
                    val commonNavigator = CommonNavigator(this@ShareToFriendActivity)
                    val pagerTitleAdapter = ShareToFriendPagerTitleAdapter()
                    pagerTitleAdapter.onClickListener = object : ShareToFriendPagerTitleAdapter.OnClickListener {
                        override fun onClick(position: Int) {
                            // Jumps without animation only when a different tab is tapped; the
                            // refresh is forced in either case, so tapping the current tab reloads
                            // it.
                            if (position != getCurrentPosition()) {
                                this@ShareToFriendActivity.findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(position, false)
                            }
                            onPageChange(true)
                        }
                    }
                    this@ShareToFriendActivity.pagerTitleAdapter = pagerTitleAdapter
                    commonNavigator.adapter = pagerTitleAdapter
                    navigator = commonNavigator
                }
        // Keeps the title indicator in step with swipes on the pager.
        ViewPagerHelper.bind(findViewById(R.id.view_pager_title), findViewById(R.id.view_pager))
        findViewById<ViewPager>(R.id.view_pager)
                ?.apply {
                    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageSelected(position: Int) {
                            // A swipe refreshes without forcing, so the list view decides whether
                            // to reload.
                            onPageChange()
                        }
                    })
                    pagerAdapter = ShareToFriendPagerAdapter().apply {
                        // Bridges the list pages to this activity: loads go to getUserProfiles and
                        // picks go to shareTo.
                        dataProvider4List = object : ShareToFriendListView.DataProvider() {
                            override fun loadData(params: ShareToFriendListView.Params, callback: (ShareToFriendListView.LoadDataResponse) -> Unit) {
                                getUserProfiles(params, callback)
                            }

                            override fun shareTo(sessionId: String?, sessionTypeEnum: SessionTypeEnum?, nickname: String?) {
                                this@ShareToFriendActivity.shareTo(sessionId, sessionTypeEnum, nickname)
                            }
                        }
                    }
                    this.adapter = pagerAdapter
                }
        findViewById<GeneralListView>(R.id.view_search_list)
                ?.apply {
                    onCreate()
                    // Pull-to-refresh is off; reloads come only from text changes via
                    // loadData(true).
                    setCanRefresh(false)
                    setMaxRecycledViews(R.id.activity_share_to_friend_list_item, 30)
                    setListAdapter(searchListAdapter)
                    setDataProvider(object : GeneralListView.DataProvider() {
                        override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                            searchUser(isRefresh, callback)
                        }
                    })
                }
    }

    /**
     * Publishing instance here unblocks the setData polling. Tabs are built in a fixed order, so
     * index 0 is always recent contacts.
     */
    override fun initViewData() {
        addPresenters(userProfilePresenter, userFollowPresenter, userSearchPresenter, userCouldDirectMessagePresenter)
        instance = this
        val tabRecentContacts = Tab().apply {
            name = "最近联系"
            type = Tab.TYPE_RECENT_CONTACTS
        }
        val tabFollowings = Tab().apply {
            name = "我关注的"
            type = Tab.TYPE_FOLLOWINGS
        }
        val tabFollowers = Tab().apply {
            name = "关注我的"
            type = Tab.TYPE_FOLLOWERS
        }
        val pagerData: ArrayList<Tab> = arrayListOf(tabRecentContacts, tabFollowings, tabFollowers)
        pagerTitleAdapter.setData(pagerData)
        pagerAdapter.setData(pagerData)
        // A limit equal to the tab count keeps all three pages alive, so getView can find any of
        // them in onPageChange and onDestroy.
        findViewById<ViewPager>(R.id.view_pager)?.offscreenPageLimit =
                pagerData.size
        // After the 300 ms enter animation, selects the first tab. Setting the item the pager
        // already shows does not fire onPageSelected, so the first load is forced here.
        addJob(ANIMATION_DURATION) {
            findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(0, false)
            if (getCurrentPosition() == 0) {
                onPageChange(true)
            }
        }
    }

    internal fun onPageChange(forceRefresh: Boolean = false) {
        // Guards against an index outside the adapter before asking the page view to refresh.
        if (getCurrentPosition() in 0 until pagerAdapter.count) {
            (pagerAdapter.getView(getCurrentPosition()) as? ShareToFriendListView)?.refresh(forceRefresh)
        }
    }

    /**
     * Chooses the source by tab type and always answers through callback, either directly or
     * through a handler given the callback and this activity.
     */
    private fun getUserProfiles(params: ShareToFriendListView.Params, callback: (ShareToFriendListView.LoadDataResponse) -> Unit) {
        val lastId = params.lastId
        val count = params.count
        if (params.isRecentContacts()) {
            // Recent contacts come back in one batch, so any request with a cursor is for a
            // further page; it is answered as an empty success, whose empty view offers a click
            // that forces a reload.
            if (!lastId.isNullOrEmpty()) {
                ShareToFriendListView.LoadDataResponse().apply {
                    isSuccess = true
                    emptyParams = EmptyView.Params.genEmpty().apply {
                        errorText = "还没有最近联系的人"
                        clickListener = {
                            onPageChange(true)
                        }
                    }
                }.also { callback.invoke(it) }
                return
            }
            // Queries recent sessions from the NIM message service; RecentContactsCallback
            // converts the result and calls back.
            NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(
                    RecentContactsCallback(callback, this))
        } else if (params.isFollowing()) {
            // Paged by cursor and count for the logged-in uid; following and follower loads share
            // one error handler.
            userFollowPresenter.getUserFollows(AppToken.getInstance().uid, lastId, count, FollowingListHandler(callback, this), UserProfilesErrorHandler(callback, this))
        } else if (params.isFollowers()) {
            userFollowPresenter.getUserFans(AppToken.getInstance().uid, lastId, count, FollowerListHandler(callback, this), UserProfilesErrorHandler(callback, this))
        } else {
            // Any other tab type gets an empty success with the default empty view.
            ShareToFriendListView.LoadDataResponse().apply {
                isSuccess = true
                emptyParams = EmptyView.Params.genEmpty()
            }.also { callback.invoke(it) }
        }
    }

    /**
     * Has three paths: an empty keyword swaps back to the tabs; a refresh restarts from the first
     * page; a load-more with no cursor stops. Each path ends the list's loading state through
     * callback.
     */
    private fun searchUser(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        val keyword = getUserKeyword()
        val isEmpty = keyword.isEmpty()
        if (isEmpty) {
            // Clears earlier results so they don't reappear on the next search.
            searchListAdapter.setData(ArrayList<ShareToFriendListAdapter.ItemData>())
            // 结束刷新
            val loadDataResponse = GeneralListView.LoadDataResponse()
            loadDataResponse.success = true
            loadDataResponse.setDataEmpty(true)
            loadDataResponse.endText = ""
            callback.invoke(loadDataResponse)
            findViewById<LinearLayout>(R.id.layout_tab_content)?.visibility =
                    View.VISIBLE
            findViewById<GeneralListView>(R.id.view_search_list)?.visibility =
                    View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.layout_tab_content)?.visibility = View.GONE
        findViewById<GeneralListView>(R.id.view_search_list)?.visibility = View.VISIBLE
        // A refresh disposes pending search requests first, printing but ignoring any error, so a
        // reply for an older keyword is not applied. It then ends the refresh at once, resets the
        // cursor and falls through to fetch the first page.
        if (isRefresh) {
            try {
                userSearchPresenter.dispose()
            } catch(e: Throwable) {
                e.printStackTrace()
            }
            // 结束刷新
            val loadDataResponse = GeneralListView.LoadDataResponse()
            loadDataResponse.success = true
            loadDataResponse.setDataEmpty(true)
            loadDataResponse.endText = ""
            callback.invoke(loadDataResponse)
            lastId = ""
        } else if (lastId.isEmpty()) {
            // 结束刷新
            val loadDataResponse = GeneralListView.LoadDataResponse()
            loadDataResponse.success = true
            loadDataResponse.setDataEmpty(true)
            loadDataResponse.endText = ""
            callback.invoke(loadDataResponse)
            return
        }
        // Records the keyword with this screen's source label for analytics.
        GrowingIOTrackHelper.search_text_input(getUserKeyword(), "分享岛友")
        userSearchPresenter.userSearchFollow(getUserKeyword(), lastId,
                {
                    // Stores the next cursor; a missing response or missing next value leaves "",
                    // which ends paging at the check above.
                    lastId = it?.next ?: ""
                    val profiles = ArrayList<UserProfile>()
                    profiles.addAll(it?.data?.filter {
                        // Drops any user whose uid is in the filter list; the list is re-read from
                        // the Intent for each profile.
                        !getFilterUsers().any {filterUser-> filterUser == it.uid }
                    } ?: ArrayList())
                    ArrayList<ShareToFriendListAdapter.ItemData>().apply {
                        addAll(profiles.map {
                            ShareToFriendListAdapter.ItemData().apply {
                                userProfile = it
                                sessionTypeEnum = SessionTypeEnum.P2P
                            }
                        })
                    }.run {
                        // A refresh replaces the rows, while a later page is appended.
                        if (isRefresh) {
                            searchListAdapter.setData(this)
                        } else {
                            searchListAdapter.addDataRangeChanged(this)
                        }
                    }
                    // 结束刷新
                    val loadDataResponse = GeneralListView.LoadDataResponse()
                    loadDataResponse.success = true
                    // Emptiness is judged on the raw response, before filtering. For example, a
                    // page of 3 users who are all filtered adds no rows but is not reported as
                    // empty.
                    loadDataResponse.setDataEmpty(it?.data.isNullOrEmpty())
                    loadDataResponse.endText = ""
                    callback.invoke(loadDataResponse)
                }, SearchUserErrorCallback(callback, this))
    }

    internal fun shareTo(sessionId: String?, sessionTypeEnum: SessionTypeEnum?, nickname: String?) {
        // Asks the server whether this session id may be messaged, passing "" for a null id; a
        // null reply does nothing, and a refusal shows the server's message.
        userCouldDirectMessagePresenter.userCouldDirectMessage(sessionId ?: "", {
            it ?: return@userCouldDirectMessage
            if (it.result) {
                share(sessionId, sessionTypeEnum, nickname)
            } else {
                toast(it.message)
            }
        })
    }

    private fun share(sessionId: String?, sessionTypeEnum: SessionTypeEnum?, nickname: String?) {
        // Silently ignores a target without an id or session type.
        if (sessionId == null || sessionId.isEmpty() || sessionTypeEnum == null) {
            return
        }
        val shareOption = shareOption
        if (shareOption == null) {
            toast("分享失败")
            return
        }
        val shareData = shareOption.getShareData()
        if (shareData == null) {
            toast("分享失败")
            return
        }
        // Each branch checks its payload and shows a failure toast if it is missing, then sends
        // only after the confirm dialog. A ShareData subtype not listed here does nothing.
        when (shareData) {
            is ShareDataIMMessage -> {
                val originMessage: IMMessage? = shareData.message
                if (originMessage == null) {
                    toast("分享失败")
                } else {
                    // A null result means this message type cannot be forwarded, so a separate
                    // toast is shown.
                    val message = MessageGender.createForwardMessage(sessionId, sessionTypeEnum, originMessage)
                    if (null == message) {
                        toast("该类型不支持转发")
                    } else {
                        shareConfirm(nickname) {
                            sendMessage(message, sessionId, sessionTypeEnum)
                        }
                    }
                }
            }
            is ShareDataTeamYunying -> {
                val team = shareData.team
                if (team == null) {
                    toast("邀请失败")
                    return
                }
                val teamId = team.id
                // Builds the invite card from the team id, its icon and an invitation text
                // containing the team name.
                val shareTeamYunyingContent = ShareTeamYunyingContent(teamId)
                shareTeamYunyingContent.setImage(team.icon)
                shareTeamYunyingContent.setContent("邀请你加入" + team.name)
                val message = MessageGender.createCustomMessage4ShareTeamYunying(sessionId, sessionTypeEnum, shareTeamYunyingContent)
                if (null == message) {
                    toast("邀请失败")
                } else {
                    shareConfirm(nickname) {
                        sendMessage(message, sessionId, sessionTypeEnum)
                    }
                }
            }
            is ShareDataImage -> {
                val url = shareData.url
                if (url == null) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname) {
                    showLoading()
                    // Glide's get() blocks, so the download runs on the io scheduler; the chain is
                    // disposed if the activity is destroyed first.
                    Observable.just(url).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).map {
                        Glide.with(this).load(it).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                        if (it.exists()) {
                            val options = BitmapFactory.Options()
                            // Bounds-only decoding reads just the header to learn the MIME type,
                            // without loading pixels.
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(it.absolutePath, options)
                            // Takes the part after "image/" as the extension. For example,
                            // image/jpeg gives jpeg, so the copy is written to the temp folder as
                            // the current millis followed by ".jpeg".
                            val imgType = options.outMimeType.substring("image/".length, options.outMimeType.length)
                            val newPath = PathUtils.getTempFolder() + System.currentTimeMillis() + "." + imgType
                            // Copies the downloaded cache file to that new path, so the file sent
                            // has an extension matching its decoded type.
                            FileUtils.writeFile(it, newPath)
                            val file = File(newPath)
                            val message = MessageGender.createImageMessage4Gallery(sessionId, sessionTypeEnum, file)
                            sendMessage(message, sessionId, sessionTypeEnum)
                            dismissLoading()
                        } else {
                            toast("分享失败")
                            dismissLoading()
                        }
                    }, {
                        toast("分享失败")
                        dismissLoading()
                    })
                }
            }
            is ShareDataFeed -> {
                val feed = shareData.feed
                if (feed == null) {
                    toast("分享失败")
                    return
                }
                // This branch and the ones below pass an action object that does the sending when
                // the dialog is confirmed; each is given this activity.
                shareConfirm(nickname, ShareFeedAction(feed, sessionId, sessionTypeEnum, this))
            }
            is ShareDataTag -> {
                val tag = shareData.tag
                if (tag == null) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname, ShareIslandAction(sessionId, sessionTypeEnum, tag, this))
            }
            is ShareDataPassport -> {
                val passport = shareData.userProfile
                if (passport == null) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname, SharePassportAction(sessionId, sessionTypeEnum, passport, this))
            }
            is ShareDataTeam -> {
                val teamId = shareData.teamId
                if (teamId == null || teamId.isEmpty()) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname, ShareTeamAction(teamId, this, sessionId, sessionTypeEnum))
            }
            is ShareDataIslandRank -> {
                val islandRank = shareData.islandRank
                if (islandRank == null) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname, ShareIslandRankSender(sessionId, sessionTypeEnum, islandRank, this))
            }
            is ShareDataIslandTv -> {
                val model = shareData.tvFeedModel
                if (model == null) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname, ShareIslandTvSender(sessionId, sessionTypeEnum, model, this))
            }
            is ShareDataClubRoom -> {
                val room = shareData.clubRoom
                if (room == null) {
                    toast("分享失败")
                    return
                }
                shareConfirm(nickname, ShareClubRoomAction(sessionId, sessionTypeEnum, room, this))
            }
        }
    }

    /**
     * Shows the target's nickname in the dialog; func runs through ShareConfirmListener, which is
     * attached to the dialog.
     */
    fun shareConfirm(nickname: String?, func: () -> Unit) {
        ShareConfirmDialog(this).apply {
            setOnItemListener(ShareConfirmListener(func))
        }.show(nickname)
    }

    internal fun sendMessage(message: IMMessage, sessionId: String, sessionTypeEnum: SessionTypeEnum) {
        // Sends with this screen's source label, then posts a SendMessage event carrying the
        // message on EventBus.
        MessageSender.sendMessage(message, "分享-岛友")
        EventBus.getDefault().post(EventModel(EventCode.SendMessage, message, ""))
        toast("分享成功")
        shareOption?.onShare()
        // Clears the keyword before finish, because finish only clears a non-empty keyword and
        // returns without closing.
        findViewById<EditText>(R.id.et_user)?.setText("")
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when(eventModel.eventCode) {
            EventCode.ImMessageError -> {
                val sessionId = eventModel.`object`.let {
                    if (!it.isNullOrEmpty()) {
                        it[0] as? String ?: return
                    } else ""
                }
                userCouldDirectMessagePresenter.userCouldDirectMessage(sessionId, EventReceiveHandler)
            }
            else -> {
            }
        }
    }

    override fun finish() {
        // 如果输入了搜索关键字，先清空关键字
        if (getUserKeyword().isNotEmpty()) {
            findViewById<EditText>(R.id.et_user)?.apply {
                setText("")
            }
            return
        }
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    override fun onDestroy() {
        // Cleared first so a pending setData tick cannot hand the option to this destroyed screen.
        instance = null
        super.onDestroy()
        findViewById<GeneralListView>(R.id.view_search_list)?.run {
            onDestroy()
        }
        // Destroys each pager page that is a BaseView, as well as the search list above.
        val count = pagerAdapter.count
        for (i in 0 until count) {
            (pagerAdapter.getView(i) as? BaseView)?.onDestroy()
        }
    }
}
