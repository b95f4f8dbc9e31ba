/*
 * Checks the feed viewer against feeds posted through the gateway stub. The first test signs up
 * and logs in by password, then uploads two local pictures with FileUploader. It posts the feed
 * only from the upload's callback, opens the viewer through FeedDetailOrFeedWatcherManage, and
 * matches the text and each image page to the uploaded URLs. The second test posts a long
 * text-only feed, opens the viewer in detail mode, and checks that the overlay's comment button
 * scrolls the page. tearDown closes the opened screens before stopping the stub.
 */
package com.rentevio.android.ui.module.feed.activity

import android.app.Activity
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.PASSWORD
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.User
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedImageView
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherDecorationView
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherView4Media
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.android.ui.mvp.LoginPresenter
import com.rentevio.android.ui.view.widget.CustomNestedScrollView
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.island.FeedDetailOrFeedWatcherManage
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
import java.io.File

/** A feed published with text and images opens in the feed viewer with its text and a page per image. */
@RunWith(RobolectricTestRunner::class)
class FeedWatcherActivityTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
    /**
     * Cast on every read, so it is the application of the current test environment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as IslandApplication

    @Before
    fun setUp() {
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        app.appComplianceInit()
    }

    @After
    fun tearDown() {
        GatewayTestSupport.closeScreens()
        gw.stop()
    }

    /**
     * Writes a small PNG into the cache dir and returns an image whose url is that local path. The
     * upload later replaces it with the remote URL.
     */
    private fun picture(name: String) = Feed.Image().apply {
        url = File(app.cacheDir, "$name.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0))
        }.path
    }

    @Test
    fun publishedFeedShowsItsTextAndImages() {
        // Sign up with the captcha the gateway sent, then log in by password, as LoginGeneralActivity does.
        val mobile = "13900001313"
        signUp(gw, mobile)
        var loggedIn: User? = null
        // The mobile is RSA-encrypted and the shared test password MD5-hashed, matching what
        // sign-up stored.
        LoginPresenter().login(LoginParams().apply {
            login_type = "passwd"
            passwd = LoginParams.Passwd().apply {
                this.mobile = CryptoUtils.encryptWithRSA(mobile)
                country_code = "86"
                password = PASSWORD.md5Hex()
            }
        }, { loggedIn = it })
        // Polls until the login callback has set the user.
        await("login") { loggedIn }

        // Publish as ReportFeedUtils does: FileUploader puts the images, then POST feed/feed.
        val feed = Feed().apply {
            text = "Evening tide at the north pier"
            images = arrayListOf(picture("a"), picture("b"))
        }
        var created: Feed? = null
        // The upload is told how many images the feed holds. The feed is posted only from its
        // success callback, so it is created with the uploaded URLs. The last callback is empty,
        // so an upload error shows up only as this wait timing out.
        FileUploader.uploadFeedFile(app, feed.images.size, feed, {
            FeedCreatePresenter().feedCreate(it, { posted -> created = posted })
        }, {})
        val posted = await("feed created") { created }
        // Read from the same feed object that the upload rewrote, so these are the URLs the viewer
        // should show.
        val urls = feed.images.map { it.url }
        assertTrue(urls.toString(), urls.all { it.startsWith("http") })

        // Open it as a media link does: fetch it by id, then the viewer with its extras.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only the id is passed. gotoNext fetches the feed, and the lambda opens the viewer with
        // the fetched feed at position 0.
        FeedDetailOrFeedWatcherManage.gotoNext(host, true, Feed().apply { id = posted.id }) { _, opened ->
            FeedWatcherActivity.newInstance(host, arrayListOf(opened), opened, 0, from = "test")
        }
        val intent = await("viewer started") { shadowOf(host).nextStartedActivity }
        val watcher = Robolectric.buildActivity(FeedWatcherActivity::class.java, intent).setup().get()

        val text = watcher.findViewById<TextView>(R.id.tv_content)
        await("feed text") { text.text?.toString()?.takeIf { it == feed.text } }
        // The cast gives null until the pager's parent is the media view, so the wait continues
        // until then.
        val page = await("feed page") { watcher.findViewById<View>(R.id.feed_watcher_stretch_pager)?.parent as? FeedWatcherView4Media }
        // One pager page per uploaded image.
        assertEquals(urls.size, page.pagerAdapter.count)
        urls.forEachIndexed { i, url ->
            val image = await("image page $i") { page.pagerAdapter.getView(i) as? FeedImageView }
            // The page's origin has to start with the uploaded URL and may carry more after it.
            // The message names both values when it fails.
            assertTrue("${image.feedData?.origin} for $url", image.feedData?.origin?.startsWith(url) == true)
        }
    }

    /** A detail page keeps the overlay (author, like, comment button); its comment button scrolls the page down to the comments. */
    @Test
    fun detailOverlayCommentButtonScrollsToComments() {
        signUp(gw, "13900001314", nickname = "Bea")
        var created: Feed? = null
        // Sixty lines of text make the page tall enough that scrolling to the comments actually
        // moves it.
        FeedCreatePresenter().feedCreate(Feed().apply { text = (1..60).joinToString("\n") { "潮水退去的第${it}行" } }, { created = it })
        val posted = await("feed created") { created }

        // Opened as a list cell opens a feed without media: the viewer in detail mode.
        val host = GatewayTestSupport.open(Activity::class.java)
        // isDetail true opens the viewer's detail layout, whose nested scroll page is checked
        // below.
        FeedWatcherActivity.newInstance(host, arrayListOf(posted), posted, isDetail = true, from = "test")
        val watcher = GatewayTestSupport.open(FeedWatcherActivity::class.java, shadowOf(host).nextStartedActivity)
        val overlay = watcher.findViewById<FeedWatcherDecorationView>(R.id.view_feed_watcher_decoration)
        // The overlay fills in the author's nickname after loading, so the test waits until it
        // matches the sign-up nickname.
        await("author on the overlay") { overlay.findViewById<TextView>(R.id.tv_nickname).text?.toString()?.takeIf { it == "Bea" } }
        assertTrue(overlay.isShown && overlay.findViewById<View>(R.id.layout_like).isShown)

        val comment = overlay.findViewById<View>(R.id.layout_comment)
        assertTrue(comment.isShown)
        comment.performClick()
        val page = watcher.findViewById<CustomNestedScrollView>(R.id.nestedScrollView)
        // Any positive scrollY shows that the tap moved the page. The exact offset is not checked.
        await("page scrolled to the comments") { page.scrollY.takeIf { it > 0 } }
    }
}
