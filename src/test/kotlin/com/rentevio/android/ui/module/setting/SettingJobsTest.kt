/*
 * Each test starts a GatewayServer on the configured port, turns compliance on and runs
 * appComplianceInit. It then signs users up through GatewayTestSupport and drives real activities
 * under Robolectric. Each next screen is built from the intent that the previous activity's shadow
 * recorded. Answers from the gateway are waited for with await/awaitTrue, while work queued on the
 * main looper is flushed with idle or idleFor. Teardown closes the opened screens, stops the
 * server and resets AppToken.
 */
package com.rentevio.android.ui.module.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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
import com.rentevio.android.http.request.gateway.UserBlockParams
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.activity.user.BlackListActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.setting.activity.SettingActivity
import com.rentevio.android.ui.mvp.UserBlockPresenter
import com.rentevio.android.GatewayTestSupport.withText
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Settings jobs: logout, the blacklist, the FAQ page. */
@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {

    private val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gateway.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun tearDown() {
        GatewayTestSupport.closeScreens()
        gateway.stop()
        // AppToken.instance outlives a single test, so it is reset here to keep one test's login
        // from carrying into the next.
        AppToken.instance.reset()
    }

    /** Log out from the settings screen through its confirm dialog. */
    @Test
    fun logoutAfterConfirmGoesToLogin() {
        signUp(gateway, "13800000021")
        assertTrue(AppToken.instance.isLogin)

        // A bare Activity is enough as the context SettingActivity.newInstance starts from; its
        // shadow records the started intent.
        val mine = Robolectric.buildActivity(android.app.Activity::class.java).setup().get() // the "Mine" tab's host
        SettingActivity.newInstance(mine)
        // nextStartedActivity takes the intent newInstance recorded, so the settings screen gets
        // the same extras the app would pass.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.btn_logout).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(settings.getString(R.string.settingLogoutTitle), shadowOf(confirm).title)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the confirm click posted to the main looper, so the logout has taken effect
        // before the login state and the next started screen are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AppToken.instance.isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }

    /** The blacklist, from the settings screen, lists a blocked user and switches to its 岛 tab and back to 岛民. */
    @Test
    fun blacklistListsBlockedUserAndSwitchesTabsBothWays() {
        val bob = signUp(gateway, "13800000022", "Bob")
        // Logging Bob out lets the next signUp make Ann the current user, so the block below is
        // Ann blocking Bob.
        AppToken.instance.reset()
        signUp(gateway, "13800000023", "Ann")
        var done = false
        // The presenter answers asynchronously; its finish callback flips done, which awaitTrue
        // polls.
        UserBlockPresenter().userBlock(UserBlockParams().apply { target = bob }, finish = { done = true })
        awaitTrue("blocked") { done }

        val mine = GatewayTestSupport.open(Activity::class.java)
        SettingActivity.newInstance(mine)
        val settings = GatewayTestSupport.open(SettingActivity::class.java, shadowOf(mine).nextStartedActivity)
        settings.findViewById<View>(R.id.btn_black_list).performClick()
        val blacklist = GatewayTestSupport.open(BlackListActivity::class.java, shadowOf(settings).nextStartedActivity)
        val pager = blacklist.findViewById<ViewPager>(R.id.viewPager)
        await("Bob in the blacklist") { pager.withText("Bob") }
        val tabs = blacklist.findViewById<View>(R.id.magicIndicator)
        // Goes to 岛 (page 1) first and then back to 岛民 (page 0), so both directions of the switch
        // are checked.
        for ((tab, page) in listOf("岛" to 1, "岛民" to 0)) {
            // The label's own view may have no click listener, so the walk climbs parents until
            // one has a listener and clicks that view.
            generateSequence(tabs.withText(tab)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the indicator's overshooting slide
            assertEquals(page, pager.currentItem)
        }
    }

    /**
     * Two blocked users removed one after the other, the lower row tapped when the top one's unblock
     * has answered but not yet reached the screen, both leave the blacklist and the gateway's blocks.
     */
    @Test
    fun twoBlockedUsersRemovedAtOnceBothLeaveTheBlacklist() {
        val bob = signUp(gateway, "13800000024", "Bob")
        AppToken.instance.reset()
        val cal = signUp(gateway, "13800000025", "Cal")
        AppToken.instance.reset()
        signUp(gateway, "13800000026", "Ann")
        for (target in listOf(bob, cal)) {
            var done = false
            UserBlockPresenter().userBlock(UserBlockParams().apply { this.target = target }, finish = { done = true })
            awaitTrue("blocked") { done }
        }
        // Reads the current user's blocked uids straight from the gateway with a blocking call,
        // independent of what the screen shows.
        fun blocked() = HttpStandard.instance.dataSource.getUserBlocks(AppToken.instance.uid, "", 20).blockingFirst().map { it.profile.uid }

        val mine = GatewayTestSupport.open(Activity::class.java)
        SettingActivity.newInstance(mine)
        val settings = GatewayTestSupport.open(SettingActivity::class.java, shadowOf(mine).nextStartedActivity)
        settings.findViewById<View>(R.id.btn_black_list).performClick()
        val pager = GatewayTestSupport.open(BlackListActivity::class.java, shadowOf(settings).nextStartedActivity)
            .findViewById<ViewPager>(R.id.viewPager)
        // Waits until both names are shown, so both rows exist; the list is found as the
        // grandparent of Bob's name view.
        val list = await("both listed") { pager.withText("Bob")?.takeIf { pager.withText("Cal") != null } }.parent.parent as RecyclerView
        // Takes the first two rows in screen order. Which user is on top is not assumed, so topUid
        // is looked up from the top row's name.
        val (top, next) = (0..1).map { list.getChildAt(it) }
        val topUid = mapOf("Bob" to bob, "Cal" to cal).getValue(top.findViewById<TextView>(R.id.name).text.toString())
        top.findViewById<View>(R.id.remove).performClick()
        // Polls the gateway until the top row's unblock is applied there, so the second tap below
        // lands while that answer is still waiting on the main looper.
        while (topUid in blocked()) Thread.sleep(50)
        Thread.sleep(200) // the answer posted to the screen's looper, not yet run
        // The next row's view was captured before the first removal, so this tap hits that row
        // even if the list has not yet updated.
        next.findViewById<View>(R.id.remove).performClick()
        awaitTrue("both rows gone") { pager.withText("Bob") == null && pager.withText("Cal") == null }
        // Both unblocks must reach the gateway, not just leave the screen.
        assertEquals(emptyList<String>(), blocked())
    }

    /**
     * The FAQ page, the app's own, gets the signed-in user's passport from the page bridge; an outside
     * page gets neither the passport nor a signature.
     */
    @Test
    fun pageBridgeAnswersOnlyTheAppsOwnPages() {
        signUp(gateway, "13800000027", "Ann")
        val mine = GatewayTestSupport.open(Activity::class.java)
        // Runs the given start call, then opens the BrowserActivity it recorded and returns the
        // WebView inside its parent layout.
        fun page(open: () -> Unit): WebView {
            open()
            return GatewayTestSupport.open(BrowserActivity::class.java, shadowOf(mine).nextStartedActivity)
                .findViewById<ViewGroup>(R.id.webViewParentLayout).getChildAt(0) as WebView
        }
        // Calls a method of the "rentevio" JavaScript interface by reflection, with one String
        // parameter type per argument. It then idles the main looper so any URL the call loads is
        // in place before lastLoadedUrl is read.
        fun WebView.call(method: String, vararg args: String) {
            val bridge = shadowOf(this).getJavascriptInterface("rentevio")
            bridge.javaClass.getMethod(method, *args.map { String::class.java }.toTypedArray()).invoke(bridge, *args)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val outside = page { BrowserActivity.newInstance(mine, "https://example.com/quiz") }
        outside.call("passport")
        outside.call("sign", "{}")
        // Had either bridge call answered, the last loaded URL would no longer be the page's own
        // address.
        assertEquals("https://example.com/quiz", shadowOf(outside).lastLoadedUrl)

        val faq = page { BrowserActivity.newInstanceFaq(mine) }
        faq.call("passport")
        // The passport is handed to the page by loading a javascript:getPassport( call whose text
        // carries the current token.
        assertTrue(shadowOf(faq).lastLoadedUrl.startsWith("javascript:getPassport("))
        assertTrue(AppToken.instance.token in shadowOf(faq).lastLoadedUrl)
    }
}
