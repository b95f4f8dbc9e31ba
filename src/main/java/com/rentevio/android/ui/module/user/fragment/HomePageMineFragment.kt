/*
 * Shows the current user's profile header (banner, avatar, flags, nickname and number of days
 * since registration) above a non-scrolling list of tag categories, over looping background
 * animations. initViewBindClick wires the clicks and hands the list a data provider that calls
 * loadTags. initViewData then registers the presenters, starts the animations, subscribes to
 * AppToken changes and fills the adapter from the DbUtils cache before asking the list to load.
 * Profile views are redrawn on every AppToken change notice, and onResume requests the profile
 * again and reloads the list. The Rx timers end at DESTROY_VIEW, and onDestroyView removes the
 * notifier and cancels the stars animator.
 */
package com.rentevio.android.ui.module.user.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.TagCategory
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexN2Empty
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.setting.activity.SettingActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.adapter.HomePageMineTagsAdapter
import com.rentevio.android.ui.mvp.TagPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserTagsPresenter
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomePageMineFragment : BaseFragment() {

    /**
     * The presenters are handed to addPresenters in initViewData before any of them is called.
     */
    private val userProfilePresenter = UserProfilePresenter()
    private val userTagsPresenter = UserTagsPresenter()
    private val tagPresenter = TagPresenter()

    /**
     * Only this animator is kept in a field, so it can be cancelled on a repeat initAnimation call
     * and in onDestroyView. The light and meteor animators are not stored.
     */
    private var starsAnimator: ValueAnimator? = null

    /**
     * One adapter instance serves both the cached data set in initViewData and the network data
     * set in loadTags. Rows are separated by 32 dp.
     */
    private val tagsAdapter by lazy {
        val layoutHelper = LinearLayoutHelper().apply {
            setDividerHeight(ScreenUtils.dpToPx(32))
        }
        HomePageMineTagsAdapter(layoutHelper)
    }

    /**
     * Held in a field so that the very instance added in initViewData can be removed in
     * onDestroyView.
     */
    private val changeNotifier4AppToken: AppToken.ChangeNotifier = object : AppToken.ChangeNotifier {
        override fun onUserProfileChange() {
            refreshUserProfileContent()
        }
    }

    /**
     * Falls back to a fresh Params when the arguments are missing or hold another type. Params has
     * no fields.
     */
    private val params: HomePageMineFragment.Params
        get() {
            return (arguments?.getSerializable(KEY_PARAMS) as? Params) ?: Params()
        }

    /**
     * Read from AppToken on each access, so every use sees the latest profile rather than a copy
     * taken at creation.
     */
    private val userProfile: UserProfile
        get() = AppToken.getInstance().userProfile

    //视图及事件绑定
    override fun initViewBindClick() {
        requireView().findViewById<ImageView>(R.id.btn_setting)?.click {
            SettingActivity.newInstance(it.context)
        }
        requireView().findViewById<FrameLayout>(R.id.layout_banner)?.apply {
            radius(8)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_user_profile)?.click {
            UserActivity.newInstance(it.context, UserActivity.Params().apply {
                this.userProfile = this@HomePageMineFragment.userProfile
                this.from = "首页-我的"
            })
        }
        // The list neither scrolls nor pulls to refresh. Its content comes only from loadTags
        // through the data provider below.
        requireView().findViewById<GeneralListView>(R.id.view_tags)?.apply {
            onCreate()
            canScroll = false
            canRefresh = false
            listAdapter = tagsAdapter
            bottomItemDecoration = 76f
            dataProvider = object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                    loadTags(isRefresh, callback)
                }
            }
        }
    }

    //数据初始化操作
    override fun initViewData() {
        addPresenters(userProfilePresenter, userTagsPresenter, tagPresenter)
        initAnimation()
        AppToken.getInstance().addChangeNotifier(changeNotifier4AppToken)
        refreshUserProfileContent()
        // Cached tags and categories are shown at once. from4GIO tags each tag with the screen
        // section it came from, and loadTags sets the same labels on network results.
        val userTags = DbUtils.getInstance().getUserTags()
        userTags?.forEach {
            it.from4GIO = "我的-我标记的岛"
        }
        val mineTagCategorys = DbUtils.getInstance().getMineTagCategorys()
        mineTagCategorys?.forEach { category ->
            category.tags.forEach {
                it.from4GIO = "我的-" + category.name
            }
        }
        // The user's own tags form a leading category only when non-empty, followed by the other
        // categories. loadTags builds the list in the same order.
        val categorys: ArrayList<TagCategory> = arrayListOf()
        if (!userTags.isNullOrEmpty()) {
            val category = TagCategory().apply {
                name = "我标记的岛"
                tags = userTags
            }
            categorys.add(0, category)
        }
        categorys.addAll(mineTagCategorys ?: arrayListOf())
        tagsAdapter.setData(
            categorys
        )
        requireView().findViewById<GeneralListView>(R.id.view_tags)?.loadData(false)
    }

    private fun initAnimation() {
        // Cancelling first keeps two animators from both driving view_stars if this runs again.
        starsAnimator?.cancel()
        // Slides view_stars left from x 0 to -1960 dp over 120 s and jumps back at each restart.
        // With 9999 repeats that is about 333 hours.
        starsAnimator = ValueAnimator.ofFloat(0f, -ScreenUtils.dpToPx(1960).toFloat()).apply {
            duration = 120000
            repeatCount = 9999
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                val value = it.animatedValue as Float
                // view may already be null when a frame arrives after the view is destroyed, so
                // the lookup is null-safe.
                view?.findViewById<ImageView>(R.id.view_stars)?.x = value
            }
        }
        starsAnimator?.start()
        initLight()
        initFlyStar(requireView().findViewById<ImageView>(R.id.view_meteor_1))
        initFlyStar(requireView().findViewById<ImageView>(R.id.view_meteor_2))
    }

    private fun initLight() {
        // A new 1500 ms pulse starts every 2000 ms, so pulses never overlap on view_light. The
        // subscription ends at DESTROY_VIEW, but an animator that is already running still
        // finishes.
        Observable.interval(0, 2000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    view?.findViewById<View>(R.id.view_light)?.apply {
                        alpha = 0.9f
                    }
                    // Each pulse grows the light from scale 0 to 2.5 while fading it. Value 0
                    // gives alpha 1 - 1/2.5 = 0.6, alpha reaches 0 at value 1.5, and at 2.5 the
                    // formula yields -0.4.
                    ValueAnimator.ofFloat(0f, 2.5f).apply {
                        duration = 1500
                        addUpdateListener {
                            val value = it.animatedValue as Float
                            view?.findViewById<View>(R.id.view_light)?.apply {
                                alpha = 1 - (1f + value) / 2.5f
                                scaleX = value
                                scaleY = value
                            }
                        }
                    }.start()
                }
    }

    private fun initFlyStar(view: View?) {
        if (view == null) return
        view.visibility = View.VISIBLE
        // A flight time between 1500 and 4999 ms. The same value sets both the flight duration and
        // the timer, so the next flight starts as this one ends.
        val time: Long = (Random().nextInt(3500) + 1500).toLong()
        flyStar(view, time)
        Observable.timer(time, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // This reschedules itself until DESTROY_VIEW cancels the timer chain.
                    initFlyStar(view)
                }
    }

    private fun flyStar(view: View?, time: Long) {
        if (view == null) return
        // A vertical offset of 0 to 999 px that shifts the whole diagonal path. For example, with
        // a 1080×1920 screen and x = 300, the star moves from (1080, -300) to (0, 1620).
        val x = Random().nextInt(1000)
        val startX = ScreenUtils.screenWidth
        val startY = -x
        val endX = 0
        val endY = ScreenUtils.screenHeight - x
        view.x = startX.toFloat()
        view.y = startY.toFloat()
        ValueAnimator.ofFloat(startX.toFloat(), endX.toFloat()).apply {
            duration = time
            addUpdateListener {
                val value = it.animatedValue as Float
                // Alpha follows the x position, so the star is fully opaque at the right edge and
                // fully transparent on reaching x 0.
                view.alpha = value / ScreenUtils.screenWidth
                view.x = value
            }
        }.start()
        // This runs in parallel with the x animator for the same duration, so the path is a
        // straight line.
        ValueAnimator.ofFloat(startY.toFloat(), endY.toFloat()).apply {
            duration = time
            addUpdateListener {
                val value = it.animatedValue as Float
                view.y = value
            }
        }.start()
    }

    private fun refreshUserProfileContent() {
        addJob(500) {
            requireView().findViewById<ImageView>(R.id.iv_banner)?.setImage(userProfile.info.banner, false, 8, placeholderResId = R.drawable.shape_drawable_black)
        }
        // The avatar gets the profile's two colour strings, its avatar and a width of 4f.
        requireView().findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatar, 4f)
        requireView().findViewById<ImageView>(R.id.iv_avatar_shut_up)?.apply {
            visibility = if (userProfile.isStatusShutUp) View.VISIBLE else View.GONE
        }
        // The identity badge is hidden when there is no icon URL; otherwise Glide loads it into
        // this view.
        requireView().findViewById<ImageView>(R.id.view_avatar_v_flag)?.apply {
            val iconUrl = userProfile.identity.icon
            if (iconUrl.isNullOrEmpty()) {
                this.visibility = View.GONE
            } else {
                this.visibility = View.VISIBLE
                Glide.with(this)
                        .load(iconUrl)
                        .centerCrop()
                        .into(this)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_nickname)?.apply {
            text = userProfile.info.nickname.regexRN().regexN2Empty()
        }
        //注册天数，每位数字显示在一个TextView中
        val days = (((System.currentTimeMillis() - userProfile.create_time) / 86400000).toInt() + 1).toString()
        val daysInt = days.toInt()
        // Every call resets all four digit boxes to "0" and hides the fourth, so digits from an
        // earlier, longer count never stay on screen.
        requireView().findViewById<TextView>(R.id.tv_register_day_1)?.text = "0"
        requireView().findViewById<TextView>(R.id.tv_register_day_2)?.text = "0"
        requireView().findViewById<TextView>(R.id.tv_register_day_3)?.text = "0"
        requireView().findViewById<TextView>(R.id.tv_register_day_4)?.text = "0"
        requireView().findViewById<TextView>(R.id.tv_register_day_4)?.visibility = View.GONE
        // Digits are right-aligned in boxes 1–3, with leading zeros. 42 shows 0,4,2, and 7 shows
        // 0,0,7. From 1000 days on, box 4 appears: 1234 shows 1,2,3,4, and only the first four
        // digits are shown.
        if (daysInt > 999) {
            requireView().findViewById<TextView>(R.id.tv_register_day_1)?.text = days[0].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_2)?.text = days[1].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_3)?.text = days[2].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_4)?.text = days[3].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_4)?.visibility = View.VISIBLE
        } else if (daysInt > 99) {
            requireView().findViewById<TextView>(R.id.tv_register_day_1)?.text = days[0].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_2)?.text = days[1].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_3)?.text = days[2].toString()
        } else if (daysInt > 9) {
            requireView().findViewById<TextView>(R.id.tv_register_day_2)?.text = days[0].toString()
            requireView().findViewById<TextView>(R.id.tv_register_day_3)?.text = days[1].toString()
        } else {
            requireView().findViewById<TextView>(R.id.tv_register_day_3)?.text = days[0].toString()
        }
    }

    private fun requestUserProfile() {
        // Asks for the profile of the uid currently held in AppToken.
        userProfilePresenter.getUserProfile(userProfile.uid)
    }

    /**
     * On refresh, this fetches the user's tags and then the categories, one after the other, and
     * replaces the adapter data with the combined list. A failure of either request arrives as
     * null and counts as empty, so success is still reported. The non-refresh branch leaves the
     * adapter alone and reports empty data. In both cases the empty view's click calls
     * loadData(false).
     */
    private fun loadTags(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        if (isRefresh) {
            userTags { userTags ->
                tagCategorys { tagCategorys ->
                    val categorys: ArrayList<TagCategory> = arrayListOf()
                    if (!userTags.isNullOrEmpty()) {
                        val category = TagCategory().apply {
                            name = "我标记的岛"
                            tags = userTags
                        }
                        categorys.add(0, category)
                    }
                    categorys.addAll(tagCategorys ?: arrayListOf())
                    tagsAdapter.setData(
                        categorys
                    )
                    val response = GeneralListView.LoadDataResponse().apply {
                        success = true
                        // dataEmpty is true only when the user has no tags and no categories
                        // arrived.
                        dataEmpty = categorys.isEmpty()
                        emptyParams = EmptyView.Params.genEmpty().apply {
                            clickListener = {
                                requireView().findViewById<GeneralListView>(R.id.view_tags)?.loadData(false)
                            }
                        }
                        endText = ""
                    }
                    callback(response)
                }
            }
        } else {
            val response = GeneralListView.LoadDataResponse().apply {
                success = true
                dataEmpty = true
                emptyParams = EmptyView.Params.genEmpty().apply {
                    clickListener = {
                        requireView().findViewById<GeneralListView>(R.id.view_tags)?.loadData(false)
                    }
                }
                endText = ""
            }
            callback(response)
        }
    }

    /**
     * Errors are passed on as null, not thrown. Callers treat null like an empty list.
     */
    private fun userTags(callback: (ArrayList<Tag>?) -> Unit = {}) {
        userTagsPresenter.userTags(success = {
            it?.forEach {
                it.from4GIO = "我的-我标记的岛"
            }
            callback(it)
        }, error = {
            callback(null)
        })
    }

    private fun tagCategorys(callback: (ArrayList<TagCategory>?) -> Unit = {}) {
        // Like userTags, errors reach the callback as null. Each tag in the result is labelled
        // with its category name.
        tagPresenter.tagCategorys(1, success = {
            it?.forEach { category ->
                category.tags.forEach {
                    it.from4GIO = "我的-" + category.name
                }
            }
            callback(it)
        }, error = {
            callback(null)
        })
    }

    /**
     * Runs on the main thread, so the list reload can touch views directly. Every other event code
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.TagFollowChange -> {
                requireView().findViewById<GeneralListView>(R.id.view_tags)?.loadData(false)
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        DbHelper.mainPageMine = true
        // Each resume records a list exposure and refetches the profile and the tag list, so
        // changes made on other screens show up on return.
        GrowingIOTrackHelper.list_exposure("首页-我的")
        requestUserProfile()
        requireView().findViewById<GeneralListView>(R.id.view_tags)?.loadData(false)
        requireView().findViewById<GeneralListView>(R.id.view_tags)?.onResume()
    }

    /**
     * The list is torn down and the notifier removed while the view still exists, before super.
     * starsAnimator is cancelled and cleared; the light pulses and meteors stop through their
     * DESTROY_VIEW bindings.
     */
    override fun onDestroyView() {
        requireView().findViewById<GeneralListView>(R.id.view_tags)?.onDestroy()
        AppToken.getInstance().removeChangeNotifier(changeNotifier4AppToken)
        starsAnimator?.cancel()
        starsAnimator = null
        super.onDestroyView()
    }

    /**
     * Only scrolls back to the top. It does not reload any data.
     */
    fun refresh() {
        requireView().findViewById<NestedScrollView>(R.id.scroll_view)?.scrollTo(0, 0)
    }

    override fun layoutContentResID(): Int {
        return R.layout.fragment_mine
    }

    class Params : Serializable {
    }

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * The params are stored under KEY_PARAMS, the key the params getter reads back.
         */
        fun newInstance(params: Params = Params()): BaseFragment {
            val fragment = HomePageMineFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(KEY_PARAMS, params)
            }
            return fragment
        }
    }
}
