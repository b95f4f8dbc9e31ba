/*
 * A custom view that lays out a club room as one vertical RecyclerView. A vlayout DelegateAdapter
 * stacks eight sub-adapters: the info header, the speaker grid, the recommend header and grid, the
 * listener header and grid, and two footers. Callers push each area's users through the set*Data
 * methods, which pad every grid to full rows with blank profiles, and read them back through
 * get*Data, which drops those blanks by uid. Taps, name edits and loading are handed to an
 * external DataProvider, and the refreshing, loading-more and no-more flags keep loads from
 * overlapping. RTC speaking and volume callbacks change the cached profile objects in place, then
 * rebind the visible view holders directly.
 */
package com.rentevio.android.ui.module.club.view

import com.rentevio.android.ui.module.common.LoadDataResponseFields

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isAutoLoadMore
import com.rentevio.android.ui.module.club.view.internal.contentview.AreaCategoryAdapter
import com.rentevio.android.ui.module.club.view.internal.contentview.InfoAdapter
import com.rentevio.android.ui.module.club.view.internal.contentview.ListenerAreaAdapter
import com.rentevio.android.ui.module.club.view.internal.contentview.TalkAreaAdapter
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.EndNoMoreAdapter
import com.rentevio.android.ui.module.common.LoadingMoreAdapter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.agora.rtc.IRtcEngineEventHandler
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubRoomContentView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    companion object {
        /**
         * These lane counts serve twice, as the span count of each GridLayoutHelper and as the
         * modulus used to pad that area's list. The two uses must stay equal or the padded rows
         * will not line up with the grid.
         */
        private const val LANES_SPEAKER = 3//聊天区道数
        private const val LANES_RECOMMEND = 4//推荐区道数
        private const val LANES_LISTENER = 5//听众区道数
    }

    private val virtualLayoutManager by lazy {
        val layoutManager = VirtualLayoutManager(context)
        layoutManager.setRecycleOffset(300)
        return@lazy layoutManager
    }

    /**
     * The keys are view-type ids, so these caps only take effect for sub-adapters that report
     * these same R.id values as their item view types.
     */
    private val recycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(R.id.view_club_room_content_area_category, 20)
            setMaxRecycledViews(R.id.view_club_room_content_talk_area, 50)
            setMaxRecycledViews(R.id.view_club_room_content_listener_area, 50)
        }
    }

    /**
     * Passing true makes the DelegateAdapter use each sub-adapter's own view types unchanged.
     * Holders of one type can then be shared through the single pool, for example between the
     * recommend and listener grids, which are both ListenerAreaAdapter.
     */
    private val delegateAdapter by lazy {
        DelegateAdapter(virtualLayoutManager, true)
    }

    private val infoAdapter by lazy {
        InfoAdapter(LinearLayoutHelper().apply {
            setMargin(
                ScreenUtils.dpToPx(16),
                ScreenUtils.dpToPx(8),
                ScreenUtils.dpToPx(16),
                0
            )
        }).apply {
            // The outer dataProvider is read when the event fires, not when this adapter is built,
            // so a provider assigned later still receives it. While it is null, the event is
            // dropped.
            dataProvider = (object : InfoAdapter.DataProvider() {
                override fun editName(clubRoom: ClubRoom) {
                    this@ClubRoomContentView.dataProvider?.editName(clubRoom)
                }
            })
        }
    }

    /**
     * 3人发言区
     */
    private val talkAreaAdapter by lazy {
        // A three-column grid whose column gap and row gap are set separately. The margins put
        // 19dp on the left, top and right, with no bottom margin.
        TalkAreaAdapter(GridLayoutHelper(LANES_SPEAKER).apply {
            setHGap(ScreenUtils.dpToPx(33.5f))
            setVGap(ScreenUtils.dpToPx(12f))
            setMargin(
                ScreenUtils.dpToPx(19),
                ScreenUtils.dpToPx(19),
                ScreenUtils.dpToPx(19),
                0
            )
        }).apply {
            // Each callback forwards the profile together with a fixed area label, so the provider
            // can tell which area a tap came from.
            dataProvider = (object : TalkAreaAdapter.DataProvider() {
                override fun userClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userClick(
                        userProfile,
                        "聊天区"
                    )
                }

                override fun userDoubleClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userDoubleClick(
                        userProfile,
                        "聊天区"
                    )
                }

                override fun userLongClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userLongClick(
                        userProfile,
                        "聊天区"
                    )
                }
            })
        }
    }

    /**
     * 你可能感兴趣区《大分类》
     */
    private val recommendAreaCategoryAdapter by lazy {
        AreaCategoryAdapter(LinearLayoutHelper().apply {
            setMargin(
                ScreenUtils.dpToPx(24),
                ScreenUtils.dpToPx(24),
                ScreenUtils.dpToPx(24),
                0
            )
        })
    }

    /**
     * 你可能感兴趣区(4人)
     */
    private val recommendAreaAdapter by lazy {
        ListenerAreaAdapter(GridLayoutHelper(LANES_RECOMMEND).apply {
            setHGap(ScreenUtils.dpToPx(16))
            setVGap(ScreenUtils.dpToPx(16))
            setMargin(
                ScreenUtils.dpToPx(14),
                ScreenUtils.dpToPx(16),
                ScreenUtils.dpToPx(14),
                0
            )
        }).apply {
            dataProvider = (object : ListenerAreaAdapter.DataProvider() {
                override fun userClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userClick(
                        userProfile,
                        "你可能感兴趣区"
                    )
                }

                override fun userLongClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userLongClick(
                        userProfile,
                        "你可能感兴趣区"
                    )
                }
            })
            // The recommend and listener grids share one adapter class, and this tag tells the two
            // instances apart.
            area = "recommend"
        }
    }

    /**
     * 听众区《大分类》
     */
    private val listenerAreaCategoryAdapter by lazy {
        AreaCategoryAdapter(LinearLayoutHelper().apply {
            setMargin(
                ScreenUtils.dpToPx(24),
                ScreenUtils.dpToPx(24),
                ScreenUtils.dpToPx(24),
                0
            )
        })
    }

    /**
     * 听众区(5人)
     */
    private val listenerAreaAdapter by lazy {
        ListenerAreaAdapter(GridLayoutHelper(LANES_LISTENER).apply {
            setHGap(ScreenUtils.dpToPx(12))
            setVGap(ScreenUtils.dpToPx(16))
            setMargin(
                ScreenUtils.dpToPx(14),
                ScreenUtils.dpToPx(16),
                ScreenUtils.dpToPx(14),
                0
            )
        }).apply {
            dataProvider = (object : ListenerAreaAdapter.DataProvider() {
                override fun userClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userClick(
                        userProfile,
                        "围观区"
                    )
                }

                override fun userLongClick(userProfile: ClubRoomUserProfile) {
                    this@ClubRoomContentView.dataProvider?.userLongClick(
                        userProfile,
                        "围观区"
                    )
                }
            })
            // This is the listener instance's counterpart to the "recommend" tag set on the
            // recommend grid.
            area = "listener"
        }
    }

    //上拉加载动画
    private val loadingMoreAdapter by lazy {
        LoadingMoreAdapter(LinearLayoutHelper())
    }

    //无更多数据
    private val endNoMoreAdapter by lazy {
        EndNoMoreAdapter(LinearLayoutHelper())
    }

    var dataProvider: DataProvider? = null

    /**
     * isRefreshIng only guards loadData and isLoadMoreIng only guards loadMoreData. isNoMoreData
     * also stops loadMoreData, and it is set to true both in init and each time a loadData
     * callback completes.
     */
    private var isRefreshIng = false
    private var isLoadMoreIng = false
    private var isNoMoreData = false

    /**
     * Every assignment adds one more BottomItemDecoration(67f), on top of the 50f decoration added
     * in init, and decorations added earlier are not removed.
     */
    var params: Params = Params()
        set(value) {
            field = value
            findViewById<RecyclerView4App>(R.id.recycler_view)?.addItemDecoration(
                BottomItemDecoration(67f)
            )
        }

    /**
     * This flag also gates automatic load-more, because the scroll listener only calls
     * loadMoreData while the list can scroll.
     */
    fun setCanScroll(canScroll: Boolean) {
        findViewById<RecyclerView4App>(R.id.recycler_view)?.setCanScroll(canScroll)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.setEnableRefresh(canRefresh)
    }

    //加载数据
    fun loadData() {
        // A pull-to-refresh that arrives while a load is pending is ignored. The flag is cleared
        // only inside the callback, so a provider that never calls back, or a null provider,
        // leaves refresh blocked.
        if (isRefreshIng) {
            return
        }
        isRefreshIng = true
        // The callback ignores the response. It only ends the refresh animation and sets the
        // flags, and the area contents arrive separately through the set*Data methods.
        dataProvider?.loadData(params) {
            findViewById<SmartRefreshLayout>(R.id.view_refresh)?.finishRefresh()
            isRefreshIng = false
            isNoMoreData = true
        }
    }

    //加载更多
    fun loadMoreData() {
        // Both flags are checked first, so only one page request can be in flight, and none starts
        // after the end has been reached.
        if (isLoadMoreIng || isNoMoreData) {
            return
        }
        isLoadMoreIng = true
        dataProvider?.loadData(params) { response ->
            val userProfiles = response.userProfiles ?: arrayListOf()
            val area = ""
            // On failure, the loading footer gets its text back, the end footer is cleared and
            // isNoMoreData stays false, so the next scroll near the bottom retries.
            if (response.isSuccess) {
                if (area.isEmpty()) {
                    // On this path, the loading footer is hidden, the server's endText is shown in
                    // the end footer, and further load-more calls are stopped.
                    loadingMoreAdapter.setSingleData(null)
                    endNoMoreAdapter.setSingleData(response.endText)
                    isNoMoreData = true
                } else {
                    params.lastId = ""
                    // Paging advances by page and by received count, for example offset 20 plus 20
                    // new profiles gives offset 40, and pageNumber 1 becomes 2.
                    params.pageNumber = params.pageNumber + 1
                    params.offset = params.offset + userProfiles.size
                    loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                    endNoMoreAdapter.setSingleData(null)
                    isNoMoreData = false
                }
            } else {
                loadingMoreAdapter.setSingleData(ResourceUtils.getString(R.string.commonRefreshLoading))
                endNoMoreAdapter.setSingleData(null)
                isNoMoreData = false
            }
            // The flag is cleared only after the footers and paging state are updated.
            isLoadMoreIng = false
        }
    }

    //部落信息
    fun setInfoData(clubRoom: ClubRoom?) {
        infoAdapter.setSingleData(clubRoom)
    }

    //聊天区
    fun setTalkAreaData(data: ArrayList<ClubRoomUserProfile>?) {
        // A non-null list is padded in place, so the caller's list gains the blank entries. For
        // example, 4 speakers gives 4 % 3 = 1, so 2 blanks are added for 6 cells in two full rows.
        // With 3 or 0 speakers, nothing is added.
        val datas = data ?: arrayListOf()
        val line = datas.size % LANES_SPEAKER
        if (line > 0) {//用空位补满最后一行
            for (index in 0 until LANES_SPEAKER - line) {
                datas.add(ClubRoomUserProfile())
            }
        }
        talkAreaAdapter.setData(datas)
    }

    /**
     * Blanks are recognised by a null or empty uid, so a real profile whose uid is empty is
     * dropped as well.
     */
    fun getTalkAreaData(): ArrayList<ClubRoomUserProfile> {
        return arrayListOf<ClubRoomUserProfile>().apply {
            addAll(talkAreaAdapter.data.filter {
                !it.uid.isNullOrEmpty()
            })
        }
    }

    /**
     * 你可能感兴趣区
     */
    fun setRecommendAreaData(data: ArrayList<ClubRoomUserProfile>?) {
        val datas = data ?: arrayListOf()
        // With four lanes, 6 users gives 6 % 4 = 2, so 2 blanks make 8 cells.
        val line = datas.size % LANES_RECOMMEND
        if (line > 0) {//用空位补满最后一行
            for (index in 0 until LANES_RECOMMEND - line) {
                datas.add(ClubRoomUserProfile())
            }
        }
        // The header is given null when the area is empty and its label otherwise. Padding never
        // turns an empty list into a non-empty one, so an empty area gets neither header nor grid
        // rows.
        recommendAreaCategoryAdapter.setSingleData(if (datas.isEmpty()) null else "可能感兴趣")
        recommendAreaAdapter.setData(datas)
    }

    fun getRecommendAreaData(): ArrayList<ClubRoomUserProfile> {
        return java.util.ArrayList<ClubRoomUserProfile>().apply {
            addAll(recommendAreaAdapter.data.filter {
                !it.uid.isNullOrEmpty()
            })
        }
    }

    /**
     * 听众区
     */
    fun setListenerAreaData(data: ArrayList<ClubRoomUserProfile>?) {
        val datas = data ?: arrayListOf()
        // With five lanes, 7 listeners gives 7 % 5 = 2, so 3 blanks make 10 cells.
        val line = datas.size % LANES_LISTENER
        if (line > 0) {//用空位补满最后一行
            for (index in 0 until LANES_LISTENER - line) {
                datas.add(ClubRoomUserProfile())
            }
        }
        listenerAreaCategoryAdapter.setSingleData(if (datas.isEmpty()) null else "听众区")
        listenerAreaAdapter.setData(datas)
    }

    fun getListenerAreaData(): ArrayList<ClubRoomUserProfile> {
        return java.util.ArrayList<ClubRoomUserProfile>().apply {
            addAll(listenerAreaAdapter.data.filter {
                !it.uid.isNullOrEmpty()
            })
        }
    }

    /**
     * 返回previousData中uid不在nowDatas里的数据
     */
    private fun finalData(
        previousData: ArrayList<ClubRoomUserProfile>?,
        nowDatas: ArrayList<ClubRoomUserProfile>?
    ): ArrayList<ClubRoomUserProfile> {
        // This keeps each earlier profile whose uid no profile in nowDatas shares, by a nested
        // scan. For example, previous [a, b, c] and now [b] give [a, c]. A null previousData gives
        // an empty list, and a null nowDatas keeps every earlier profile.
        val result = java.util.ArrayList<ClubRoomUserProfile>()
        previousData ?: return result
        result.addAll(previousData.filter { previousProfile ->
            var predicate = true
            nowDatas?.find { nowProfile ->
                previousProfile.uid == nowProfile.uid
            }?.apply {
                predicate = false
            }
            return@filter predicate
        })
        return result
    }

    fun getAllAreaData(): ArrayList<ClubRoomUserProfile> {
        // The list follows the order talk, recommend, listener, and a user present in two areas
        // appears twice. The elements are the adapters' own profile objects, not copies, so
        // changing them changes the data the adapters render.
        return arrayListOf<ClubRoomUserProfile>().apply {
            addAll(getTalkAreaData())
            addAll(getRecommendAreaData())
            addAll(getListenerAreaData())
        }
    }

    /**
     * 刷新说话动画
     */
    fun refreshSpeakerTalking(uid: String, talking: Boolean) {
        // Every area's copy of the user is updated, with talking stored as 2 for speaking and 1
        // for silent. On stop, the volume is also reset to 0 so the wave animation ends.
        for (cacheProfile in getAllAreaData()) {
            if (cacheProfile.uid == uid) {
                cacheProfile.talking = if (talking) 2 else 1
                if (!talking) {
                    cacheProfile.volume = 0
                }
            }
        }
        // Only attached speaker holders are found, because off-screen positions return null and
        // are skipped. The matching holder is refreshed through refreshPart instead of an adapter
        // notify.
        for (index in 0 until delegateAdapter.itemCount) {
            val viewHolder = findViewById<RecyclerView4App>(R.id.recycler_view)
                ?.findViewHolderForAdapterPosition(index)
            if (viewHolder != null && viewHolder is TalkAreaAdapter.ViewHolder) {
                viewHolder.userProfile?.apply {
                    if (this.uid == uid) {
                        viewHolder.refreshPart()
                    }
                }
            }
        }
    }

    /**
     * 刷新发言者的respect
     */
    fun refreshSpeakerRespect(uid: String) {
        // As in refreshSpeakerTalking, only a currently attached speaker holder whose profile
        // matches the uid is refreshed.
        for (index in 0 until delegateAdapter.itemCount) {
            val viewHolder = findViewById<RecyclerView4App>(R.id.recycler_view)
                ?.findViewHolderForAdapterPosition(index)
            if (viewHolder != null && viewHolder is TalkAreaAdapter.ViewHolder) {
                viewHolder.userProfile?.apply {
                    if (this.uid == uid) {
                        viewHolder.refreshRespect()
                    }
                }
            }
        }
    }

    /**
     * 刷新音波动画
     */
    fun refreshAudioVolumeIndication(volumeInfos: Array<IRtcEngineEventHandler.AudioVolumeInfo>?) {
        // Volumes from 10 up to but not including 50 are raised to 50, while lower and higher
        // values stay as they are. For example, 30 becomes 50, 9 stays 9 and 120 stays 120. The
        // entries of the caller's array are changed in place.
        val newVolumeInfos = volumeInfos ?: arrayOf()
        for (volumeInfo in newVolumeInfos) {
            val volume = volumeInfo.volume
            if (10 <= volume && volume < 50) {
                volumeInfo.volume = 50
            }
        }
        // Profiles are matched by RTC uid, not by uid. Any profile missing from this callback is
        // set to volume 0, so a user who stops appearing in the reports goes silent.
        for (cacheProfile in getAllAreaData()) {
            val rtcUid = cacheProfile.getRtc_uid()
            var isFind = false
            for (volumeInfo in newVolumeInfos) {
                if (rtcUid == volumeInfo.uid) {
                    isFind = true
                    val volume = volumeInfo.volume
                    cacheProfile.volume = volume
                    break//已经在newVolumeInfos找到当前cacheProfile，立马break出来
                }
            }
            if (!isFind) {//不在音量回调列表中，音量置0
                cacheProfile.volume = 0
            }
        }
        // Unlike refreshSpeakerTalking, every attached speaker holder is refreshed whatever its
        // uid. Holders in the recommend and listener grids are not refreshed here, even though
        // their profiles' volume may have changed.
        for (index in 0 until delegateAdapter.itemCount) {
            val viewHolder = findViewById<RecyclerView4App>(R.id.recycler_view)
                ?.findViewHolderForAdapterPosition(index)
            if (viewHolder != null && viewHolder is TalkAreaAdapter.ViewHolder) {
                viewHolder.refreshPart()
            }
        }
    }

    /**
     * 刷新部落信息
     */
    fun refreshInfo() {
        // Every attached InfoAdapter holder is rebound through refreshPart, with no adapter
        // notify.
        for (index in 0 until delegateAdapter.itemCount) {
            val viewHolder = findViewById<RecyclerView4App>(R.id.recycler_view)
                ?.findViewHolderForAdapterPosition(index)
            if (viewHolder != null && viewHolder is InfoAdapter.ViewHolder) {
                viewHolder.refreshPart()
            }
        }
    }

    /**
     * 显示空状态
     */
    fun showEmptyView(params: EmptyView.Params?) {
        // Blank padding does not count, so the empty view is shown only when no area holds a real
        // uid. When users are present this method does nothing and does not hide a view that is
        // already showing.
        val allAreaData = this.getAllAreaData()
        if (allAreaData.isNullOrEmpty()) {
            findViewById<EmptyView>(R.id.view_empty)?.show(params)
        }
    }

    /**
     * Hides the empty view, whether or not any area holds users.
     */
    fun hideEmptyView() {
        findViewById<EmptyView>(R.id.view_empty)?.hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        eventModel.eventCode
    }

    /**
     * loadData must always call its callback, because the view's refreshing and loading-more flags
     * are cleared only there. The userClubArea argument receives the fixed label of the area where
     * the event happened.
     */
    abstract class DataProvider {

        abstract fun loadData(
            params: Params,
            callback: (response: LoadDataResponse) -> Unit
        )

        abstract fun editName(clubRoom: ClubRoom)//编辑部落名字

        abstract fun userClick(
            userProfile: ClubRoomUserProfile,
            userClubArea: String
        )

        abstract fun userLongClick(
            userProfile: ClubRoomUserProfile,
            userClubArea: String
        )

        abstract fun userDoubleClick(
            userProfile: ClubRoomUserProfile,
            userClubArea: String
        )
    }

    /**
     * This is the paging and query state passed to every loadData call. It starts at offset 0,
     * page 1 and 20 items per page, and its mode is the empty string, which matches none of the
     * three mode checks.
     */
    class Params : Serializable {
        var offset = 0
        var lastId = ""
        var pageNumber = 1
        var count = 20
        var mode = ""
        var from = "其他"

        /**
         * The comparison is exact and case-sensitive against the constants below.
         */
        fun isModeSpeaker(): Boolean {
            return MODE_SPEAKER == mode
        }

        fun isModeRecommend(): Boolean {
            return MODE_RECOMMEND == mode
        }

        fun isModeListener(): Boolean {
            return MODE_LISTENER == mode
        }

        companion object {
            const val MODE_SPEAKER = "speaker"
            const val MODE_RECOMMEND = "recommend"
            const val MODE_LISTENER = "listener"
        }
    }

    class LoadDataResponse : LoadDataResponseFields(), Serializable {
        /**
         * This list is nullable even though it defaults to empty, and readers fall back to an
         * empty list. isSuccess and endText, used by loadMoreData, come from
         * LoadDataResponseFields.
         */
        var userProfiles: ArrayList<ClubRoomUserProfile>? = arrayListOf()
    }

    init {
        // The layout must be inflated before any findViewById call in this class. Until it is,
        // every lookup returns null and the safe calls do nothing.
        inflate(context, R.layout.view_club_room_content, this)
        findViewById<SmartRefreshLayout>(R.id.view_refresh)?.apply {
            setEnableRefresh(true)
            // SmartRefreshLayout's own load-more stays off. Paging is driven instead by the scroll
            // listener below and by the two footer adapters.
            setEnableLoadMore(false)
            setOnRefreshListener {//下拉刷新
                loadData()
            }
        }
        findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
            layoutManager = virtualLayoutManager
            addItemDecoration(BottomItemDecoration(50f))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // This runs on every scroll callback. The distance from the last visible item to
                // the end is checked by isAutoLoadMore, and repeated triggers are absorbed by the
                // flags in loadMoreData.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = virtualLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    val isCanScroll =
                        findViewById<RecyclerView4App>(R.id.recycler_view)?.isCanScroll() == true
                    if (isCanScroll) {//可滑动时才自动加载更多
                        if ((layoutManager.itemCount - lastVisibleItemPosition).isAutoLoadMore()) {
                            loadMoreData()
                        }
                    }
                }
            })
            // The shared pool is set before the adapter is attached so that every sub-adapter's
            // holders go through it.
            setRecycledViewPool(recycledViewPool)
            adapter = delegateAdapter
            // The order of addAdapter calls is the order of the sections on screen, from the info
            // header down to the end footer.
            delegateAdapter.addAdapter(infoAdapter)
            delegateAdapter.addAdapter(talkAreaAdapter)
            delegateAdapter.addAdapter(recommendAreaCategoryAdapter)
            delegateAdapter.addAdapter(recommendAreaAdapter)
            delegateAdapter.addAdapter(listenerAreaCategoryAdapter)
            delegateAdapter.addAdapter(listenerAreaAdapter)
            delegateAdapter.addAdapter(loadingMoreAdapter)
            delegateAdapter.addAdapter(endNoMoreAdapter)
        }
        // The view starts with loadMoreData blocked.
        isNoMoreData = true
    }

}
