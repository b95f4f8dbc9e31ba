package com.rentevio.android.ui.module.homepage

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.homepage.fragment.HomePageFragment
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home page's selected feed tab lists a feed the user has published. */
@RunWith(RobolectricTestRunner::class)
class HomePageFragmentTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun tearDown() {
        gw.stop()
        AppToken.instance.reset()
    }

    private fun View.withText(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun homeFeedTabShowsPublishedFeed() {
        signUp(gw, "13700000707")
        var posted: Feed? = null
        FeedCreatePresenter().feedCreate(Feed().apply { text = "Morning swim at the east cove" }, { posted = it })
        await("feed published") { posted }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MainActivity.newInstance(host)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("main_tab_0") as HomePageFragment

        val cell = await("feed in the home list") { home.requireView().withText("Morning swim at the east cove") }
        val list = generateSequence(cell.parent) { it.parent }.first { it is FeedListView } as FeedListView
        assertEquals("首页-环游", list.params.from)
    }
}
