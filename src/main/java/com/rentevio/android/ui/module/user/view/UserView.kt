/*
 * Renders one user's profile page as a custom view: a collapsing header with the profile details,
 * relation buttons and a tabbed pager of that user's feed and favourite lists. The host must call
 * initViewBindClick to wire the views and initViewData to register the presenters and build the
 * tabs. After that, profile data comes from loadUserProfile (on each onResume, or at once on the
 * home page) and is drawn by refreshUserProfileContent. The pager's lists fetch their pages
 * through data providers that call back into this view's presenters. EventBus events keep the
 * follow, block and favourite state in sync, matched by user id or by this instance's timeFlag.
 */
package com.rentevio.android.ui.module.user.view

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.data.utils.GuideFollowHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.UserBlockParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.ui.activity.SoundValueIntroActivity
import com.rentevio.android.ui.base.BasePopupActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.constellation
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexManyN2OneN
import com.rentevio.android.ui.extensions.regexN2Empty
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setImageSimple
import com.rentevio.android.ui.extensions.setLinearGradientDrawableBackgroundForProfile
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.internal.TvBoxAdapter
import com.rentevio.android.ui.module.setting.activity.SettingActivity
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.user.activity.UserContactsActivity
import com.rentevio.android.ui.module.user.activity.UserExtensionActivity
import com.rentevio.android.ui.module.user.activity.UserIslandTvXingActivity
import com.rentevio.android.ui.module.user.activity.UserProfileMoreActivity
import com.rentevio.android.ui.module.user.activity.UserSettingActivity
import com.rentevio.android.ui.module.user.activity.UserVisitingCardActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.module.user.view.internal.userview.UserViewIslandTitleView
import com.rentevio.android.ui.module.user.view.internal.userview.UserViewPagerAdapter
import com.rentevio.android.ui.module.user.view.internal.userview.UserViewPagerTitleAdapter
import com.rentevio.android.ui.mvp.FavoriteCheckPresenter
import com.rentevio.android.ui.mvp.FavoriteDeletePresenter
import com.rentevio.android.ui.mvp.FeedPresenter
import com.rentevio.android.ui.mvp.FeedsPresenter
import com.rentevio.android.ui.mvp.IVideosCountPresenter
import com.rentevio.android.ui.mvp.IVideosGetFavPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.mvp.UserBlockPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserTagsPresenter
import com.rentevio.android.ui.view.imagewatcher.ImageWatcher
import com.rentevio.android.ui.view.imagewatcher.ImageWatcherKit
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.ui.view.widget.TitleFrameLayout
import com.rentevio.android.ui.view.widget.ViewPager4App
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.File
import java.io.Serializable
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户中心
 */
class UserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs){
    init {
        // Inflates with attachToRoot true, so every child of the layout becomes a descendant of
        // this view, and the findViewById calls throughout the class search it directly.
        LayoutInflater.from(context).inflate(R.layout.view_user, this, true)
    }

    /**
     * Serializable launch arguments for the page. A Params instance is assigned as a whole through
     * the params setter, so that setter's reset logic runs.
     */
    open class Params : Serializable{
        companion object{
            const val SCENE_HOME_PAGE = "home_page"

        }
        var userProfile: UserProfile? = null
            set(value) {
                // A null profile becomes an empty UserProfile, so readers never see null after
                // assignment. When the profile reports isMyself, the profile held by AppToken is
                // stored in place of the one passed in.
                val targetUserProfile = value ?: UserProfile()
                field = if (targetUserProfile.isMyself) AppToken.getInstance().userProfile else targetUserProfile
            }
        /**
         * Compared against SCENE_HOME_PAGE by isHomePage. Any other value, including the default
         * empty string, means the page was opened from somewhere else.
         */
        var scene = ""
        var from = ""
        /** 其它因素导致的进入个人详情页后来的默认tab*/
        var gotoTabType = Tab.TYPE_FEED
        /** 是否为主页*/
        val isHomePage:Boolean
            get() = scene == SCENE_HOME_PAGE
    }

    /**
     * Describes one pager tab. The type values 0, 1 and 2 decide which list the tab shows and
     * which exposure label growingIOListExposure reports.
     */
    class Tab : Serializable{
        companion object{
            const val TYPE_FEED = 0
            const val TYPE_TV = 1
            const val TYPE_FAVORITE = 2

        }
        var name = ""
        var count = 0
        var type = TYPE_FEED
    }
    /**
     * Host hook. It is reached through the feed list provider's onSuperAcquaint, which forwards
     * only when dataProvider is set.
     */
    abstract class DataProvider{
        abstract fun onSuperAcquaint()

    }
    var params:Params = Params()
        set(value) {
            field = value
            userProfile = UserProfile()
            /** 设置完新的参数*/
            val appBarLayout = findViewById<AppBarLayout>(R.id.layout_app_bar)
            val layoutParams = appBarLayout?.layoutParams ?: return
            if (layoutParams is CoordinatorLayout.LayoutParams){
                layoutParams.behavior?.also {
                    if (it is AppBarLayout.Behavior){
                        // Only a collapsed or partly collapsed bar is touched. It resets the
                        // behaviour offset to 0 and then expands the bar without animation (the
                        // second argument is false), so a reused view starts fully open.
                        if (it.topAndBottomOffset != 0){
                            /** 恢复展开状态*/
                            it.topAndBottomOffset = 0
                            findViewById<AppBarLayout>(R.id.layout_app_bar)?.setExpanded(true,false)
                        }
                    }
                }
            }
        }

    var dataProvider:DataProvider? = null
    /** 界面是否已经初始化过isFollow*/
    private var isInitFollowed = false
    /**
     * Falls back to page 0 when the pager is not found, so onPageChange and onResume always get a
     * usable index.
     */
    internal fun getCurrentPosition():Int{
        return findViewById<ViewPager4App>(R.id.view_pager)?.currentItem?:0
    }
    /** 用户信息接口*/
    private val userProfilePresenter = UserProfilePresenter()
    /**
     * The presenters are registered together through addPresenters in initViewData, and the
     * network calls below rely on that registration.
     */
    private val userBlockPresenter = UserBlockPresenter()
    private val userTagsPresenter = UserTagsPresenter()
    /** 获取用户的feed列表, 或者 用户的收藏的feed列表*/
    private val feedsPresenter = FeedsPresenter()
    /** 获取用户作品的视频总数或者收藏的视频总数*/
    private val iVideosCountPresenter = IVideosCountPresenter()
    /** 获取用户的收藏的视频列表*/
    private val iVideosGetFavPresenter = IVideosGetFavPresenter()
    /** 获取视频列表及单个视频信息*/
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val favoriteCheckPresenter = FavoriteCheckPresenter()
    private val favoriteDeletePresenter = FavoriteDeletePresenter()
    private val feedPresenter = FeedPresenter()

    /** TAB栏标题*/
    internal val pagerTitleAdapter: UserViewPagerTitleAdapter by lazy {
        // Tapping a title only moves the pager. Loading, lifecycle forwarding and exposure
        // tracking then happen in the pager's onPageSelected listener.
        UserViewPagerTitleAdapter().also {
            /** 设置TAB栏标题的点击事件*/
            it.onClickListener = UserViewPagerTitleAdapter.OnClickListener {index ->
                findViewById<ViewPager4App>(R.id.view_pager)?.currentItem = index
            }
        }
    }
    /** TAB栏对应的页面*/
    internal val pagerAdapter: UserViewPagerAdapter by lazy {
        // Built on first access and given the params instance current at that moment. Both data
        // providers send every list request back into UserView methods, so the lists never call
        // presenters themselves.
        UserViewPagerAdapter().also {
            it.params = params
            it.dataProvider4FeedList = object : FeedListView.DataProvider(){
                /** 作品列表获取数据*/
                override fun loadData(params: FeedListView.Params, callback: (FeedListView.LoadDataResponse) -> Unit) {
                    this@UserView.getFeeds(params, callback)
                }

                /** 获取收藏的视频信息*/
                override fun loadData4FavoriteTvBox(callback: (TvBoxAdapter.Data?) -> Unit) {
                    this@UserView.getFavoriteTvBox(callback)
                }

                override fun getFeed(feedId: String, callback: (Feed?) -> Unit) {
                    this@UserView.getFeed(feedId, callback)
                }

                override fun cancelFavorite(feed: Feed, callback: (Boolean) -> Unit) {
                    this@UserView.cancelFavoriteFeed(feed, callback)
                }

                // This is not an override. It is an extra method on the anonymous provider and
                // forwards to the host's dataProvider only when one is set.
                fun onSuperAcquaint() {
                    dataProvider?.onSuperAcquaint()
                }
            }
            // The TV list pages through getTvFeeds and resolves single items through getTvFeed,
            // both scoped to the displayed user's uid.
            it.dataProvider4TVList = object : TVListView.DataProvider(){
                override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
                    this@UserView.getTvFeeds(params, callback)
                }

                override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {
                    this@UserView.getTvFeed(feedId, callback)
                }
            }
        }
    }
    /** 岛论头部*/
    internal val islandTitleView: UserViewIslandTitleView by lazy {
        // Created by invoking IslandTitleViewFactory with this view. userProfileTags adds it to
        // the first feed page only while it has no parent.
        IslandTitleViewFactory(context, this)()
    }
    /** 默认显示一个与状态栏一样的蒙层*/
    private var showDefaultView = true
    /** 用户信息*/
    private var userProfile:UserProfile = UserProfile()
    /**
     * Returns the loaded profile once it has a uid, and otherwise the launch profile. For example,
     * before the first response userProfile is the empty default with no uid, so
     * params.userProfile is returned, and that is never null after the params setter has run.
     */
    internal fun getUserProfile():UserProfile{
        return if (userProfile.uid.isNullOrEmpty()){
            params.userProfile?:UserProfile()
        }else userProfile
    }
    /**
     * Keeps the loaded profile and the params copy in step, then redraws. Passing the profile
     * through the params setter means an isMyself profile is replaced there by AppToken's copy,
     * while this.userProfile keeps the fetched one.
     */
    private fun setUserProfile(userProfile: UserProfile) {
        this.userProfile = userProfile
        params.userProfile = userProfile
        refreshUserProfileContent()
    }
    /**
     * 初始化view的事件
     */
    fun initViewBindClick(){
        findViewById<CollapsingToolbarLayout>(R.id.layout_collapsing_toolbar)?.apply {
            // The collapsed height is the status bar height plus 44 dp, so the pinned title bar
            // stays clear of the status bar.
            minimumHeight = ScreenUtils.statusBarHeight + ScreenUtils.dpToPx(44)
        }
        // Tags the toolbar with this instance's timeFlag, the same string carried by the events
        // handled in eventReceive.
        findViewById<CollapsingToolbarLayout>(R.id.layout_collapsing_toolbar)?.tag = timeFlag
        /**
         * 返回按钮
         */
        findViewById<ImageView>(R.id.btn_back)?.click {
            (it.context as? Activity)?.onBackPressed()
        }

        // The title avatar and the title follow button start invisible, and the follow button
        // starts disabled. Nothing in this class changes their alpha again.
        findViewById<ImageView>(R.id.iv_title_avatar)?.alpha = 0.0f
        findViewById<LinearLayout>(R.id.btn_title_follow)?.alpha = 0.0f
        findViewById<LinearLayout>(R.id.btn_title_follow)?.isEnabled = false

        // On your own profile the button opens settings only on the home page and does nothing
        // elsewhere. For other users it opens the more screen with timeFlag, so the
        // HandleCancelFollow and HandleBlock events sent back can be matched to this instance.
        findViewById<ImageView>(R.id.btn_more)?.click { v ->
            if (getUserProfile().isMyself) {
                /** 自己的主页*/
                if (params.isHomePage) {
                    SettingActivity.newInstance(v.context)
                }
            }else{
                UserProfileMoreActivity.newInstance(v.context, UserProfileMoreActivity.Params().also {
                    it.userProfile = getUserProfile()
                    it.timeFlag = timeFlag
                })
            }
        }
        findViewById<MagicIndicator>(R.id.view_pager_title)?.also {
            it.navigator = CommonNavigator(context).also { navigator ->
                navigator.adapter = pagerTitleAdapter
            }
        }
        // Binds the indicator to the pager, so scrolling and selection move the tab indicator too.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.view_pager_title), findViewById<ViewPager4App>(R.id.view_pager))
        findViewById<ViewPager4App>(R.id.view_pager)?.also {
            it.addOnPageChangeListener(object :ViewPager.SimpleOnPageChangeListener(){
                // Runs on every selection. It loads or refreshes the new page, resumes only the
                // selected child BaseView, pauses every other child, and reports the list
                // exposure.
                override fun onPageSelected(position: Int) {
                    /** 滑动页面*/
                    onPageChange()
                    /** 状态感知*/
                    for (i in 0 until pagerAdapter.count){
                        pagerAdapter.getView(i)?.also { view ->
                            if (view is BaseView){
                                if (i == position){
                                    view.onResume()
                                }else {
                                    view.onPause()
                                }
                            }
                        }
                    }

                    growingIOListExposure(position)
                }
            })
            // Set after the listener is added, so a selection made while the adapter is attached
            // is still observed. A limit of 3 keeps up to three pages on each side alive, so each
            // list keeps its loaded state across swipes.
            it.adapter = pagerAdapter
            it.offscreenPageLimit = 3
        }
        // The empty click handler consumes touches, so the block overlay covers the content
        // underneath. The default overlay at view_default does the same.
        findViewById<TitleFrameLayout>(R.id.layout_status_block)?.click {  }
        // The overlay's own back and more buttons forward to the header buttons, so all three
        // screens share one set of handlers.
        findViewById<ImageView>(R.id.btn_status_block_back)?.click {
            findViewById<ImageView>(R.id.btn_back)?.performClick()
        }
        findViewById<ImageView>(R.id.btn_status_block_more)?.click {
            findViewById<ImageView>(R.id.btn_more)?.performClick()
        }
        findViewById<TitleFrameLayout>(R.id.view_default)?.click {  }
        findViewById<ImageView>(R.id.btn_default_back)?.click {
            findViewById<ImageView>(R.id.btn_back)?.performClick()
        }
    }

    /**
     * 初始化view数据
     */
    fun initViewData(){
        /** 绑定mvp接口*/
        addPresenters(userProfilePresenter, userBlockPresenter, userTagsPresenter, feedsPresenter, iVideosCountPresenter, iVideosGetFavPresenter, iVideosGetVideosPresenter, favoriteCheckPresenter, favoriteDeletePresenter, feedPresenter)
        /** 清除引导关注中FeedIds缓存*/
        GuideFollowHelper.getInstance().clearUserProfileFeedIds(getUserProfile().uid)
        /** 初始化界面信息*/
        if (params.isHomePage){
            // Only the home page loads at setup. Other scenes get their first load from onResume,
            // which also calls getUserData.
            getUserData(true)
        }
        /** tab数据*/
        addJob(0){
            // The tabs are built asynchronously and handed to InitTabsCallback, which receives
            // this view.
            genTabs(InitTabsCallback(this))
        }
    }
    /** 生成tab*/
    private fun genTabs(callback: (ArrayList<Tab>)->Unit){
        // The feed tab is always first. A favourite tab follows for your own profile, or, for
        // other users, only when favoriteCheck reports true. The callback therefore runs
        // synchronously for yourself and after a network round trip for others. For example, if
        // another user's check fails, the result is just the single feed tab.
        val tabs = ArrayList<Tab>()
        val tabFeed = Tab()
        tabFeed.type = Tab.TYPE_FEED
        tabFeed.name = "岛记"
        tabFeed.count = 0
        tabs.add(tabFeed)
        if (getUserProfile().isMyself) {
            val tab = Tab()
            tab.type = Tab.TYPE_FAVORITE
            tab.name = "收藏"
            tab.count = 0
            tabs.add(tab)
            callback(tabs)
        } else {
            firstFavorite { isFirstFavorite ->
                if (isFirstFavorite) {
                    val tab = Tab()
                    tab.type = Tab.TYPE_FAVORITE
                    tab.name = "收藏"
                    tab.count = 0
                    tabs.add(tab)
                }
                callback(tabs)
            }
        }
    }
    /**
     * forceRefresh is passed on to the list's refresh. refresh() uses true, while page selection
     * uses the default false.
     */
    internal fun onPageChange(forceRefresh: Boolean = false){
        // Returns when the pager is missing or empty, or when the current index is outside the
        // adapter's range.
        if (getCurrentPosition() in 0 until pagerAdapter.count){

        }else {
            return
        }

        // The first time page 0 is shown, the tag header is loaded instead of refreshing the list,
        // and later visits to page 0 refresh the feed list. For example, selecting page 0 twice
        // gives userProfileTags first and then FeedListView.refresh(forceRefresh, "").
        if (getCurrentPosition() == 0 && !alreadyLoadedUserProfileTags){
            /** 第一个位置的页面view，加载岛论接口*/
            userProfileTags()
            // The flag is set as soon as the request starts, not when it completes, so repeated
            // page changes never start a second tag request.
            alreadyLoadedUserProfileTags = true
        }else {
            // The view is looked up again at each cast. A page that is neither a FeedListView nor
            // a TVListView is ignored.
            when(pagerAdapter.getView(getCurrentPosition())){
                is FeedListView -> {
                    val fv = pagerAdapter.getView(getCurrentPosition()) as FeedListView
                    /** 岛记，刷新*/
                    fv.refresh(forceRefresh, "")
                }
                is TVListView -> {
                    /** 岛TV*/
                    (pagerAdapter.getView(getCurrentPosition()) as TVListView).refresh(forceRefresh)
                }
            }
        }
    }
    /** 是否已经加载过岛论接口*/
    private var alreadyLoadedUserProfileTags = false
    /**
     * Unique per instance because it includes the creation time in milliseconds. Popups started
     * from this view carry it back in their events, which keeps two open profile pages from
     * reacting to each other's actions.
     */
    private val timeFlag = "timeFlag_${System.currentTimeMillis()}"
    /** 刷新内容*/
    private fun refreshUserProfileContent() {
        /** 默认显示一个背景蒙层*/
        findViewById<TitleFrameLayout>(R.id.view_default)?.visibility = if (showDefaultView)View.VISIBLE
            else View.GONE
        // Unregistered or banned users get only the status layout, and the method returns before
        // drawing anything else. The back button is hidden on the home page, and the more button
        // appears only when the viewer follows the user.
        if ((getUserProfile().isStatusUnRegister || getUserProfile().isStatusBanned)){
            /** 未注册或被封的用户显示的界面*/
            findViewById<TitleFrameLayout>(R.id.layout_status)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_status_back)?.also {
                it.visibility = if (params.isHomePage) View.GONE else View.VISIBLE
            }
            findViewById<ImageView>(R.id.btn_status_back)?.click {
                (it.context as? Activity)?.onBackPressed()
            }
            findViewById<ImageView>(R.id.btn_status_more)?.also {
                it.visibility = if (getUserProfile().visitor.isFollowed) View.VISIBLE else View.GONE
            }
            findViewById<ImageView>(R.id.btn_status_more)?.click {
                // The popup is told which instance opened it through timeFlag, the same value
                // eventReceive compares.
                BasePopupActivity.start(it.context, BasePopupActivity.userProfileStatusErrorMore, timeFlag)
            }
            return
        }else{
            findViewById<TitleFrameLayout>(R.id.layout_status)?.visibility = View.GONE
        }
        // Only other users' pages can show the block overlay. If both flags are set, the message
        // for "you blocked them" wins because isBlocked is tested first, and the method returns
        // without drawing the profile.
        if (!getUserProfile().isMyself){
            /** 是否拉黑*/
            val isBlocked = getUserProfile().visitor.isBlocked
            val isBeBlocked = getUserProfile().visitor.isBeBlocked
            if (isBlocked || isBeBlocked){
                /** 查看的非自己的页面，并且互相被拉黑后的展示*/
                findViewById<TitleFrameLayout>(R.id.layout_status_block)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status_block_reason)?.text = when {
                    isBlocked -> "对方已被你拉入小黑屋"
                    isBeBlocked -> "你已被对方拉入小黑屋"
                    else -> ""
                }
                return
            }
        }
        // Reached for your own profile or when neither side has blocked the other, so a previous
        // block overlay is cleared on redraw.
        findViewById<TitleFrameLayout>(R.id.layout_status_block)?.visibility = View.GONE
        /** 背景图，延迟加载*/
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // The banner loads half a second later on the main thread. It reads getUserProfile
            // when it runs, so it uses whatever profile is current after the delay.
            delay(500)
            findViewById<ImageView>(R.id.iv_banner)?.setImage(ImageThumbnailUtils.passportBanner(getUserProfile().info.banner), placeholderResId = R.drawable.shape_drawable_black)
        })

        /** 用岛id*/
        val islandId = getUserProfile().islandId
        // islandId is captured now, so the copy handler below copies the ID shown at this render.
        findViewById<TextView>(R.id.tv_island_id)?.text = "岛ID：${islandId}"

        findViewById<TextView>(R.id.tv_island_id)?.click { v ->
            val cm = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setText(islandId)
            ToastUtil.toast("已复制到粘贴板")
        }
        /** 用户头像*/
        val userAvatar = getUserProfile().info.avatar
        // The same avatar URL fills the header avatar, the title bar avatar and the guide follow
        // avatar.
        findViewById<ImageView>(R.id.iv_avatar)?.setImage(userAvatar,true, placeholderResId = R.drawable.default_avatar)
        findViewById<ImageView>(R.id.iv_avatar)?.click {
            // Opens the viewer with one image: index 0 of the SparseArray maps to the header
            // avatar view, and the one-element URL list repeats the avatar URL for all three URL
            // fields.
            imageWatcherKit.showImages(findViewById(R.id.iv_avatar),
                    SparseArray<ImageView>().also { array -> array.put(0, findViewById<ImageView>(R.id.iv_avatar)) }, (0 until 1).map { ImageWatcher.ImageUrl(getUserProfile().info.avatar, getUserProfile().info.avatar,getUserProfile().info.avatar) })

        }

        // The shut-up badge over the avatar is shown only while the profile's isStatusShutUp is
        // true.
        findViewById<ImageView>(R.id.iv_avatar_shut_up)?.visibility = if (getUserProfile().isStatusShutUp) View.VISIBLE else View.GONE

        /** 标题栏*/
        findViewById<ImageView>(R.id.iv_title_avatar)?.radius(16)
        // The title bar avatar is loaded directly with Glide, centre-cropped, unlike the header
        // avatar, which goes through setImage.
        Glide.with(findViewById<ImageView>(R.id.iv_title_avatar)).load(userAvatar).centerCrop().into(findViewById<ImageView>(R.id.iv_title_avatar))

        /** 昵称*/
        findViewById<TextView>(R.id.tv_nickname)?.text = getUserProfile().info.nickname.regexRN().regexN2Empty()
        /** 性别*/
        findViewById<LinearLayout>(R.id.layout_gender)?.radius(9)
        // The gender icon is hidden for a secret gender. Any value that is neither male nor female
        // gets the female drawable.
        findViewById<ImageView>(R.id.iv_gender_icon)?.visibility = if(getUserProfile().info.isGenderSecret)View.GONE
        else View.VISIBLE
        findViewById<ImageView>(R.id.iv_gender_icon)?.setImageResource(when {
            getUserProfile().info.isGenderMale -> R.drawable.icon_gender_male
            getUserProfile().info.isGenderFemale -> R.drawable.icon_gender_female
            else -> R.drawable.icon_gender_female
        })

        /** 年龄*/
        findViewById<TextView>(R.id.tv_age)?.text = TimeUtils.getAge(getUserProfile().info.birthdayTimeMillis).toString()
        // The age text has no left margin when the gender icon is visible and 3.5 dp when it is
        // hidden. The right margin is always 3.5 dp.
        findViewById<TextView>(R.id.tv_age)?.layoutParams?.also {
            findViewById<TextView>(R.id.tv_age)?.layoutParams = (it as LinearLayout.LayoutParams).apply {
                leftMargin = if (findViewById<ImageView>(R.id.iv_gender_icon)?.visibility == View.VISIBLE) 0 else ScreenUtils.dpToPx(3.5f)
                rightMargin = ScreenUtils.dpToPx(3.5f)
            }
        }
        // When the app config is flagged sensitive, the age is hidden even though it was already
        // filled in.
        if (DbHelper.appConfig.isSensitive) {
            /** 敏感词处理*/
            findViewById<TextView>(R.id.tv_age).visibility = View.GONE
        }
        /** 地址*/
        findViewById<LinearLayout>(R.id.layout_address)?.radius(9)
        // The address chip is hidden when the city text is empty.
        val c = getUserProfile().info.city.toString()
        findViewById<LinearLayout>(R.id.layout_address)?.visibility = if (c.isNullOrEmpty())View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_address)?.radius(9)
        findViewById<TextView>(R.id.tv_address)?.text = c
        /** 星球属性*/
        findViewById<LinearLayout>(R.id.layout_sexual_orientation)?.radius(9)
        // The orientation chip is made visible first and hidden only for the secret value. Each
        // other recognised value picks an icon.
        findViewById<LinearLayout>(R.id.layout_sexual_orientation)?.visibility = View.VISIBLE
        when{
            getUserProfile().info.isSexualOrientationMale -> {
                findViewById<ImageView>(R.id.iv_sexual_orientation)?.setImageResource(R.drawable.icon_gender_male)
            }
            getUserProfile().info.isSexualOrientationFemale -> {
                findViewById<ImageView>(R.id.iv_sexual_orientation)?.setImageResource(R.drawable.icon_gender_female)
            }
            getUserProfile().info.isSexualOrientationBoth -> {
                findViewById<ImageView>(R.id.iv_sexual_orientation)?.setImageResource(R.drawable.icon_gender_both)
            }
            getUserProfile().info.isSexualOrientationSecret -> {
                findViewById<LinearLayout>(R.id.layout_sexual_orientation)?.visibility = View.GONE
            }
        }
        /** 星座*/
        findViewById<LinearLayout>(R.id.layout_constellation)?.radius(9)
        // The constellation label is derived from the same birthday value used for the age.
        findViewById<TextView>(R.id.tv_constellation)?.constellation(getUserProfile().info.birthdayTimeMillis)
        /** 身份标题*/
        findViewById<LinearLayout>(R.id.layout_identity_title)?.radius(2)
        // The identity row is visible when it has either an icon or a title. Its visibility is
        // derived after both children are set, from their visibility.
        val identityIcon = getUserProfile().identity.icon
        if (!identityIcon.isNullOrEmpty()){
            /** V标识*/
            findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.visibility = View.VISIBLE
            Glide.with(findViewById<ImageView>(R.id.iv_identity_title_v_flag)).load(identityIcon).centerCrop().into(findViewById<ImageView>(R.id.iv_identity_title_v_flag))
        }else{
            findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.visibility = View.GONE
        }
        if (!getUserProfile().identity.title.isNullOrEmpty()){
            /** 文案*/
            findViewById<TextView>(R.id.tv_identity_title)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_identity_title)?.text = getUserProfile().identity.title
        }else{
            findViewById<TextView>(R.id.tv_identity_title)?.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.layout_identity_title)?.visibility =
                if (findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.visibility == View.VISIBLE
                        || findViewById<TextView>(R.id.tv_identity_title)?.visibility == View.VISIBLE )
                    View.VISIBLE
                else View.GONE
        // Tapping the identity row does something only for TV authors, who get the TV author
        // screen with the PNG form of the avatar.
        findViewById<LinearLayout>(R.id.layout_identity_title)?.click {
            if (getUserProfile().identity.isIdentityTvAuthor){
                UserIslandTvXingActivity.newInstance(it.context, UserIslandTvXingActivity.Params().also {params ->
                    params.avatar = getUserProfile().info.avatarBePng
                })
            }
        }

        // The days and introduction block follows the identity row: it is hidden exactly when the
        // identity row is hidden.
        findViewById<LinearLayout>(R.id.layout_days_introduction)?.visibility =
                if (findViewById<LinearLayout>(R.id.layout_identity_title)?.visibility == View.GONE)
                    View.GONE
                else View.VISIBLE
        // The introduction is hidden when it is empty or when the app config is sensitive.
        val intro = getUserProfile().info.intro
        if (intro.isNullOrEmpty() || DbHelper.appConfig.isSensitive) {
            findViewById<FrameLayout>(R.id.layout_introduction)?.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.layout_introduction)?.visibility = View.VISIBLE
            findViewById<EllipsizeTextView>(R.id.tv_introduction_small)?.also {
                it.visibility = View.VISIBLE
                // The small text gets the fitted text back; it was truncated when that differs
                // from the introduction, and "more" is shown only then.
                it.setEllipsizeText(intro, false, { result ->
                    it.text = result
                    /** 简介被省略时显示"更多"*/
                    findViewById<TextView>(R.id.tv_introduction_more)?.visibility = if (result.toString() != intro) View.VISIBLE else View.GONE
                })
            }
            // The big text receives the full introduction, and its callback hides it, so the page
            // opens with only the small, fitted text visible.
            findViewById<EllipsizeTextView>(R.id.tv_introduction_big)?.also { big ->
                big.setEllipsizeText(intro, false, {
                    big.visibility = View.GONE
                })
            }
            // Each tap swaps the small text for the big one or back again. The "more" label is
            // shown only in the collapsed state.
            findViewById<FrameLayout>(R.id.layout_introduction)?.click {
                if (findViewById<EllipsizeTextView>(R.id.tv_introduction_small)?.visibility == View.VISIBLE) {
                    findViewById<EllipsizeTextView>(R.id.tv_introduction_small)?.visibility = View.GONE
                    findViewById<EllipsizeTextView>(R.id.tv_introduction_big)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.GONE
                } else {
                    findViewById<EllipsizeTextView>(R.id.tv_introduction_small)?.visibility = View.VISIBLE
                    findViewById<EllipsizeTextView>(R.id.tv_introduction_big)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.VISIBLE
                }
            }
        }
        /** 表态*/
        findViewById<LinearLayout>(R.id.layout_energy)?.click {
            // The titles differ for your own profile and for others. Both open the same intro
            // screen with two fixed lines of text.
            SoundValueIntroActivity.newInstance(it.context, SoundValueIntroActivity.Params().also {
                it.titleText = if (getUserProfile().isMyself) "我的表态" else "岛民表态"
                it.contentText1 = "优质的岛记可以获得更多表态"
                it.contentText2 = "表态数是解锁更多功能的钥匙"
            })
        }
        findViewById<TextView>(R.id.tv_energy_count)?.text = getUserProfile().energy.countFormat()
        /** 关注数*/
        findViewById<LinearLayout>(R.id.layout_follow)?.visibility = if (getUserProfile().isMyself) View.VISIBLE else View.GONE
        // The follow and fan counts and their links appear only on your own profile. The contacts
        // screen is opened with the type string "follows" or "fans".
        findViewById<LinearLayout>(R.id.layout_follow)?.click {
            UserContactsActivity.newInstance(it.context, UserContactsActivity.Params().also {
                it.type = "follows"
            })
        }
        findViewById<TextView>(R.id.tv_follow_count)?.text = getUserProfile().follow_count.countFormat()
        /** 粉丝数*/
        findViewById<LinearLayout>(R.id.layout_follows)?.visibility = if (getUserProfile().isMyself) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.layout_follows)?.click {
            UserContactsActivity.newInstance(it.context, UserContactsActivity.Params().also {
                it.type = "fans"
            })
        }
        findViewById<TextView>(R.id.tv_follows_count)?.text = getUserProfile().fan_count.countFormat()
        /** 关注按钮*/
        findViewById<LinearLayout>(R.id.btn_follow)?.radius(14)
        // All three follow buttons call userFollow, which follows or unfollows depending on the
        // current visitor.isFollowed.
        findViewById<LinearLayout>(R.id.btn_follow)?.click {
            /** 关注*/
            userFollow()
        }
        findViewById<LinearLayout>(R.id.btn_follow_ed)?.radius(14)
        findViewById<LinearLayout>(R.id.btn_follow_ed)?.click {
            userFollow()
        }
        findViewById<LinearLayout>(R.id.btn_follow_both)?.radius(14)
        findViewById<LinearLayout>(R.id.btn_follow_both)?.click {
            userFollow()
        }

        findViewById<LinearLayout>(R.id.btn_chat)?.radius(14)
        // Chat needs the user's session account id. An empty id shows a toast and stops. Otherwise
        // chatPageFrom is set before the P2P session opens, and any exception is printed instead
        // of thrown.
        findViewById<LinearLayout>(R.id.btn_chat)?.click {
            /** 聊天*/
            try {
                val accid = getUserProfile().yunxin.accid
                if (accid.isNullOrEmpty()) {
                    ToastUtil.toast(R.string.userYunxinIdisEmpty)
                    return@click
                }
                MemoryStaticObject.chatPageFrom = "个人详情"
                SessionHelper.startP2PSession(it.context, accid)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // The settings screen gets the banner's measured width and height, which are 0 if the
        // banner view is not found.
        findViewById<TextView>(R.id.btn_edit_user_info)?.click {
            /** 编辑个人档案*/
            UserSettingActivity.newInstance(it.context, UserSettingActivity.Params().also {
                /** 传入当前背景图的测量宽高*/
                it.bannerWidth = findViewById<ImageView>(R.id.iv_banner)?.measuredWidth ?: 0
                it.bannerHeight = findViewById<ImageView>(R.id.iv_banner)?.measuredHeight ?: 0
            })
        }

        // Every action button is hidden first and then only the right ones are shown. Your own
        // profile gets just the edit button. Followed plus followed back shows follow_both,
        // followed only shows follow_ed, and not followed shows the follow button, whose text
        // reads "回关Ta" when the user already follows you and "关注" otherwise.
        findViewById<LinearLayout>(R.id.btn_title_follow)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.btn_follow)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.btn_follow_ed)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.btn_follow_both)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.btn_chat)?.visibility = View.GONE
        findViewById<TextView>(R.id.btn_edit_user_info)?.visibility = View.GONE
        if (getUserProfile().isMyself){
            findViewById<TextView>(R.id.btn_edit_user_info)?.visibility = View.VISIBLE
        }else {
            if (getUserProfile().visitor.isFollowed) {
                if (getUserProfile().visitor.isBeFollowed) {
                    findViewById<LinearLayout>(R.id.btn_follow_both)?.visibility = View.VISIBLE
                }else {
                    findViewById<LinearLayout>(R.id.btn_follow_ed)?.visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.btn_follow)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_btn_follow)?.text = if (getUserProfile().visitor.isBeFollowed) {
                    "回关Ta"
                } else {
                    "关注"
                }
            }
            findViewById<LinearLayout>(R.id.btn_title_follow)?.radius(12)
            // The title follow button is shown only while the viewer does not follow the user, and
            // it forwards to the main follow button.
            findViewById<LinearLayout>(R.id.btn_title_follow)?.visibility = if (getUserProfile().visitor.isFollowed) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.btn_title_follow)?.click {
                findViewById<LinearLayout>(R.id.btn_follow)?.performClick()
            }

            findViewById<LinearLayout>(R.id.btn_chat)?.visibility = View.VISIBLE
        }

        /** 所在亲LIVE*/
        val inClubRoom:ClubRoom = getUserProfile().in_club_room ?: ClubRoom()
        // The live room card appears only when in_club_room has an id. A null room is replaced by
        // an empty ClubRoom, so the handlers below never deal with null.
        findViewById<ConstraintLayout>(R.id.layout_in_club_room)?.radius(4)
        findViewById<ConstraintLayout>(R.id.layout_in_club_room)?.visibility = if (inClubRoom.id.isNullOrEmpty())View.GONE else View.VISIBLE
        // The exposure is reported on every redraw, whether or not the card is visible.
        GrowingIOTrackHelper.club_list(findViewById<ConstraintLayout>(R.id.layout_in_club_room), inClubRoom, "个人详情")
        findViewById<ConstraintLayout>(R.id.layout_in_club_room)?.click {
            /** 点击加入房间*/
            /** 埋点*/
            GrowingIOTrackHelper.club_participate(inClubRoom, "个人详情", "", "",
                    getUserProfile().uid,
                    getUserProfile().info.nickname, getUserProfile().pid
            )
            ClubRoomActivity.newInstance(it.context, ClubRoomActivity.Params().also {
                it.clubRoom = inClubRoom
            })
        }
        /** 渐变色图*/
        val bgColorPng = "${PathUtils.getCacheImageFolder()}bg_club_room_color_${inClubRoom.startColor}_transparent"
        // The gradient PNG is cached per room start colour under the image cache folder. It is
        // generated only when no file exists for that colour, then loaded from disk by path.
        if (File(bgColorPng).exists()){

        }else {
            var bgColor = BitmapFactory.decodeResource(resources, R.drawable.bg_club_room_color)
            bgColor = BitmapUtils.bgColorLineGradientColorRightTop2LeftBottom(inClubRoom.startColorInt, ResourceUtils.getColor(R.color.transparent), bgColor)
            BitmapUtils.bitmap2Png(bgColor, bgColorPng)
        }
        findViewById<ImageView>(R.id.view_in_club_room_bg_color)?.setImageSimple(bgColorPng)
        // The gradient is drawn at 13 percent opacity as a faint tint behind the room details.
        findViewById<ImageView>(R.id.view_in_club_room_bg_color)?.alpha = 0.13f
        // The room icon is a raw resource loaded through Glide, so it plays as an animated image
        // where the resource is animated.
        Glide.with(this).load(R.raw.icon_user_in_club_room).into(findViewById<ImageView>(R.id.icon_user_in_club_room))
        findViewById<TextView>(R.id.tv_in_club_room_name)?.text = inClubRoom.name.regexManyN2OneN().regexN2Space()
        findViewById<TextView>(R.id.tv_in_club_room_users)?.text = inClubRoom.user_count.countFormat()
        findViewById<TextView>(R.id.tv_in_club_room_messages)?.text = inClubRoom.discusser_count.countFormat()
        /** 背景色*/
        findViewById<CoordinatorLayout>(R.id.layout_content)?.setLinearGradientDrawableBackgroundForProfile(getUserProfile().info.endColorInt, getUserProfile().info.startColorInt)
        // The content gradient runs from the end colour to the start colour, and the title bar is
        // filled with the start colour to match the top of the page.
        findViewById<View>(R.id.layout_title_background)?.setBackgroundColor(getUserProfile().info.startColorInt)
        /** 返回*/
        findViewById<ImageView>(R.id.btn_back)?.visibility = if (params.isHomePage) View.GONE else View.VISIBLE
        /** 用户扩展*/
        findViewById<ImageView>(R.id.btn_user_extension)?.visibility = if (AppUtils.isDebug){
            View.VISIBLE
        }else{ View.GONE }
        findViewById<ImageView>(R.id.btn_user_extension)?.click {
            UserExtensionActivity.newInstance(it.context, UserExtensionActivity.Params().also {
                it.userProfile = getUserProfile()
            })
        }
        /** 更多*/
        findViewById<ImageView>(R.id.btn_more)?.visibility = View.VISIBLE
        // On your own profile, the visiting card and the settings icon appear in debug builds or
        // when search is not closed, and the more button then stays visible only on the home page.
        if (getUserProfile().isMyself){
            if (AppUtils.isDebug || !DbHelper.appConfig.isCloseSearch){
                /** 名片*/
                findViewById<ImageView>(R.id.btn_visiting_card)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_visiting_card)?.click {
                    UserVisitingCardActivity.newInstance(it.context, UserVisitingCardActivity.Params().also {
                        it.forResult = true
                    }, { })
                }
                /** 更多*/
                findViewById<ImageView>(R.id.btn_more)?.setImageResource(R.drawable.btn_user_setting)
                findViewById<ImageView>(R.id.btn_more)?.visibility = if (params.isHomePage) {
                    View.VISIBLE
                }else{ View.GONE }
            }
        }else{
            /** 名片*/
            findViewById<ImageView>(R.id.btn_visiting_card)?.visibility = View.GONE
            // For other users the visiting card is hidden and its click does nothing, and more
            // shows the regular more icon.
            findViewById<ImageView>(R.id.btn_visiting_card)?.click {

            }
            /** 更多*/
            findViewById<ImageView>(R.id.btn_more)?.setImageResource(R.drawable.btn_more)
            findViewById<ImageView>(R.id.btn_more)?.visibility = View.VISIBLE
        }
        /** 引导关注*/
        if (getUserProfile().visitor.isFollowed){
            // Once any redraw sees the user as followed, isInitFollowed stays true for this
            // instance, and showGuideFollow never shows the prompt.
            isInitFollowed = true
        }
        findViewById<LinearLayout>(R.id.layout_guide_follow)?.radius(4)
        findViewById<ImageView>(R.id.iv_guide_follow_avatar)?.setImage(userAvatar, true, placeholderResId = R.drawable.default_avatar)
        findViewById<TextView>(R.id.tv_guide_follow_name)?.text = getUserProfile().info.nickname.regexRN().regexN2Empty()
        findViewById<LinearLayout>(R.id.btn_guide_follow)?.radius(14)
        // The guide prompt follows through the same path as the header button but reports a
        // different source label.
        findViewById<LinearLayout>(R.id.btn_guide_follow)?.click {
            userFollow("个人详情-提示关注")
        }
    }

    private fun getIVideoCount(creator_id: String? = null, fav_user: String? = null,callback:(Int) ->Unit) {
        // Maps a missing response or a failure to a count of 0, so the callback always receives a
        // number.
        iVideosCountPresenter.getIVideoCount(null, creator_id, fav_user, { response ->
            callback(response?.count ?: 0)
        }, {
            callback(0)
        })
    }

    /** 获取收藏视频信息*/
    internal fun getFavoriteTvBox(callback: (TvBoxAdapter.Data?) -> Unit){
        // Answers at once with null and sends no request.
        callback(null)
    }

    internal fun getFeed(feedId: String?, callback: (Feed?) -> Unit) {
        // A null or empty id answers null without a request, and a failed request also answers
        // null, so the callback runs exactly once in each case.
        if (feedId.isNullOrEmpty()){
            callback(null)
            return
        }
        feedPresenter.feed(feedId, { feed ->
            callback(feed)
        }, {
            callback(null)
        })
    }

    /** 岛TV列表*/

    internal fun getTvFeeds(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit){
        // Passes the list's paging values through unchanged and scopes the query to the displayed
        // user's uid. A failure gives a response with success false and no feeds.
        iVideosGetVideosPresenter.getVideos(params.lastId, params.count, params.offset, params.bigger, "", getUserProfile().uid, { feeds ->
            callback(TVListView.LoadDataResponse().also {
                it.feeds = feeds
                it.success = true
            })
        }, {
            callback(TVListView.LoadDataResponse().also {
                it.success = false
            })
        })
    }

    /** 根据id获取岛TV信息*/

    internal fun getTvFeed(feedId: String?, callback: (IslandTvFeedModel?) -> Unit){
        // Same contract as getFeed: an empty id or a failure both give null.
        if (feedId.isNullOrEmpty()){
            callback(null)
            return
        }
        iVideosGetVideosPresenter.getVideosById(feedId, { feed ->
            callback(feed)
        }, {
            callback(null)
        })
    }

    /** 岛记/收藏信息流列表*/
    internal fun getFeeds(params: FeedListView.Params, callback:(FeedListView.LoadDataResponse) -> Unit){
        // The tag name is sent only when the tag has a non-empty id. For example, a tag with id ""
        // and name "x" gives tagName "", which loads the unfiltered list.
        val tagId = if (params.tag?.id.isNullOrEmpty())"" else params.tag?.id ?: ""
        val tagName = if (tagId.isEmpty())"" else params.tag?.name ?: ""
        val offset = params.offset
        val count = params.count
        val lastId = params.lastId
        when{
            // Own lists and other users' lists share the "user" query. The uid and tag name fill
            // their argument slots, and the next cursor falls back to "" when the response has
            // none.
            params.isUser() ||
                    params.isHomePageUser() -> {
                /** 岛论信息流列表-岛记-非收藏数据*/
                feedsPresenter.feeds("user", count, lastId, "", "", "", getUserProfile().uid, tagName, "", { feeds ->
                    callback(FeedListView.LoadDataResponse().also {
                        it.sourceParams = params
                        it.feeds = feeds?.data
                        it.lastId = feeds?.next ?: ""
                        it.success = true
                    })
                }, {
                    callback(FeedListView.LoadDataResponse().also {
                        it.sourceParams = params
                        it.success = false
                    })
                })
            }
            // Favourites use the "fav" query, with the uid in a different argument slot from the
            // user query. The cursor handling is the same as in the user branch.
            params.isFavorite() ||
                    params.isHomePageFavorite() -> {
                /** 岛论信息流列表-收藏*/
                val lastResponseTimeStamp = params.lastFeed?.favorite_time?.toString() ?: ""
                feedsPresenter.feeds("fav", count, lastId, "", "", "", "", "", getUserProfile().uid, { feeds ->
                    callback(FeedListView.LoadDataResponse().also {
                        it.sourceParams = params
                        it.feeds = feeds?.data
                        it.lastId = feeds?.next ?: ""
                        it.success = true
                    })
                }, {
                    callback(FeedListView.LoadDataResponse().also {
                        it.sourceParams = params
                        it.success = false
                    })
                }, { })
            }
            else -> {
                /** 岛论信息流列表-无效参数*/
                callback(FeedListView.LoadDataResponse().also {
                    it.sourceParams = params
                    it.feeds = null
                    it.success = true
                    it.emptyParams = EmptyView.Params.genEmpty()
                })
            }
        }
    }

    internal fun cancelFavoriteFeed(feed: Feed, callback: (Boolean) -> Unit){
        // Reduces the delete call to a success flag for the list.
        favoriteDeletePresenter.favoriteDelete(feed, {
            callback(true)
        }, {
            callback(false)
        })
    }
    private fun firstFavorite(callback: (isFirstFavorite:Boolean) -> Unit){
        // A failed check counts as false, so for another user the favourite tab is simply left
        // out.
        favoriteCheckPresenter.favoriteCheck("feed", getUserProfile().uid, {
            /** true: the user already has favourites */
            callback(it)
        }, {
            callback(false)
        })
    }
    private fun userProfileTags(){
        // The tag list always starts with "全部" at index 0. The fetched tags are appended after it.
        val tagsTemp = ArrayList<Tag>()
        Tag().also {
            it.name = "全部"
            tagsTemp.add(0, it)
        }

        userTagsPresenter.userTags(getUserProfile().uid, "feed", { tags ->
            tagsTemp.addAll(tags.orEmpty())
        }, { }, {
            // In the last callback, the title header is attached to page 0 only when that page is
            // a FeedListView and the header has no parent yet. This keeps repeated tag loads from
            // adding it twice, and the header is then filled with the collected tags.
            pagerAdapter.getView(0)?.also { view ->
                if (view is FeedListView
                        && islandTitleView.parent == null) {
                    view.addTopView(islandTitleView, LinearLayout.LayoutParams(-1,-2))
                }
            }
            islandTitleView.show(tagsTemp)
        })
    }

    private fun userFollow(from: String = "个人详情") {
        // Follows or unfollows depending on the relation known at tap time. The UI itself is
        // updated later, when the PassportFollowRefresh event arrives.
        if (getUserProfile().visitor.isFollowed){
            /** 取消关注*/
            UserFollowUtils.cancelFollow(context, getUserProfile(), from)
        }else {
            UserFollowUtils.follow(context, getUserProfile(), 0, from)
        }
    }
    private fun userCancelFollow(from: String = "个人详情") {
        /** 取消关注*/
        UserFollowUtils.cancelFollow(context, getUserProfile(), from, {
            // After cancelling a follow from a popup, the profile is fetched again so counts and
            // relation come from the server.
            loadUserProfile()
        })
    }
    /** 拉黑 / 取消拉黑*/
    private fun userBlock(){
        // Toggles the block based on the current visitor.isBlocked. The result callbacks do
        // nothing here, and the PassportBlockRefresh handler is what redraws the page.
        if (getUserProfile().visitor.isBlocked){
            /** 取消拉黑*/
            userBlockPresenter.userUnBlock(getUserProfile().uid, { })
        }else {
            /** 拉黑*/
            userBlockPresenter.userBlock(UserBlockParams().also { it.target = getUserProfile().uid }, { })
        }
    }

    /** 获取用户信息*/
    private fun getUserData(force: Boolean = false){
        // Every caller ends in the same fetch, whatever force value it passes.
        loadUserProfile()
    }
    private fun loadUserProfile(){
        // Any successful response clears the default overlay, even when the profile is null. A
        // null profile leaves the data unchanged but does not redraw it either.
        userProfilePresenter.getUserProfile(getUserProfile().uid, { profile ->
            showDefaultView = false
            if (profile != null) {
                val banner = profile.info.banner
                // A profile without a banner gets a random default banner from the config. For
                // example, with 3 URLs, nextInt(3) picks index 0, 1 or 2. With no URLs the banner
                // stays empty.
                if (banner.isNullOrEmpty()) {
                    /** 没有背景图时随机使用一张默认背景图*/
                    val urls = DbHelper.appConfig.defaultPassportBanners
                    if (!urls.isNullOrEmpty()) {
                        profile.info.banner = urls[Random().nextInt(urls.size)]
                    }
                }
                setUserProfile(profile)
            }
        }, {
            // On failure the page is redrawn from the data it already has, so the default overlay
            // reflects showDefaultView as it is.
            refreshUserProfileContent()
        })
    }

    private fun showGuideFollow(){
        // The prompt is skipped if any earlier redraw saw a follow, or if the user is followed
        // now.
        if (isInitFollowed)return
        if (getUserProfile().visitor.isFollowed)return
        // Records the prompted uid with GuideFollowHelper before the prompt slides in from the
        // bottom.
        GuideFollowHelper.getInstance().setGuideUserProfile(getUserProfile().uid)
        findViewById<LinearLayout>(R.id.layout_guide_follow)?.also {
            it.visibility = View.VISIBLE
            it.startAnimation(AnimationUtils.loadAnimation(it.context, R.anim.slide_in_bottom))
        }
        /** 5秒后收起引导关注*/
        addJob(GlobalScope.launch { delay(5000); withContext(Dispatchers.Main) {
            hideGuideFollow()
        } })
    }

    fun refresh(){
        // Forces the current page's list to reload. It has no effect while page 0's tag header has
        // not yet loaded.
        onPageChange(true)

    }

    internal fun hideGuideFollow() {
        findViewById<LinearLayout>(R.id.layout_guide_follow)?.also { layout ->
            val slideOutAnimation = AnimationUtils.loadAnimation(layout.context, R.anim.slide_out_bottom)
            // GONE is applied only when the slide-out ends, so the prompt stays visible while it
            // animates away.
            slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    layout.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            layout.startAnimation(slideOutAnimation)
        }
    }

    override fun onResume() {
        super.onResume()
        // The profile is fetched again on every resume, which is how pages opened outside the home
        // page get their data. Only the current child page is resumed.
        getUserData()
        pagerAdapter.getView(getCurrentPosition())?.also {
            if (it is BaseView) {
                it.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses every child page, not just the current one, matching the per-page handling in
        // onPageSelected.
        for (i in 0 until pagerAdapter.count){
            pagerAdapter.getView(i)?.also { view ->
                if (view is BaseView){
                    view.onPause()
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Every child BaseView is destroyed along with this view.
        for (i in 0 until pagerAdapter.count){
            pagerAdapter.getView(i)?.also { view ->
                if (view is BaseView){
                    view.onDestroy()
                }
            }
        }
    }

    private val imageWatcherKit: ImageWatcherKit by lazy {
        // The hosting context must be a FragmentActivity; the cast fails with a ClassCastException
        // the first time the avatar is tapped otherwise.
        ImageWatcherKit(context as androidx.fragment.app.FragmentActivity)
    }

    /**
     * Handlers run on the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.PassportFollowRefresh -> {
                /** 关注状态刷新*/
                val object1 = (eventModel.getObject() ?: arrayOf())
                // Payload layout: element 0 is the user id and element 1 is the follow flag. A
                // value of the wrong type stops handling, while a missing element leaves the
                // default "" or false.
                var targetUserId = ""
                var isFollow = false
                if (object1.isNotEmpty()) {
                    targetUserId = object1[0] as? String ?: return
                }
                if (object1.size > 1) {
                    isFollow = object1[1] as? Boolean ?: return
                }
                if (targetUserId == getUserProfile().uid) {
                    // Relation 1 marks followed and 0 not followed. The page is redrawn locally,
                    // and a new follow also dismisses the guide prompt.
                    getUserProfile().visitor.relation = if (isFollow) 1 else 0
                    refreshUserProfileContent()
                    if (isFollow){
                        hideGuideFollow()
                    }
                }
                // On your own page every follow change triggers a reload, because your follow and
                // fan counts may have changed.
                if (getUserProfile().isMyself){
                    /** 主页被关注数等数据发生变化*/
                    getUserData(true)
                }
            }
            EventCode.PassportBlockRefresh -> {
                /** 拉黑状态刷新*/
                val object1 = (eventModel.getObject() ?: arrayOf())
                var targetUserId = ""
                var isBlock = false
                if (object1.isNotEmpty()) {
                    targetUserId = object1[0] as? String ?: return
                }
                if (object1.size > 1) {
                    isBlock = object1[1] as? Boolean ?: return
                }
                if (targetUserId == getUserProfile().uid) {
                    // A block sets relation to -1 and an unblock resets it to 0. The redraw then
                    // shows or hides the block overlay.
                    getUserProfile().visitor.relation = if (isBlock) -1 else 0
                    refreshUserProfileContent()
                }
            }
            EventCode.HandleCancelFollow -> {
                /** 取消关注*/
                val object1 = (eventModel.getObject() ?: arrayOf())
                var targetTimeFlag = ""
                if (object1.isNotEmpty()) {
                    targetTimeFlag = object1[0] as? String ?: return
                }
                // Acts only when the popup was opened by this instance, since its timeFlag is
                // compared.
                if (targetTimeFlag == timeFlag) {
                    userCancelFollow()
                }
            }
            EventCode.HandleBlock -> {
                /** 拉黑*/
                val object1 = (eventModel.getObject() ?: arrayOf())
                var targetTimeFlag = ""
                if (object1.isNotEmpty()) {
                    targetTimeFlag = object1[0] as? String ?: return
                }
                if (targetTimeFlag == timeFlag) {
                    userBlock()
                }
            }
            EventCode.RefreshUserInfo -> {
                if (getUserProfile().isMyself){
                    /** 重新保存数据时刷新*/
                    getUserData(true)
                }
            }
            // Only favourite lists that have already loaded are force-refreshed, so pages never
            // shown are not fetched early.
            EventCode.RefreshUserProfileFavorite, EventCode.IslandTvMoreRefreshMainFeed -> {
                if (getUserProfile().isMyself) {
                    /** 刷新已加载的收藏列表*/
                    for (i in 0 until pagerAdapter.count){
                        pagerAdapter.getView(i)?.also { view ->
                            if (view is FeedListView
                                    && (view.params.isHomePageFavorite() || view.params.isFavorite())
                                    && view.isAlreadyLoaded()){
                                /** 收藏列表*/
                                view.refresh(true)
                            }
                        }
                    }

                }
            }
            EventCode.ReportFeedRefresh, EventCode.SetTopFeed -> {
                /** 重新加载岛论*/
                if (getUserProfile().isMyself) {
                    // Tags reload on your own page only, and only when the event carries a
                    // payload.
                    if ((eventModel.getObject() ?: arrayOf()).isNotEmpty()){
                        userProfileTags()
                    }
                }
            }
            EventCode.GuideFollowUserProfile -> {
                /** 关注引导*/
                val object1 = (eventModel.getObject() ?: arrayOf())
                var targetUserId = ""
                if (object1.isNotEmpty()) {
                    targetUserId = object1[0] as? String ?: return
                }
                // Your own page never shows the guide. Other pages show it only when the event
                // names the displayed uid.
                if (getUserProfile().isMyself){
                    /** 自己的主页不加载引导关注*/
                    return
                }
                if (targetUserId == getUserProfile().uid){
                    showGuideFollow()
                }
            }
            else -> {}
        }
    }

    /**
     * Maps the tab type at the given position to an exposure label. An unknown type reports an
     * empty label.
     */
    internal fun growingIOListExposure(position: Int) {
        GrowingIOTrackHelper.list_exposure(
                when(pagerAdapter.getItem(position).type){
                    Tab.TYPE_FEED -> "个人详情-岛记"
                    Tab.TYPE_TV -> "个人详情-TV"
                    Tab.TYPE_FAVORITE -> "个人详情-收藏"
                    else -> ""
                }, "", null, getUserProfile())
    }

}
