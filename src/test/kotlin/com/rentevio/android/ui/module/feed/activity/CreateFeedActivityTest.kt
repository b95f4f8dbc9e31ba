/*
 * Publishes a feed from the create screen and reads it back from the server among the user's own
 * feeds. setUp initialises the utility library, starts the gateway stub and runs compliance init.
 * tearDown stops the stub and resets AppToken. The test types the text and hands a picture back as
 * the picker's result. It then taps publish, waits for the screen to finish, and polls
 * FeedsPresenter until the newest feed arrives. Finally it checks the text, the image count and
 * that the image now has an http URL.
 */
package com.rentevio.android.ui.module.feed.activity

import android.Manifest
import android.app.Activity
import android.util.Base64
import android.widget.EditText
import com.blankj.utilcode.util.Utils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils
import com.rentevio.android.ui.mvp.FeedsPresenter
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

/** A signed-up user writes a feed with text and a picked picture, publishes it, and finds it among their feeds. */
@RunWith(RobolectricTestRunner::class)
class CreateFeedActivityTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
    /**
     * Cast on every read, so it is the application of the current test environment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as IslandApplication

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        app.appComplianceInit()
    }

    @After
    fun tearDown() {
        gw.stop()
        AppToken.instance.reset()
    }

    @Test
    fun publishedFeedReadsBackAmongTheUsersFeeds() {
        signUp(gw, "13800001111")
        // The media read permissions are granted first, so the picture button goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CreateFeedUtils.gotoCreateFeed(host, from = "test")
        // Built from the intent that gotoCreateFeed started, so the screen gets the app's extras.
        val screen = Robolectric.buildActivity(CreateFeedActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.etThreadContent).setText("Low tide at the north pier")

        // The picture button opens PictureSelector; its result comes back as the picker returns it.
        screen.findViewById<android.view.View>(R.id.chooseImage).performClick()
        // The picker is started for a result, and the test waits until that request is recorded.
        val picker = await("picker opened") { shadowOf(screen).nextStartedActivityForResult }
        // The picture is written into the cache dir so the path handed back exists on disk for the
        // upload.
        val png = File(app.cacheDir, "pier.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0))
        }
        val media = LocalMedia().apply { path = png.path; realPath = png.path; mimeType = "image/png" }
        // Delivers the picked media as the result of the recorded request, in the form the picker
        // would return it.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        // The screen's image adapter lists the media once the result has been handled.
        await("picture shown") { screen.createFeedImageAdapter.selected.takeIf { it.isNotEmpty() } }

        screen.findViewById<android.view.View>(R.id.reportButton).performClick()
        await("screen closed after publishing") { screen.isFinishing.takeIf { it } }
        // asking stops a second request while one is in flight. finish clears it so the next poll
        // can ask again.
        var asking = false
        var feed: Feed? = null
        await("feed read back") {
            if (!asking) {
                asking = true
                // Requests up to 20 of the current user's feeds and takes the first one as the
                // feed just published.
                FeedsPresenter().feeds("user", 20, "", user_target = AppToken.instance.uid,
                    success = { feed = it?.data?.firstOrNull() }, finish = { asking = false })
            }
            feed
        }
        assertEquals("Low tide at the north pier", feed!!.text)
        assertEquals(1, feed!!.images.size)
        // The URL doubles as the failure message. An http prefix shows the picture was uploaded
        // rather than kept as a local path.
        assertTrue(feed!!.images[0].url, feed!!.images[0].url.startsWith("http"))
    }
}
