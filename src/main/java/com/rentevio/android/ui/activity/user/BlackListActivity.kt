/*
 * Shows the user's block lists as two ViewPager pages, blocked users first and blocked islands
 * second, each built from the same inflated list layout. The user page is paged with a cursor:
 * scrolling to the bottom appends the next 20 entries after lastId, and pull-to-refresh clears the
 * cursor and replaces the list. The island page is fetched whole on every onResume, on
 * pull-to-refresh and after each unblock, so it needs no cursor. A single adapter class binds both
 * pages and picks the row layout by item type; its remove button calls the matching presenter and
 * drops the row. A tab strip and the pager each drive the other through click and page-change
 * listeners.
 */
package com.rentevio.android.ui.activity.user

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.TagBlockPresenter
import com.rentevio.android.ui.mvp.UserBlockPresenter
import com.rentevio.android.ui.view.widget.pagerTitleView
import com.rentevio.android.utils.ViewUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class BlackListActivity : BaseActivity() {

    /**
     * Refresh layout of the island page; only pull-to-refresh is enabled on it, and getIslandData
     * closes it after every reply.
     */
    lateinit var islandRefreshLayout: SmartRefreshLayout

    /**
     * This refresh layout, the progress bar and the empty hint below all belong to the user page;
     * the island page's own copies are looked up inside getIslandData.
     */
    lateinit var passportRefreshLayout: SmartRefreshLayout
    lateinit var loading: ProgressBar
    lateinit var emptyTips: TextView

    /**
     * titleList and viewList are parallel by index: 0 is the user page and 1 the island page, and
     * getIslandData depends on index 1.
     */
    val titleList = ArrayList<String>()
    val viewList = ArrayList<View>()
    /**
     * Typed as Any so one BlackListAdapter class can hold either UserRelation or Tag items.
     */
    val passportList = ArrayList<Any>()
    val islandList = ArrayList<Any>()
    lateinit var passportBlackListAdapter: BlackListAdapter
    lateinit var islandBlackListAdapter: BlackListAdapter

    private val userBlockPresenter = UserBlockPresenter()
    private val tagBlockPresenter = TagBlockPresenter()
    /**
     * Paging cursor: the id of the last UserRelation received; the empty string asks for the first
     * page.
     */
    private var lastId = ""
    /**
     * Set in loadData and cleared only in finish, so at most one user-page request runs at a time.
     */
    private var isLoading = false
    /**
     * Chooses whether success appends to or replaces passportList, and whether finish closes
     * load-more or refresh.
     */
    private var isLoadMore = false
    override fun layoutContentResID(): Int {
        return R.layout.activity_blacklist
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    override fun initViewData() {
        addPresenters(tagBlockPresenter, userBlockPresenter)
        // Added in the same order as viewList, because both adapters index them with the same
        // position.
        titleList.add("岛民")
        titleList.add("岛")

        // Inflated without a parent; the pager adapter attaches it when the page is instantiated.
        val passportLayout =
            layoutInflater.inflate(R.layout.item_blacklistlayout, null)
        emptyTips = passportLayout.findViewById(R.id.emptyTips)
        passportRefreshLayout = passportLayout.findViewById(R.id.blacklistRefreshLayout)
        loading = passportLayout.findViewById(R.id.loading)

        val recyclerView = passportLayout.findViewById<RecyclerView>(R.id.blacklistRecyclerView)


        // Second copy of the same layout; its views share ids with the user page, so they must be
        // looked up through this view and not the activity.
        val tagLayout =
            layoutInflater.inflate(R.layout.item_blacklistlayout, null)

        islandRefreshLayout = tagLayout.findViewById<SmartRefreshLayout>(R.id.blacklistRefreshLayout)

        viewList.add(passportLayout)
        viewList.add(tagLayout)

        findViewById<ViewPager>(R.id.viewPager)?.apply {
            // Hands out the two prebuilt views; instantiateItem returns the view itself, so
            // isViewFromObject can compare by identity.
            adapter = object : PagerAdapter() {
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // Detaches the page but keeps it in viewList, so it can be attached again with
                    // its state intact.
                    container.removeView(viewList[position])
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    container.addView(viewList[position])
                    return viewList[position]
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun getCount(): Int {
                    return viewList.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titleList[position]
                }
            }
        }

        // Called after the pager adapter is set, because the indicator reads the page count and
        // wires itself to the same ViewPager.
        initMagicIndicator()

        islandRefreshLayout.setEnableLoadMore(false)
        islandRefreshLayout.setEnableRefresh(true)
        islandRefreshLayout.setOnRefreshListener {
            // Skips a refresh while the same layout is in a load-more.
            if (islandRefreshLayout.isLoading) return@setOnRefreshListener
            getIslandData()
        }

        passportRefreshLayout.setEnableLoadMore(false)
        passportRefreshLayout.setEnableRefresh(true)
        passportRefreshLayout.setOnRefreshListener {
            if (passportRefreshLayout.isLoading) return@setOnRefreshListener
            // Switching to replace mode and clearing the cursor makes the next reply start again
            // at the first page.
            isLoadMore = false
            lastId = ""
            loadData()
        }


        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@BlackListActivity)
            passportBlackListAdapter = BlackListAdapter(passportList)
            adapter = passportBlackListAdapter

            // Reaching the bottom requests the page after lastId and appends it.
            ViewUtils.recyclerViewScrolltoBottomOnListener(this) {
                if (isLoading) return@recyclerViewScrolltoBottomOnListener
                isLoadMore = true
                loadData()
            }
        }


        // The first load runs in append mode on an empty list with an empty cursor, so it fills
        // the list and finish closes load-more. The island page is not loaded here; onResume
        // covers it.
        isLoadMore = true
        loadData()
    }

    /**
     * Loads the blocked islands and rebuilds the island page list.
     */
    fun getIslandData()
    {
        // The page views are looked up again from viewList[1] on every reply, and a non-empty
        // reply gets a new adapter over islandList.
        tagBlockPresenter.getTagBlocks(AppToken.instance.uid, { tags ->

                val tagLayout = viewList[1]
                val tagRecyclerView =
                    tagLayout.findViewById<RecyclerView>(R.id.blacklistRecyclerView)

                val tagLoading =
                    tagLayout.findViewById<ProgressBar>(R.id.loading)

                val tagEmptyTips =
                    tagLayout.findViewById<TextView>(R.id.emptyTips)


                // Called on every reply, including ones started by onResume or an unblock when no
                // refresh was showing.
                islandRefreshLayout.finishRefresh()
                tagLoading.visibility = View.GONE

                // A null or empty reply clears islandList and its adapter before showing the hint,
                // so rows from an earlier load do not stay visible under it.
                if (!tags.isNullOrEmpty()) {
                    tagEmptyTips.visibility = View.GONE
                    islandList.clear()

                    islandList.addAll(tags)


                    tagRecyclerView.layoutManager = LinearLayoutManager(this@BlackListActivity)
                    islandBlackListAdapter = BlackListAdapter(islandList)
                    tagRecyclerView.adapter = islandBlackListAdapter
                } else {
                    islandList.clear()
                    tagRecyclerView.adapter?.notifyDataSetChanged()

                    tagEmptyTips.visibility = View.VISIBLE
                    tagEmptyTips.text = "没有岛被你拉黑"
                }
        })
    }

    override fun onResume() {
        super.onResume()


        // Runs each time the screen comes back, the first time included, so the island list
        // follows blocks made on other screens.
        getIslandData()
    }

    /**
     * Example: the first page returns 20 relations, lastId becomes the 20th one's id, and the next
     * scroll sends that id. A null reply counts as empty and leaves lastId unchanged.
     */
    var success:(ArrayList<UserRelation>?) -> Unit  = { result ->
        val relations = result ?: ArrayList()
        if(relations.isNotEmpty()) {
            lastId = relations.last().id
        }
        if (isLoadMore) {
            passportList.addAll(relations)
            passportBlackListAdapter.notifyDataSetChanged()
        } else {
            passportList.clear()
            passportList.addAll(relations)
            passportBlackListAdapter.notifyDataSetChanged()
        }
        refreshEmptyList()
    }
    var error:(Throwable) -> Unit = {

    }
    /**
     * Clears isLoading so the next loadData can go through, and hides the first-load spinner.
     */
    var finish:() -> Unit  = {
        if (isLoadMore) passportRefreshLayout.finishLoadMore()
        else passportRefreshLayout.finishRefresh()
        loading.visibility = View.GONE
        isLoading = false
    }
    /**
     * Requests up to 20 blocked users after lastId; a call made while one is in flight is dropped.
     */
    private fun loadData() {

        if(isLoading){
            return
        }

        isLoading = true

        userBlockPresenter.getUserBlocks(AppToken.instance.uid,lastId, 20, success,error,finish)
    }

    /**
     * Inner so it can reach the presenters and refreshEmptyList; list is the activity's own list
     * object, so removing from it changes passportList or islandList as well.
     */
    inner class BlackListAdapter(val list: ArrayList<Any>) :
        RecyclerView.Adapter<BlackViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlackViewHolder {
            val view = LayoutInflater.from(this@BlackListActivity)
                .inflate(R.layout.item_blacklist, parent, false)
            return BlackViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }


        override fun onBindViewHolder(holder: BlackViewHolder, position: Int) {

            val item = list[position]

            // Item type chooses the binding; this branch handles blocked users.
            if (item is UserRelation) {

                holder.name.text = item.profile.info.nickname

                holder.itemView.setOnClickListener {

                    UserActivity.newInstance(it.context, UserActivity.Params().apply {
                        userProfile = item.profile
                        from = "其他"
                    })
                }

                // Holders are recycled, so the remove button is reset from the progress state a
                // previous unblock may have left on it.
                holder.removeProgressBar.visibility = View.GONE
                holder.removeText.visibility = View.VISIBLE
                holder.remove.setOnClickListener {
                    holder.removeProgressBar.visibility = View.VISIBLE
                    holder.removeText.visibility = View.GONE

                    userBlockPresenter.userUnBlock(
                        item.profile.uid,
                        {
                            runOnUiThread {
                                // Removes the item itself rather than the position captured at
                                // bind time, so a second tap on a row bound before the list
                                // shrank still removes the right entry.
                                list.remove(item)
                                notifyDataSetChanged()
                                // Updates the user-page empty hint, which reads passportList, the
                                // list this adapter holds for users.
                                refreshEmptyList()
                            }
                        },
                    )
                }

                // Avatar is nullable, so rows whose layout has no avatar view skip the image.
                holder.avatar?.setImage(
                    item.profile.info.avatarBePng, true, 0, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.default_avatar, R.drawable.default_avatar, false, 0, 0
                )
            }

            // Blocked islands, shown with the tag's banner as the row image.
            if (item is Tag) {

                holder.name.text = "${item.name}"

                holder.itemView.setOnClickListener {
                    IslandActivity.newInstance(this@BlackListActivity, IslandActivity.Params().apply {
                        tag = item
                        from = "其他"
                    })
                }

                // Same reset of the recycled remove button as for users.
                holder.removeProgressBar.visibility = View.GONE
                holder.removeText.visibility = View.VISIBLE
                holder.remove.setOnClickListener {
                    holder.removeProgressBar.visibility = View.VISIBLE
                    holder.removeText.visibility = View.GONE

                    tagBlockPresenter.tagUnBlock(item.id,{
                        runOnUiThread {
                            // Same item removal as for users; the getIslandData call
                            // below then replaces islandList from the server anyway, so this local
                            // removal only bridges the gap until that reply.
                            list.remove(item)
                            notifyDataSetChanged()

                            getIslandData()
                        }
                    })

                }
                holder.avatar?.setImage(
                    item.bannerBeResize, true, 0, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.default_avatar, R.drawable.default_avatar, false, 0, 0
                )

            }


        }
    }

     /**
      * Nested rather than inner, since it needs nothing from the activity; each view is found once
      * per holder.
      */
     class BlackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView? = itemView.findViewById(R.id.avatar)
        val name: TextView = itemView.findViewById(R.id.name)
        val remove: LinearLayout = itemView.findViewById(R.id.remove)
        val removeText: TextView = itemView.findViewById(R.id.removeText)
        val removeProgressBar: ProgressBar = itemView.findViewById(R.id.removeProgressBar)
    }

    /**
     * Covers the user page only; getIslandData sets the island page's own hint.
     */
    fun refreshEmptyList() {

        if (passportList.size == 0) {
            emptyTips.visibility = View.VISIBLE
        } else {
            emptyTips.visibility = View.GONE
        }
    }

    /**
     * Builds the tab strip, whose tab count follows viewList and whose tab titles come from
     * titleList.
     */
    fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return viewList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = pagerTitleView(context, 2)
                titleView.name.text = titleList[index]
                titleView.clicks {
                    // Tapping a tab moves the pager; the page-change listener below then moves the
                    // indicator.
                    findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(index)
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at lineWidth, here 10dp, rather than at the tab's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.setColors(Color.WHITE)
                return indicator
            }

            override fun getTitlePadding(index: Int): Int {
                return 0
            }
        }

        findViewById<MagicIndicator>(R.id.magicIndicator)?.setNavigator(commonNavigator)

        val titleContainer: LinearLayout = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // ColorDrawable with no color is transparent, so this only adds a 15dp gap between tabs.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@BlackListActivity, 15.0)
            }
        }

        // Animates the indicator to the selected tab with an overshoot over 300 ms; swipes reach
        // it through the page-change listener.
        val fragmentContainerHelper = FragmentContainerHelper(findViewById(R.id.magicIndicator))
        fragmentContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
        fragmentContainerHelper.setDuration(300)
        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                fragmentContainerHelper.handlePageSelected(position)
            }
        })

    }
}
