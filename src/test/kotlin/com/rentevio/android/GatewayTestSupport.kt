/*
 * Gives the gateway tests a polling wait, account set-up and screen bookkeeping. await and
 * awaitTrue advance the paused main looper's clock and poll a value, so answers that the app's
 * background calls post there get run. signUp and becomeVip chain presenter or data-source calls
 * through those waits and leave the login in AppToken. open records every ActivityController in
 * one shared list, and closeScreens must run after each test to tear them down newest first and
 * empty that list.
 */
package com.rentevio.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.mvp.CaptchaPresenter
import com.rentevio.android.ui.mvp.RegisterPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.stub.gateway.GatewayServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Helpers shared by the Robolectric tests that talk to the gateway stand-in: waiting on the paused
 * main looper, where the app's background calls post their answers, signing up a user, and
 * opening screens that are closed again after the test.
 */
object GatewayTestSupport {

    /**
     * Controllers from open, in start order; the list lives as long as the process, so tests that
     * call open must call closeScreens afterwards or screens pile up.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** The password [signUp] registers with (sent MD5-hashed, as the login screen does). */
    const val PASSWORD = "secret123"

    /**
     * Idles the main looper (100 ms of its clock at a time, with a short real sleep between tries)
     * until [value] gives something, and returns it; fails after [timeoutMs] with "timed out waiting for [what]".
     */
    fun <T> await(what: String, timeoutMs: Long = 10_000, value: () -> T?): T {
        // The deadline is in wall-clock time, not the looper's clock: each try moves the looper
        // 100 ms and sleeps 50 ms, so the default 10 000 ms gives at most about 200 tries.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // A null means not yet. The value is checked before the deadline, so a result found on
            // the last try still counts.
            value()?.let { return it }
            // check throws IllegalStateException, which fails the calling test with this message.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    /** [await] for a condition: returns once [condition] holds. */
    fun awaitTrue(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // takeIf turns false into null, so await keeps polling; true comes back as a non-null
        // Boolean and ends the wait.
        await(what, timeoutMs) { condition().takeIf { it } }
    }

    /**
     * Signs up [mobile] as the login screen does: a captcha (read back from the gateway's log), then
     * register with it and [PASSWORD] (which logs in and saves the user), then a complete profile with
     * [nickname], gender 2 and, if given, [birthday]. Stays logged in; returns the new uid.
     */
    fun signUp(gateway: GatewayServer, mobile: String, nickname: String = "Ann", birthday: String? = null): String {
        // One flag serves all three steps. It is reset before each step so that the previous
        // step's finish cannot end the next wait.
        var done = false
        // The mobile number is RSA-encrypted for both captcha and register; "86" is the country
        // code used throughout.
        CaptchaPresenter().captcha(CryptoUtils.encryptWithRSA(mobile), "86", finish = { done = true })
        awaitTrue("captcha") { done }
        done = false
        RegisterPresenter().register(RegisterParams().apply {
            this.mobile = CryptoUtils.encryptWithRSA(mobile)
            country_code = "86"
            // Takes the newest log line of the form "captcha <mobile> <code>" and its third
            // space-separated field. last throws NoSuchElementException if the captcha step logged
            // no such line.
            captcha = gateway.log().last { it.startsWith("captcha $mobile ") }.split(" ")[2]
            password = PASSWORD.md5Hex()
        }, finish = { done = true })
        awaitTrue("register") { done }
        done = false
        UserProfilePresenter().updateUserProfile(UserProfile.Info().apply {
            this.nickname = nickname
            gender = 2
            if (birthday != null) this.birthday = birthday
        }, finish = { done = true })
        awaitTrue("profile") { done }
        // Register saved the new login, so AppToken now holds this user's uid.
        return AppToken.instance.uid
    }

    /**
     * Makes the signed-in user a VIP: an order for a month of the VIP goods, paid by the stand-in's
     * test call only, then the own profile loaded (it now says VIP).
     */
    fun becomeVip(gateway: GatewayServer) {
        val data = HttpStandard.instance.dataSource
        // blockingFirst waits on this thread for the first item, so no looper polling is needed
        // here. The first spec of the VIP goods is the one bought.
        val sku = data.vipGoods().blockingFirst().specs[0].sku_id
        val order = data.createOrder(CreateOrderParams().apply {
            items.add(CreateOrderParams.Item().apply { sku_id = sku; number = 1 })
        }).blockingFirst()
        gateway.markOrderPaid(order.order_id)
        var profile: UserProfile? = null
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, { profile = it })
        // Polls until the callback has delivered a profile that says VIP; a profile that is not
        // VIP keeps the wait going.
        await("the VIP profile") { profile?.takeIf { it.isVip } }
    }

    /** The first TextView at or under this view that shows exactly [text] (as a View), or null. */
    fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        // Depth-first in child order, so the first match in layout order wins.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Builds and starts a screen as Android does with [intent]; [closeScreens] destroys it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()

    /**
     * Destroys the screens [open] started, which cancels their delayed jobs and requests: the tests of
     * one class share the app's singletons, so a screen left running could act in the next test.
     */
    fun closeScreens() {
        // Newest screen first, so a screen opened from another is closed before its opener.
        // runCatching keeps one failed teardown from stopping the rest.
        screens.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
    }
}
