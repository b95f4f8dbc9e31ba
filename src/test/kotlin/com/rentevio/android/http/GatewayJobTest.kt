/*
 * Starts a local GatewayServer with the app's gateway key before each test and stops it after.
 * Each test sends a real login request through HttpStandard's gatewayService and maps the answer
 * with BaseResponseFunc4Gateway. A thrown ApiException becomes its result code, and a success
 * becomes 0. The tests check only whether that code is 4002. A login refused for any other reason
 * still counts as correctly signed.
 */
package com.rentevio.android.http

import com.rentevio.android.BuildConfig
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.BaseResponseFunc4Gateway
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.stub.gateway.GatewayServer
import okhttp3.FormBody
import okhttp3.MultipartBody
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

    /** A signed form POST whose signature was made with another key is refused with 4002 (bad sign). */
    @Test
    fun wrongSignatureIsRefused() {
        // Returns 0 on success or the ApiException's resultCode; any other exception fails the
        // test.
        fun post(): Int = try {
            HttpStandard.instance.gatewayService
                .login(FormBody.Builder().add("login_type", "passwd").build())
                .map(BaseResponseFunc4Gateway()).blockingFirst()
            0
        } catch (e: ApiException) {
            e.resultCode
        }
        // This baseline uses the right key and must not be 4002, or the later 4002 would prove
        // nothing about the key.
        assertNotEquals(4002, post())
        val config = HttpStandard.instance.config
        val key = config.key
        // The key is changed on the shared config object that HttpStandard.instance holds, and the
        // finally block restores it so a failed assertion cannot leave later requests signing with
        // the wrong key.
        config.key = "not-the-gateway-key"
        try {
            assertEquals(4002, post())
        } finally {
            config.key = key
        }
    }

    /** A multipart text field holding % and + is signed as sent, so the gateway takes the signature. */
    @Test
    fun multipartTextWithPercentAndPlusIsSignedAsSent() {
        val code = try {
            HttpStandard.instance.gatewayService
                .login(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("login_type", "100% a+b").build())
                .map(BaseResponseFunc4Gateway()).blockingFirst()
            0
        } catch (e: ApiException) {
            e.resultCode
        }
        assertNotEquals(4002, code)
    }
}
