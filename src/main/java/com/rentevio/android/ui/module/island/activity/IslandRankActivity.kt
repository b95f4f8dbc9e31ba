/*
 * Shows an island's three ranking pages (content creation, interaction and new passports) as
 * swipeable pages, with a sliding tab indicator and a three-person podium above them. newInstance
 * passes the island id and an optional starting tab. initViewData inflates the three pages,
 * installs the pager adapter and page listener, picks the starting page and then asks the
 * presenter for data. The presenter's success callback refills the three lists that the page
 * adapters share by reference, notifies those adapters and replays onPageSelected so the tabs and
 * podium redraw. Scroll events arriving over EventBus, matched to this instance by timeFlag, fade
 * and shift the header.
 */
package com.rentevio.android.ui.module.island.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.IslandRankModel
import com.rentevio.android.http.response.model.IslandRankPassportModel
import com.rentevio.android.http.response.model.Passport
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.setHeight
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setMarginPx
import com.rentevio.android.ui.extensions.setWidth
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.IslandRankPresenter
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_islandrank.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

class IslandRankActivity : BaseActivity() {


    /**
     * Read from the launching intent on every access; a missing extra yields an empty id, which is
     * passed to the presenter unchanged.
     */
    private val islandId: String
        get() {
            return intent.getStringExtra(kEY_ISLAND_ID) ?: ""
        }

    /**
     * Only read once the tab texts are measured, to pick the first page; an empty or unrecognised
     * value falls back to page 0.
     */
    private val tab: String
        get() {
            return intent.getStringExtra(KEY_TAB) ?: ""
        }


    override fun layoutContentResID(): Int {
        return R.layout.activity_islandrank
    }

    override fun initViewBindClick() {
        // Stores this instance's timeFlag on the coordinator layout; eventReceive drops any scroll
        // event whose tag differs from that same string.
        coordinatorLayout1?.setTag(R.id.userProfileId,timeFlag+"")
        back.setOnClickListener {
            onBackPressed()
        }
        // Each podium slot opens the profile held in passport1..3, as last set by
        // set123AvatarText; before any data arrives these are null and the click does nothing.
        gotoIslandRankPassport1.setOnClickListener {
            passport1?.let {
                UserActivity.newInstance(this, UserActivity.Params().apply {
                    userProfile = it.getUserProfile()
                    from = "榜单"
                }
                )
            }

        }
        gotoIslandRankPassport2.setOnClickListener {
            passport2?.let {
                UserActivity.newInstance(this, UserActivity.Params().apply {
                    userProfile = it.getUserProfile()
                    from = "榜单"
                }
                )
            }

        }
        gotoIslandRankPassport3.setOnClickListener {
            passport3?.let {
                UserActivity.newInstance(this, UserActivity.Params().apply {
                    userProfile = it.getUserProfile()
                    from = "榜单"
                }
                )
            }

        }
        // Hands the whole loaded model plus the current page index to IslandRankMoreActivity; a
        // toast is shown instead while no model has loaded, or on page 2 when its new-passport
        // list is empty.
        more.setOnClickListener {
            if (islandRankModel == null) {
                ToastUtil.toast("获取数据未成功")
            } else {
                if (viewPager.currentItem == 2 && islandRankModel?.newPassportList.isNullOrEmpty()) {
                    ToastUtil.toast("获取数据未成功")
                } else {
                    startActivity(Intent(this, IslandRankMoreActivity::class.java).putExtra("islandRankModel", islandRankModel).putExtra("position", viewPager.currentItem))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        }

        gotoTip.setOnClickListener {
            startActivity(Intent(this, IslandRankTipActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        // The date label behaves exactly like the tip button.
        timeRankText.setOnClickListener {
            gotoTip.performClick()
        }
        // Tab labels only change the pager page; their highlight, the indicator and the podium are
        // all updated in onPageSelected.
        contentCreateText.setOnClickListener {
            viewPager.currentItem = 0
        }
        waterText.setOnClickListener {
            viewPager.currentItem = 1
        }
        newPassportText.setOnClickListener {
            viewPager.currentItem = 2
        }
        // Posted so the podium's measured height is known; each avatar side is half that height
        // minus 4dp. At density 2 with a 200px podium, size = 100 - 8 = 92, so the first avatar
        // becomes 108 x 102 px and the other two 92 x 92.
        topThreeLayout.post {
            var size = (topThreeLayout.measuredHeight / 2) - ScreenUtils.dpToPx(4)
            ViewUtils.setViewWidthHeight(islandRankAvatar1, size + ScreenUtils.dpToPx(8), size + 10)
            ViewUtils.setViewWidthHeight(islandRankAvatar2, size, size)
            ViewUtils.setViewWidthHeight(islandRankAvatar3, size, size)
        }

    }

    override fun initViewData() {
        // All three pages use the same layout, inflated without a parent, so each page owns its
        // own RecyclerView.
        contentCreateView = layoutInflater.inflate(R.layout.item_island_islandrank_view, null)
        watterView = layoutInflater.inflate(R.layout.item_island_islandrank_view, null)
        newPassportView = layoutInflater.inflate(R.layout.item_island_islandrank_view, null)
        // The type argument equals the page index, and each adapter keeps the list instance
        // itself, so later clear/addAll calls show up after notifyDataSetChanged.
        setThreeViewData(0, contentCreateView!!, contentList)
        setThreeViewData(1, watterView!!, watterList)
        setThreeViewData(2, newPassportView!!, newpassportList)
        viewList.add(contentCreateView!!)
        viewList.add(watterView!!)
        viewList.add(newPassportView!!)
        // The pages are fixed, pre-inflated views: instantiateItem attaches the stored view and
        // returns it as its own key, which is why isViewFromObject can compare them directly.
        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList[position])
                return viewList[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(viewList[position])
            }

            override fun getCount(): Int {
                return viewList.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Also invoked directly from getNewsListData after loading, so every branch must be
            // able to run again on the page that is already selected.
            override fun onPageSelected(position: Int) {

                // Every tab is reset first, so only the branch below for the chosen page gets the
                // bold, brighter look.
                setAlltitleNormal()
                when (position) {
                    0 -> {
                        // On page 0 the podium and the more button appear together, and only when
                        // the list has entries.
                        if (contentList.size == 0) {
                            topThreeLayout.visibility = View.GONE
                            more.visibility = View.GONE
                        } else {
                            more.visibility = View.VISIBLE
                            topThreeLayout.visibility = View.VISIBLE
                        }

                        contentCreateText.paint.typeface = Typeface.DEFAULT_BOLD
                        contentCreateText.setTextColor(Color.parseColor("#cfffffff"))
                        // The indicator is animated from its current x to the tab's window x minus
                        // 16dp.
                        val locations = IntArray(2)
                        contentCreateText.getLocationInWindow(locations)
                        val x: Float = locations[0].toFloat()
                        setTabAnimation(selectView.x, x - ScreenUtils.dpToPx(16))
                    }
                    1 -> {
                        if (watterList.size == 0) {
                            topThreeLayout.visibility = View.GONE
                        } else {
                            topThreeLayout.visibility = View.VISIBLE
                        }
                        // On page 1 the podium needs one entry, but the more button needs at least
                        // two.
                        if (watterList.size > 1) {
                            more.visibility = View.VISIBLE
                        } else {
                            more.visibility = View.GONE
                        }
                        waterText.setTextColor(Color.parseColor("#cfffffff"))
                        waterText.paint.typeface = Typeface.DEFAULT_BOLD
                        val locations1 = IntArray(2)
                        waterText.getLocationInWindow(locations1)
                        val x1: Float = locations1[0].toFloat()
                        setTabAnimation(selectView.x, x1 - ScreenUtils.dpToPx(16))
                    }
                    // Page 2 never shows the podium or the more button, whatever its list holds.
                    2 -> {
                        more.visibility = View.GONE
                        topThreeLayout.visibility = View.GONE
                        newPassportText.setTextColor(Color.parseColor("#cfffffff"))
                        newPassportText.paint.typeface = Typeface.DEFAULT_BOLD
                        val locations2 = IntArray(2)
                        newPassportText.getLocationInWindow(locations2)
                        val x2: Float = locations2[0].toFloat()
                        setTabAnimation(selectView.x, x2 - ScreenUtils.dpToPx(16))
                    }
                }
                // The podium is refilled from whichever list belongs to the newly selected page.
                set123AvatarText(position)
            }

        }.also { pageChangeListener = it })
        // Posted so the first tab has been measured; the indicator takes that tab's size and x
        // before the starting page is applied.
        contentCreateText.post {
            selectView.setWidth(contentCreateText.measuredWidth)
            selectView.setHeight(contentCreateText.measuredHeight)
            selectView.x = contentCreateText.x
            when (tab) {
                TAB_NEW -> {
                    viewPager.currentItem = 2
                }
                TAB_UGC -> {
                    viewPager.currentItem = 0
                }
                TAB_INTERACTION -> {
                    viewPager.currentItem = 1
                }
                else -> {
                    viewPager.currentItem = 0
                }
            }
        }

        // The presenter is registered with the base activity before the first request is made
        // through it.
        addPresenters(islandRankPresenter)
        getNewsListData()
    }

    /**
     * Animates translationX over 300 ms; callers pass selectView.x as the start.
     */
    fun setTabAnimation(start: Float, end: Float) {
        ObjectAnimator.ofFloat(selectView, "translationX", start, end).setDuration(300).start()
    }

    /**
     * All three slots are blanked first, so a page with fewer than three entries shows empty
     * slots; with no model loaded nothing else happens. Pages 0 and 1 read the model's lists
     * directly, and page 2 reads the activity's newpassportList copy.
     */
    fun set123AvatarText(position: Int) {
        islandRankAvatar1.setImageDrawable(null)
        islandRankAvatar2.setImageDrawable(null)
        islandRankAvatar3.setImageDrawable(null)
        islandRankNickName1.text = ""
        islandRankNickName2.text = ""
        islandRankNickName3.text = ""
        islandRankModel?.let { islandRankModel ->
            when (position) {
                0 -> {
                    if (islandRankModel.ugcRank.size > 0) {
                        passport1 = islandRankModel.ugcRank[0].passport
                        islandRankAvatar1.setImage(
                                passport1!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName1.text = passport1!!.nickname
                    }
                    if (islandRankModel.ugcRank.size > 1) {
                        passport2 = islandRankModel.ugcRank[1].passport
                        islandRankAvatar2.setImage(
                                passport2!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName2.text = passport2!!.nickname

                    }
                    if (islandRankModel.ugcRank.size > 2) {
                        passport3 = islandRankModel.ugcRank[2].passport
                        islandRankAvatar3.setImage(
                                passport3!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName3.text = passport3!!.nickname
                    }
                }
                1 -> {
                    if (islandRankModel.interactionRank.size > 0) {
                        passport1 = islandRankModel.interactionRank[0].passport
                        islandRankAvatar1.setImage(
                                passport1!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName1.text = passport1!!.nickname
                    }
                    if (islandRankModel.interactionRank.size > 1) {
                        passport2 = islandRankModel.interactionRank[1].passport
                        islandRankAvatar2.setImage(
                                passport2!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName2.text = passport2!!.nickname

                    }
                    if (islandRankModel.interactionRank.size > 2) {
                        passport3 = islandRankModel.interactionRank[2].passport
                        islandRankAvatar3.setImage(
                                passport3!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName3.text = passport3!!.nickname
                    }
                }
                2 -> {
                    if (newpassportList.size > 0) {
                        passport1 = newpassportList[0].passport
                        islandRankAvatar1.setImage(
                                passport1!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName1.text = passport1!!.nickname
                    }
                    if (newpassportList.size > 1) {
                        passport2 = newpassportList[1].passport
                        islandRankAvatar2.setImage(
                                passport2!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName2.text = passport2!!.nickname

                    }
                    if (newpassportList.size > 2) {
                        passport3 = newpassportList[2].passport
                        islandRankAvatar3.setImage(
                                passport3!!.avatar,
                                true,
                                placeholderResId = R.drawable.share_defalut_avatar_placeholder
                        )
                        islandRankNickName3.text = passport3!!.nickname
                    }
                }
            }
        }
    }

    /**
     * Current podium occupants, read by the three podium click listeners.
     */
    var passport1: Passport? = null
    var passport2: Passport? = null
    var passport3: Passport? = null
    /**
     * Puts all three tab labels in the unselected style: no background, dimmer colour and regular
     * weight.
     */
    fun setAlltitleNormal() {
        contentCreateText.background = null
        waterText.background = null
        newPassportText.background = null
        contentCreateText.setTextColor(Color.parseColor("#8fffffff"))
        waterText.setTextColor(Color.parseColor("#8fffffff"))
        newPassportText.setTextColor(Color.parseColor("#8fffffff"))
        contentCreateText.paint.typeface = Typeface.DEFAULT
        waterText.paint.typeface = Typeface.DEFAULT
        newPassportText.paint.typeface = Typeface.DEFAULT
    }

    var contentCreateView: View? = null
    var watterView: View? = null
    var newPassportView: View? = null
    /**
     * Index order matches page positions 0, 1 and 2 and the adapter types given in initViewData.
     */
    val viewList = ArrayList<View>()
    /**
     * These lists are shared by reference with the page adapters; getNewsListData clears and
     * refills them in place and never replaces them.
     */
    val contentList = ArrayList<IslandRankPassportModel>()
    val watterList = ArrayList<IslandRankPassportModel>()
    val newpassportList = ArrayList<IslandRankPassportModel>()


    /**
     * Gives the page's RecyclerView a vertical list and an adapter bound to the given list; type
     * controls the profile source label and whether scores show.
     */
    fun setThreeViewData(type: Int, view: View, list: ArrayList<IslandRankPassportModel>) {
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@IslandRankActivity)
            adapter = IslandRankPassportAdapter(type, this@IslandRankActivity, list)
        }
    }

    /**
     * Handled on the main thread. The event's object array must hold a Double position at index 0
     * and a String tag at index 1; any other types make the casts throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.IslandRankScrollPosition -> {
                val post = eventModel.`object`[0] as Double
                val tag = eventModel.`object`[1] as String
                if(tag != timeFlag){
                    return
                }
                postAlpha(post)
            }
            else -> {}
        }
    }
    /**
     * Fixed once per instance from the creation time in milliseconds, so that scroll events can be
     * matched to this activity.
     */
    private val timeFlag = "timeFlag_${System.currentTimeMillis()}"
    /**
     * Page 2 stretches the position as 2p - 1 before the 0.3 offset; on other pages p is used as
     * is. For example, p = 0.9 on page 0 gives po = 0.6, podium alpha 0.8 and tips alpha 0.6. At
     * density 2 the title's top margin is then 32 * 0.6 + 32 = 51 px, and the tab row's is 96 *
     * 0.6 + 128 = 185 px.
     */
    private fun postAlpha(p: Double) {
        var po: Float = if (viewPager.currentItem == 2) p.toFloat() * 2 - 1 else p.toFloat()
        po -= 0.3f
        if(topThreeLayout != null){
            topThreeLayout.alpha = po + 0.2f
        }
        if(tipsLayout != null){
            tipsLayout.alpha = po
        }
        // the title scale follows the raw scroll position
        val scale: Float = p.toFloat()
        // The title never shrinks below 80 percent of its size, whatever the position.
        if(scale < 0.8f){
            islandRankTitle.scaleX = 0.8f
            islandRankTitle.scaleY = 0.8f
        }else{
            islandRankTitle.scaleX = scale
            islandRankTitle.scaleY = scale
        }
        islandRankTitle.setMarginPx(0, (ScreenUtils.dpToPx(16) * po).toInt()+ScreenUtils.dpToPx(16), 0, 0)
        // Unlike the title and tab row, the tips margin stays at 60dp whatever the position.
        tipsLayout.setMarginPx(0, ScreenUtils.dpToPx(60), 0, 0)
        tabLayout.setMarginPx(ScreenUtils.dpToPx(16), (ScreenUtils.dpToPx(48) * po).toInt()+ScreenUtils.dpToPx(64), ScreenUtils.dpToPx(16), 0)

    }

    /**
     * Stays null until the first successful load; the more button and set123AvatarText both check
     * for that.
     */
    var islandRankModel: IslandRankModel? = null
    private val islandRankPresenter = IslandRankPresenter()
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Loads the island's rankings into the model and the three page lists, then redraws the pages
     * and the current tab's podium.
     */
    fun getNewsListData() {
        // Only a success callback is given here, so a failed request leaves the lists and podium
        // as they were.
        islandRankPresenter.islandRank(islandId, success = { model ->
            islandRankModel = model
            contentList.clear()
            contentList.addAll(model.ugcRank)
            watterList.clear()
            watterList.addAll(model.interactionRank)
            newpassportList.clear()
            newpassportList.addAll(model.newPassportList)
            islandRankTitle.text = model.title
            val date = Date(model.rankDate.toLong())
            timeRankText.text = "${String.format("%tm", date)}.${String.format("%td", date)}榜单"
            viewList.forEach { it.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged() }
            pageChangeListener?.onPageSelected(viewPager.currentItem)
        })
    }

    /**
     * Always one row more than the list holds. With no entries, that single row is the empty-state
     * view (type 2); otherwise the extra row at index list.size is the end marker (type 1) and the
     * rest are entries (type 0). Three entries give types 0, 0, 0, 1.
     */
    class IslandRankPassportAdapter(val type: Int, val activity: Activity, val list: ArrayList<IslandRankPassportModel>) : RecyclerView.Adapter<IslandRankViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return if (list.size == 0) {
                2
            } else {
                if (position == list.size) 1 else 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IslandRankViewHolder {
            return when (viewType) {
                1 -> {
                    IslandRankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_endtext, parent, false).apply {
                        setMarginPx(0, 32, 0, 32)
                    })

                }
                2 -> {
                    IslandRankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_islandrank_empty, parent, false).apply {
                        setMarginPx(0, 32, 0, 32)
                    })
                }
                else -> {
                    val inflate = activity.layoutInflater.inflate(R.layout.item_islandrank_passport, parent, false)
                    IslandRankViewHolder(inflate)
                }
            }

        }

        override fun getItemCount(): Int {
            return list.size + 1
        }

        /**
         * Only entry rows are bound; the end and empty rows keep their inflated content. Entries
         * whose passport id is null or empty are skipped.
         */
        override fun onBindViewHolder(holder: IslandRankViewHolder, position: Int) {
            if (getItemViewType(position) == 0) {
                if (position == list.size) {
                    return
                }
                val item = list[position]
                val passport = item.passport
                if (passport.id.isNullOrEmpty()) {
                    return
                }
                val rank = item.rank
                // A null or empty offset shows "new" and "0" shows nothing; otherwise "+" becomes
                // ↑ and "-" becomes ↓, so "+3" shows "↑3" and "-2" shows "↓2".
                val postionStatusTextStr: String = if (rank.offset.isNullOrEmpty()) "new" else { if (rank.offset == "0") "" else rank.offset.replace("+", "↑").replace("-", "↓") }
                holder.nickName.text = passport.nickname
                val from: String
                // The profile's source label depends on the page type: page 0 and page 1 have
                // their own labels, and page 2 uses the general list label.
                from = if (type == 0) {
                    "排行榜-内容创作"
                } else if (type == 1) {
                    "排行榜-冲浪高手"
                } else {
                    "榜单"
                }
                // The new-passport page has no score, so its rank area is hidden and the value
                // text is cleared, because holders are recycled.
                if (type == 2) {
                    holder.rankLayout?.visibility = View.GONE
                    holder.valueText.text = ""
                } else {
                    holder.rankLayout?.visibility = View.VISIBLE
                    holder.valueText.text = rank.score.toString()
                }
                // The displayed rank comes from the row position, not from item.rank, so it relies
                // on the server's list order.
                holder.postionText.text = (position + 1).toString()
                if (postionStatusTextStr.isEmpty()) {
                    holder.postionStatusText.visibility = View.GONE
                } else {
                    holder.postionStatusText.visibility = View.VISIBLE
                    holder.postionStatusText.text = postionStatusTextStr
                }
                // The first three rows get their own colours; every other row is reset to the
                // default, because holders are reused.
                when (position) {
                    0 -> holder.postionText.setTextColor(Color.parseColor("#FA5151"))
                    1 -> holder.postionText.setTextColor(Color.parseColor("#FD8F44"))
                    2 -> holder.postionText.setTextColor(Color.parseColor("#FDB144"))
                    else -> holder.postionText.setTextColor(Color.parseColor("#8fffffff"))
                }
                holder.avatar.setImage(
                        passport.avatar,
                        true,
                        placeholderResId = R.drawable.default_avatar,
                        errorResId = R.drawable.default_avatar
                )


                // Opens that person's profile with the source label chosen above, captured at bind
                // time.
                holder.itemView.setOnClickListener {
                    UserActivity.newInstance(it.context, UserActivity.Params().apply {
                        userProfile = passport.getUserProfile()
                        this.from = from
                    }
                    )
                }
            }
        }
    }

    /**
     * Holders for the end and empty rows are built from layouts that may lack these ids; they are
     * never bound, so their null fields are not touched.
     */
    class IslandRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val postionText = itemView.findViewById<TextView>(R.id.postionText)
        val postionStatusText = itemView.findViewById<TextView>(R.id.postionStatusText)
        val avatar = itemView.findViewById<ImageView>(R.id.avatar)
        val nickName = itemView.findViewById<TextView>(R.id.nickName)
        val valueText = itemView.findViewById<TextView>(R.id.valueText)
        val rankLayout = itemView.findViewById<LinearLayout>(R.id.rankLayout)
    }

    companion object {

        private const val kEY_ISLAND_ID = "islandId"
        private const val KEY_TAB = "tab"
        private const val TAB_UGC = "ugc"
        private const val TAB_INTERACTION = "interaction"
        private const val TAB_NEW = "new"

        /**
         * An omitted tab opens page 0; "ugc", "interaction" and "new" open pages 0, 1 and 2.
         */
        fun newInstance(context: Context, islandId: String, tab: String = "") {
            context.startActivity(Intent(context, IslandRankActivity::class.java)
                    .putExtra(kEY_ISLAND_ID, islandId)
                    .putExtra(KEY_TAB, tab))
        }
    }
}
