/*
 * Hosts a tabbed list of club rooms: a MagicIndicator title bar is bound to a ViewPager whose
 * pages come from ClubPagerAdapter, and pages that are ClubRoomListView instances are refreshed
 * through onPageChange. initTabs fills both lateinit adapters, so initViewBindClick, which creates
 * them, must run before initViewData. Each page requests data through a DataProvider that routes
 * to getClubRooms. For the personal tab's first page, getClubRooms chains four presenter requests
 * in sequence and returns one combined LoadDataResponse; later pages fetch only notices. Page
 * selection, fragment resume and pause, and view destruction are forwarded to every page that is a
 * BaseView, and EventBus events reload the personal tab or update the create button.
 */
package com.rentevio.android.ui.module.club.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubNotices
import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRooms
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.club.activity.ClubNoticeListActivity
import com.rentevio.android.ui.module.club.activity.ClubRoomActivity
import com.rentevio.android.ui.module.club.adapter.ClubPagerAdapter
import com.rentevio.android.ui.module.club.adapter.ClubPagerTitleAdapter
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.mvp.ClubNoticesPresenter
import com.rentevio.android.ui.mvp.ClubRoomsPresenter
import com.rentevio.android.ui.view.widget.ViewPager4App
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubListFragment : BaseFragment() {
    /**
     * Assigned only inside the view-pager block of initViewBindClick. onPageChange,
     * personalLoadData, onResume, onPause and onDestroyView all read it, so they throw
     * UninitializedPropertyAccessException if they run before that assignment.
     */
    private lateinit var pagerAdapter: ClubPagerAdapter
    private lateinit var pagerTitleAdapter: ClubPagerTitleAdapter
    /**
     * Both presenters are created with the fragment and registered through addPresenters in
     * initViewData; all network calls in the data-request region go through them.
     */
    private val clubRoomsPresenter = ClubRoomsPresenter()
    private val clubNoticesPresenter = ClubNoticesPresenter()

    private fun getParams(): Params {
        // Falls back to a default Params (tab_type 0, exposureSonPath "其他") when the arguments are
        // missing or hold something other than Params. newInstance(null) stores null, so it also
        // lands here.
        return (arguments?.getSerializable(KEY_PARAMS) as? Params) ?: Params()
    }

    private fun getCurrentPosition(): Int {
        // Returns 0 when the pager is not in the layout; requireView itself throws once the
        // fragment has no view.
        return requireView().findViewById<ViewPager4App>(R.id.view_pager)?.currentItem ?: 0
    }

    override fun initViewBindClick() {
        // 标题栏事件
        requireView().findViewById<ImageView>(R.id.btn_back)?.click {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.btn_club_notice_list)?.click {
            ClubNoticeListActivity.newInstance(it.context, ClubNoticeListActivity.Params())
        }

        // 申请按钮（不显示）
        val clubApplyURI = DbHelper.getAppConfig().clubApplyURI
        requireView().findViewById<TextView>(R.id.btn_apply)?.radius(12)
        requireView().findViewById<TextView>(R.id.btn_apply)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_apply)?.click {
            RouterActivity.newInstance(it.context, clubApplyURI, "")
        }

        // 标签栏初始化
        requireView().findViewById<MagicIndicator>(R.id.view_pager_title)?.let {
            val commonNavigator = CommonNavigator(context)
            pagerTitleAdapter = ClubPagerTitleAdapter()
            pagerTitleAdapter.onClickListener = (object : ClubPagerTitleAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    // Tapping a tab jumps without animation, but only when it differs from the
                    // current page. The forced refresh runs either way, so tapping the tab already
                    // shown reloads it.
                    if (position != getCurrentPosition()) {
                        requireView().findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(position, false)
                    }
                    onPageChange(true)
                }
            })
            commonNavigator.adapter = pagerTitleAdapter
            it.navigator = commonNavigator
        }

        // 切换标签
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.view_pager_title), requireView().findViewById<ViewPager4App>(R.id.view_pager))

        // 页内容
        requireView().findViewById<ViewPager4App>(R.id.view_pager)?.let {
            it.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Triggers a non-forced refresh of the newly selected page, then resumes only that
                // page and pauses the rest. For example, with two tabs, selecting 1 calls onResume
                // on page 1 and onPause on page 0.
                override fun onPageSelected(position: Int) {
                    onPageChange()

                    // 隐藏显示View
                    val count = pagerAdapter.count
                    for (i in 0 until count) {
                        val clubRoomListView = pagerAdapter.getView(i)
                        if (clubRoomListView is BaseView) {
                            if (i == position) {
                                clubRoomListView.onResume()
                            } else {
                                clubRoomListView.onPause()
                            }
                        }
                    }
                }
            })
            // This local adapter shadows the field. It is configured first and copied into the
            // field only afterwards, so the provider is already set when the pager first asks for
            // pages.
            val pagerAdapter = ClubPagerAdapter()
            pagerAdapter.dataProvider4ClubList = (object : ClubRoomListView.DataProvider() {
                override fun loadData(params: ClubRoomListView.Params, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
                    getClubRooms(params, callback)
                }

                override fun joinRoom(clubRoom: ClubRoom, clubAreaType: String) {
                    activity?.let { activity ->
                        ClubUtils.checkClubRoomPermission(activity as BaseActivity, success = {
                            GrowingIOTrackHelper.club_participate(clubRoom, "主动点击房间列表", clubAreaType)
                            ClubRoomActivity.newInstance(activity, ClubRoomActivity.Params().apply { this.clubRoom = clubRoom })
                        })
                    }
                }
            })
            this.pagerAdapter = pagerAdapter
            it.adapter = this.pagerAdapter
        }
        // 创建按钮由配置控制显示
        requireView().findViewById<TextView>(R.id.btn_create_club_room)?.visibility = if (DbHelper.getAppConfig().isClubCreateButton()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.btn_create_club_room)?.radius(18)
        requireView().findViewById<TextView>(R.id.btn_create_club_room)?.click {
            // as? yields null instead of throwing when the host is not a BaseActivity.
            ClubUtils.createClubRoom(activity as? BaseActivity)
        }
    }

    override fun initViewData() {
        addPresenters(clubRoomsPresenter, clubNoticesPresenter)
        initTabs()
        // Records an exposure event whose sub-path comes from the launch Params, defaulting to
        // "其他".
        GrowingIOTrackHelper.list_exposure("语聊", getParams().exposureSonPath)
    }

    private fun initTabs() {
        // The personal tab (type 0) is always present. The timeline tab (type 1) is added only
        // when the club debug flag is on, so outside debug there is a single tab.
        val tabs = arrayListOf<ClubRoomListView.Tab>()
        // 个人
        tabs.add(ClubRoomListView.Tab().apply {
            this.name = "个人"
            this.type = 0
        })
        // 时间线，仅调试时显示
        if (DbHelper.getClubDebug()) {
            tabs.add(ClubRoomListView.Tab().apply {
                this.name = "时间"
                this.type = 1
            })
        }

        // 标签数据
        pagerTitleAdapter.setData(tabs)
        pagerAdapter.setData(tabs)
        // With one tab the title bar is hidden. The offscreen limit equals the tab count, so every
        // page stays within the pager's retained range.
        requireView().findViewById<MagicIndicator>(R.id.view_pager_title)?.visibility = if (tabs.size <= 1) View.GONE else View.VISIBLE
        requireView().findViewById<ViewPager4App>(R.id.view_pager)?.offscreenPageLimit = tabs.size
        // Picks the first tab whose type matches tab_type, otherwise 0. For example, tab_type 1
        // without the debug flag finds no match, so it falls back to position 0.
        val initTabPosition = getParams().let { params ->
            var position = 0
            for (i in tabs.indices) {
                if (tabs[i].type == params.tab_type) {
                    position = i
                    break
                }
            }
            position
        }
        // The tab switch is deferred through addJob(300). Setting the item the pager already shows
        // (0) fires no onPageSelected, so position 0 needs this explicit forced refresh. Any other
        // position is loaded through onPageSelected.
        addJob(300) {
            requireView().findViewById<ViewPager4App>(R.id.view_pager)?.setCurrentItem(initTabPosition)
            if (initTabPosition == 0) {
                onPageChange(true)
            }
        }
    }

    private fun getClubRooms(params: ClubRoomListView.Params, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // A null tab defaults to a fresh Tab. A null or empty lastId marks a first-page load, and
        // anything else is a paging cursor.
        val tab = params.tab ?: ClubRoomListView.Tab()
        if (tab.isPersonal()) {
            val next = params.lastId
            if (next.isNullOrEmpty()) {
                // Requests run strictly one after another: recommended notices, recommended rooms,
                // rooms, then notices. Each starts only after the previous one succeeds. Any
                // failure goes through handleError, which delivers a single failed response, and
                // the later steps never run.
                clubRecommendNotices({ clubRecommendNotices ->
                    clubRecommendRooms({ clubRecommendRooms ->
                        clubRooms({ clubRooms ->
                            clubNotices(next, { clubNotices ->
                                callback(
                                    ClubRoomListView.LoadDataResponse().apply {
                                        // Only the notice list of the recommend response is kept;
                                        // the other fields are passed through as returned and may
                                        // be null.
                                        this.clubRecommendNotices = clubRecommendNotices?.notices
                                        this.clubRecommendRooms = clubRecommendRooms
                                        this.clubRooms = clubRooms
                                        this.clubNotices = clubNotices
                                        this.success = true
                                        // The empty state's retry click forces a refresh of
                                        // whichever page is current at click time.
                                        this.emptyParams = EmptyView.Params.genEmpty().apply { this.errorImageResId = R.drawable.image_club_room_list_empty; this.errorText = "发起语聊，结交同好"; this.clickListener = { onPageChange(true) } }
                                    }
                                )
                            }, callback)
                        }, callback)
                    }, callback)
                }, callback)
            } else {
                // Later pages fetch only notices from the cursor, so the recommendation and room
                // fields stay unset in the response.
                clubNotices(next, { clubNotices ->
                    callback(
                        ClubRoomListView.LoadDataResponse().apply {
                            this.clubNotices = clubNotices
                            this.success = true
                        }
                    )
                }, callback)
            }
        } else if (tab.isTimeline()) {
            // The timeline tab makes a single request and reports a failure the same way
            // handleError does.
            clubRoomsPresenter.clubTimelineRooms({ clubTimelineRooms ->
                callback(
                    ClubRoomListView.LoadDataResponse().apply {
                        this.clubRooms = clubTimelineRooms
                        this.success = true
                        this.emptyParams = EmptyView.Params.genEmpty().apply { this.errorImageResId = R.drawable.image_club_room_list_empty; this.errorText = "发起语聊，结交同好"; this.clickListener = { onPageChange(true) } }
                    }
                )
            }, { throwable ->
                callback(
                    ClubRoomListView.LoadDataResponse().apply {
                        this.success = false
                        // The no-network check comes first because it is more specific than the
                        // general network-error check. Anything else maps to the server-error
                        // state.
                        this.emptyParams = (if (throwable.isNoNetworkError()) {
                            EmptyView.Params.genNoNetwork()
                        } else if (throwable.isNetworkError()) {
                            EmptyView.Params.genSocketError()
                        } else {
                            EmptyView.Params.genServerError()
                        }).apply { this.clickListener = { onPageChange(true) } }
                    }
                )
            })
        } else {
            // Any other tab type makes no request and immediately reports success with only the
            // empty-state params set.
            callback(ClubRoomListView.LoadDataResponse().apply { this.success = true; this.emptyParams = EmptyView.Params.genEmpty().apply { this.errorImageResId = R.drawable.image_club_room_list_empty; this.errorText = "发起语聊，结交同好"; this.clickListener = { onPageChange(true) } } })
        }
    }

    // region 数据请求

    private fun clubRecommendNotices(success: (ClubRecommendNotices?) -> Unit, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // Tags each recommended notice with its source before handing it on; a null response or a
        // null list skips tagging and is still passed to success.
        clubNoticesPresenter.clubRecommendNotices("recommend", { clubRecommendNotices ->
            clubRecommendNotices?.notices?.forEach {
                it.from4GIO = "语聊-推荐"
            }

            success(clubRecommendNotices)
        }, { throwable ->
            handleError(throwable, callback)
        })
    }

    private fun clubNotices(next: String?, success: (ClubNotices?) -> Unit, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // A null cursor becomes an empty string. In the first-page chain, next is always null or
        // empty there, so that call always requests the first page.
        clubNoticesPresenter.clubNotices("", next ?: "", { clubNotices ->
            clubNotices?.data?.forEach {
                it.from4GIO = "语聊"
            }

            success(clubNotices)
        }, { throwable ->
            handleError(throwable, callback)
        })
    }

    private fun clubRecommendRooms(success: (ArrayList<ClubRoom>?) -> Unit, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        // On success, the result, even when null, goes straight to the next step of the chain.
        clubRoomsPresenter.clubRecommendRooms({ success(it) }, { throwable ->
            handleError(throwable, callback)
        })
    }

    private fun clubRooms(success: (ClubRooms?) -> Unit, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        clubRoomsPresenter.clubRooms({ success(it) }, { throwable ->
            handleError(throwable, callback)
        })
    }

    /**
     * Turns any failure into success = false plus an empty-state variant chosen by error kind,
     * with a retry that forces a refresh of the current page.
     */
    private fun handleError(throwable: Throwable, callback: (ClubRoomListView.LoadDataResponse) -> Unit) {
        callback(ClubRoomListView.LoadDataResponse().apply {
            this.success = false
            this.emptyParams = (if (throwable.isNoNetworkError()) {
                EmptyView.Params.genNoNetwork()
            } else if (throwable.isNetworkError()) {
                EmptyView.Params.genSocketError()
            } else {
                EmptyView.Params.genServerError()
            }).apply { this.clickListener = { onPageChange(true) } }
        })
    }

    // endregion 数据请求

    // region 交互响应

    internal fun onPageChange(forceRefresh: Boolean = false) {
        // The bounds check keeps getView from being asked for a position the adapter does not
        // hold. Pages that are not ClubRoomListView are ignored.
        if (getCurrentPosition() >= 0 && getCurrentPosition() < pagerAdapter.count) {
            val clubRoomListView = pagerAdapter.getView(getCurrentPosition())
            if (clubRoomListView is ClubRoomListView) {
                clubRoomListView.refresh(forceRefresh)
            }
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.fragment_club_list
    }

    /**
     * EventBus delivers these on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.AppBackground2Front -> {
                // Returning from the background reloads only the personal tab, whichever page is
                // showing.
                personalLoadData()
            }

            EventCode.AppConfigRefresh -> {
                requireView().findViewById<TextView>(R.id.btn_create_club_room)?.visibility = if (DbHelper.getAppConfig().isClubCreateButton()) View.VISIBLE else View.GONE
            }
            else -> {}
        }
    }

    /**
     * Serializable so it can travel in the arguments Bundle. tab_type is matched against Tab.type:
     * 0 is personal and 1 is timeline, as set in initTabs.
     */
    open class Params : Serializable {
        var tab_type = 0
        var exposureSonPath = "其他"
    }

    fun refresh(forceRefresh: Boolean = true) {
        // true force-refreshes the current page; false reloads the personal tab even when another
        // tab is selected.
        if (forceRefresh) {
            onPageChange(true)
        } else {
            personalLoadData()
        }
    }

    private fun personalLoadData() {
        val count = pagerAdapter.count
        // Stops at the first personal tab; loadData runs only if that page is a ClubRoomListView.
        for (i in 0 until count) {
            if (pagerAdapter.getItem(i).isPersonal()) {
                val clubRoomListView = pagerAdapter.getView(i)
                if (clubRoomListView is ClubRoomListView) {
                    clubRoomListView.loadData()
                }
                break
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the current page is resumed, which matches the onPageSelected rule that only the
        // selected page is active.
        val item = pagerAdapter.getView(getCurrentPosition())
        if (item is BaseView) {
            item.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the current page is paused; pages left in the background by onPageSelected are
        // already paused.
        val item = pagerAdapter.getView(getCurrentPosition())
        if (item is BaseView) {
            item.onPause()
        }
    }

    override fun onDestroyView() {
        // Every page, not just the current one, receives onDestroy before the fragment's own view
        // teardown in super.onDestroyView.
        val count = pagerAdapter.count
        for (i in 0 until count) {
            val clubRoomListView = pagerAdapter.getView(i)
            if (clubRoomListView is BaseView) {
                clubRoomListView.onDestroy()
            }
        }
        super.onDestroyView()
    }

    // endregion 交互响应

    companion object {
        private const val KEY_PARAMS = "params"
        fun newInstance(params: Params? = null): BaseFragment {
            // A null params is stored as-is, and getParams later substitutes the defaults.
            return ClubListFragment().apply { this.arguments = Bundle().apply { this.putSerializable(KEY_PARAMS, params) } }
        }
    }
}
