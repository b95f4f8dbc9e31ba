/*
 * Each test starts a GatewayServer, turns compliance on and signs up one user before opening any
 * screen. Teardown closes the screens, logs out and stops the server. Screens are opened from the
 * intents recorded by the previous activity's shadow, and state that depends on the gateway is
 * polled with await/awaitTrue. Two helpers read what views show. texts collects every TextView's
 * text in a subtree. drawnTexts renders a DanmakuView onto a Canvas that only records the strings
 * passed to drawText. The seeded map is matched against the gateway's videos by id and title.
 */
package com.rentevio.android.ui.module.tv.activity

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.tv.view.internal.item.TvLinearView
import com.rentevio.android.ui.module.tv.view.internal.item.TvWaterFallView
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.ui.view.aliplayer.AliPlayerView
import com.aliyun.player.IPlayer
import com.rentevio.android.GatewayTestSupport.withText
import com.rentevio.stub.gateway.GatewayServer
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The TV list, and watching an island TV video with danmaku, with the videos seeded in the gateway. */
@RunWith(RobolectricTestRunner::class)
class TVPlayActivityTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    /** The seeded videos (stubs/gateway seed.json), by id and title. */
    private val seeded = mapOf(
        "5e0000000000000000000d01" to "清晨的菜市场", "5e0000000000000000000d02" to "一分钟学会手冲咖啡",
        "5e0000000000000000000d03" to "老街散步", "5e0000000000000000000d04" to "海边日落")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        signUp(gw, "13800003132", "Tova")
    }

    @After
    fun tearDown() {
        GatewayTestSupport.closeScreens()
        AppToken.instance.reset()
        gw.stop()
    }

    /**
     * Depth first, with children in index order; a view that is neither a TextView nor a ViewGroup
     * adds nothing, and an EditText counts as a TextView.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The text lines a danmaku view draws now. */
    private fun DanmakuView.drawnTexts(): List<String> {
        val drawn = mutableListOf<String>()
        // Only the drawText(String, Float, Float, Paint) overload is recorded; text drawn through
        // any other overload is not collected.
        draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
            }
        })
        return drawn
    }

    /** The TV list screen lists every seeded video once, its cells showing their titles. */
    @Test
    fun tvListShowsSeededVideos() {
        val host = GatewayTestSupport.open(Activity::class.java)
        TVListActivity.newInstance(host)
        val list = GatewayTestSupport.open(TVListActivity::class.java, shadowOf(host).nextStartedActivity)
            .findViewById<TVListView>(R.id.view_tv_list)
        // Polls until the feeds contain every seeded id.
        val feeds = await("seeded videos listed") { list.getTVFeeds().takeIf { feeds -> feeds.map { it.id }.containsAll(seeded.keys) } }
        // A feed whose id is not seeded maps to null and fails this check.
        assertTrue(feeds.all { seeded[it.id] == it.title })
        // The sorted id lists must be equal, so a video listed twice or one that was not seeded
        // fails, although containsAll alone would let it through.
        assertEquals(seeded.keys.sorted(), feeds.map { it.id }.sorted())
        // Polls until the first feed's title is among the rendered texts.
        await("first cell's title shown") { list.texts().takeIf { seeded[feeds[0].id] in it } }
    }

    /** A list row playing one video, then bound to another as on recycling, pauses the old clip and plays the new one. */
    @Test
    fun rowBoundToAnotherVideoPausesTheOldClipAndPlaysTheNew() {
        val host = GatewayTestSupport.open(Activity::class.java)
        TVListActivity.newInstance(host)
        val screen = GatewayTestSupport.open(TVListActivity::class.java, shadowOf(host).nextStartedActivity)
        val feeds = await("seeded videos listed") { screen.findViewById<TVListView>(R.id.view_tv_list).getTVFeeds().takeIf { it.size > 1 } }
        // The row is built outside the list, so the test binds it directly; binding it again at
        // position 0 models a recycled row.
        val row = TvLinearView(screen)
        val player = row.findViewById<AliPlayerView>(R.id.ali_player_view)
        row.initViewData(0, feeds[0], TVListView.Params())
        assertTrue(row.playVideo())
        awaitTrue("first clip playing") { player.currentState == IPlayer.started }

        row.initViewData(0, feeds[1], TVListView.Params())
        assertTrue(row.playVideo())
        // Right after the rebinding and playVideo, the row's player must already be paused, before
        // the second clip reaches started.
        assertEquals(IPlayer.paused, player.currentState)
        awaitTrue("second clip playing") { player.currentState == IPlayer.started }
    }

    /** A seeded video opened as Router iVideo does loads its danmaku; one sent from its input is posted and read back. */
    @Test
    fun danmakuSentFromThePlayerIsPostedAndShown() {
        val videoId = "5e0000000000000000000d02"
        val host = GatewayTestSupport.open(Activity::class.java)
        // Called twice; each call takes the next started intent, so the second call builds a fresh
        // player activity.
        fun openPlayer(): TVPlayActivity {
            // getVideosById answers asynchronously, and its callback starts TVPlayActivity from
            // host with the fetched video.
            IVideosGetVideosPresenter().getVideosById(videoId, { TVPlayActivity.newInstance(host, it, listFrom = "test") })
            val intent = await("player started") { shadowOf(host).nextStartedActivity }
            return GatewayTestSupport.open(TVPlayActivity::class.java, intent)
        }

        val player = openPlayer()
        await("title shown") { player.findViewById<TextView>(R.id.titleText).text.toString().takeIf { it == seeded[videoId] } }
        player.findViewById<View>(R.id.gotoTalk).performClick()
        val talk = GatewayTestSupport.open(CreateCommentActivity::class.java, shadowOf(player).nextStartedActivity)
        talk.findViewById<EditText>(R.id.et_comment).setText("手冲真香")
        talk.findViewById<View>(R.id.btn_send).performClick()

        // Reads the video's danmaku from the gateway; firstOrNull gives null while there is none,
        // which keeps await polling.
        val posted = await("danmaku posted") {
            HttpStandard.instance.dataSource.getDanmu(videoId, "", 20, 0, "").blockingFirst().firstOrNull()
        }
        assertEquals("手冲真香", posted.content)
        // The danmaku's creator must be the user signed up in setUp.
        assertEquals(AppToken.instance.uid, posted.creator.id)

        // Opened again, the player loads the danmaku list and draws it over the video.
        val danmaku = openPlayer().findViewById<DanmakuView>(R.id.danmakuView)
        // Polled, because the second player draws the danmaku only after its list has loaded.
        await("danmaku drawn") { danmaku.drawnTexts().takeIf { "手冲真香" in it } }
    }

    /**
     * Opened from a cell of the home screen's TV tab, a video nobody has liked: like posts attitude 1
     * and shows one like, then dislike posts -1 and shows no likes, the gateway counting 0 likes and 1
     * dislike. The island's tag, and its name, open that island's page.
     */
    @Test
    fun likeThenDislikeFromAHomeTvCellPostsAttitudesAndIslandTagOpensIsland() {
        val videoId = "5e0000000000000000000d01"
        val host = GatewayTestSupport.open(Activity::class.java)
        MainActivity.newInstance(host)
        val main = GatewayTestSupport.open(MainActivity::class.java, shadowOf(host).nextStartedActivity)
        val tab = await("TV tab on the home screen") { main.window.decorView.withText("岛TV") }
        // The tab label may not be clickable itself, so its nearest ancestor with a click listener
        // is tapped.
        val tabTitle = generateSequence(tab as View) { it.parent as? View }.first { it.hasOnClickListeners() }
        // The tab is tapped again on each poll until the seeded title appears.
        val title = await("TV cell shown") { tabTitle.performClick(); main.window.decorView.withText(seeded[videoId]!!) }
        // Clicks the enclosing cell, whichever of the two cell views holds the title.
        generateSequence(title as View) { it.parent as? View }.first { it is TvLinearView || it is TvWaterFallView }.performClick()
        val intent = await("player started") {
            // Drains the started intents and skips any that are not TVPlayActivity. Once none are
            // left the sequence ends and firstOrNull gives null, which keeps await polling.
            generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == TVPlayActivity::class.java.name }
        }
        val player = GatewayTestSupport.open(TVPlayActivity::class.java, intent)
        val loveCount = player.findViewById<TextView>(R.id.toploveCount)
        // With no likes the counter shows this label instead of a number; once it does, the player
        // has bound the video.
        awaitTrue("player set up") { loveCount.text.toString() == "表态" }
        fun video() = HttpStandard.instance.dataSource.getVideosById(videoId).blockingFirst()

        player.findViewById<View>(R.id.topLove).performClick()
        // The count changes at once on the screen, while the gateway's copy is polled below.
        assertEquals("1", loveCount.text.toString())
        awaitTrue("like posted") { video().let { it.attitude == 1 && it.like_count == 1 } }

        player.findViewById<View>(R.id.topUnLove).performClick()
        assertEquals("表态", loveCount.text.toString())
        // After the dislike, the like button is hidden.
        assertEquals(View.GONE, player.findViewById<View>(R.id.topLove).visibility)
        awaitTrue("dislike posted") { video().let { it.attitude == -1 && it.like_count == 0 && it.dislike_count == 1 } }

        // The tag and the name must each start IslandActivity with the same island id; each pass
        // takes its own started intent.
        for (id in listOf(R.id.islandTag, R.id.islandName)) {
            await("info shown") { player.findViewById<View>(id) }.performClick()
            val island = shadowOf(player).nextStartedActivity
            assertEquals(IslandActivity::class.java.name, island.component?.className)
            assertEquals("5e0000000000000000000101", (island.getSerializableExtra("params") as IslandActivity.Params).tag?.id)
        }
    }
}
