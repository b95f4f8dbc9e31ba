/*
 * Shows one tag's page. A collapsing header carries the banner, energy count, rank avatars and
 * activity text, and below it sits a tabbed pager of feed, TV and club-room list pages. Settings
 * arrive as a serializable Params extra written by newInstance; genByView can prepare that extra
 * for a zoom-in entry animation. tagInfo runs on every onResume and builds the tabs once from the
 * first response, and each later assignment to the tag property re-renders the header through
 * refreshTagContent. The pager's list views pull data through provider objects that call the
 * presenters here and wrap the results in each view's response type, while EventBus events keep
 * follow, block and guide-banner state in step.
 */
package com.rentevio.android.ui.module.island.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.data.utils.GuideFollowHelper
import com.rentevio.android.http.request.gateway.TagFollowParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.FeedsByNext
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.activity.SoundValueIntroActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexN2Empty
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.island.adapter.IslandActivityPagerAdapter
import com.rentevio.android.ui.module.island.adapter.IslandActivityPagerTitleAdapter
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.mvp.CheckTagPresenter
import com.rentevio.android.ui.mvp.ClubRoomsPresenter
import com.rentevio.android.ui.mvp.FeedPresenter
import com.rentevio.android.ui.mvp.FeedsPresenter
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.mvp.TagFollowPresenter
import com.rentevio.android.ui.mvp.TagInfoPresenter
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.ui.view.widget.ViewPager4App
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.island.NotificationManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable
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

class IslandActivity : BaseActivity() {
    /**
     * Both adapters are lateinit and are set only in initViewBindClick. Every later use in
     * onResume, onPause, onDestroy, onPageChange and genTagTabs depends on that method having run
     * first.
     */
    private lateinit var pagerAdapter: IslandActivityPagerAdapter
    private lateinit var pagerTitleAdapter: IslandActivityPagerTitleAdapter

    /**
     * These presenters are registered with the base activity in initViewData through
     * addPresenters, before any request goes out.
     */
    private val tagInfoPresenter = TagInfoPresenter()
    private val tagFollowPresenter = TagFollowPresenter()
    private val checkTagPresenter = CheckTagPresenter()
    private val feedsPresenter = FeedsPresenter()
    private val feedPresenter = FeedPresenter()
    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()
    private val clubRoomsPresenter = ClubRoomsPresenter()

    /**
     * Fallback settings, returned by currentParams only when the intent has no Params under
     * KEY_PARAMS.
     */
    private val params = Params()
    /**
     * Assigning a tag also stores it on the params from currentParams and redraws the header, so
     * each successful tagInfo response re-renders everything refreshTagContent owns. The initial
     * Tag() has no id, so until then currentTag falls back to the params tag.
     */
    private var tag = Tag()
        set(value) {
            field = value
            currentParams().tag = field
            refreshTagContent()
        }
    /**
     * Index of the tab chosen when the tabs were first built. Only a feed list at this index
     * receives the params' pushTopFeedId in onPageChange.
     */
    private var firstPosition = 0
    /**
     * Marker unique to this instance, built from the creation time in milliseconds and handed to
     * IslandShareActivity. A TagOut event is acted on only when its payload holds this exact
     * string, so other open instances ignore it.
     */
    private val timeFlag = "timeFlag_" + System.currentTimeMillis()
    /**
     * Stays true until the first tagInfo success, which sets the tracking page variable and builds
     * the tabs exactly once.
     */
    private var isInit = true
    private var typeTabIsTime = false
    /**
     * Becomes true when any render sees the tag as followed and is never reset. From then on
     * showGuideFollow does nothing for this screen, even after an unfollow.
     */
    private var isInitFollowed = false

    // Views of activity_island, looked up on every access
    private val layoutCollapsingToolbar: CollapsingToolbarLayout? get() = findViewById(R.id.layout_collapsing_toolbar)
    private val layoutTitle: RelativeLayout? get() = findViewById(R.id.layout_title)
    private val tvTitleName: TextView? get() = findViewById(R.id.tv_title_name)
    private val btnTitleIn: ImageView? get() = findViewById(R.id.btn_title_in)
    private val viewPagerTitle: MagicIndicator? get() = findViewById(R.id.view_pager_title)
    private val viewPager: ViewPager4App? get() = findViewById(R.id.view_pager)
    private val btnPublish: LinearLayout? get() = findViewById(R.id.btn_publish)
    private val layoutIsland: FrameLayout? get() = findViewById(R.id.layout_island)
    private val ivInAnimationImage: ImageView? get() = findViewById(R.id.iv_in_animation_image)
    private val layoutContent: LinearLayout? get() = findViewById(R.id.layout_content)
    private val ivBanner: ImageView? get() = findViewById(R.id.iv_banner)
    private val tvName: TextView? get() = findViewById(R.id.tv_name)
    private val layoutEnergy: LinearLayout? get() = findViewById(R.id.layout_energy)
    private val tvEnergyCount: TextView? get() = findViewById(R.id.tv_energy_count)
    private val layoutRank: LinearLayout? get() = findViewById(R.id.layout_rank)
    private val ivRankAvatar1: AvatarDoubleColorView? get() = findViewById(R.id.iv_rank_avatar_1)
    private val ivRankAvatar2: AvatarDoubleColorView? get() = findViewById(R.id.iv_rank_avatar_2)
    private val ivRankAvatar3: AvatarDoubleColorView? get() = findViewById(R.id.iv_rank_avatar_3)
    private val tvRankWord: TextView? get() = findViewById(R.id.tv_rank_word)
    private val layoutActivityWord: FrameLayout? get() = findViewById(R.id.layout_activity_word)
    private val tvActivityWordSmall: EllipsizeTextView? get() = findViewById(R.id.tv_activity_word_small)
    private val tvActivityWordOrigin: TextView? get() = findViewById(R.id.tv_activity_word_origin)
    private val btnActivityWordMore: TextView? get() = findViewById(R.id.btn_activity_word_more)
    private val btnActivityWordSmall: TextView? get() = findViewById(R.id.btn_activity_word_small)
    private val btnBack: ImageView? get() = findViewById(R.id.btn_back)
    private val btnMore: ImageView? get() = findViewById(R.id.btn_more)
    private val btnIn: ImageView? get() = findViewById(R.id.btn_in)
    private val layoutGuideFollow: LinearLayout? get() = findViewById(R.id.layout_guide_follow)
    private val ivGuideFollowBanner: ImageView? get() = findViewById(R.id.iv_guide_follow_banner)
    private val tvGuideFollowName: TextView? get() = findViewById(R.id.tv_guide_follow_name)
    private val btnGuideFollow: ImageView? get() = findViewById(R.id.btn_guide_follow)

    /**
     * Falls back to 0 when the pager view cannot be found.
     */
    private fun getCurrentPosition(): Int {
        return viewPager?.currentItem ?: 0
    }

    /**
     * Reads the extra on every call instead of caching it.
     */
    private fun currentParams(): Params {
        return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
    }

    /**
     * Prefers the tag loaded by tagInfo once it has a non-empty id, then the tag passed in the
     * params, and finally an empty Tag, so callers never get null. For example, before the first
     * response the field's id is null, so a caller-supplied tag with id "a1" is returned.
     */
    fun currentTag(): Tag {
        return if (!tag.id.isNullOrEmpty()) {
            tag
        } else {
            currentParams().tag ?: Tag()
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_island
    }

    override fun initViewBindClick() {
        // The collapsed toolbar stops at the status bar plus 44 dp. For example, a 63 px status
        // bar plus 44 dp at density 2.75 (121 px) gives about 184 px.
        layoutCollapsingToolbar?.minimumHeight =  ScreenUtils.getStatusBarHeight() + ScreenUtils.dpToPx(44)
        layoutTitle?.click {  }
        // The title-bar name and follow button start fully transparent, and the button is disabled
        // so it cannot be tapped while hidden.
        tvTitleName?.alpha = 0F
        btnTitleIn?.alpha = 0F
        btnTitleIn?.isEnabled = false
        viewPagerTitle?.let {
            val commonNavigator = CommonNavigator(this@IslandActivity)
            pagerTitleAdapter = IslandActivityPagerTitleAdapter().apply {
                onClickListener = object : IslandActivityPagerTitleAdapter.OnClickListener {
                    override fun onClick(position: Int) {
                        // Jumps straight to the tapped tab without smooth scrolling. The forced
                        // onPageChange that follows means tapping the already selected tab reloads
                        // it.
                        if (position != getCurrentPosition()) {
                            viewPager?.setCurrentItem(position, false)
                        }
                        onPageChange(true)
                    }
                }
            }
            commonNavigator.adapter = pagerTitleAdapter
            it.navigator = commonNavigator
        }
        // Ties the indicator to the pager so that swiping pages moves the indicator.
        ViewPagerHelper.bind(viewPagerTitle, viewPager)
        viewPager?.apply {
            setScrollable(true)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // On each page switch the new page gets a non-forced refresh. Then only the
                // selected BaseView page is resumed and every other page is paused, so at most one
                // page acts as active, and finally the exposure is logged.
                override fun onPageSelected(position: Int) {
                    onPageChange()
                    for (index in 0 until pagerAdapter.count) {
                        val view = pagerAdapter.getView(index)
                        if (view is BaseView) {
                            if (index == position) {
                                view.onResume()
                            } else {
                                view.onPause()
                            }
                        }
                    }
                    growingIOListExposure(position)
                }
            })
            // Each list page gets its data through these providers, which route to the
            // presenter-backed methods of this activity. The adapter also receives the current
            // params.
            pagerAdapter = IslandActivityPagerAdapter().apply {
                params = currentParams()
                dataProvider4FeedList = object : FeedListView.DataProvider() {
                    override fun loadData(
                        params: FeedListView.Params,
                        callback: (FeedListView.LoadDataResponse) -> Unit
                    ) {
                        getFeeds(params, callback)
                    }

                    override fun getFeed(feedId: String, callback: (Feed?) -> Unit) {
                        this@IslandActivity.getFeed(feedId, callback)
                    }
                }
                dataProvider4TVList = object : TVListView.DataProvider() {
                    override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
                        getTvFeeds(params, callback)
                    }

                    override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {
                        getTvFeed(feedId, callback)
                    }
                }
                dataProvider4ClubList = object : ClubRoomListView.DataProvider() {
                    override fun loadData(
                        params: ClubRoomListView.Params,
                        callback: (ClubRoomListView.LoadDataResponse) -> Unit
                    ) {
                        getClubRooms(params, callback)
                    }

                    override fun joinRoom(clubRoom: ClubRoom, clubAreaType: String) {
                        // Joining a room first goes through ClubUtils' permission check. Only its
                        // success callback runs ClubUtils.joinRoom with the same room and area
                        // type.
                        ClubUtils.checkClubRoomPermission(
                            activity = this@IslandActivity, success = joinRoomCallback(clubRoom, clubAreaType, this@IslandActivity)
                        )
                    }
                }
            }
            adapter = pagerAdapter
        }
        btnPublish?.radius(18)
        btnPublish?.click {
            // Publishing first checks the current tag by name through checkTagPresenter, and
            // TagClickAction receives whatever tag comes back.
            checkTag(currentTag().name, TagClickAction(this@IslandActivity))
        }
    }

    override fun initViewData() {
        addPresenters(
            tagInfoPresenter,
            tagFollowPresenter,
            checkTagPresenter,
            feedsPresenter,
            feedPresenter,
            iVideosGetVideosPresenter,
            clubRoomsPresenter
        )
        GuideFollowHelper.getInstance().clearTagFeedIds(currentTag().id)
        // For the entry animation the real content is set INVISIBLE, so it keeps its layout but is
        // not drawn. An overlay shows the snapshot saved by genByView as both placeholder and
        // error image while Glide loads the full imageUrl, and then the zoom starts.
        if (currentParams().isInAnimation) {
            layoutIsland?.visibility = View.INVISIBLE
            ivInAnimationImage?.visibility = View.VISIBLE
            ivInAnimationImage?.apply {
                val imageUrl = currentParams().imageUrl
                val thumpPath = currentParams().thumpPath
                val glideDrawable = BitmapDrawable(BitmapFactory.decodeFile(thumpPath))
                Glide.with(this).load(imageUrl).placeholder(glideDrawable).error(glideDrawable).centerCrop().into(this)
            }
            initInAnimation()
        }

        if (currentParams().isShowNotification) {
            addJob(GlobalScope.launch(Dispatchers.Main) {
                NotificationManage.todayNotification(this@IslandActivity, 1)
            })
        }
    }

    /**
     * Refreshes only the current page and passes forceRefresh through. A feed list gets the
     * params' push-top feed id only when it sits at firstPosition, and that id is emptied on the
     * params from currentParams after any feed-list refresh. For example, with firstPosition 1,
     * page 1 receives the id and page 0 receives "".
     */
    fun onPageChange(forceRefresh: Boolean = false) {
        // Keeps getView within the adapter's range, for example while count is still 0 before
        // genTagTabs has set the tabs.
        if (getCurrentPosition() in 0 until pagerAdapter.count) {
            val view = pagerAdapter.getView(getCurrentPosition())
            if (view != null) {
                if (view is FeedListView) {
                    var pushTopFeedId = ""
                    if (getCurrentPosition() == firstPosition) {
                        pushTopFeedId = currentParams().pushTopFeedId
                    }
                    currentParams().pushTopFeedId = ""
                    view.refresh(forceRefresh, pushTopFeedId)
                } else if (view is TVListView) {
                    view.refresh(forceRefresh)
                } else if (view is ClubRoomListView) {
                    view.refresh(forceRefresh)
                }
            }
        }
    }

    /**
     * Re-renders the whole header from currentTag(). It runs on each tag assignment, on a tagInfo
     * failure and on follow changes, so every view and click handler here is set again each time.
     */
    private fun refreshTagContent() {
        layoutContent?.setBackgroundColor(currentTag().getColorInt())
        // The banner image is set 500 ms after the call, inside a job registered through addJob.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            ivBanner?.setImage(
                currentTag().getBannerBeResize(),
                placeholderResId = R.drawable.default_island,
                errorResId = R.drawable.default_island
            )
        })
        // Tapping the banner opens the tag's top feed, but only when the tag has one.
        ivBanner?.click {
            val topFeedId = currentTag().topFeedId
            if (!topFeedId.isNullOrEmpty()) {
                RouterActivity.toFeed(this, topFeedId, from = "岛封面")
            }
        }
        // Both names pass through regexRN and regexN2Empty, and the title-bar copy is also cut by
        // ellipsizeEnd(14).
        tvName?.text = "# ${currentTag().name.regexRN().regexN2Empty()}"
        tvTitleName?.text = "# ${currentTag().name.regexRN().regexN2Empty().ellipsizeEnd(14)}"
        layoutEnergy?.click {
            SoundValueIntroActivity.newInstance(it.context, SoundValueIntroActivity.Params().apply {
                titleText = "岛表态"
                contentText1 = "岛民为文化发声的表态之和"
                contentText2 = "表态越多岛获得的推荐越多"
            })
        }
        tvEnergyCount?.text = currentTag().energy.countFormat()
        val rankWord = currentTag().rankWord
        val rankList = currentTag().rank
        // The rank row is hidden only when there is neither a rank word nor any ranked user.
        layoutRank?.visibility = if (rankWord.isNullOrEmpty() && rankList.isEmpty()) View.GONE else View.VISIBLE
        layoutRank?.click {
            IslandRankActivity.newInstance(this, currentTag().id)
        }
        // All three avatars are hidden first so that a shorter list after a refresh leaves no
        // stale avatars. For example, two entries show avatars 1 and 2 and keep avatar 3 gone, and
        // entries past the third are never shown.
        ivRankAvatar1?.visibility = View.GONE
        ivRankAvatar2?.visibility = View.GONE
        ivRankAvatar3?.visibility = View.GONE
        if (rankList.size > 0) {
            ivRankAvatar1?.visibility = View.VISIBLE
            ivRankAvatar1?.setData(url = ImageThumbnailUtils.passportAvatar(rankList[0].avatar))
        }
        if (rankList.size > 1) {
            ivRankAvatar2?.visibility = View.VISIBLE
            ivRankAvatar2?.setData(url = ImageThumbnailUtils.passportAvatar(rankList[1].avatar))
        }
        if (rankList.size > 2) {
            ivRankAvatar3?.visibility = View.VISIBLE
            ivRankAvatar3?.setData(url = ImageThumbnailUtils.passportAvatar(rankList[2].avatar))
        }
        tvRankWord?.visibility = if (rankWord.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvRankWord?.text = rankWord

        // The activity text has two forms. One is a fitted line in tvActivityWordSmall, whose
        // callback decides whether the "more" button shows. The other is the full text with an
        // icon in tvActivityWordOrigin. Tapping the row swaps the two forms along with the more
        // and less buttons.
        val activityWord = currentTag().activityWord
        if (activityWord.isNullOrEmpty()) {
            layoutActivityWord?.visibility = View.GONE
        } else {
            layoutActivityWord?.visibility = View.VISIBLE
            tvActivityWordSmall?.let {
                it.setEllipsizeText(activityWord, callback = ellipsizeCallback("@activity@", it, activityWord, this))
            }
            // The placeholder sits at the very start of the text, so startIndex is 0. The image
            // span covers its 10 characters, and the icon is drawn at 22 × 16 dp in place of them.
            val activityTextContent = "@activity@ $activityWord"
            val startIndex = activityTextContent.indexOf("@activity@")
            val activityText = SpannableString(activityTextContent)
            if (startIndex > -1) {
                @Suppress("DEPRECATION") val drawable = ResourceUtils.getDrawable(R.drawable.icon_activity)
                drawable.setBounds(0, 0, ScreenUtils.dpToPx(22), ScreenUtils.dpToPx(16))
                activityText.setSpan(
                        CenterAlignImageSpan(drawable),
                        startIndex,
                        startIndex + "@activity@".length,
                        1
                )
            }
            tvActivityWordOrigin?.setText(activityText, TextView.BufferType.SPANNABLE)
            layoutActivityWord?.click {
                if (tvActivityWordSmall?.visibility == View.VISIBLE) {
                    tvActivityWordSmall?.visibility = View.GONE
                    tvActivityWordOrigin?.visibility = View.VISIBLE
                    btnActivityWordMore?.visibility = View.GONE
                    btnActivityWordSmall?.visibility = View.VISIBLE
                } else {
                    tvActivityWordSmall?.visibility = View.VISIBLE
                    tvActivityWordOrigin?.visibility = View.GONE
                    btnActivityWordMore?.visibility = View.VISIBLE
                    btnActivityWordSmall?.visibility = View.GONE
                }
            }
        }

        btnBack?.click {
            onBackPressed()
        }
        btnMore?.visibility = View.VISIBLE
        btnMore?.click {
            // The share screen receives the tag, up to three feeds from getShareFeeds, and this
            // instance's timeFlag, which lets a TagOut event aimed at this instance be recognised.
            IslandShareActivity.newInstance(this, IslandShareActivity.Params().apply {
                tag = currentTag()
                shareFeeds = getShareFeeds()
                this.timeFlag = this@IslandActivity.timeFlag
            })
        }
        // The follow button image follows the follow state. The title-bar copy of the button is
        // hidden once the tag is followed and otherwise just forwards its tap to btnIn.
        btnIn?.setImageResource(if (currentTag().follow) R.drawable.btn_island_in_ed else R.drawable.btn_island_in)
        btnIn?.click {
            tagFollow()
        }
        btnTitleIn?.visibility = if (currentTag().follow) View.GONE else View.VISIBLE
        btnTitleIn?.click {
            btnIn?.performClick()
        }
        if (currentTag().follow) {
            isInitFollowed = true
        }
        layoutGuideFollow?.radius(4)
        ivGuideFollowBanner?.radius(1)
        ivGuideFollowBanner?.setImage(
            currentTag().getBannerBeResize(),
            placeholderResId = R.drawable.default_island,
            errorResId = R.drawable.default_island
        )
        tvGuideFollowName?.text = "#" + currentTag().name.regexRN().regexN2Empty()
        // The guide banner's button follows with its own source label instead of tagFollow's
        // default.
        btnGuideFollow?.click {
            tagFollow("岛详-提示标记")
        }
    }

    /**
     * Called for a GuideFollowIsland event about this tag. It returns early if any render has seen
     * the tag followed or if it is followed now. Otherwise the helper records the tag id, the
     * banner slides in from the bottom, and a background job waits 5 s (1000 × 5 ms) before
     * switching to Main to hide it.
     */
    private fun showGuideFollow() {
        if (isInitFollowed) return
        if (currentTag().follow) return
        GuideFollowHelper.getInstance().setGuideTag(currentTag().id)
        layoutGuideFollow?.apply {
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom))
        }
        addJob(GlobalScope.launch {
            delay(1000 * 5)
            withContext(Dispatchers.Main) {
                hideGuideFollow()
            }
        })
    }

    /**
     * Slides the banner out and sets it GONE only when the animation ends. A follow event calls
     * this too, whether or not the banner is showing.
     */
    fun hideGuideFollow() {
        layoutGuideFollow?.apply {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    this@IslandActivity.layoutGuideFollow?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            startAnimation(animation)
        }
    }

    /**
     * Collects up to three feeds for sharing: first from the first tab marked hottest, if that
     * page exists and is a feed list, otherwise from page 0. For example, a hottest page holding 5
     * feeds gives its first 3, while an empty hottest page plus a page 0 holding 2 feeds gives
     * those 2.
     */
    private fun getShareFeeds(): ArrayList<Feed> {
        val shareFeeds = ArrayList<Feed>()
        val index = (0 until pagerAdapter.count).indexOfFirst {
            pagerAdapter.getItem(it).isHottest()
        }
        if (index >= 0) {
            val view = pagerAdapter.getView(index)
            if (view != null && view is FeedListView) {
                for (feed in view.getFeeds()) {
                    shareFeeds.add(feed)
                    if (shareFeeds.size >= 3) break
                }
            }
        }
        if (shareFeeds.isNotEmpty()) return shareFeeds
        val view = pagerAdapter.getView(0)
        if (view != null && view is FeedListView) {
            for (feed in view.getFeeds()) {
                shareFeeds.add(feed)
                if (shareFeeds.size >= 3) break
            }
        }
        return shareFeeds
    }

    /**
     * Fetches the tag by the current id. The first success, even with a null tag, sets the page
     * variable and builds the tabs, with null giving the default tabs. A non-null result then
     * replaces tag and re-renders through the setter, and a failure re-renders from the tag
     * already known.
     */
    private fun tagInfo() {
        tagInfoPresenter.tagInfo(currentTag().id, { tag ->
            if (isInit) {
                GrowingIOTrackHelper.setPageVariable(this, tag, currentParams().from)
                genTagTabs(tag?.tabs)
                isInit = false
            }
            if (tag != null) {
                this.tag = tag
            }
        }, {
            refreshTagContent()
        })
    }

    /**
     * Uses the server's tabs, or two default tabs when none come back. Every TV tab is then
     * removed, the same list goes to both adapters, and the offscreen limit equals the tab count,
     * so every page stays alive.
     */
    private fun genTagTabs(tabs: ArrayList<Tag.Tab>?) {
        val tagTabs = ArrayList<Tag.Tab>()
        if (tabs.isNullOrEmpty()) {
            val tab1 = Tag.Tab()
            tab1.name = "发布"
            tab1.tagType = 1
            tagTabs.add(tab1)
            val tab2 = Tag.Tab()
            tab2.name = "回应"
            tab2.tagType = 6
            tagTabs.add(tab2)
        } else {
            tagTabs.addAll(tabs as Iterable<Tag.Tab>)
        }
        tagTabs.removeAll {
            it.isTV()
        }
        pagerTitleAdapter.setData(tagTabs)
        pagerAdapter.setData(tagTabs)
        viewPager?.offscreenPageLimit = tagTabs.size
        // A missing target and any report entry both become "new". The first tab whose kind
        // matches the target is chosen, otherwise position 0. For example, "featured" with tabs
        // [newest, featured] picks 1, and "hot" with no hottest tab stays at 0.
        var targetTab = currentParams().targetTab
        var newPosition = 0
        if (targetTab.isNullOrEmpty()) {
            targetTab = "new"
        }
        if (currentParams().isReport) {
            targetTab = "new"
        }
        if (!targetTab.isNullOrEmpty()) {
            val index = tagTabs.indexOfFirst {
                targetTab == "hot" && it.isHottest() || targetTab == "new" && it.isNewest() || targetTab == "featured" && it.isFeatured() || targetTab == "new_reply" && it.isNewestReply()
            }
            if (index >= 0) {
                newPosition = index
            }
        }
        firstPosition = newPosition
        // The page is selected after 300 ms. ViewPager fires no onPageSelected when item 0 is set
        // while already at 0, so the forced refresh and exposure for position 0 are done here by
        // hand.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            viewPager?.setCurrentItem(newPosition, false)
            if (getCurrentPosition() == 0) {
                onPageChange(true)
                growingIOListExposure(0)
            }
        })
    }

    /**
     * Without a tab it answers at once with success, no feeds and an empty-state setting.
     * Otherwise it maps the tab kind to the sort string and pages with lastId as the next cursor.
     * For example, a hottest tab with lastId "" requests tag_tab "hot" from the start, and a tab
     * of no known kind sends "".
     */
    private fun getFeeds(params: FeedListView.Params, callback: (FeedListView.LoadDataResponse) -> Unit) {
        val islandTab = params.islandTab ?: run {
            callback.invoke(FeedListView.LoadDataResponse().apply {
                this.sourceParams = params
                this.feeds = null
                this.success = true
                this.emptyParams = EmptyView.Params.genEmpty()
            })
            return
        }
        val count = params.count
        val lastId = params.lastId
        // The kind checks run in this order, so a tab matching more than one check gets the first
        // matching sort.
        val feedSort = when {
            islandTab.isNewest() -> "new"
            islandTab.isNewestReply() -> "new_reply"
            islandTab.isHottest() -> "hot"
            islandTab.isFeatured() -> "featured"
            else -> ""
        }
        feedsPresenter.feeds(
            ref = "tag",
            count = count,
            next = lastId,
            tag_name = currentTag().name,
            tag_tab = feedSort,
            success = feedsCallback(callback, params, islandTab),
            error = feedsErrorCallback(callback, params, this)
        )
    }

    private fun getFeed(feedId: String?, callback: (Feed?) -> Unit) {
        // A null or empty id answers null without a request. A failed request also answers null,
        // so the caller cannot tell the two cases apart.
        if (feedId.isNullOrEmpty()) {
            callback.invoke(null)
            return
        }
        feedPresenter.feed(
            id = feedId,
            success = feedSuccessCallback(callback),
            error = feedErrorCallback(callback)
        )
    }

    private fun getTvFeeds(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
        // Forwards the TV list paging values together with the current tag id.
        iVideosGetVideosPresenter.getVideos(
            params.lastId,
            params.count,
            params.offset,
            params.bigger,
            currentTag().id,
            "",
            tvFeedsCallback(callback),
            tvFeedsErrorCallback(callback, this)
        )
    }

    private fun getTvFeed(feedId: String?, callback: (IslandTvFeedModel?) -> Unit) {
        // Same contract as getFeed: a null or empty id, or a failed request, yields null.
        if (feedId.isNullOrEmpty()) {
            callback.invoke(null)
            return
        }
        iVideosGetVideosPresenter.getVideosById(
            id = feedId,
            success = tvFeedSuccessCallback(callback),
            error = tvFeedErrorCallback(callback)
        )
    }

    private fun getClubRooms(params: ClubRoomListView.Params, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // Club rooms are listed by tag name and paged with lastId as the next cursor.
        clubRoomsPresenter.clubTagRooms(
            next = params.lastId,
            tag = currentTag().name,
            success = clubRoomsCallback(callback, this),
            error = clubRoomsErrorCallback(callback, this)
        )
    }

    override fun onResume() {
        super.onResume()
        // The tag is reloaded on every resume, for example after returning from the share screen.
        // Only the current page is resumed here.
        tagInfo()
        val view = pagerAdapter.getView(getCurrentPosition())
        if (view != null && view is BaseView) {
            view.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses every page, not only the current one, so none keeps running in the background.
        for (i in 0 until pagerAdapter.count) {
            val view = pagerAdapter.getView(i)
            if (view != null && view is BaseView) {
                view.onPause()
            }
        }
    }

    override fun onDestroy() {
        // Destroys each page before the base activity's own teardown runs.
        for (i in 0 until pagerAdapter.count) {
            val view = pagerAdapter.getView(i)
            if (view != null && view is BaseView) {
                view.onDestroy()
            }
        }
        super.onDestroy()
    }

    /**
     * Maps the tab kind to a tracking name, checking in this order. Featured tabs include their
     * own name, and unknown kinds send "".
     */
    private fun growingIOListExposure(position: Int) {
        val pageName = pagerAdapter.getItem(position).let {
            when {
                it.isNewest() -> {
                    "岛详-最新"
                }
                it.isNewestReply() -> {
                    "岛详-回应"
                }
                it.isHottest() -> {
                    "岛详-最热"
                }
                it.isFeatured() -> {
                    "岛精选-${it.name}"
                }
                it.isTV() -> {
                    "岛详-TV"
                }
                else -> {
                    ""
                }
            }
        }
        GrowingIOTrackHelper.list_exposure(pageName, tag = currentTag())
    }

    private fun checkTag(name: String, func: (Tag?) -> Unit) {
        checkTagPresenter.checkTag(name, checkTagCallback(func))
    }

    /**
     * If the tag is followed, this shows a confirmation menu whose only item unfollows. If not, a
     * blocked tag gets a toast and no request; otherwise a follow request goes out with this tag's
     * id and the given source label.
     */
    private fun tagFollow(loginIslandFrom: String = "岛详标记") {
        if (currentTag().follow) {
            val dialog = MenuDialog(this)
            // The dialog is shown before its items and title are set.
            dialog.show()
            dialog.setData(
                arrayListOf(
                    MenuDialog.BottomMenuItem(
                        "确定取消",
                        {
                            tagFollowPresenter.tagUnFollow(currentTag().id)
                        },
                        color = ResourceUtils.getColor(R.color.FF5555)
                    )
                )
            )
            dialog.setTitle("是否取消标记？")
        } else {
            if (currentTag().block) {
                toast("你已屏蔽该岛")
                return
            }
            tagFollowPresenter.tagFollow(
                tagFollowParams = TagFollowParams().apply {
                    tagIds.add(currentTag().id)
                },
                tags = arrayListOf(currentTag()),
                loginIslandFrom = loginIslandFrom
            )
        }
    }

    /**
     * Main-thread EventBus handler. Payload arrays are read by position: for follow, block and
     * guide events index 0 must be a String id and index 1 a Boolean, and any other type ends the
     * handler. Missing entries become "" and false, and only events matching the current tag id
     * change anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.TagOut -> {
                val obj = eventModel.getObject()
                // The event is acted on only when some payload element equals this instance's
                // timeFlag; a null payload counts as no match.
                val find = obj?.find {
                    it == timeFlag
                } != null
                if (!find) {
                    return
                }
                tagFollow()
            }
            EventCode.TagFollowChange -> {
                val obj = eventModel.getObject() ?: arrayOf()
                val tagId = if (obj.isNotEmpty()) {
                    when (obj[0]) {
                        is String -> {
                            obj[0] as String
                        }
                        else -> {
                            return
                        }
                    }
                } else {
                    ""
                }
                val follow = if (obj.size > 1) {
                    when (obj[1]) {
                        is Boolean -> {
                            obj[1] as Boolean
                        }
                        else -> {
                            return
                        }
                    }
                } else {
                    false
                }
                // Writes the new follow flag onto the object currentTag returns and re-renders the
                // header. A follow also slides the guide banner away.
                if (tagId == currentTag().id) {
                    currentTag().follow = follow
                    refreshTagContent()
                    if (follow) {
                        hideGuideFollow()
                    }
                }
            }
            EventCode.TagBlockChange -> {
                val obj = eventModel.getObject() ?: arrayOf()
                val tagId = if (obj.isNotEmpty()) {
                    when (obj[0]) {
                        is String -> {
                            obj[0] as String
                        }
                        else -> {
                            return
                        }
                    }
                } else {
                    ""
                }
                val block = if (obj.size > 1) {
                    when (obj[1]) {
                        is Boolean -> {
                            obj[1] as Boolean
                        }
                        else -> {
                            return
                        }
                    }
                } else {
                    false
                }
                // Only the block flag changes; no re-render happens, but tagFollow reads this flag
                // on its next call.
                if (tagId == currentTag().id) {
                    currentTag().block = block
                }
            }
            EventCode.ReportFeedRefresh -> {
                val feeds = eventModel.getObject()
                // When the first payload item is a Feed carrying the current tag, the tag is
                // reloaded after 500 ms. A feed that lists the tag twice schedules two reloads.
                if (!feeds.isNullOrEmpty()) {
                    val feed = feeds[0]
                    if (feed is Feed) {
                        feed.tags.forEach { tag ->
                            if (tag.id == currentTag().id) {
                                addJob(500) {
                                    tagInfo()
                                }
                            }
                        }
                    }
                }
            }
            EventCode.GuideFollowIsland -> {
                val obj = eventModel.getObject() ?: arrayOf()
                val tagId = if (obj.isNotEmpty()) {
                    when (obj[0]) {
                        is String -> {
                            obj[0] as String
                        }
                        else -> {
                            return
                        }
                    }
                } else {
                    ""
                }
                if (tagId == currentTag().id) {
                    showGuideFollow()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Zoom-in entry. The overlay is placed on the source view's screen rect, then over 300 ms it
     * moves its centre to the screen centre and scales by the larger of the width and height
     * ratios. The content then appears, the overlay grows 10% more over 1000 ms, and
     * scaleDownListener runs the last stage. For example, left 100, top 400 and 300×200 on a
     * 1080×2340 screen give ratios 3.6 and 11.7, both set to 11.7; the centre moves from (250,500)
     * to (540,1170), so dx is 290 and dy is 670.
     */
    private fun initInAnimation() {
        val left = currentParams().left
        val top = currentParams().top
        val width = currentParams().width
        val height = currentParams().height
        ivInAnimationImage?.let {
            // Without layout params the placement is skipped and the overlay keeps its layout
            // position.
            val layoutParams = (it.layoutParams ?: return@let) as FrameLayout.LayoutParams
            layoutParams.width = width
            layoutParams.height = height
            layoutParams.leftMargin = left
            layoutParams.topMargin = top
            it.layoutParams = layoutParams }
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getRealScreenHeight(this)
        var scale = screenWidth.toFloat() / width.toFloat()
        var scaleY = screenHeight.toFloat() / height.toFloat()
        // Using the larger ratio for both axes keeps the aspect ratio and makes the overlay cover
        // the whole screen.
        if (scale < scaleY) {
            scale = scaleY
        } else {
            scaleY = scale
        }
        // Second-stage targets are 1.1× the cover scale and final targets 2×. With the example's
        // 11.7 these are 12.87 and 23.4.
        val maxScale1 = scale * 1.1f
        val maxScale2 = scaleY * 1.1f
        val boundScale1 = scale * 2.0f
        val boundScale2 = scaleY * 2.0f
        val start1 = left + width / 2
        val start2 = top + height / 2
        // The array is freshly zeroed, so the end point is exactly half the screen width and
        // height.
        val targetCoordinate = IntArray(2)
        val end1 = targetCoordinate[0] + screenWidth / 2
        val end2 = targetCoordinate[1] + screenHeight / 2
        val dx = end1 - start1
        val dy = end2 - start2
        ivInAnimationImage?.let { imageView ->
            val animatorSet1 = AnimatorSet()
            animatorSet1.playTogether(
                ObjectAnimator.ofFloat(imageView, "TranslationX", 0.0f, dx.toFloat()),
                ObjectAnimator.ofFloat(imageView, "TranslationY", 0.0f, dy.toFloat()),
                ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, scale),
                ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, scaleY)
            )
            animatorSet1.duration = 300
            animatorSet1.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // The real content becomes visible under the overlay only when the first stage
                    // ends.
                    layoutIsland?.visibility = View.VISIBLE
                    val animatorSet2 = AnimatorSet()
                    animatorSet2.playTogether(
                        ObjectAnimator.ofFloat(imageView, "scaleX", scale, maxScale1),
                        ObjectAnimator.ofFloat(imageView, "scaleY", scaleY, maxScale2)
                    )
                    animatorSet2.duration = 1000
                    animatorSet2.addListener(scaleDownListener(imageView, maxScale1, boundScale1, maxScale2, boundScale2))
                    animatorSet2.start()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            animatorSet1.start()
        }
    }

    /**
     * Delays the join until the permission check calls this callback back.
     */
    private fun joinRoomCallback(clubRoom: ClubRoom, clubAreaType: String, activity: IslandActivity): () -> Unit = {
        ClubUtils.joinRoom(activity, clubRoom, clubAreaType)
    }

    // Shows the fitted text, and the "more" button only while the short activity text is cut
    // off (the fitted text differs from the whole one)
    private fun ellipsizeCallback(
        activityTag: String,
        textView: EllipsizeTextView,
        activityWord: String,
        activity: IslandActivity
    ): (CharSequence?) -> Unit = { result ->
        textView.text = result
        activity.btnActivityWordMore?.visibility = if (result.toString() != activityWord) View.VISIBLE else View.GONE
    }

    /**
     * Wraps a feed page. The next cursor becomes lastId ("" when absent), and success is true even
     * when the response itself is null.
     */
    private fun feedsCallback(
        callback: (FeedListView.LoadDataResponse) -> Unit,
        params: FeedListView.Params,
        islandTab: Tag.Tab
    ): (FeedsByNext?) -> Unit = { feedsByNext ->
        callback.invoke(FeedListView.LoadDataResponse().apply {
            this.sourceParams = params
            this.lastId = feedsByNext?.next ?: ""
            this.feeds = feedsByNext?.data
            this.success = true
            this.emptyParams = EmptyView.Params.genEmpty()
        })
    }

    /**
     * Reports failure with no feeds, so the list can tell an error from an empty page.
     */
    private fun feedsErrorCallback(
        callback: (FeedListView.LoadDataResponse) -> Unit,
        params: FeedListView.Params,
        activity: IslandActivity
    ): (Throwable) -> Unit = {
        callback.invoke(FeedListView.LoadDataResponse().apply {
            this.sourceParams = params
            this.feeds = null
            this.success = false
            this.emptyParams = EmptyView.Params.genEmpty()
        })
    }

    /**
     * Forwards the loaded feed, or null, unchanged.
     */
    private fun feedSuccessCallback(callback: (Feed?) -> Unit): (Feed?) -> Unit = {
        callback.invoke(it)
    }

    private fun feedErrorCallback(callback: (Feed?) -> Unit): (Throwable) -> Unit = {
        callback.invoke(null)
    }

    /**
     * Wraps TV results. A null list still counts as success.
     */
    private fun tvFeedsCallback(callback: (TVListView.LoadDataResponse) -> Unit): (ArrayList<IslandTvFeedModel>?) -> Unit = { feeds ->
        callback.invoke(TVListView.LoadDataResponse().apply {
            this.feeds = feeds
            this.success = true
        })
    }

    /**
     * Reports TV failure with no feeds.
     */
    private fun tvFeedsErrorCallback(
        callback: (TVListView.LoadDataResponse) -> Unit,
        activity: IslandActivity
    ): (Throwable) -> Unit = {
        callback.invoke(TVListView.LoadDataResponse().apply {
            this.feeds = null
            this.success = false
        })
    }

    private fun tvFeedSuccessCallback(callback: (IslandTvFeedModel?) -> Unit): (IslandTvFeedModel?) -> Unit = {
        callback.invoke(it)
    }

    private fun tvFeedErrorCallback(callback: (IslandTvFeedModel?) -> Unit): (Throwable) -> Unit = {
        callback.invoke(null)
    }

    /**
     * Wraps club rooms. A null result still counts as success.
     */
    private fun clubRoomsCallback(
        callback: (ClubRoomListView.LoadDataResponse) -> Unit,
        activity: IslandActivity
    ): (ClubRooms?) -> Unit = { rooms ->
        callback.invoke(ClubRoomListView.LoadDataResponse().apply {
            this.clubRooms = rooms
            this.success = true
        })
    }

    /**
     * Reports club-room failure with no rooms.
     */
    private fun clubRoomsErrorCallback(
        callback: (ClubRoomListView.LoadDataResponse) -> Unit,
        activity: IslandActivity
    ): (Throwable) -> Unit = {
        callback.invoke(ClubRoomListView.LoadDataResponse().apply {
            this.clubRooms = null
            this.success = false
        })
    }

    /**
     * Forwards the checked tag, or null, to the publish action.
     */
    private fun checkTagCallback(func: (Tag?) -> Unit): (Tag?) -> Unit = {
        func.invoke(it)
    }

    // Second stage of the entry animation: grows the image further and fades it out
    private fun scaleDownListener(
        imageView: View,
        fromScaleX: Float,
        toScaleX: Float,
        fromScaleY: Float,
        toScaleY: Float
    ): Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        // Final stage over 300 ms. It scales from 1.1× to 2× the cover scale while alpha goes from
        // 1 to 0; in the earlier example that is 12.87 to 23.4.
        override fun onAnimationEnd(animation: Animator) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(imageView, "scaleX", fromScaleX, toScaleX),
                ObjectAnimator.ofFloat(imageView, "scaleY", fromScaleY, toScaleY),
                ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f)
            )
            animatorSet.duration = 300
            animatorSet.start()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Starts the screen with params as the extra. When the entry animation is requested and
         * the caller is an Activity, the default window transition is replaced by none, so only
         * the zoom plays.
         */
        fun newInstance(context: Context, params: Params) {
            val intent = Intent(context, IslandActivity::class.java).apply {
                putExtra(KEY_PARAMS, params)
            }
            context.startActivity(intent)
            if (context is Activity && params.isInAnimation) {
                context.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Being Serializable lets Params travel as an intent extra, so every non-transient field,
     * including tag, must be serializable too.
     */
    class Params : Serializable {
        var tag: Tag? = null
        var isInAnimation = false
        var left = 0
        var top = 0
        var width = 0
        var height = 0
        var imageUrl = ""
        /**
         * genTagTabs recognises "hot", "new", "featured" and "new_reply" here; null or empty means
         * "new".
         */
        var targetTab: String? = ""
        var isShowNotification = false
        var isReport = false
        var thumpPath = ""

        var from = "其他"
        /**
         * Feed id passed only to the feed list at the first-selected tab.
         */
        var pushTopFeedId = ""

        companion object {
            /**
             * With no view this returns plain defaults and no animation. With a view it saves a
             * JPEG snapshot from the drawing cache to the temp folder, naming the file by the
             * current time in milliseconds, records the view's screen position and size for the
             * zoom, and turns isInAnimation on.
             */
            fun genByView(view: View? = null): Params {
                val params = Params()
                if (view != null) {
                    view.isDrawingCacheEnabled = true
                    val thumpPath = PathUtils.getTempFolder() + System.currentTimeMillis()
                    BitmapUtils.bitmap2Jpeg(Bitmap.createBitmap(view.drawingCache), thumpPath)
                    view.isDrawingCacheEnabled = false
                    params.thumpPath = thumpPath
                    val location = IntArray(2)
                    view.getLocationOnScreen(location)
                    params.left = location[0]
                    params.top = location[1]
                    params.width = view.width
                    params.height = view.height
                    params.isInAnimation = true
                    // The source view is hidden from 100 ms to 600 ms after this call, a window
                    // that overlaps the zoom's first stage.
                    view.postDelayed({ view.alpha = 0F }, 100)
                    view.postDelayed({ view.alpha = 1F }, 600)
                }
                return params
            }
        }

    }

}
