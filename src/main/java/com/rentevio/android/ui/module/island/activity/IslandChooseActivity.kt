/*
 * Presents tag categories as a title list beside a paged view, lets the user pick a tag, and then
 * either opens that tag's page in search mode or posts the tag on the EventBus and closes. The
 * title adapter and the pager adapter receive the same Tab list, and each pager page pulls its
 * tags back through tagsByCategory via the data provider. Both adapters are lateinit and are
 * created in initViewBindClick, so they must exist before the load started in initViewData calls
 * back. Launch options come from the intent extra and are re-read on each access.
 */
package com.rentevio.android.ui.module.island.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.TagCategory
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.island.adapter.ChooseIslandPagerAdapter
import com.rentevio.android.ui.module.island.adapter.ChooseIslandPagerTitleAdapter
import com.rentevio.android.ui.module.island.view.ChooseIslandActivityPagerItemView
import com.rentevio.android.ui.mvp.CheckTagPresenter
import com.rentevio.android.ui.mvp.TagPresenter
import com.rentevio.android.ui.mvp.UserTagsPresenter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.android.synthetic.main.activity_choose_island.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 岛选择页面
 */
class IslandChooseActivity : BaseActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(context: Context, params: Params) {
            val intent = Intent(context, IslandChooseActivity::class.java)
                .putExtra(KEY_PARAMS, params)
            // An Application context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is IslandApplication) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

    }

    private lateinit var pagerAdapter: ChooseIslandPagerAdapter
    private lateinit var pagerTitleAdapter: ChooseIslandPagerTitleAdapter

    /**
     * Pairs one category with a selection flag; only the first tab in a loaded list is marked
     * selected.
     */
    class Tab {
        var selected = false
        var tagCategory: TagCategory = TagCategory()
            get() = field ?: TagCategory()
    }

    /**
     * Falls back to 0 while view_pager is null, so callers then treat the first page as current.
     */
    private val currentPosition: Int
        get() {
            return view_pager?.currentItem ?: 0
        }


    /**
     * Serializable so it can travel as an intent extra; when the extra is absent or of another
     * type, defaultParams is used instead.
     */
    class Params : Serializable {
        var isSearch: Boolean = false  //是否用于 搜索 方式进入的
        var isAutoSearch: Boolean = false
        val tags: ArrayList<Tag> =
            ArrayList()
        var from: String = ""
        var tag_filter: String = ""
    }

    private val userTagsPresenter = UserTagsPresenter()
    private val tagPresenter = TagPresenter()
    private val checkTagPresenter = CheckTagPresenter()

    private val defaultParams = Params()

    // Read from the intent on every access, falling back to a default instance
    private val params: Params
        get() = intent.getSerializableExtra(KEY_PARAMS) as? Params ?: defaultParams

    override fun initViewBindClick() {

        cancel?.click {
            finish()
        }

        // Copies the four launch options one by one into the search screen's own Params type.
        searchIslandLayout?.click {
            val params = IslandSearchActivity.Params()
            params.isSearch = this.params.isSearch
            params.isAutoSearch = this.params.isAutoSearch
            params.from = this.params.from
            params.tag_filter = this.params.tag_filter
            IslandSearchActivity.newInstance(this@IslandChooseActivity, params)
        }

        recycler_view?.run {

            pagerTitleAdapter = ChooseIslandPagerTitleAdapter()

            pagerTitleAdapter.onClickListener = object : ChooseIslandPagerTitleAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    // Tapping a different title switches pages without animation, and
                    // onPageSelected then does a plain refresh; tapping the current title forces a
                    // refresh instead.
                    if (position != currentPosition)
                        view_pager?.setCurrentItem(position, false)
                    else
                        onPageChange(true)
                }
            }

            adapter = pagerTitleAdapter

            layoutManager = LinearLayoutManager(recycler_view.context)

            addItemDecoration(
                BottomItemDecoration(
                    20f
                )
            )

        }

        view_pager?.run {
            setScrollable(false)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    onPageChange()

                }

            })

            pagerAdapter = ChooseIslandPagerAdapter()

            pagerAdapter.dataProvider4ChooseIsland = object : ChooseIslandActivityPagerItemView.DataProvider() {
                override fun loadData(params: ChooseIslandActivityPagerItemView.Params, callback: (ChooseIslandActivityPagerItemView.LoadDataResponse) -> Unit) {
                    tagsByCategory(params, callback)
                }

                // Logs the pick with the current title's category name first. In search mode it
                // opens the tag's page and closes; otherwise a blocked tag only shows a toast and
                // is not chosen.
                override fun onChoose(tag: Tag) {
                    GrowingIOTrackHelper.search_result_click(
                        this@IslandChooseActivity.params.from,
                        "双栏分类-${pagerTitleAdapter.getItem(currentPosition).tagCategory.name}",
                        tag.getStatusText(),
                        tag.name
                    )
                    if (this@IslandChooseActivity.params.isSearch) {
                        IslandActivity.newInstance(
                            this@IslandChooseActivity,
                            IslandActivity.Params().apply {
                                this.tag = tag
                            })
                        finish()
                    } else {
                        if (tag.block) {
                            toast("你已屏蔽该岛")
                            return
                        }
                        chooseIsland(tag)
                    }
                }

            }

            pagerAdapter.let {
                this@run.adapter = it
            }
        }

    }

    private fun onPageChange(force: Boolean = false) {
        // Skips the refresh while the pager has no pages yet (count 0), for example before
        // categories arrive.
        if (currentPosition in 0 until pagerAdapter.count) {
            pagerAdapter.getView(currentPosition).let {
                (it as? ChooseIslandActivityPagerItemView)?.refresh(force)
            }
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_choose_island

    override fun initViewData() {
        addPresenters(userTagsPresenter, tagPresenter, checkTagPresenter)
        getTagCategorys()
    }

    /**
     * Chains two requests so that the "我的" tab, added only when the user has tags, sits at index 0
     * ahead of the server categories. Both adapters get the list in the last callback passed to
     * tagCategorys.
     */
    private fun getTagCategorys() {

        val list = ArrayList<Tab>()

        userTags { data ->
            if (!data.isNullOrEmpty()) {
                Tab().apply {
                    tagCategory = TagCategory().apply {
                        name = "我的"
                        tags = data
                    }
                }.let {
                    list.add(it)
                }
            }

            // The error callback is empty, so a failed category load adds nothing and the list
            // keeps only what userTags gave.
            tagPresenter.tagCategorys(2, { dataResult ->
                dataResult?.forEach {
                    Tab().apply {
                        tagCategory = it
                    }.let {
                        list.add(it)
                    }
                }
            }, { _ ->

            }, {
                layout_loading?.visibility = View.GONE
                if (list.isNotEmpty())
                    list[0].selected = true
                pagerTitleAdapter.setData(list)
                pagerAdapter.setData(list)
                // Keeping as many off-screen pages as there are tabs retains every category page
                // instead of recreating it on switch.
                view_pager?.offscreenPageLimit = list.size
                // Setting data does not fire onPageSelected for page 0, so the first page is
                // force-refreshed after 300 ms if it is still current; the job is handed to
                // addJob.
                addJob(GlobalScope.launch(Dispatchers.Main) {
                    delay(300)
                    if (currentPosition == 0) {
                        onPageChange(true)
                    }
                })
            })
        }
    }

    /**
     * An error is passed on as null, so getTagCategorys still loads the categories and simply
     * leaves out the "我的" tab.
     */
    private fun userTags(callback: (ArrayList<Tag>?) -> Unit) {
        userTagsPresenter.userTags(filter = params.tag_filter, success = {
            callback(it)
        }, error = {
            callback(null)
        })
    }


    /**
     * Answers page loads from the already-loaded Tab rather than the network. A first load (lastId
     * null or "") with a tab returns that tab's whole tag list. Any later load, for example lastId
     * "abc", returns null tags but still reports success, so no further pages appear.
     */
    fun tagsByCategory(
        params: ChooseIslandActivityPagerItemView.Params,
        callback: (ChooseIslandActivityPagerItemView.LoadDataResponse) -> Unit
    ) {
        val tab = params.tab4IslandChoose
        val lastId = params.lastId
        if (tab != null && (lastId.isNullOrEmpty())) {
            ChooseIslandActivityPagerItemView.LoadDataResponse().apply {
                tags = tab.tagCategory.tags
                isSuccess = true
                this.emptyParams = EmptyView.Params.genEmpty()
            }.let {
                callback.invoke(it)
            }
        } else {
            ChooseIslandActivityPagerItemView.LoadDataResponse().apply {
                tags = null
                isSuccess = true
                this.emptyParams = EmptyView.Params.genEmpty()
            }.let {
                callback.invoke(it)
            }
        }
    }

    /**
     * The posted event carries the chosen tag to its subscribers; eventReceive in this class
     * reacts to the same event code by finishing.
     */
    private fun chooseIsland(tag: Tag) {
        EventBus.getDefault().post(EventModel(EventCode.CreateFeedChooseIsLand, tag))
        onBackPressed()
    }


    /**
     * Finishes on every CreateFeedChooseIsLand event, so any subscribed instance of this screen
     * closes once a tag is chosen, including one not in front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.CreateFeedChooseIsLand -> {
                finish()
            }
            else -> {}
        }
    }

    private fun checkTag(name: String, func: (tag: Tag?) -> Unit) {
        checkTagPresenter.checkTag(name, {
            func.invoke(it)
        })
    }


}
