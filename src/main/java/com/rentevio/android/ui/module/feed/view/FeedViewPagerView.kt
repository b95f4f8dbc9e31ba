/*
 * Shows a tabbed feed: a MagicIndicator title strip bound to a ViewPager whose pages come from
 * FeedPagerAdapter. DataProvider.loadTabs hands one tab list to both the title adapter and the
 * pager adapter. refresh then picks the starting page. Each page change refreshes the visible
 * FeedListView, resumes the selected page, pauses the others and sends a list exposure event for
 * home-page tabs. Lifecycle calls are passed on to every page view that is a BaseView.
 */
package com.rentevio.android.ui.module.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.feed.view.internal.FeedPagerAdapter
import com.rentevio.android.ui.module.feed.view.internal.FeedPagerTitleAdapter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class FeedViewPagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * One pager tab. isHomePage is true only when scene equals SCENE_HOME_PAGE, and refresh uses
     * the sub-tab's type and isSelected to choose the starting page.
     */
    class Tab : Serializable {
        companion object {
            const val SCENE_HOME_PAGE = "home_page"
        }

        var from = ""
        var scene = ""

        var homepageTab: AppConfig.HomepageTab? = null
        var homepageTabSubTab: AppConfig.HomepageTab.SubTab? = null
        val isHomePage: Boolean
            get() = scene == SCENE_HOME_PAGE
        /**
         * The distinct JVM name keeps this function from clashing with the isHomePage property
         * getter, which compiles to the same signature.
         */
        @JvmName("isHomePageOf") fun isHomePage() = isHomePage  // function form, for callers that call it
    }

    abstract class DataProvider {
        abstract fun loadTabs(callback: (ArrayList<Tab>) -> Unit)
    }

    var dataProvider: DataProvider? = null
    /**
     * Becomes true only at the end of the first refresh's delayed coroutine, so every refresh
     * before that takes the delayed first-load path.
     */
    var isAlreadyLoaded = false
        private set

    var dataProvider4FeedList: FeedListView.DataProvider? = null
        set(value) {
            // Passed straight to pagerAdapter, which is set in init, so assigning after
            // construction is always possible.
            field = value
            pagerAdapter.dataProvider4FeedList = value
        }

    private lateinit var pagerTitleAdapter: FeedPagerTitleAdapter
    private lateinit var pagerAdapter: FeedPagerAdapter
    private val currentPosition: Int
        get() =  findViewById<ViewPager>(R.id.view_pager_4_feed)?.currentItem ?: 0
    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_view_pager, this, true)
        findViewById<MagicIndicator>(R.id.view_pager_title_4_feed)?.apply {
            val commonNavigator = CommonNavigator(context)
            pagerTitleAdapter = FeedPagerTitleAdapter()
            pagerTitleAdapter.onClickListener = object : FeedPagerTitleAdapter.OnClickListener {
                override fun onClick(position: Int) {
                    // Tapping the current tab skips the page switch, but onPageChange(true) still
                    // forces its list to refresh.
                    if (position != currentPosition) {
                        this@FeedViewPagerView.findViewById<ViewPager>(R.id.view_pager_4_feed)?.setCurrentItem(position, false)
                    }
                    onPageChange(true)
                }
            }
            commonNavigator.adapter = pagerTitleAdapter
            navigator = commonNavigator
        }
        // Links the title strip and the pager, so swiping moves the indicator and tab selection
        // moves the pager.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.view_pager_title_4_feed), findViewById<ViewPager>(R.id.view_pager_4_feed))

        findViewById<ViewPager>(R.id.view_pager_4_feed)?.apply {
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    onPageChange()
                    growingIOListExposure(position)
                    // Only the selected page is resumed; every other BaseView page is paused.
                    pagerAdapter.let {
                        for( i in 0 until it.count) {
                            val page = it.getView(i)
                            if (page is BaseView) {
                                if (i == position) {
                                    page.onResume()
                                } else {
                                    page.onPause()
                                }
                            }
                        }
                    }
                }
            })
            // The listener reads pagerAdapter only when it runs, so assigning it after the
            // listener is added is fine.
            pagerAdapter = FeedPagerAdapter()
            adapter = pagerAdapter
        }
    }

    var topFeedId: String = ""

    fun refresh(forceRefresh: Boolean = false, topFeedId: String = "", subType: Int = -1) {
        this.topFeedId = topFeedId
        if (!forceRefresh && isAlreadyLoaded) {
            return
        }

        // Later calls return to the home-page tab whose sub-tab type equals subType. With the
        // default -1 this matches only a sub-tab of type -1; otherwise the page stays where it is.
        if (isAlreadyLoaded) {
            // 恢复到原来的频道
            var findPosition = -1
            for (i in 0 until pagerAdapter.count) {
                val tab = pagerAdapter.getItem(i)
                if (tab.isHomePage && tab.homepageTabSubTab?.type == subType) {
                    findPosition = i
                    break
                }
            }
            if (findPosition >= 0) {
                findViewById<ViewPager>(R.id.view_pager_4_feed)?.setCurrentItem(findPosition, false)
            }
            onPageChange(forceRefresh, topFeedId)
        } else {
            // On first load, waits 300 ms on the main thread before choosing a page. It reads
            // pagerAdapter.count then, so tabs must already be set. Calls made during the wait
            // start extra coroutines.
            GlobalScope.launch(Dispatchers.Main) {
                delay(300)

                var findPosition = -1
                for (i in 0 until pagerAdapter.count) {
                    val tab = pagerAdapter.getItem(i)
                    if (tab.isHomePage && tab.homepageTabSubTab?.type == subType) {
                        findPosition = i
                        break
                    }
                }
                // If no sub-tab type matches, falls back to the first home-page tab whose sub-tab
                // is marked selected.
                if (findPosition < 0) {
                    for (i in 0 until pagerAdapter.count) {
                        val tab = pagerAdapter.getItem(i)
                        if (tab.isHomePage && tab.homepageTabSubTab?.isSelected == true) {
                            findPosition = i
                            break
                        }
                    }
                }

                // Nothing found leaves -1, which becomes 0. Found at 3 stays 3.
                val position = max(findPosition, 0)

                findViewById<ViewPager>(R.id.view_pager_4_feed)?.setCurrentItem(position)

                // ViewPager does not call onPageSelected when the item is already 0, so the first
                // refresh and exposure event are done here by hand.
                if (position == 0) {
                    // 首次自动展示
                    onPageChange(true)
                    growingIOListExposure(0)
                }

                isAlreadyLoaded = true
            }
        }
    }

    fun loadTabs() {
        dataProvider?.loadTabs {
            pagerTitleAdapter.setData(it)
            pagerAdapter.setData(it)
            // The limit equals the tab count, so every page stays in memory rather than being
            // destroyed when it is off screen.
            findViewById<ViewPager>(R.id.view_pager_4_feed)?.offscreenPageLimit = it.size
        }

    }

    private fun onPageChange(forceRefresh: Boolean = false, topFeedId: String = "") {
        // Returns without doing anything when there are no tabs yet or the position is outside the
        // adapter.
        if (currentPosition < 0 || currentPosition >= pagerAdapter.count) {
            return
        }
        pagerAdapter.getView(currentPosition).apply {
            if (this is FeedListView) {
                this.refresh(forceRefresh, topFeedId)
            }
        }
    }

    private fun growingIOListExposure(position: Int) {
        // Sends the event only for home-page tabs that have both a tab and a sub-tab. The event
        // name joins their two names.
        val tab = pagerAdapter.getItem(position)
        if (!tab.isHomePage) {
            return
        }
        val homepageTab = tab.homepageTab ?: return
        val homepageTabSubTab = tab.homepageTabSubTab ?: return
        GrowingIOTrackHelper.list_exposure("首页-${homepageTab.name}-${homepageTabSubTab.name}")
    }

    override fun onResume() {
        super.onResume()
        // Only the visible page is resumed, which matches what onPageSelected leaves active.
        pagerAdapter.getView(currentPosition).apply {
            if (this is BaseView) {
                onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses every page, not just the visible one.
        for(i in 0 until pagerAdapter.count) {
            pagerAdapter.getView(i).apply {
                if (this is BaseView) {
                    onPause()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys every page that is a BaseView.
        for(i in 0 until pagerAdapter.count) {
            pagerAdapter.getView(i).apply {
                if (this is BaseView) {
                    onDestroy()
                }
            }
        }
    }

}
