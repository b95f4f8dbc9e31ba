/*
 * Robolectric tests that drive the home page against a local GatewayServer. Each test signs up a
 * user, publishes feeds through FeedCreatePresenter and waits for the gateway to answer. It then
 * starts MainActivity from a bare host activity and takes the home fragment by its tab tag. Views
 * are found by their text with withText and walked up through their parents to reach the list or
 * cell under test. setUp readies Utils, the gateway and compliance before any call, and tearDown
 * stops the gateway and clears AppToken so the next test signs up afresh.
 */
package com.rentevio.android.ui.module.homepage

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.homepage.fragment.HomePageFragment
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.android.GatewayTestSupport.withText
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home page's selected feed tab lists the feeds the user has published, with their pictures, and ends. */
@RunWith(RobolectricTestRunner::class)
class HomePageFragmentTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own server
     * object, started in setUp and stopped in tearDown.
     */
    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        // Compliance is switched on before appComplianceInit runs, the same order every test in
        // these files uses.
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun tearDown() {
        gw.stop()
        // Clearing the token keeps one test's signed-up user from carrying over into the next
        // test.
        AppToken.instance.reset()
    }

    @Test
    fun homeFeedTabShowsPublishedFeed() {
        signUp(gw, "13700000707")
        // feedCreate answers through its callback, and await polls until posted is non-null, so
        // the feed is on the gateway before the home page loads.
        var posted: Feed? = null
        FeedCreatePresenter().feedCreate(Feed().apply { text = "Morning swim at the east cove" }, { posted = it })
        await("feed published") { posted }

        // MainActivity.newInstance only records a start on the host. The intent is then taken from
        // the host's shadow and used to build the real MainActivity.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MainActivity.newInstance(host)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The home page is the fragment under the tag main_tab_0. The cast fails the test if a
        // different fragment holds that tag.
        val home = main.supportFragmentManager.findFragmentByTag("main_tab_0") as HomePageFragment

        // await keeps polling until the fragment's view tree holds a view with the posted text,
        // which means the list has loaded the feed.
        val cell = await("feed in the home list") { home.requireView().withText("Morning swim at the east cove") }
        // Walks up from the cell's parent to the first FeedListView ancestor. first throws if
        // there is none, which fails the test.
        val list = generateSequence(cell.parent) { it.parent }.first { it is FeedListView } as FeedListView
        // The list's params.from must name the home tab as its source.
        assertEquals("首页-环游", list.params.from)
    }

    /**
     * Scrolled down, the home list shows a feed of two pictures with both in its cell and a feed of
     * four with four, each as wide as its span; the next page is empty and the list ends with its
     * end row under the last cell.
     */
    @Test
    fun homeListCellsShowEachPictureAndTheListEnds() {
        signUp(gw, "13700000708")
        // Maps picture count to feed text. mapOf keeps insertion order, so the two-picture feed is
        // posted first and the four-picture feed is the newest.
        val texts = mapOf(2 to "Two shells on the sand", 4 to "Four gulls over the pier")
        for ((count, text) in texts) {
            var posted: Feed? = null
            FeedCreatePresenter().feedCreate(Feed().apply {
                this.text = text
                // Every picture is 300 by 300, so square, and its url is built from the count and
                // the index. For example, count 4 gives four urls ending 4-1.png through 4-4.png.
                images = ArrayList((1..count).map { Feed.Image().apply { url = "http://127.0.0.1/$count-$it.png"; width = 300; height = 300 } })
            }, { posted = it })
            await("feed with $count pictures") { posted }
        }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MainActivity.newInstance(host)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("main_tab_0") as HomePageFragment
        // The newest feed sits at the top, so it is found without scrolling, and its ancestors
        // give the RecyclerView to scroll.
        val newest = await("newest feed") { home.requireView().withText(texts.getValue(4)) }
        val list = generateSequence(newest.parent) { it.parent }.first { it is RecyclerView } as RecyclerView
        // scrolledTo retries find. On a miss, the elvis branch scrolls the list 100 pixels down
        // and still yields null, so await polls again on the scrolled list.
        fun <T> scrolledTo(what: String, find: () -> T?): T = await(what) { find() ?: null.also { list.scrollBy(0, 100) } }

        var last: View? = null
        // reversed visits the four-picture feed first and then the two-picture feed, top to
        // bottom, so last ends as the lower cell.
        for ((count, text) in texts.entries.reversed()) {
            val cell = scrolledTo("cell of $count pictures") {
                // From the feed's text view, walks up through View parents and takes the first
                // ancestor that holds the feed's picture RecyclerView, which is that cell's
                // picture grid.
                home.requireView().withText(text)?.let { generateSequence(it.parent as View) { v -> v.parent as? View }
                    .firstNotNullOfOrNull { v -> v.findViewById<RecyclerView>(R.id.recycler_view_feed_images) } }
            }
            // takeIf keeps await waiting until the grid has laid out exactly count children, each
            // mapped to its iv_image view.
            val pictures = await("$count pictures laid out") {
                (0 until cell.childCount).map { cell.getChildAt(it).findViewById<View>(R.id.iv_image) }.takeIf { it.size == count }
            }
            // Every picture must be wider than a third of the grid and square. For example, a grid
            // 900 wide needs each picture to be more than 300 wide. On failure, the message lists
            // the widths.
            assertTrue(pictures.map { it.width }.toString(), pictures.all { it.width > cell.width / 3 && it.height == it.width })
            last = cell
        }
        // The end row appears only after the last page loads empty, so the list keeps scrolling
        // until its text shows.
        val end = scrolledTo("end row") { home.requireView().withText("- 稍等片刻 -") }
        // getLocationOnScreen fills x then y, and index 1 takes the y of the last picture grid and
        // of the end row.
        val (cellBottom, endTop) = listOf(last!!, end).map { IntArray(2).also { xy -> it.getLocationOnScreen(xy) }[1] }
        // The end row must start at or below the grid's bottom. For example, a grid at y 500 that
        // is 300 tall needs the end row at 800 or lower.
        assertTrue("end row at $endTop, last cell from $cellBottom", endTop >= cellBottom + last!!.height)
    }
}
