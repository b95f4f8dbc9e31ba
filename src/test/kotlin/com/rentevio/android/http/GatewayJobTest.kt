package com.rentevio.android.http

import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.BaseResponseFunc4Gateway
import com.rentevio.android.http.response.model.User
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.mvp.CaptchaPresenter
import com.rentevio.android.ui.mvp.LoginPresenter
import com.rentevio.android.ui.mvp.RegisterPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.stub.gateway.GatewayServer
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's calls to its backend gateway (the stand-in where Config.default points). */
@RunWith(RobolectricTestRunner::class)
class GatewayJobTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun start() {
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        (RuntimeEnvironment.getApplication() as IslandApplication).appComplianceInit()
    }

    @After
    fun stop() {
        gw.stop()
    }

    /** Registers with a captcha as the login screen does, logs in by password and reads the own profile. */
    @Test
    fun registerLoginAndReadOwnProfile() {
        val mobile = "13800138000"
        val password = "abc12345"
        var captchaSent = false
        CaptchaPresenter().captcha(CryptoUtils.encryptWithRSA(mobile), "86", { captchaSent = true })
        awaitTrue("captcha") { captchaSent }
        val code = gw.log().last { it.startsWith("captcha $mobile ") }.substringAfterLast(' ')

        var registered: User? = null
        RegisterPresenter().register(RegisterParams().also {
            it.mobile = CryptoUtils.encryptWithRSA(mobile)
            it.country_code = "86"
            it.captcha = code
            it.password = password.md5Hex()
        }, { registered = it })
        awaitTrue("register") { registered != null }

        var loggedIn: User? = null
        LoginPresenter().login(LoginParams().also {
            it.login_type = "passwd"
            it.passwd = LoginParams.Passwd().also { p ->
                p.mobile = CryptoUtils.encryptWithRSA(mobile)
                p.country_code = "86"
                p.password = password.md5Hex()
            }
        }, { loggedIn = it })
        awaitTrue("login") { loggedIn != null }
        assertEquals(registered!!.uid, AppToken.instance.uid)
        assertEquals(loggedIn!!.token, AppToken.instance.token)

        var profile: UserProfile? = null
        UserProfilePresenter().getUserProfile(loggedIn!!.uid, { profile = it })
        awaitTrue("profile") { profile != null }
        assertEquals(registered!!.uid, profile!!.uid)
        assertEquals(mobile, profile!!.mobile)
    }

    /** A signed form POST whose signature was made with another key is refused with 4002 (bad sign). */
    @Test
    fun wrongSignatureIsRefused() {
        fun post(): Int = try {
            HttpStandard.instance.gatewayService
                .login(FormBody.Builder().add("login_type", "passwd").build())
                .map(BaseResponseFunc4Gateway()).blockingFirst()
            0
        } catch (e: ApiException) {
            e.resultCode
        }
        assertNotEquals(4002, post())
        val config = HttpStandard.instance.config
        val key = config.key
        config.key = "not-the-gateway-key"
        try {
            assertEquals(4002, post())
        } finally {
            config.key = key
        }
    }
}
