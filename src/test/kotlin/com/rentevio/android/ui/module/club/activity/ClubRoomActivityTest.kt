/*
 * Drives a voice room's talk-request flow end to end against a local gateway stub, using the app's
 * real data source. The owner registers and creates the room. The listener registers, joins
 * through ClubUtils and the room screen, and taps the request button. The test then acts as the
 * owner to approve the request in the request dialog, and switches back to the listener. The app
 * acts as whichever user was last saved in DbUtils, so the order of the saveUser calls decides who
 * does what in the exchange.
 */
package com.rentevio.android.ui.module.club.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.GRPCClient4GW
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.CreateClubRoomParams
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.model.User
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.module.club.dialog.ClubRoomRequestTalksDialog
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A listener asks to talk with the room screen's button; the room's owner approves it in the request list and the listener becomes a speaker. */
@RunWith(RobolectricTestRunner::class)
class ClubRoomActivityTest {
    /**
     * A new stub per test instance. start and stop bind and release the configured gateway port
     * around each test.
     */
    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
    /**
     * A getter, so it is read from HttpStandard each time it is used rather than once when the
     * test is built.
     */
    private val data get() = HttpStandard.instance.dataSource

    @Before
    fun start() {
        // Every data call in register() and the test goes to this stub, so it must be listening
        // before any of them runs.
        gw.start(BuildConfig.GATEWAY_PORT)
        // The flag is set first so that appComplianceInit runs with compliance already on.
        DbHelper.setCompliance(true)
        (RuntimeEnvironment.getApplication() as IslandApplication).appComplianceInit()
    }

    @After
    fun stop() = gw.stop()

    /** Signs up as LoginGeneralActivity does, loads the own profile (its uid is the RTM login) and keeps the login (switches AppToken). */
    private fun register(mobile: String): User {
        // Asking for a captcha makes the stub log it. The mobile is RSA-encrypted and sent with
        // country code 86, as the sign-up screen sends it.
        data.captcha(CryptoUtils.encryptWithRSA(mobile), "86").blockingFirst()
        // Uses the newest log entry for this mobile and keeps only the word after its last space
        // as the code. If the stub logged no entry for the mobile, last throws
        // NoSuchElementException.
        val code = gw.log().last { it.startsWith("captcha $mobile ") }.substringAfterLast(' ')
        val user = data.register(RegisterParams().apply {
            this.mobile = CryptoUtils.encryptWithRSA(mobile)
            country_code = "86"
            captcha = code
            // The password goes out as its MD5 hex, never in clear.
            password = "pass1234".md5Hex()
        }).blockingFirst()
        // Saving the user makes it the current login for all later data calls. The profile is
        // saved as well because the RTM login uses the profile's uid.
        DbUtils.instance.saveUser(user)
        DbUtils.instance.saveUserProfile(data.getUserProfile(user.uid).blockingFirst())
        return user
    }

    @Test
    fun listenerRequestsToTalkAndOwnerApprovesIt() {
        // The owner registers first, so createClubRoom runs under the owner's login. Registering
        // the listener next switches the login, so the join below is done as the listener.
        val owner = register("13800000001")
        val roomId = data.createClubRoom(CreateClubRoomParams().apply { name = "夜谈" }).blockingFirst().id
        val listener = register("13800000002")

        // A bare FragmentActivity stands in as the caller of joinRoom. The room screen's intent is
        // read from its next started activity.
        val list = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ClubUtils.joinRoom(list, data.clubRoom(roomId).blockingFirst(), "房间列表")
        // The room screen is built from the intent that joinRoom started, so it gets the same
        // extras the app would pass.
        val room = Robolectric.buildActivity(ClubRoomActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The join completes asynchronously. The token's role reads as listener only once the join
        // has returned.
        awaitTrue("joining the room") { ClubRoomManager.instance.getClubRoomToken()?.isRoleListener() == true }

        // The audio permissions are granted before the tap, so the request does not stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO)
        room.findViewById<View>(R.id.btn_request_talk).performClick()
        // The request's success is read only from the text of the latest toast.
        awaitTrue("the request to be sent") { (ShadowToast.getLatestToast()?.view as? TextView)?.text == "等待处理" }

        // The owner approves the request (its row shows though the listener's profile is empty). The
        // app's event stream follows the login to the owner; the listener's device stays connected.
        val listenerStream = GRPCClient4GW().apply { streamCall() }
        // From here on, data calls and the dialog act as the owner.
        DbUtils.instance.saveUser(owner)
        // Shown over the room screen with a freshly fetched room, so the dialog loads the pending
        // requests as they are now.
        val requests = ClubRoomRequestTalksDialog(room, data.clubRoom(roomId).blockingFirst()).apply { show() }
        // The approve button exists only after the request row has loaded, so the test waits until
        // it is shown before tapping it.
        awaitTrue("the request in the owner's list") { requests.findViewById<View>(R.id.btn_request_talks_through)?.isShown == true }
        requests.findViewById<View>(R.id.btn_request_talks_through).performClick()
        // The listener's screen handles the role change on its looper, once the login is theirs again.
        while (data.clubRoom(roomId).blockingFirst().speaker.none { it.uid == listener.uid }) Thread.sleep(50)
        // The login switches back only after the server lists the listener as a speaker. That way
        // the room screen handles the role change with the listener's login.
        DbUtils.instance.saveUser(listener)
        // The manager's token turns to speaker only after the room screen has processed the
        // change.
        awaitTrue("the listener to become a speaker") { ClubRoomManager.instance.getClubRoomToken()?.isRoleSpeaker() == true }
        // Closes the extra event stream that was opened for the listener's device before the login
        // moved to the owner.
        listenerStream.shutdown()
    }
}
