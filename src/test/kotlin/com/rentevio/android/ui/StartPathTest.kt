package com.rentevio.android.ui

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.PASSWORD
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.club_space.fragment.ClubSpaceFragment
import com.rentevio.android.ui.module.homepage.fragment.HomePageFragment
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.login.activity.LoginGeneralActivity
import com.rentevio.android.ui.module.login.activity.SelectAreaCodeActivity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.module.splash.activity.SplashActivity
import com.rentevio.android.ui.mvp.LoginPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.service.AlarmService
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.GatewayTestSupport.withText
import com.blankj.utilcode.util.Utils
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start path: IslandApplication, SplashActivity, then login (and its area code) or the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    private val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun startGateway() {
        Utils.init(RuntimeEnvironment.getApplication()) // as the library's merged provider does on a device
        gateway.start(BuildConfig.GATEWAY_PORT)
    }

    @After
    fun stopGateway() {
        // Screens are closed before the gateway stops and the login is reset, so none of them acts
        // during the next test.
        GatewayTestSupport.closeScreens()
        gateway.stop()
        AppToken.instance.reset()
    }

    /** Splash routes after 1.5 s on a coroutine delay, then posts to the main thread. */
    private fun routeFromSplash(): Intent {
        val splash = GatewayTestSupport.open(SplashActivity::class.java)
        // The splash must show the app name; findViewByText finds that view by its string
        // resource.
        assertEquals(splash.getString(R.string.app_name),
            (splash.findViewById<View>(android.R.id.content).findViewByText(R.string.app_name) as TextView).text)
        var next: Intent? = null
        // Polling advances the looper 100 ms per try until the 1.5 s delay has passed.
        // nextStartedActivity removes the intent it returns, so it is kept in next as it is read.
        awaitTrue("splash routing") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun View.findViewByText(text: Int): View? = when {
        this is TextView && this.text == context.getString(text) -> this
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewByText(text) }
        else -> null
    }

    /**
     * Third field of the newest "captcha <mobile> <code>" log line. The newest line is taken
     * because one number can be sent more than one captcha.
     */
    private fun captchaFor(mobile: String) = gateway.log().last { it.startsWith("captcha $mobile ") }.split(" ")[2]

    /** A registered user with a complete profile, logged out again, as after an earlier install. */
    private fun registeredUser(mobile: String) {
        signUp(gateway, mobile)
        AppToken.instance.reset()
    }

    /**
     * Asserting the target first makes a wrong route fail with the class names instead of a later
     * cast or build error.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return GatewayTestSupport.open(type, intent)
    }

    @Test
    fun firstStartReachesLogin() {
        assertEquals(LoginActivity::class.java.name, routeFromSplash().component?.className)
    }

    @Test
    fun consentAndLoginReachMainWithItsTabs() {
        val login = start(routeFromSplash(), LoginActivity::class.java)
        // The consent dialog is the latest dialog shown; agreeing to it sets compliance.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(DbHelper.isCompliance())
        // Signed up after consent, so the gateway already knows this number when the login screen
        // asks for a captcha.
        registeredUser("13800000001")

        login.findViewById<View>(R.id.btn_login_phone).performClick()
        val general = start(shadowOf(login).nextStartedActivity, LoginGeneralActivity::class.java)
        general.findViewById<TextView>(R.id.et_mobile).text = "13800000001"
        general.findViewById<View>(R.id.btn_login).performClick()
        // A count of 2 means one captcha from signUp and one from this first tap of the login
        // button, which requests a captcha.
        awaitTrue("captcha for the login") { gateway.log().count { it.startsWith("captcha 13800000001 ") } == 2 }
        general.findViewById<TextView>(R.id.et_captcha).text = captchaFor("13800000001")
        // Lets one second of looper time pass before the second tap, which sends the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        general.findViewById<View>(R.id.btn_login).performClick()
        var next: Intent? = null
        awaitTrue("login") { shadowOf(general).nextStartedActivity?.also { next = it } != null }

        val main = start(next!!, MainActivity::class.java)
        // Tab fragments are tagged main_tab_ plus their index: the home page is tab 0 and the club
        // space is tab 1.
        assertTrue(main.supportFragmentManager.findFragmentByTag("main_tab_0") is HomePageFragment)
        main.findViewById<View>(R.id.tab_main_club).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("main_tab_1") is ClubSpaceFragment)
        assertEquals(MainActivity.TAB_CLUB, main.currentTab)
    }

    /**
     * The login screen sets the six sign-up reminders; the first, fired, reaches AlarmService through
     * the manifest and posts its notification; signing up, then loading one's own profile as the
     * login flow does, cancels them.
     */
    @Test
    fun loginScreenSetsSignUpRemindersThatSigningUpCancels() {
        val app = RuntimeEnvironment.getApplication()
        start(routeFromSplash(), LoginActivity::class.java)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(6, alarms.scheduledAlarms.size)

        // The next alarm's PendingIntent is read back through its shadow as the Intent it wraps.
        val fired = shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent
        // Resolving through the package manager checks that the manifest routes that intent to
        // AlarmService.
        assertEquals(AlarmService::class.java.name, app.packageManager.resolveService(fired, 0)?.serviceInfo?.name)
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as a start from the
        // fired alarm would.
        Robolectric.buildService(AlarmService::class.java, Intent(fired)).create().startCommand(0, 1)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("你有一条环岛漫游邀请", posted.extras.getString(Notification.EXTRA_TITLE))
        // Restarted by the system after its process died, the sticky service gets no intent.
        val restarted: Service = Robolectric.buildService(AlarmService::class.java).create().get()
        // With a null intent the service must still return START_STICKY.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 2))

        // Consent comes before sign-up, as it would on the login screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree).performClick()
        signUp(gateway, "13800000003")
        var loaded = false
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, finish = { loaded = true })
        awaitTrue("own profile") { loaded }
        // All six alarms are cancelled, so none remain.
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    /** The login screen's area code opens the area-code picker, which lists the codes; the one picked shows on the login screen. */
    @Test
    fun areaCodePickedShowsOnTheLoginScreen() {
        // A plain Activity is the host; newInstance starts LoginGeneralActivity from it, and the
        // started intent is read from the host's shadow.
        val host = GatewayTestSupport.open(Activity::class.java) // the LoginActivity
        LoginGeneralActivity.newInstance(host)
        val login = start(shadowOf(host).nextStartedActivity, LoginGeneralActivity::class.java)
        login.findViewById<View>(R.id.gotoSelectAreCode).performClick()
        val picker = start(shadowOf(login).nextStartedActivity, SelectAreaCodeActivity::class.java)
        val list = picker.findViewById<View>(R.id.view_pager)
        // The rows are filled in after the picker starts, so the row is awaited by its text.
        val row = GatewayTestSupport.await("codes listed") { list.withText("中国香港") }
        // The code TextView sits in the row's parent, next to the name.
        assertEquals("+852", (row.parent as View).findViewById<TextView>(R.id.code).text.toString())
        // Walks up from the name to the first ancestor with a click listener and clicks it, which
        // picks that code.
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("+852", login.findViewById<TextView>(R.id.gotoSelectAreCode).text.toString())
    }

    @Test
    fun loggedInStartGoesStraightToMain() {
        // Consent is set first so that appComplianceInit runs the app's consented set-up before
        // any login.
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        registeredUser("13800000002")
        var done = false
        LoginPresenter().login(LoginParams().apply {
            login_type = "passwd"
            passwd = LoginParams.Passwd().apply {
                mobile = CryptoUtils.encryptWithRSA("13800000002"); country_code = "86"; password = PASSWORD.md5Hex()
            }
        }, finish = { done = true })
        awaitTrue("login") { done }
        // The flag is reused the other way round: login left it true, and the profile's finish
        // sets it false.
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, finish = { done = false })
        awaitTrue("profile") { !done }
        // With a saved login and a loaded profile, the splash routes to MainActivity.
        assertEquals(MainActivity::class.java.name, routeFromSplash().component?.className)
    }
}
