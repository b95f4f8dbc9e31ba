/*
 * Robolectric test of reporting a user against a local GatewayServer. Two users sign up, and the
 * second one, left signed in, fetches the first one's profile and opens its "more" screen and then
 * the report screen. The test picks a reason, a channel, a note and one picture, then commits.
 * Each screen is built from the intent the previous activity's shadow recorded. The gateway's log
 * is the proof: the test waits for the exact report line, then for the report screen to finish.
 */
package com.rentevio.android.ui.module.inform.activity

import android.Manifest
import android.app.Activity
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.user.activity.UserProfileMoreActivity
import com.rentevio.android.ui.mvp.UserProfilePresenter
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
import java.io.File

/** From another user's "more" menu, a user reports them with a reason, a channel, a note and a picture. */
@RunWith(RobolectricTestRunner::class)
class InformActivityTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
    /**
     * A getter, so each read casts the current Robolectric application rather than holding one
     * instance.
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
    fun reportOfAUserReachesTheGateway() {
        val target = signUp(gw, "13800002221", "Bo")
        // The token is reset between sign-ups so the second signUp creates a new user, who stays
        // signed in as the reporter.
        AppToken.instance.reset()
        val reporter = signUp(gw, "13800002222", "Ann")
        var profile: UserProfile? = null
        UserProfilePresenter().getUserProfile(target, success = { profile = it })
        await("target profile") { profile }
        // The media read permissions are granted before the add tile opens the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

        // The profile's "more" menu opens the report screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserProfileMoreActivity.newInstance(host, UserProfileMoreActivity.Params().apply { userProfile = profile!! })
        val more = Robolectric.buildActivity(UserProfileMoreActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        more.findViewById<View>(R.id.inform).performClick()
        val screen = Robolectric.buildActivity(InformActivity::class.java, shadowOf(more).nextStartedActivity).setup().get()

        // The grids fill only after their adapters load, so await waits for a child to exist
        // before clicking reason 0 and channel 1.
        await("reasons") { screen.findViewById<GridView>(R.id.textGridview).getChildAt(0) }.performClick()
        await("channels") { screen.findViewById<GridView>(R.id.gridview_channel).getChildAt(1) }.performClick()
        screen.findViewById<EditText>(R.id.contentText).setText("Sends adverts in private chat")

        // The add tile opens PictureSelector, which hands its pick to the screen's result listener.
        val images = screen.findViewById<RecyclerView>(R.id.imageRecyclerView)
        // With no picture yet, child 0 of the image list is the add tile.
        await("add tile") { images.getChildAt(0) }.performClick()
        await("picker opened") { shadowOf(screen).nextStartedActivity }
        // Writes the inline Base64 bytes into a file in the cache dir, so the picked media has a
        // real path on disk.
        val png = File(app.cacheDir, "chat.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0))
        }
        // Hands the pick straight to the result listener that PictureSelectionConfig holds, as the
        // picker would on a choice, without driving the picker's UI.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = png.path; realPath = png.path; mimeType = "image/png" }))
        // One picture plus the add tile gives two items.
        assertEquals("the picture and the add tile", 2, images.adapter!!.itemCount)

        screen.findViewById<View>(R.id.commit).performClick()
        // The expected line is built from the reporter and target uids and the fixed fields shown,
        // and it must match a logged line exactly.
        await("report logged") { gw.log().lastOrNull { it == "report $reporter 2 $target 广告营销" } }
        // takeIf turns false into null, so await keeps polling until the screen is finishing.
        await("screen closed") { screen.isFinishing.takeIf { it } }
    }
}
