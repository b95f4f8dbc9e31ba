/*
 * Robolectric tests of islands against a local GatewayServer, each starting with the user signed
 * in by setUp. island gets or creates a Tag by name through CheckTagPresenter. started waits for a
 * screen's next started intent, checks its target class and opens it, so each test follows the
 * same chain of screens a user would. rankRows reads a rank list as "nickname score" strings, so a
 * ranking compares as a plain list. Results are checked on screen with withText and, where needed,
 * against the gateway through HttpStandard's data source. tearDown closes opened screens, then
 * stops the gateway and clears the token.
 */
package com.rentevio.android.ui.module.island

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.feed.activity.CreateFeedActivity
import com.rentevio.android.ui.module.island.activity.FollowedTagsActivity
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.island.activity.IslandRankActivity
import com.rentevio.android.ui.module.island.activity.IslandRankMoreActivity
import com.rentevio.android.ui.module.island.activity.IslandSearchActivity
import com.rentevio.android.ui.mvp.CheckTagPresenter
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.GatewayTestSupport.withText
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Islands: the island page, its rankings and the island search. */
@RunWith(RobolectricTestRunner::class)
class IslandTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        // Every test starts with this user signed in. Tests that sign up others leave the last of
        // them as the current user.
        signUp(gw, "13700002626")
    }

    @After
    fun tearDown() {
        // Closes the screens opened during the test before the gateway is stopped and the token
        // cleared.
        GatewayTestSupport.closeScreens()
        gw.stop()
        AppToken.instance.reset()
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        // Polls the shadow until a start is recorded. The assert then fails at once if some other
        // screen was started.
        val intent = await("${type.simpleName} started") { shadowOf(from).nextStartedActivity }
        assertEquals(type.name, intent.component?.className)
        return GatewayTestSupport.open(type, intent)
    }

    private fun island(name: String): Tag {
        var tag: Tag? = null
        // checkTag answers asynchronously, and the island is returned once the success callback
        // has set tag.
        CheckTagPresenter().checkTag(name, success = { tag = it })
        return await("island") { tag }
    }

    /** Each row of a rank list as "nickname score". */
    private fun View.rankRows(): List<String> = findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            row.findViewById<TextView>(R.id.nickName)?.let { "${it.text} ${row.findViewById<TextView>(R.id.valueText).text}" }
        }
    }

    /**
     * Two users post in an island (Bo twice, Cy once); the island page's rank row opens its rank
     * screen (GET island-hot/rank), which ranks them by their feeds there, and "more" opens the
     * full list.
     */
    @Test
    fun rankRowOpensTheIslandsRankingAndMoreTheFullList() {
        val daily = island("日常")
        // Bo signs up and posts twice, then Cy signs up and posts once, so the island holds two
        // feeds by Bo and one by Cy.
        for ((mobile, name, posts) in listOf(Triple("13700002727", "Bo", 2), Triple("13700002828", "Cy", 1))) {
            signUp(gw, mobile, name)
            repeat(posts) { n ->
                var posted: Feed? = null
                // The feed carries the island in tags, so it counts toward that island's ranking.
                FeedCreatePresenter().feedCreate(Feed().apply { text = "$name $n"; tags = arrayListOf(daily) }, { posted = it })
                awaitTrue("feed") { posted != null }
            }
        }
        val host = GatewayTestSupport.open(Activity::class.java)
        IslandActivity.newInstance(host, IslandActivity.Params().apply { tag = daily })
        val page = started(host, IslandActivity::class.java)

        page.findViewById<View>(R.id.layout_rank).performClick()
        val rank = started(page, IslandRankActivity::class.java)
        // takeIf keeps await polling until the rows read exactly "Bo 2" then "Cy 1", the higher
        // count first.
        await("ranking") { rank.contentCreateView!!.rankRows().takeIf { it == listOf("Bo 2", "Cy 1") } }
        assertEquals("日常", rank.findViewById<TextView>(R.id.islandRankTitle).text.toString())

        rank.findViewById<View>(R.id.more).performClick()
        val more = started(rank, IslandRankMoreActivity::class.java)
        // The full list is read from the whole window's decor view, and it must show the same
        // order.
        await("full list") { more.window.decorView.rankRows().takeIf { it == listOf("Bo 2", "Cy 1") } }
    }

    /** Following an island on its page (POST user-tag/follow) lists it among the followed islands. */
    @Test
    fun followedIslandShowsInFollowedIslands() {
        val tag = island("旅行")
        val host = GatewayTestSupport.open(Activity::class.java)
        IslandActivity.newInstance(host, IslandActivity.Params().apply { this.tag = tag })
        val island = GatewayTestSupport.open(IslandActivity::class.java, shadowOf(host).nextStartedActivity)
        // The page shows the name as "# " plus the island name. Waiting for it means the tag has
        // loaded before follow is tapped.
        await("island name") { island.findViewById<TextView>(R.id.tv_name).text.takeIf { it == "# 旅行" } }

        island.findViewById<View>(R.id.btn_in).performClick()
        // currentTag's follow flag turns true once the follow request has answered.
        await("followed") { island.currentTag().follow.takeIf { it } }

        FollowedTagsActivity.newInstance(island)
        val followed = GatewayTestSupport.open(FollowedTagsActivity::class.java, shadowOf(island).nextStartedActivity)
        val list = followed.findViewById<View>(R.id.view_followed_tags)
        // The followed list loads asynchronously, so await waits until the island's name appears
        // in it.
        await("followed islands") { list.withText("旅行") }
    }

    /** An island link, as a push or a web page hands it to RouterActivity, opens the island's page and closes the router. */
    @Test
    fun islandLinkOpensTheIslandAndClosesTheRouter() {
        GatewayTestSupport.becomeVip(gw) // the router opens links for a VIP only
        val tag = island("旅行")
        val host = GatewayTestSupport.open(Activity::class.java)
        // The link is the island-profile scheme with the island's id as the islandId query, as a
        // push or web page would pass it.
        RouterActivity.newInstance(host, "${RouterScheme.TYPE_ISLAND_PROFILE}?islandId=${tag.id}")
        val router = started(host, RouterActivity::class.java)
        val island = started(router, IslandActivity::class.java)
        // The page opened by the router must show the same island, and the router must be
        // finishing after handing it on.
        assertEquals(tag.id, island.currentTag().id)
        assertTrue(router.isFinishing)
    }

    /** The island search, as the home page's search button starts it, searching [name]. */
    private fun search(name: String): IslandSearchActivity {
        val host = GatewayTestSupport.open(Activity::class.java)
        IslandSearchActivity.newInstance(host, IslandSearchActivity.Params().apply {
            // These params mirror what the home page's search button passes, with search mode on.
            isSearch = true; hint = "搜索"; from = "岛页"; tag_filter = "sensitive"
        })
        val search = GatewayTestSupport.open(IslandSearchActivity::class.java, shadowOf(host).nextStartedActivity)
        val field = search.findViewById<EditText>(R.id.et_tag)
        field.setText(name)
        // Firing IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    /** The island search finds an island by name (GET tag/search_tags) and opens its page. */
    @Test
    fun searchFindsIslandByName() {
        val search = search("音乐")
        // The results live in the view pager, and the matching row's text view is found by the
        // island's name.
        val row = await("search result") { search.findViewById<View>(R.id.view_pager).withText("音乐") }

        (row.parent.parent as View).performClick()
        // The click handler sits on the row's grandparent, two levels above the text. The started
        // intent carries the chosen tag in its params extra.
        val next = await("island page") { shadowOf(search).nextStartedActivity }
        // getSerializableExtra without a class argument is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val params = next.getSerializableExtra("params") as IslandActivity.Params
        assertEquals("音乐", params.tag?.name)
    }

    /**
     * A name no island has is offered first as a new island (无人岛); choosing it opens the post
     * screen with it, and the feed posted there is in that island.
     */
    @Test
    fun newIslandFromSearchIsCarriedToTheFeed() {
        // The post screen may ask for media access, so the read permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val search = search("冲浪")
        // For a name no island has, the offer row appears, and its sibling name view must hold the
        // typed name.
        val row = await("new island offered") { search.findViewById<View>(R.id.view_pager).withText("发现了一座无人岛，轻触探索") }
        assertEquals("冲浪", (row.parent as View).findViewById<TextView>(R.id.name).text.toString())

        (row.parent.parent as View).performClick()
        val post = started(search, CreateFeedActivity::class.java)
        // The post screen must arrive with the new island already set as its tag.
        assertEquals("冲浪", post.findViewById<TextView>(R.id.tv_tag_name).text.toString())
        post.findViewById<EditText>(R.id.etThreadContent).setText("第一次冲浪")
        post.findViewById<View>(R.id.reportButton).performClick()
        // Polls the gateway's feed list for the new island until it holds a feed. blockingFirst
        // waits for each request on this thread.
        val feed = await("feed in the new island") {
            HttpStandard.instance.dataSource.feeds("tag", 20, "", "", "冲浪", "new", "", "", "").blockingFirst().data.firstOrNull()
        }
        assertEquals("第一次冲浪", feed.text)
    }
}
